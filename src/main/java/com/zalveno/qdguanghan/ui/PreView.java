/*
 * Presents a product preview as vertically paging screens inside a view pager: an optional video,
 * an optional image gallery and an optional web detail page, in that order. bindContent decides
 * which pages exist, counts them in pageCount and adds up and down arrow indicators, and the
 * adapter maps positions to those views. When a page is selected, an analytics event is recorded
 * and the gallery or web page is started. When scrolling settles, the video is played or paused
 * and the arrows are refreshed.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.PlayViewBase;
import com.zalveno.qdguanghan.player.ui.ArrowIndicationView;
import com.zalveno.utils.TongJi;

public class PreView extends RelativeLayout {

	private DetailVideoView videoView;

	private DetailWebview webView;

	private ImageGalleryView galleryView;

	private ExViewPager viewPager;

	private int currentIndex;// 当前页面索引

	private int pageCount;// 页面总数

	private ArrowIndicationView leftArrow;// 左侧箭头

	private ArrowIndicationView rightArrow;// 右侧箭头

	/**
	 * destroyItem does nothing, so page views stay attached to the pager; instantiateItem
	 * therefore adds a view only when it is not already a child. With all three pages the order is
	 * video, gallery, web. Without a video, the gallery takes position 0 and the web page follows.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			if (0 == position) {
				view = null != videoView ? videoView : galleryView;
			} else if (1 == position) {
				view = null != galleryView && null != videoView ? galleryView : webView;
			} else {
				view = webView;
			}
			if (null != view && -1 == container.indexOfChild(view)) {
				container.addView(view);
			}
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return pageCount;
		}
	};

	public PreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.view_preview, this);
		viewPager = (ExViewPager) findViewById(R.id.preview_viewpager);
		viewPager.setDuration(300);// 设置动画时长
		viewPager.setAdapter(pagerAdapter);
		viewPager.setScrollInterpolator(new AccelerateDecelerateInterpolator());// 设置动画的加速曲线
		viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				page.setVisibility(View.VISIBLE);
				int width = page.getWidth();
				int height = page.getHeight();
				// Within one page of the centre, translationX cancels the pager's horizontal slide
				// and translationY moves the page vertically instead. For example, position 0.5
				// shifts the page back half a width and down half a height. Pages one page away or
				// more are made transparent.
				if ((position <= -1) || (position >= 1)) {
					// 当前页以外的页面都隐藏
					page.setAlpha(0);
				} else {
					page.setTranslationX(-position * width);
					page.setTranslationY(position * height);
					page.setAlpha(1);
				}
			}
		});
		addPageChangeListener();
	}

	private void addPageChangeListener() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				trackPageEvent(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The scroll state is passed on, not a position; the method below acts only when
				// it is 0, the idle state.
				PreView.this.onPageSelected(state);
			}
		});
	}

	private void onPageSelected(int state) {
		if (0 == state) {
			// 滚动停止
			if (null != videoView) {
				currentIndex = viewPager.getCurrentItem();
				// Compares the video's child index with the pager position, which relies on page
				// views having been added to the pager in position order.
				if (viewPager.indexOfChild(videoView) == currentIndex) {
					videoView.startIfPlayable();
				} else {
					videoView.pauseIfPlayable();
				}
				// Back on the first page, clear the translations the page transformer left on the
				// video and web views.
				if (0 == currentIndex) {
					videoView.setTranslationX(0);
					videoView.setTranslationY(0);
					if (null != webView) {
						webView.setTranslationX(0);
						webView.setTranslationY(0);
					}
				}
			}
			refreshIndicators();
		}
	}

	/**
	 * Set on the first visit to the web page so the detail URL is loaded only once.
	 */
	private boolean webLoaded = false;

	private GetSaleDetailData.Content content;

	private void trackPageEvent(int position) {
		// A missing gallery or web view gives index -1, which no position matches. The gallery
		// starts only after a one-second delay, and only if this view still holds focus then.
		if (viewPager.indexOfChild(galleryView) == position) {
			// 图片展页面
			PreView.this.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (hasFocus()) {
						galleryView.focusContent();
						galleryView.startSlideshow();
					}
				}
			}, 1000);

			TongJi.onEvent(getContext(), "viewShopPics", content.getContentName(), content.getContentId());

		} else if (viewPager.indexOfChild(webView) == position) {
			if (!webLoaded) {
				webLoaded = true;
				webView.loadUrl2(content.getDetailUrl());
			}
			TongJi.onEvent(getContext(), "viewShopDetail", content.getContentName(), content.getContentId());
		}
	}

	private void updateArrows() {
		boolean isWebViewAtBottom = true;
		int currentIndex = viewPager.getCurrentItem();
		// Without a web view, isWebViewAtBottom stays true and only the page count decides the
		// down arrow. While the web page is current, this method re-posts itself every 200 ms,
		// because scrolling inside the page raises no pager event.
		if (null != webView) {
			isWebViewAtBottom = webView.isAtBottom();
			// 网页页面时定时刷新箭头
			if (viewPager.indexOfChild(webView) == currentIndex) {
				this.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateArrows();
					}
				}, 200);
			}
		}
		leftArrow.setVisibility(currentIndex > 0 ? VISIBLE : GONE);
		// Example: with three pages at index 2 and the web page not yet scrolled to the bottom,
		// the down arrow still shows.
		rightArrow.setVisibility(currentIndex + 1 < pageCount || !isWebViewAtBottom ? VISIBLE : GONE);
	}

	/**
	 * 刷新箭头状态
	 */
	private void refreshIndicators() {
		updateArrows();
		rightArrow.onShow();
		leftArrow.onShow();
	}

	/**
	 * 暂停视频，销毁箭头动画等
	 */
	public void pauseMedia() {
		// The null checks let this run before bindContent, which is where the arrows and the video
		// view are created.
		if (null != videoView) {
			videoView.pauseIfPlayable();// 播放器暂停
		}
		if (null != leftArrow) {
			leftArrow.destroy();// 销毁箭头动画
		}
		if (null != rightArrow) {
			rightArrow.destroy();// 销毁箭头动画
		}
	}

	/**
	 * pageCount is never reset here, so a second call would count the pages again and add another
	 * pair of arrows. The gallery slideshow starts, or the web page takes tip focus, only when
	 * that view is the first page (pageCount is 1 at that point).
	 */
	public void bindContent(GetSaleDetailData.Content content) {
		this.content = content;

		if (!content.getPreviewVideo().getPlayUrl().isEmpty()) {
			pageCount++;
			videoView = new DetailVideoView(getContext());
			videoView.bindContent(this.content);
			// The video is always the first page, for which no scroll-state change fires.
			videoView.startIfPlayable();
		}

		if (!this.content.getGalleryImages().isEmpty()) {
			pageCount++;
			galleryView = new ImageGalleryView(getContext());
			galleryView.bindContent(this.content);
			if (1 == pageCount) {
				galleryView.focusContent();
				galleryView.startSlideshow();
			}
		}

		String detailUrl = this.content.getDetailUrl();
		if (!TextUtils.isEmpty(detailUrl)) {
			pageCount++;
			webView = new DetailWebview(getContext());
			webView.setViewPager(viewPager);
			if (1 == pageCount) {
				webView.requestTipFocus();
			}
		}

		viewPager.addLimit(0, View.FOCUS_RIGHT, View.FOCUS_DOWN);
		viewPager.addLimit(1, View.FOCUS_RIGHT, View.FOCUS_DOWN);
		viewPager.addLimit(1, View.FOCUS_LEFT, View.FOCUS_UP);
		viewPager.addLimit(2, View.FOCUS_LEFT, View.FOCUS_UP);

		pagerAdapter.notifyDataSetChanged();
		// Jumps without animation; currentIndex is still 0 unless a settled scroll has already set
		// it.
		viewPager.setCurrentItem(currentIndex, false);

		// 加左右两侧箭头
		int leftInset = getResources().getDimensionPixelSize(R.dimen.d_100dp);
		// The left arrow shows an up arrow at the top-left and the right arrow a down arrow at the
		// bottom-left, matching the vertical page motion. Both start GONE, and refreshIndicators
		// sets their visibility.
		leftArrow = new ArrowIndicationView(getContext()).showUpArrow();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_LEFT);
		params.setMargins(leftInset, 0, 0, 0);
		leftArrow.setVisibility(View.GONE);
		addView(leftArrow, params);
		rightArrow = new ArrowIndicationView(getContext()).showDownArrow();
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.addRule(ALIGN_PARENT_LEFT);
		params1.addRule(ALIGN_PARENT_BOTTOM);
		params1.setMargins(leftInset, 0, 0, 0);
		rightArrow.setVisibility(View.GONE);
		addView(rightArrow, params1);

		refreshIndicators();
	}

	/**
	 * 设置全屏监听
	 */
	public void setOnToggleFullScreenListener(PlayViewBase.OnToggleFullScreenListener listener) {
		// Has effect only after bindContent has created a video view; otherwise the listener is
		// dropped.
		if (null != videoView) {
			videoView.setOnToggleFullScreenListener(listener);
		}
	}
}
