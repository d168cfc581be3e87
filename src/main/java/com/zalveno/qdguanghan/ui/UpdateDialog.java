/*
 * Builds a fixed-size update prompt from values gathered on a chained Builder. Each setter stores
 * one value and returns the same Builder. create() then inflates the layout, fills the title,
 * icon, buttons and body from those stored values, and wires the button listeners to the returned
 * UpdateDialog. create() does not show the dialog, so the caller still has to. The Builder keeps
 * its values after create(), so a second create() yields another dialog with the same settings.
 */
package com.zalveno.qdguanghan.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.tvui.widget.FocusLinearLayout;

/**
 * 自定义成dialog
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnKeyListener keyListener;
        private String title;
        private Drawable icon;
        private View contentView;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public UpdateDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final UpdateDialog dialog = new UpdateDialog(context,
                    R.style.update_dialog);
            // keyListener stays null when setOnKeyListener was never called, and the new dialog
            // then gets no key listener.
            dialog.setOnKeyListener(keyListener);

            View layout = inflater.inflate(R.layout.layout_update_dialog, null);
            dialog.addContentView(
                    layout,
                    new ViewGroup.LayoutParams(context.getResources()
                            .getDimensionPixelOffset(R.dimen.d_660dp),
                            context.getResources().getDimensionPixelOffset(
                                    R.dimen.d_420dp)));
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // With no icon set, the application's icon is loaded and stored back into the Builder
            // field, so later create() calls on this Builder reuse it rather than loading it
            // again.
            if (icon == null) {
                PackageManager pm = context.getPackageManager();
                icon = context.getApplicationInfo().loadIcon(pm);
            }
            ((ImageView) layout.findViewById(R.id.imageTitle))
                    .setImageDrawable(icon);
            FocusLinearLayout focusLinearLayout = (FocusLinearLayout) layout
                    .findViewById(R.id.buttons);
            focusLinearLayout.setFocusHighlightDrawable(0);
            focusLinearLayout.setFocusMovingDuration(50);
            //如果有确定按钮则把确定按钮里的字给显示出来
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // A button with text but no listener stays visible but gets no click handler from
                // this builder. Handlers pass the dialog and BUTTON_POSITIVE to the listener and
                // do not dismiss the dialog, so a listener that should close it must call dismiss
                // itself.
                if (positiveListener != null) {
                    layout.findViewById(R.id.positiveButton)
                            .setOnClickListener(v->positiveClick(dialog,v));
                }
            } else {
                // Without text the button is GONE rather than INVISIBLE, so it takes no space in
                // the button row.
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                if (negativeListener != null) {
                    layout.findViewById(R.id.negativeButton)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Same contract as the positive button: the listener gets
                                    // BUTTON_NEGATIVE, and closing the dialog is left to it.
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            // message wins over contentView, so when both are set the custom view is ignored. When
            // only contentView is set, the content container is emptied first, so the custom view
            // replaces the layout's default children instead of being appended after them.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);
            WindowManager.LayoutParams lp = dialog.getWindow()
                    .getAttributes();
            // The window size comes from the same d_660dp and d_420dp dimension resources used for
            // the content view's layout params above.
            lp.width = context.getResources().getDimensionPixelSize(
                    R.dimen.d_660dp);  //宽高可设置具体大小
            lp.height = context.getResources().getDimensionPixelSize(
                    R.dimen.d_420dp);
            return dialog;
        }

        /**
         * Reached only through the positive button's click handler, which create() installs only
         * when positiveListener is non-null.
         */
        private void positiveClick(UpdateDialog dialog, View v) {
            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the negative button text resource and its listener
         */
        public Builder setNegativeButton(int negativeButtonTextId,
                                         DialogInterface.OnClickListener listener) {
            // The text is resolved from the resource id at call time, using the Builder's context,
            // and the CharSequence from getText is cast to String.
            this.negativeText = (String) context
                    .getText(negativeButtonTextId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        /**
         * Set the positive button text and its listener
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            // Null text hides the positive button in create(), and a null listener leaves the
            // button without a click handler.
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the title by String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the title icon by Drawable
         */
        public Builder setIcon(Drawable icon) {
            // A null icon makes create() fall back to the application icon.
            this.icon = icon;
            return this;
        }

    }

}
