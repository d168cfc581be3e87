/*
 * Displays one shop item as a poster tile: the content name on an upper strip, a price on a lower
 * strip, and an optional corner image loaded with Glide. The layout comes from a view stub
 * inflated in the constructor, and a default picture is shown until the base class supplies one.
 * setContent and selection changes both rebind the text from the stored content. Selection also
 * switches the name strip between white-on-highlight and black-on-normal colors. Its foreground
 * image serves as the mirror source for the tile's reflection.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.page.MainPage;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.widget.DynamicWin8View;

/**
 * 购物商城专用
 */

public class ShopContentPosterView extends BasePosterView implements OnChildViewSelectedListener, DynamicWin8View.IMirrorSourceView, MainPage.INewNotification {

    private TextView upperTextView;
    private  TextView lowerLeftTextView;
    private View lowerLayout;
    private ImageView superscriptView; // 角标
    private ImageView newTagView; // 最新标签

    public ShopContentPosterView(Context context) {
        super(context);
        initViews();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.shop_content_poster;
    }

    @Override
    public View getMirrorSourceView() {
        return getForegroundView();
    }

    /**
     * The mirror is ready only once the view has a non-zero size and the foreground image has a
     * drawable to copy.
     */
    @Override
    public boolean isMirrorSourceReady() {
        return getWidth() > 0 && getHeight() > 0 && getForegroundView().getDrawable() != null;
    }


    /**
     * Rebinds first, so the texts are current before the selected or unselected colors are
     * applied.
     */
    @Override
    public void onChildViewSelected(View oldFocus, boolean newFocus) {
        bindContent();
        if (newFocus) {
            upperTextView.setTextColor(Color.WHITE);
            upperTextView.setBackgroundResource(R.color.shop_item_up_bg);
        } else {
            upperTextView.setTextColor(Color.BLACK);
            upperTextView.setBackgroundResource(R.color.shop_item_bg);
        }
    }

    @Override
    public void setContent(GetContentListData.Content content) {
        super.setContent(content);
        bindContent();
    }

    /**
     * Must run before any binding, since every view field is looked up here after the stub is
     * inflated.
     */
    private void initViews() {
        getViewStub().setLayoutResource(R.layout.viewstub_shopcontentposter);
        getViewStub().inflate();
        upperTextView = (TextView) findViewById(R.id.upperTextView);
        lowerLeftTextView = (TextView) findViewById(R.id.lowerLeftTextView);
        lowerLayout = findViewById(R.id.lowerLayout);
        superscriptView = (ImageView) findViewById(R.id.superscript);
        newTagView = (ImageView) findViewById(R.id.new_tag);
        getForegroundView().setImageResource(R.drawable.item_default_pic);
        lowerLayout.setBackgroundResource(R.color.shop_item_bg);
        upperTextView.setBackgroundResource(R.color.shop_item_bg);
    }

    /**
     * Does nothing until content has been set. The price rule is: if the original price is above
     * 0, it is shown as is; otherwise price plus extra price is shown with two decimals. For
     * example, 12.5 plus 3 gives "15.50".
     */
    private void bindContent() {
        ContentBase content = this.content;
        if (content == null) {
            return;
        }
        upperTextView.setText(content.getContentName());
        // 有原价显示原价
        String oprice = content.getOriginalPrice() > 0 ? String.valueOf(content.getOriginalPrice()) : "";
        if (!TextUtils.isEmpty(oprice)) {
            lowerLeftTextView.setText(oprice + "");
        } else {
            double price = content.getPrice() + content.getExtraPrice();
            lowerLeftTextView.setText(String.format("%.2f", price));
        }
        setSuperScriptUrl(content.getSuperscriptUrl());
        lowerLayout.setVisibility(View.VISIBLE);
    }

    public void setSuperScriptUrl(String url) {
        // Null or empty URLs clear the superscript, so a reused view shows no older one.
        if (url == null || TextUtils.isEmpty(url)) {
            GlideApp.with(getContext()).clear(superscriptView);
            superscriptView.setImageDrawable(null);
            return;
        }
        // Failures while starting the Glide load are printed and not rethrown.
        try {
            GlideApp.with(getContext()).load(url).into(superscriptView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
