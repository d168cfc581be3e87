/*
 * Title strip used as a mask child of a ViewAnimatorEx. Whenever it is attached to a MaskView, it
 * shows the title from that view's IPlayVideoInfo; the animation and detach callbacks do nothing.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class MaskItemTitleView extends FrameLayout implements ViewAnimatorEx.IViewAnimatorExChildView {

    private TextView titleView;

    public MaskItemTitleView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        Log.d("TitleMaskView", "init");
        setId(54321);
        LayoutInflater.from(getContext()).inflate(R.layout.view_cached_mask_title, this);
        // The TextView is found in the inflated view_cached_mask_title layout and kept for
        // onAttachToMask.
        titleView = (TextView) findViewById(R.id.textView);
    }

    @Override
    public void onAnimationStart() {

    }

    @Override
    public void onAnimationEnd() {

    }

    @Override
    public void onAttachToMask(ViewAnimatorEx source) {
        // Attachment to any other ViewAnimatorEx leaves the text unchanged, and a MaskView with no
        // play info shows an empty title.
        if (source instanceof MaskView) {
            IPlayVideoInfo info = ((MaskView) source).getPlayVideoInfo();
            String title = info != null ? info.getTitle() : "";
            titleView.setText(title);
        }
    }

    @Override
    public void onDetachFromMask(ViewAnimatorEx source) {

    }


}
