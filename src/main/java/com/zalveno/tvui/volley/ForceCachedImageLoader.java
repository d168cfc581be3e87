/*
 * Loads bitmaps through a Volley queue behind a drawable cache, merging requests that share a key
 * and delivering finished ones in timed batches. loadImageWithScaleType, which must run on the
 * main thread, answers a cache hit at once; on a miss it hands the listener an empty container,
 * then either joins an in-flight batch for the same key or queues a new ForceCachedImageRequest.
 * Success or failure moves the batch from inFlightRequests to pendingRequests, and one delayed
 * main-thread runnable later delivers every pending batch and clears the map.
 * ImageContainer.cancel withdraws a waiting container from whichever map holds it.
 */
package com.zalveno.tvui.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.LinkedList;

public class ForceCachedImageLoader
{
   private Context context;
   /**
    * Delivery delay in milliseconds, counted from the first result scheduled after the previous
    * delivery.
    */
   private int batchDelayMs;
   /**
    * One batch per cache key while its network request is outstanding; a second load for that key
    * joins it instead of fetching again.
    */
   private final HashMap<String, BatchedImageRequest> inFlightRequests;
   private final BitmapDrawableCache imageCache;
   /**
    * Finished batches, each carrying a drawable or an error, waiting for the delayed delivery.
    */
   private final HashMap<String, BatchedImageRequest> pendingRequests;
   /**
    * Non-null exactly while a delivery is posted, which stops a second runnable from being posted.
    */
   private Runnable pendingDispatch;
   private final Handler mainHandler;
   private final RequestQueue requestQueue;

   /**
    * Constructs a new ForceCachedImageLoader.
    * @param queue The RequestQueue to use for making image requests.
    * @param imageCache The cache to use as an L1 cache.
    */
   public ForceCachedImageLoader(Context context, RequestQueue queue, BitmapDrawableCache imageCache) {
      this.batchDelayMs = 100;
      this.inFlightRequests = new HashMap<String, BatchedImageRequest>();
      this.pendingRequests = new HashMap<String, BatchedImageRequest>();
      this.mainHandler = new Handler(Looper.getMainLooper());
      this.context = context;
      this.requestQueue = queue;
      this.imageCache = imageCache;
   }

   /**
    * A batch finishing while a delivery is already posted only joins the map: results scheduled at
    * 0 ms and 60 ms are both delivered at 100 ms.
    */
   private void scheduleBatchDispatch(final String cacheKey, final BatchedImageRequest batchedImageRequest) {
      this.pendingRequests.put(cacheKey, batchedImageRequest);
      if (this.pendingDispatch == null) {
         this.mainHandler.postDelayed(this.pendingDispatch = new Runnable() {
            @Override
            public void run() {
               for (final BatchedImageRequest batchedImageRequest : ForceCachedImageLoader.this.pendingRequests.values()) {
                  for (final ImageContainer imageContainer : batchedImageRequest.containers) {
                     if (imageContainer.listener == null) {
                        continue;
                     }
                     // An error takes precedence; on success the container's drawable is filled in
                     // before onResponse so getBitmapDrawable returns it.
                     if (batchedImageRequest.getError() == null) {
                        imageContainer.drawable = batchedImageRequest.drawable;
                        imageContainer.listener.onResponse(imageContainer, false);
                     }
                     else {
                        imageContainer.listener.onErrorResponse(batchedImageRequest.getError());
                     }
                  }
               }
               // Clearing both lets the next finished request post a fresh runnable.
               ForceCachedImageLoader.this.pendingRequests.clear();
               ForceCachedImageLoader.this.pendingDispatch = null;
            }
         }, this.batchDelayMs);
      }
   }

   /**
    * The key is "#W<maxWidth>#H<maxHeight>#S<ordinal>" followed by the URL. Width 300, height 200 and
    * CENTER_INSIDE give "#W300#H200#S7" plus the URL. A null scaleType throws.
    */
   private static String buildCacheKey(final String url, final int maxWidth, final int maxHeight, final ImageView.ScaleType scaleType) {
      return new StringBuilder(url.length() + 12).append("#W").append(maxWidth).append("#H").append(maxHeight).append("#S").append(scaleType.ordinal()).append(url).toString();
   }

   final void onRequestError(final String cacheKey, final VolleyError error) {
      // remove gives null when every container cancelled before the response, and then nothing is
      // delivered.
      final BatchedImageRequest batchedImageRequest = this.inFlightRequests.remove(cacheKey);
      if (batchedImageRequest != null) {
         batchedImageRequest.setError(error);
         scheduleBatchDispatch(cacheKey, batchedImageRequest);
      }
   }

