/*
 * Shows a network-error dialog with a settings button and an exit button. It records in the
 * default SharedPreferences that the hint has been shown. showOfflineHintDialog builds or reuses
 * the static dialog, and its dismiss listener clears the static references. shouldShowOfflineHint
 * reads the flag that saveShowValue sets to false. The Context passed to show or hide must be an
 * Activity, because both methods cast it.
 */
package com.zalveno.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;

import net.wellenia.ui.DialogWithAd;

/**
 * Keeps one offline dialog. The static field is reset to null when that dialog is dismissed, and a
 * show from another context builds a new dialog for it.
 */
public class OfflineHelper {
    private static final String PREF_IS_SHOW_OFFLINE_DIALOG = "isShowOfflineDialog";
    private static DialogWithAd dialog;
    private static Context dialogContext;

    private static void onSettingClick(Context context,View v) {
        // The result of isAppAvailable is discarded here, and the dialog is dismissed afterwards.
        Config.getInstance().isAppAvailable(context);
        if(dialog!=null) {
            dialog.dismiss();
        }
    }

    private static void onExitClick(Context context,View v) {
        if(dialog!=null) {
            dialog.dismiss();
        }
        if( context instanceof Activity) {
            ((Activity)context).finish();
        }
    }

    /**
     * The identity check keeps a late dismiss from a replaced dialog from clearing the dialog that
     * replaced it.
     */
    private static void onDialogDismiss(DialogInterface dialog ) {
        if(OfflineHelper.dialog == dialog) {
            OfflineHelper.dialog = null;
            dialogContext = null;
        }
    }

    private static void showNetworkErrorDialog(final Context context) {
        // A new dialog is built when none exists or the Context has changed, because the button
        // listeners capture the Context they were created with.
        if(dialog == null || dialogContext != context){
            dialog = new DialogWithAd(context);
            dialogContext = context;
            dialog.getButtonOk().setOnClickListener(v->onSettingClick( context, v));
            dialog.getButtonOk().setText(R.string.setting);
            dialog.getButtonCancel().setOnClickListener(v -> onExitClick(context, v));
            dialog.getButtonCancel().setText(R.string.exit);
            dialog.inflateViewStub(R.layout.viewstub_dialog_network_error);
            dialog.selectSecondButton();
            dialog.setOnDismissListener(di -> onDialogDismiss(di));
        }

        boolean isActivityFinishing = ((Activity)context).isFinishing();
        // The dialog is shown only if the activity is not finishing and the dialog is not already
        // on screen. The shown flag is saved only when the dialog is actually shown.
        if(!isActivityFinishing  && !dialog.isShowing()){
            dialog.show();
            saveShowValue(context);
        }
    }

    public static void hideOfflineHintDialog(Context context){
        if(!((Activity)context).isFinishing()  && dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    public static void saveShowValue(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_IS_SHOW_OFFLINE_DIALOG, false);
        // apply writes to disk asynchronously, unlike the commit calls in LoginInfoUtil.
        editor.apply();
    }

    public static boolean shouldShowOfflineHint(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the hint counts as due until saveShowValue has run once.
        return sharedPreferences.getBoolean(PREF_IS_SHOW_OFFLINE_DIALOG, true);
    }

    public static void showOfflineHintDialog(Context context) {
       showNetworkErrorDialog(context);
    }
}
