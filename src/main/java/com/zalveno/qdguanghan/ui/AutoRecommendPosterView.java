/*
 * A poster tile that shows a content's name, a price and an optional sale superscript image, and
 * loads its poster through the delayed loading of BasePosterView. setContent fills the text and
 * the superscript directly, then sets the poster URL and schedules a load.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.bylshop.R;
import com.zalveno.tools.glide.GlideApp;

public class AutoRecommendPosterView extends BasePosterView {

    private TextView priceView;
    private ImageView saleSuperscript;
    private TextView textView;

    public AutoRecommendPosterView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        saleSuperscript = findViewById(R.id.sale_superscript);
        priceView = findViewById(R.id.flash_sale_price);
        textView = findViewById(R.id.text_view);
    }

    @Override
    public View getFocusPosView() {
        return this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.auto_recommend_content_poster;
    }

    /**
     * Falls back from the plain poster to the wide poster and then to the client poster. The
     * result may still be empty, and loadImage does nothing for an empty URL.
     */
    protected String selectPosterUrl(GetContentListData.Content programInfo) {
        String url = programInfo.getPosterUrl();
        if (TextUtils.isEmpty(url)) {
            url = programInfo.getPosterWideUrl();
            if (TextUtils.isEmpty(url)) {
                url = programInfo.getClientPosterUrl();
            }
        }
        return url;
    }

    @Override
    public void setContent(GetContentListData.Content content) {
        textView.setText(content.getContentName());
        String price = content.getPriceText();
        if (!TextUtils.isEmpty(price)) {
            // A ready-made price text wins. Otherwise the numeric price is formatted with two
            // decimals, so 12.5 becomes ¥12.50.
            priceView.setText("¥" + price);
        } else {
            priceView.setText(String.format("¥%.2f", content.getPrice()));
        }

        String superscriptUrl = content.getSaleSuperscriptUrl();
        // With no superscript URL, the previous image is cleared, so a reused view shows no older
        // superscript.
        if (!TextUtils.isEmpty(superscriptUrl)) {
            // If starting the superscript load throws, the error is only printed and the rest of
            // setContent still runs.
            try {
                GlideApp.with(getContext()).load(superscriptUrl).into(saleSuperscript);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            GlideApp.with(getContext()).clear(saleSuperscript);
            saleSuperscript.setImageDrawable(null);
        }

        // This replaces the URL chosen by the base setContent; a changed URL is loaded again.
        setPosterUrl(selectPosterUrl(content));
        // If the URL is unchanged and already loaded, imageLoaded stays true and scheduleLoad
        // posts nothing.
        scheduleLoad();
    }

}
