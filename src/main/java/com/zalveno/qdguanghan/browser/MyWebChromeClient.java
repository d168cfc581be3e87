/*
 * Replaces the page's JavaScript alert, confirm and prompt dialogs with native AlertDialogs built
 * on the stored Context. Every dialog is non-cancelable, so the page's JsResult is settled only
 * through a button: OK confirms, and for a prompt it also passes the edited text, while Cancel
 * cancels. Each callback returns true, telling the WebView the dialog is handled here, so the
 * script waits for that result.
 */
package com.zalveno.qdguanghan.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalveno.bylshop.R;

public class MyWebChromeClient extends WebChromeClient {

    private Context context;

    public MyWebChromeClient(Context context) {
        this.context = context;
    }

    /**
     * The static handlers keep the button lambdas to one call each; each one settles the JsResult
     * that the waiting script is blocked on.
     */
    private static void onAlertOk(JsResult result, DialogInterface dialog, int which) {
        result.confirm();
    }

    private static void onConfirmOk(JsResult result, DialogInterface dialog, int which) {
        result.confirm();
    }

    private static void onConfirmCancel(JsResult result, DialogInterface dialog, int which) {
        result.cancel();
    }

    private static void onPromptOk(JsPromptResult result, EditText editText, DialogInterface dialog, int which) {
        String value = editText.getText().toString();
        // The text is read when OK is pressed, so whatever the user typed over the default value
        // is what the script receives.
        result.confirm(value);
    }

    private static void onPromptCancel(JsPromptResult result, DialogInterface dialog, int which) {
        result.cancel();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        new AlertDialog.Builder(context).setTitle(R.string.friendly_tips).setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> onAlertOk(result, dialog, which))
                .setCancelable(false).show();

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        new AlertDialog.Builder(context).setTitle(R.string.friendly_tips).setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> onConfirmOk(result, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onConfirmCancel(result, dialog, which))
                .setCancelable(false).show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The edit field is built from the WebView's own context, while the dialog uses the
        // constructor's Context; it is single-line and starts out holding the page's default
        // value.
        final EditText editText = new EditText(view.getContext());
        editText.setSingleLine();
        editText.setText(defaultValue);
        new AlertDialog.Builder(context).setView(editText).setTitle(R.string.friendly_tips).setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> onPromptOk(result, editText, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onPromptCancel(result, dialog, which))
                .setCancelable(false).show();
        return true;
    }
}
