/*
 * Builds a themed dialog from a layout resource. The Builder collects a title, a message or custom
 * view, and the texts and listeners of two buttons; create then inflates the layout, fills its
 * views and returns the dialog without showing it. Button clicks are forwarded to
 * DialogInterface.OnClickListener callbacks with BUTTON_POSITIVE or BUTTON_NEGATIVE. The layout
 * must contain the views create looks up without a null check: the FocusLinearLayout R.id.b and
 * the buttons R.id.k and R.id.i, plus R.id.h when a message is set and R.id.c when a custom view
 * is used.
 */
package com.zalveno.tvui;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.tvui.widget.FocusLinearLayout;

/**
 * Adds nothing but a constructor; all content is put in place by Builder.create.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public interface OnDialogOperation {
    }

    public static class Builder {

        /**
         * Any replacement layout must hold the same ids that create looks up.
         */
        private int layoutResId = R.layout.a;
        private int focusDrawableResId = R.drawable.a;
        private Context context;

        private String positiveText;
        private String negativeText;

        private String title;
        private String message;
        /**
         * Only create assigns it, with the application icon, so after the first create the same
         * drawable is reused by later calls.
         */
        private Drawable icon;
        private View customView;

        private OnClickListener positiveListener;
        private OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayoutResId(int layoutId) {
            this.layoutResId = layoutId;
            return this;
        }

        public Builder setFocusDrawableResId(int resId) {
            this.focusDrawableResId = resId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * Set the positive button text resource and its listener
         */
        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            // Resolved at once through the builder's context, so the text is fixed when the setter
            // is called.
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the negative button text resource and its listener
         */
        public Builder setNegativeButton(int negativeButtonText,
                OnClickListener listener) {
            this.negativeText = (String) context
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Bound only when positiveListener is non-null; the dialog is not dismissed here, so the
         * listener must do that if wanted.
         */
        private void onPositiveClicked(CustomDialog dialog, View view) {
            positiveListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
        }

        private void onNegativeClicked(CustomDialog dialog, View view) {
            negativeListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.a);

            // Inflated with no parent, then attached to the dialog with full width and content
            // height.
            View layout = inflater.inflate(layoutResId, null);
            // Add the layout to the dialog
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView contentTitle = (TextView) layout.findViewById(R.id.l);
            if (contentTitle != null) {
                contentTitle.setText(title);
            }

            // set the icon
            if (icon == null) {
                // use default icon
                PackageManager pm = context.getPackageManager();
                icon = context.getApplicationInfo().loadIcon(pm);
            }
            ImageView logo = (ImageView) layout.findViewById(R.id.f);
            if (logo != null) {
                logo.setImageDrawable(icon);
            }

            FocusLinearLayout focusLayout = (FocusLinearLayout) layout
                    .findViewById(R.id.b);
            focusLayout.setFocusHighlightDrawable(focusDrawableResId);
            focusLayout.setFocusScale(1.0f, 1.0f);
            focusLayout.setFocusMovingDuration(50);

            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.k))
                        .setText(positiveText);
                // Without a listener the button still shows its text, but create attaches no click
                // handler to it.
                if (positiveListener != null) {
                    layout.findViewById(R.id.k)
                            .setOnClickListener(
                                    view -> onPositiveClicked(dialog, view));
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.k).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.i))
                        .setText(negativeText);
                if (negativeListener != null) {
                    layout.findViewById(R.id.i)
                            .setOnClickListener(
                                    view -> onNegativeClicked(dialog, view));
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.i).setVisibility(
                        View.GONE);
            }

            // message wins: a custom view is placed only when no message is set, and it replaces
            // every child of R.id.c at wrap-content size.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.h)).setText(message);
            } else if (this.customView != null) {
                ((LinearLayout) layout.findViewById(R.id.c)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.c)).addView(this.customView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            dialog.setContentView(layout);
            // The dialog is returned unshown; the caller still has to call show.
            return dialog;
        }
    }
}
