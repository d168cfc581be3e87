/*
 * A dialog with an OK button and a Cancel button inside a FocusLinearLayout. On selection, each
 * button's text turns white, and dark gray when deselected. The first child is selected on
 * creation. Cancelling the dialog is turned into a click on either cancelTarget or the Cancel
 * button, so the click listener attached there handles cancel as well. Volume keys are swallowed
 * while the dialog has focus.
 */
package com.zalveno.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zalveno.bylshop.R;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.widget.FocusLinearLayout;

public class NetworkDialog extends Dialog implements DialogInterface.OnShowListener, DialogInterface.OnCancelListener {

    private Button okButton;
    private Button cancelButton;
    private FocusLinearLayout focusLayout;
    public NetworkDialog(Context context) {
        super(context, R.style.dialog);
        setupViews();
    }

    private void setupViews() {
    	setContentView(R.layout.dialog_network);
        okButton = findViewById(R.id.button_ok);
        cancelButton = findViewById(R.id.button_cancel);
        focusLayout =  findViewById(R.id.dialog_focus_layout);
        focusLayout.setFocusMovingDuration(0);
        focusLayout.setFocusHighlightDrawable(0);
        focusLayout.setFocusScale(1.08f,1.08f);
        focusLayout.setOnChildViewSelectedListener(new OnChildViewSelectedListener() {
            @Override
            public void onChildViewSelected(View view, boolean selected) {
                // Only Button children get recolored; other children of the focus layout are
                // ignored.
                if (view instanceof Button) {
                    ((Button) view).setTextColor(selected?Color.WHITE: Color.DKGRAY);
                }
            }
        });
        // Index 0 is the initial selection; setDefaultFocus can replace it afterwards.
        focusLayout.setSelectedViewIndex(0);
        // The dialog registers itself, so onCancel below runs on every cancel.
        setOnCancelListener(this);
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getOkButton() {
        return okButton;
    }

    /**
     * The button of the row that is selected when the dialog opens.
     */
    public void setDefaultFocus(View button) {
        // The button must be a direct child of the focus layout; otherwise indexOfChild yields -1
        // and that value is passed on as is.
        focusLayout.setSelectedViewIndex(focusLayout.indexOfChild(button));
    }

    /**
     * When null, cancelling falls back to clicking the Cancel button.
     */
    View cancelTarget = null;

    public void setCancelTarget(View view) {
        this.cancelTarget = view;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // performClick runs the target's click listener, so a cancel behaves exactly like pressing
        // that view.
        if (cancelTarget != null) {
            cancelTarget.performClick();
        } else {
            getCancelButton().performClick();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Returning true consumes the volume keys, so Dialog's default key handling never
                // sees them.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        focusLayout.requestFocus();
        return super.onSaveInstanceState();
    }
}