   final void onRequestSuccess(final String key, final Bitmap bitmap) {
      final RecyclingBitmapDrawable recyclingBitmapDrawable = new RecyclingBitmapDrawable(this.context.getResources(), bitmap);
      // The drawable is cached whether or not any container still waits for it.
      this.imageCache.put(key, recyclingBitmapDrawable);
      final BatchedImageRequest batchedImageRequest = this.inFlightRequests.remove(key);
      if (batchedImageRequest != null) {
         batchedImageRequest.drawable = recyclingBitmapDrawable;
         this.scheduleBatchDispatch(key, batchedImageRequest);
      }
   }
   
   /**
    * loadImageWithScaleType calls this first; the maps and pendingDispatch have no locking.
    */
   private void checkMainThread() {
        // Ensure that this method is called from the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

   
   public ImageContainer loadImage(final String url, final ImageListener imageListener, final int maxWidth, final int maxHeight) {
      // CENTER_INSIDE puts #S7 into the cache key, so the same URL loaded with another scale type
      // is cached and fetched separately.
      return this.loadImageWithScaleType(url, imageListener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE);
   }

   public ImageContainer loadImageWithScaleType(final String url, final ImageListener imageListener, final int maxWidth, final int maxHeight, final ImageView.ScaleType scaleType) {
	   checkMainThread();
	   final String cacheKey = buildCacheKey(url, maxWidth, maxHeight, scaleType);
       final BitmapDrawable bitmapDrawable = this.imageCache.get(cacheKey);
       if (bitmapDrawable != null) {
            final Bitmap bitmap = bitmapDrawable.getBitmap();
            // A recycled bitmap counts as a miss, so the image is fetched again and the new
            // drawable replaces the cache entry.
            if (bitmap != null && !bitmap.isRecycled()) {
               // A hit container has no cache key or listener, so cancel does nothing for it.
               final ImageContainer imageContainer = new ImageContainer(bitmapDrawable, url, null, null);
               imageListener.onResponse(imageContainer, true);
               return imageContainer;
            }
         }
       final ImageContainer waitingContainer = new ImageContainer(null, url, cacheKey, imageListener);
       // On a miss the listener hears twice: now with a null drawable and isImmediate true,
       // letting it show a placeholder, and later from the batch through onResponse with
       // isImmediate false or through onErrorResponse.
       imageListener.onResponse(waitingContainer, true);
       final BatchedImageRequest batchedImageRequest = this.inFlightRequests.get(cacheKey);
       if (batchedImageRequest != null) {
           batchedImageRequest.addContainer(waitingContainer);
           return waitingContainer;
         }
       // Bitmaps are decoded as RGB_565, two bytes per pixel.
       final ForceCachedImageRequest cachedImageRequest = new ForceCachedImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(final Bitmap bitmap) {
            	ForceCachedImageLoader.this.onRequestSuccess(cacheKey, bitmap);
            }
         }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyE) {
            	ForceCachedImageLoader.this.onRequestError(cacheKey, volleyE);
            }
         });
       this.requestQueue.add(cachedImageRequest);
       this.inFlightRequests.put(cacheKey, new BatchedImageRequest(cachedImageRequest, waitingContainer));
       return waitingContainer;
      }
   
   /**
    * One network request shared by all containers waiting on the same key, plus its outcome once
    * known.
    */
   private class BatchedImageRequest {
      private BitmapDrawable drawable;
      private VolleyError error;
      private final LinkedList<ImageContainer> containers;
      private final Request<?> request;
      
      public BatchedImageRequest(final Request<?> request, final ImageContainer imageContainer) {
         super();
         this.containers = new LinkedList<ImageContainer>();
         this.request = request;
         this.containers.add(imageContainer);
      }
      
      public void addContainer(final ImageContainer imageContainer) {
         this.containers.add(imageContainer);
      }
      
      public VolleyError getError() {
         return this.error;
      }
      
      /**
       * Cancels the request once the last container is removed, and returns true only in that
       * case.
       */
      public boolean removeContainer(final ImageContainer imageContainer) {
         this.containers.remove(imageContainer);
         if (this.containers.size() == 0) {
            this.request.cancel();
            return true;
         }
         return false;
      }
      
      public void setError(final VolleyError error) {
         this.error = error;
      }
   }
   
   /**
    * Handle returned to the caller; its drawable stays null until a cache hit or a successful
    * batch fills it.
    */
   public class ImageContainer {
	      private BitmapDrawable drawable;
	      private final String requestUrl;
	      private final String cacheKey;
	      private final ImageListener listener;
	      
	      public ImageContainer(final BitmapDrawable drawable, final String requestUrl, final String cacheKey, final ImageListener listener) {
	         super();
	         this.drawable = drawable;
	         this.requestUrl = requestUrl;
	         this.cacheKey = cacheKey;
	         this.listener = listener;
	      }
	      
	      public void cancel() {
	    	   // Containers from cache hits have no listener and belong to no batch.
	    	   if (this.listener == null) {
	               return;
	            }
	    	   final BatchedImageRequest batchedImageRequest = ForceCachedImageLoader.this.inFlightRequests.get(this.cacheKey);
	            // Still in flight: removing the last container cancels the Volley request and
	            // drops the batch, so a late response finds no entry.
	            if (batchedImageRequest != null) {
	               if (batchedImageRequest.removeContainer(this)) {
	            	   ForceCachedImageLoader.this.inFlightRequests.remove(this.cacheKey);
	               }
	            }
	            else {
	               // Already finished but not yet delivered: the container leaves the pending
	               // batch so its listener is skipped, and an emptied batch is dropped.
	               final BatchedImageRequest pendingRequest = ForceCachedImageLoader.this.pendingRequests.get(this.cacheKey);
	               if (pendingRequest != null) {
	                  pendingRequest.removeContainer(this);
	                  if (pendingRequest.containers.size() == 0) {
	                	  ForceCachedImageLoader.this.pendingRequests.remove(this.cacheKey);
	                  }
	               }
	            }
	      }
	      
	      public BitmapDrawable getBitmapDrawable() {
	         return this.drawable;
	      }
	      
	      public String getRequestUrl() {
	         return this.requestUrl;
	      }
	   }

	   /**
	    * Failures arrive through the inherited onErrorResponse.
	    */
	   public interface ImageListener extends Response.ErrorListener {
	      /**
	       * isImmediate is true for the synchronous calls made inside loadImageWithScaleType and false for
	       * batched deliveries.
	       */
	      void onResponse(final ImageContainer response, final boolean isImmediate);
	   }

	   /**
	    * Level-one store consulted before any network request; get returning null means a miss.
	    */
	   public interface BitmapDrawableCache {
		   BitmapDrawable get(final String key);
		   
		   void put(final String key, final BitmapDrawable drawable);
	   }

	   /**
	    * Keeps the most recently used drawables up to a total size of their bitmaps in bytes.
	    */
	   public static class LruBitmapDrawableCache implements BitmapDrawableCache {
		   private final LruCache<String, BitmapDrawable> cache;

		   public LruBitmapDrawableCache(final int maxSizeBytes) {
			   cache = new LruCache<String, BitmapDrawable>(maxSizeBytes) {
				   @Override
				   protected int sizeOf(final String key, final BitmapDrawable value) {
					   final Bitmap bitmap = value.getBitmap();
					   // Entries are weighed by bitmap bytes, e.g. a 300x200 RGB_565 bitmap counts
					   // 120000; a missing or recycled bitmap counts 1 so every entry still has a
					   // nonzero size.
					   return bitmap == null || bitmap.isRecycled() ? 1 : bitmap.getByteCount();
				   }
			   };
		   }

		   @Override
		   public BitmapDrawable get(final String key) {
			   return cache.get(key);
		   }

		   @Override
		   public void put(final String key, final BitmapDrawable drawable) {
			   cache.put(key, drawable);
		   }
	   }

	/**
	 * Listener that writes results into one ImageView; a resource id of 0 means none is set.
	 */
	static class ImageViewListener implements ForceCachedImageLoader.ImageListener 
	{
		ImageView imageView;
		int defaultResId;
		int errorResId;

		@Override
		public void onErrorResponse(VolleyError error) {
			// With no error resource the view keeps whatever it showed.
			if (errorResId != 0) {
				imageView.setImageResource(errorResId);
			}
		}

		@Override
		public void onResponse(ForceCachedImageLoader.ImageContainer response, boolean isImmediate) {
			// The immediate miss call has no drawable and shows defaultResId; the later batched
			// call shows the loaded image.
			if (response.getBitmapDrawable() != null) {
				imageView.setImageDrawable(response.getBitmapDrawable());
			} else if (defaultResId != 0) {
				imageView.setImageResource(defaultResId);
			}
		}
	}
}
