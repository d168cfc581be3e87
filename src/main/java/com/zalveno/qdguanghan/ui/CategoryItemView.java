/*
 * Shows one product tile in a category grid, with image, title, price and badges for a
 * GetContentListData.Content. setContent stores the content and turns the badges on. hideMask
 * fills in the title and price, while showMask loads the main image once per binding, guarded by
 * bound. clear resets all of this so the tile can be reused for another item.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.bylshop.R;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.widget.IFocusPos;

public class CategoryItemView extends RelativeLayout implements IMaskable, IFocusPos {
	private GetContentListData.Content content;
	private ImageView newTagView;
	private ImageView imageView;
	private ImageView superscriptView;
	private ImageView playView;
	private ImageView backView;
	private TextView priceView;
	private TextView promptBuyView;
	private ViewStub viewStub;

	private TextView textView;
    private CustomTextView customTextView;

    /**
     * Set once showMask has started the image load for the current content; clear resets it so a
     * rebound tile loads again.
     */
    private boolean bound = false;

	public CategoryItemView(Context context) {
		super(context);
		initViews();
	}

    /**
     * The focus frame is placed around the back view; a zero resource and radius mean no rounded
     * focus drawable is used.
     */
    @Override
    public View getFocusPosView() {
        return backView;
    }

    @Override
    public int getRoundFocusRes() {
        return 0;
    }

    @Override
    public int getRoundRadius() {
        return 0;
    }

    private void inflateTextStub() {
        // On API 16 and above the stub becomes a CustomTextView, otherwise a plain TextView; only
        // one of the two fields is ever set, and setTitle writes to whichever is non-null.
        if (Build.VERSION.SDK_INT >= 16) {
            viewStub.setLayoutResource(R.layout.layout_custom_text_view);
            viewStub.inflate();
            customTextView = findViewById(R.id.custom_text_view);
        } else {
            viewStub.setLayoutResource(R.layout.layout_text_view);
            viewStub.inflate();
            textView = findViewById(R.id.text_view);
        }
    }

	private void setTitle(String title) {
	    if (null != customTextView) {
            customTextView.setText(title);
        } else {
            textView.setText(title);
        }
    }

	@Override
	public void clear() {
	    content = null;
        bound = false;

        promptBuyView.setVisibility(GONE);
		imageView.setImageDrawable(null);
		playView.setVisibility(GONE);
		newTagView.setVisibility(GONE);
		superscriptView.setVisibility(GONE);

		setTitle("");

		priceView.setText("");
	}

	/**
	 * Tries the picture URL, then the poster, then the thumbnail; if all three are empty the
	 * result is empty too, and showMask then loads nothing.
	 */
	protected String pickImageUrl(GetContentListData.Content content) {
		String url = content.getPicUrl();
		if (TextUtils.isEmpty(url)) {
			url = content.getPosterUrl();
			if (TextUtils.isEmpty(url)) {
				url = content.getThumbnailUrl();
			}
		}
		return url;
	}

	/**
	 * Attaches the tile layout straight to this view; an override must supply the same ids that
	 * initViews looks up.
	 */
	protected void inflateFlashSaleTitle() {
        View.inflate(getContext(), R.layout.viewstub_flashsale_title, this);
	}

	protected void initViews() {
		setFocusable(true);
		// Size comes from CategoryRecyclerView's static values, and the vertical padding is twice
		// the horizontal.
		setLayoutParams(new LayoutParams(CategoryRecyclerView.itemWidth, CategoryRecyclerView.itemHeight));
		int padding = CategoryRecyclerView.itemPadding;
		setPadding(padding, padding * 2, padding, padding * 2);

        inflateFlashSaleTitle();

		backView = findViewById(R.id.flash_sale_back);
		imageView = findViewById(R.id.flash_sale_image);
		playView = findViewById(R.id.flash_sale_play);
		newTagView = findViewById(R.id.sale_new_tag);
		superscriptView = findViewById(R.id.sale_superscript);
		promptBuyView = findViewById(R.id.flash_sale_prompt_buy);
		viewStub = findViewById(R.id.flash_sale_view_stub);
		priceView = findViewById(R.id.flash_sale_price);
		findViewById(R.id.flash_sale_mask).setVisibility(GONE);

		// Must run after viewStub has been looked up above.
		inflateTextStub();
        promptBuyView.setVisibility(GONE);
	}

	@Override
	public void showMask() {
		if (this.content != null && !bound) {
		    bound = true;
			String imageurl = pickImageUrl(this.content);
			if (!TextUtils.isEmpty(imageurl)) {
				try {
					// The request is sized to imageView's current width and height; any exception
					// is logged so that a bad load does not break binding.
					Glide.with(getContext()).load(imageurl)
							.apply(new RequestOptions().centerCrop()
									.override(imageView.getWidth(), imageView.getHeight())).into(imageView);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void hideMask() {
		if (null == this.content) {
			return;
		}

		setTitle(this.content.getContentName());

		String price = this.content.getPriceText();
		// Prefers the ready-made price text; otherwise the number is formatted to two decimals,
		// e.g. 12.5 gives "¥12.50".
		if (!TextUtils.isEmpty(price)) {
			priceView.setText("¥" + price);
		} else {
			priceView.setText(String.format("¥%.2f", this.content.getPrice()));
		}
	}

	public GetContentListData.Content getContent() {
		return content;
	}

	/**
	 * 设置商品内容
	 *
	 * @param content the content
	 */
	public void setContent(GetContentListData.Content content) {

		// content must not be null, since its getters are called right away; hideMask and showMask
		// use it later.
		this.content = content;
		if (!TextUtils.isEmpty(content.getVideoUrl())) {
			//表示有视频
			playView.setVisibility(VISIBLE);
		}
		if (this.content.isNew()) {
			newTagView.setVisibility(VISIBLE);
		}
		String supericon = content.getSuperscriptUrl();
		if (!TextUtils.isEmpty(supericon)) {
			try {
				superscriptView.setVisibility(VISIBLE);
				GlideApp.with(getContext()).load(supericon).into(superscriptView);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public String toString() {
	    StringBuilder sb = new StringBuilder();
	    sb.append(content == null ? "" : content.getContentName());
	    sb.append("  ").append(super.toString());
		return sb.toString();
	}
}
