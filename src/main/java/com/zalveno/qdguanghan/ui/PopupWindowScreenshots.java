/*
 * Shows a list of screenshot URLs one at a time inside a popup, with the neighbouring screenshots
 * previewed on either side and D-pad keys moving through the list. currentIndex is the shared
 * position. showPrevious and showNext step it, set the slide direction on the switcher, and load
 * the centre image through ProgressImageSwitcher. refreshViews then reloads both side previews.
 * makeView supplies the image views the switcher alternates between, and popupWindowOnKeyListener
 * turns key presses into navigation or dismissal.
 */
package com.zalveno.qdguanghan.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewSwitcher;

import com.android.volley.VolleyError;
import com.zalveno.bylshop.R;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.volley.RecyclingImageView;

import java.util.List;

public class PopupWindowScreenshots extends PopupWindow implements ViewSwitcher.ViewFactory {

	private LinearLayout loadingView;//加载中布局

	/*****************
	 * Members.
	 *********************/

	private Context context;


	/**
	 * Alternates between two views built by makeView; a loaded bitmap goes into the hidden one,
	 * which is then slid in.
	 */
	private ProgressImageSwitcher imageSwitcher;
	
	private RecyclingImageView prevImage;// 左侧图片

	private RecyclingImageView nextImage;// 右侧图片

	private Button prevButton;// 左侧按钮

	private Button nextButton;// 右侧按钮

	private int currentIndex;// 当前界面索引

	private List<String> imageUrls;// 图片网址


	

	/**
	 * Takes an Object because ObjectAnimator drives the target's alpha property by name; the fade
	 * starts at once and runs for duration milliseconds.
	 */
	private void fadeOut(Object imageView, long duration) {
		ObjectAnimator oa = ObjectAnimator.ofFloat(imageView, "alpha", 1.0F, 0.0F);
		oa.setDuration(duration);
		oa.start();
	}

	private void fadeIn(Object imageView, long duration) {
		ObjectAnimator oa = ObjectAnimator.ofFloat(imageView, "alpha", 0.0F, 1.0F);
		oa.setDuration(duration);
		oa.start();
	}

	/**
	 * 显示指定 index 位置的图片
	 */
	private void showImage(int index) {
		// An index outside the list does nothing, so the current centre image stays in place.
		if (index < 0 || index >= imageUrls.size()) {
			return;
		}
		String url = imageUrls.get(index);
		imageSwitcher.loadImage(url,loadingView);
		
	}

	/**
	 * 刷新左右两侧界面
	 */
	private void refreshViews() {
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift at
		// either end of the list. Example: with three URLs and currentIndex 1, both previews load
		// (URLs 0 and 2); at index 2 the next side is hidden and cleared.
		if (0 == currentIndex) {
			prevButton.setVisibility(View.INVISIBLE);
			prevImage.setImageDrawable(null);
		} else {
			prevButton.setVisibility(View.VISIBLE);
			loadImage(prevImage, imageUrls.get(currentIndex - 1));
		}

		if (imageUrls.size() - 1 == currentIndex) {
			nextButton.setVisibility(View.INVISIBLE);
			nextImage.setImageDrawable(null);
		} else {
			nextButton.setVisibility(View.VISIBLE);
			loadImage(nextImage, imageUrls.get(currentIndex + 1));
		}

	}

	/**
	 * 显示前一个图片
	 */
	private void showPrevious() {
		// The in/out animations are set before loading because the switcher applies whichever
		// animations are current when the bitmap arrives. Stepping back slides the new image in
		// from the left.
		if (0 < currentIndex) {
			imageSwitcher.setInAnimation(context, R.anim.fragment_slide_in_left);
			imageSwitcher.setOutAnimation(context, R.anim.fragment_slide_out_right);
			showImage(--currentIndex);
			refreshViews();
		}
	}

	/**
	 * 显示下一个图片
	 */
	private void showNext() {
		// Stops at the last index, size - 1; on a one-element list neither direction moves.
		if (imageUrls.size() - 1 > currentIndex) {
			imageSwitcher.setInAnimation(context, R.anim.fragment_slide_in_right);
			imageSwitcher.setOutAnimation(context, R.anim.fragment_slide_out_left);
			showImage(++currentIndex);
			refreshViews();
		}
	}

	public void loadImage(final RecyclingImageView imageView, String url) {
		// The preview fades out at once and fades back in only when a drawable arrives, so during
		// a slow load it stays transparent instead of showing the old neighbour.
		fadeOut(imageView, 500);
		if (!TextUtils.isEmpty(url)) {
			ImageReq.load(context, url, new ForceCachedImageLoader.ImageListener() {

				@Override
				public void onResponse(ForceCachedImageLoader.ImageContainer response, boolean isImmediate) {
					// A response without a drawable is ignored, and the view stays faded out until
					// a later response carries one.
					if (null != response.getBitmapDrawable()) {
						imageView.setImageDrawable(response.getBitmapDrawable());
						fadeIn(imageView, 500);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					imageView.setImageDrawable(null);
				}
			});
		} else {
			imageView.setImageDrawable(null);
		}

	}

	@Override
	public View makeView() {
		// Called by the switcher for each of its views; the view fills the frame and fits the
		// whole screenshot centred without cropping.
		RecyclingImageView imageView = new RecyclingImageView(context);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setAdjustViewBounds(true);
		return imageView;
	}

	




	public class popupWindowOnKeyListener implements View.OnKeyListener{
		private PopupWindowScreenshots screenshots = PopupWindowScreenshots.this;
		PopupWindowScreenshots popupWindow = PopupWindowScreenshots.this;
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Only key-down events are acted on. Key-up events and any key not listed return
				// true, while the handled keys break out of the switch and return false.
				if(keyEvent.getAction() == KeyEvent.ACTION_DOWN)// 只处理down事件

				switch (keyCode)
				{
					case KeyEvent.KEYCODE_DPAD_LEFT:// 左
						popupWindow.showPrevious();
						break;

					case KeyEvent.KEYCODE_DPAD_RIGHT:// 右
						popupWindow.showNext();
						break;

					// Any of these confirm-style keys closes the popup.
					case KeyEvent.KEYCODE_BUTTON_A:// 确定键
					case KeyEvent.KEYCODE_BUTTON_B:
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:// 回车键
						screenshots.dismiss();
						break;

					default:
						return true;
				}else{
					return true;
				}
			return false;
		}
	}
}
