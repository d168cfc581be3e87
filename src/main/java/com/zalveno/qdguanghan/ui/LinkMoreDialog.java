/*
 * Builds a transparent-background dialog with back, refresh and close buttons for a TV focus
 * layout, and restyles whichever button gains or loses focus. The buttons do nothing until
 * setListener receives a non-null ILinkMore. It then installs one shared click handler that
 * forwards the pressed button to the matching callback and dismisses the dialog.
 */
package com.zalveno.qdguanghan.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import com.zalveno.bylshop.R;
import com.zalveno.tvui.widget.FocusLinearLayout;

public class LinkMoreDialog extends Dialog {

    private ILinkMore listener;
    private Button backButton;
    private Button closeButton;
    private Button refreshButton;

    public LinkMoreDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    private void initView() {
        // The window background is made transparent so only the inflated layout's own drawing
        // shows around the buttons.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_link_more);

        FocusLinearLayout root = findViewById(R.id.link_more_root_linLay);
        root.setFocusShadowDrawable(R.drawable.button_focus_highlight);
        // The focus highlight glides to the newly selected child over 50 ms.
        root.setFocusMovingDuration(50L);
        root.setOnChildViewSelectedListener((view, b) -> updateFocusStyle(view, b));

        backButton = (Button) findViewById(R.id.link_more_back_btn);
        refreshButton = (Button) findViewById(R.id.link_more_refresh_btn);
        closeButton = (Button) findViewById(R.id.link_more_close_btn);
    }

    /**
     * A focused button gets a blue glow of radius 20 and white text. An unfocused one gets radius
     * 0, which removes the glow, and dark grey text. Children that are not Buttons are left
     * unchanged.
     */
    private static void updateFocusStyle(View view, boolean hasFocus) {
        if (view instanceof Button) {
            Button button = (Button) view;
            if (hasFocus) {
                button.setShadowLayer(20, 0, 0, Color.BLUE);
                button.setTextColor(Color.WHITE);
            } else {
                button.setShadowLayer(0, 0, 0, Color.WHITE);
                button.setTextColor(Color.DKGRAY);
            }
        }
    }

    /**
     * This relies on listener being non-null, which holds because the only caller is setListener
     * after its null check. Calling it again replaces the earlier click handlers with a new one.
     */
    private void bindClickListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.link_more_back_btn:
                        LinkMoreDialog.this.listener.onBack();
                        break;
                    case R.id.link_more_close_btn:
                        LinkMoreDialog.this.listener.onClose();
                        break;
                    case R.id.link_more_refresh_btn:
                        LinkMoreDialog.this.listener.onRefresh();
                        break;
                }
                // This runs after whichever callback matched, so every button press also closes
                // the dialog.
                dismiss();
            }
        };

        backButton.setOnClickListener(listener);
        refreshButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
    }

    public void setListener(ILinkMore listener) {
        // A null listener is ignored, so any callbacks bound earlier stay in place.
        if (listener == null) {
            return;
        }
        this.listener = listener;
        bindClickListeners();
    }

    public interface ILinkMore {
        void onClose();

        void onRefresh();

        void onBack();
    }
}
