/*
 * Runs a video player screen for live channels and for on-demand content, on top of a shared
 * player base activity. An observer registered on the play controller dismisses dialogs, sends
 * analytics and, for live channels, saves the current group and channel to preferences. Playback
 * errors lead to an error dialog, a network dialog or, for live, a switch to the next item in the
 * group. For non-live content, isLiveStream fetches a sale detail once and then steps contentIndex
 * through its content list, showing an end dialog when the list runs out. Four dialogs are kept in
 * fields and reused, and each show method returns early while any of them is visible.
 */
package com.zalveno.qdguanghan.player;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.activity.ActivityBase;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.appbase.utils.Log;
import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.bylshop.R;
import com.zalveno.oem.OEMManager;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayInfoArray;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.IPlayObserver;
import com.zalveno.playerbase.PlayActivityBase;
import com.zalveno.playerbase.PlayController;
import com.zalveno.playerbase.PlayInfoFactoryBase;
import com.zalveno.playerbase.PlayMaskBase;
import com.zalveno.playerbase.PlayObserverAdapter;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.IFavorite;
import com.zalveno.qdguanghan.player.data.PlayInfoArrayBase;
import com.zalveno.qdguanghan.player.data.PlayInfoLiveChannel;
import com.zalveno.appbase.utils.HomeWatcher;
import com.zalveno.utils.AppUtils;
import com.zalveno.utils.BylReport;
import com.zalveno.utils.TongJi;
import com.zalveno.widget.NetworkDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.wellenia.ui.DialogWithAd;
import net.wellenia.ui.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the base activity's hooks for errors, locking, back handling and surface creation; the
 * fields hold reusable dialogs, flags read from the launching intent in onCreate, and the position
 * in the sale content list.
 */
public class ZalvenoPlayerActivity extends PlayActivityBase {
    /**
     * Created on first use in getPlayMask, then reused.
     */
    private PlayMask playMask = null;
    private NetworkDialog networkDialog = null;
    private DialogWithAd exitDialog = null;
    private DialogWithAd pauseDialog = null;
    private DialogWithAd errorDialog = null;
    /**
     * Set in onResume and onNewIntent; onStop reports the span from here to the stop time.
     */
    private Date startTime = null;
    /**
     * Limits the channel mask to the first live prepare of this activity.
     */
    private boolean firstPlay = true;
    /**
     * The first live prepare keeps the event id it was created with; every later prepare renames
     * it to "changeLive".
     */
    private boolean firstLiveSwitch = true;
    private SharedPreferences historyPrefs;
    /**
     * Wall-clock milliseconds of the last onPause, compared in onStop.
     */
    private long lastPauseTime = 0;
    /**
     * Added in onCreate and removed in onDestroy; its callbacks share the live event and history
     * fields below.
     */
    private IPlayObserver playObserver = new PlayObserverAdapter() {

        @Override
        public void onStart(IExtMediaPlayer ps) {
            super.onStart(ps);
            // Clears error, network and pause dialogs once playback actually starts; the exit
            // dialog is left alone.
            dismissAllDialogs();
        }

        @Override
        public void onResume(IExtMediaPlayer mediaPlayer) {
            super.onResume(mediaPlayer);
            if (getPlayController() != null) {
                IPlayInfo playInfo = getPlayController().getPlayInfo();

                if (playInfo != null) {
                    // Sends a playVideo event with title and alias on every resume, but only when
                    // a play info is set.
                    TongJi.onEvent(ZalvenoPlayerActivity.this, "playVideo", playInfo.getTitle(), playInfo.getAlias());
                }
            }
        }

        @Override
        public void onPrepare(IExtMediaPlayer ps) {
            super.onPrepare(ps);
            if (getPlayController() != null) {
                IPlayInfo playInfo = getPlayController().getPlayInfo();
                // Only live channel play infos get the mask, event and history handling;
                // dismissAllDialogs below runs for every type.
                if (playInfo instanceof PlayInfoLiveChannel) {
                    if (firstPlay) {
                        ((PlayInfoLiveChannel) playInfo).showChannelMask();
                        firstPlay = false;
                    }
                    // Each prepare resets the properties, tags the event with the current channel,
                    // renames it on switches after the first, then starts it; onReset ends it, so
                    // each channel gets its own timed span.
                    if (liveEvent != null) {
                        liveEvent.clearProp();
                        liveEvent.addProp("c_id", getChannelId());
                    }
                    if (firstLiveSwitch) {
                        firstLiveSwitch = false;
                    } else {
                        if (liveEvent != null) {
                            liveEvent.changeEventId("changeLive");
                        }
                    }
                    if (liveEvent != null) {
                        liveEvent.start();
                    }
                    // Stores the group and channel that were just prepared, so history follows
                    // every channel switch.
                    saveLiveHistory();
                }
            }
            dismissAllDialogs();
        }

        // Joins the play id and name of the current channel in the current group; returns null
        // when getLiveGroupInfo finds no usable group.
        private String getChannelId() {
            IPlayInfo groupInfo = getLiveGroupInfo();
            if (groupInfo == null) {
                return null;
            }
            IPlayInfo channelInfo = ((IPlayInfoArray) groupInfo).getCurrent();
            return channelInfo.getPlayId() + channelInfo.getName();
        }

        @Override
        public void onReset() {
            super.onReset();
            if (liveEvent != null) {
                liveEvent.end();
            }
        }
    };
    /**
     * From "showToastOnExit": true makes back use the toast and double-press path, false shows the
     * exit dialog.
     */
    private boolean showExitToast = false;
    /**
     * Only chooses which toast text isBackHandled shows.
     */
    private boolean smallToLarge = false;
    /**
     * From "liveChannel"; also published through OEMManager under "live" until onDestroy.
     */
    private boolean isLive = false;
    /**
     * Raw JSON from the "playInfo" extra, read only for non-live; onCreate parses contentType from
     * it and requestSaleDetail parses contentId.
     */
    private String playInfoJson = null;
    private ContentBase.ContentType contentType;
    /**
     * Non-null once a fetch has been started, so playNextOrFetch does not start another one; the
     * failure callbacks set it back to null so a later call fetches again.
     */
    private GetSaleDetail saleDetailRequest = null;
    private GetSaleDetailData saleDetailData = null;
    /**
     * Index of the sale content last played; -1 means none yet, and both a new fetch and replay
     * reset it to -1.
     */
    private int contentIndex = -1;
    /**
     * Created only for live playback; all uses check it for null.
     */
    private TongJi.LongEvent liveEvent;
    private HomeWatcher homeKeyListener;
    /**
     * exiting is true for 2000 ms after the first back press; exitTimer is the pending reset of
     * that flag.
     */
    private Timer exitTimer;
    private boolean exiting = false;

    /**
     * Advances contentIndex and plays that content from position 0, skipping one item whose id
     * equals the current play info's name. The end dialog appears when no data is cached, the list
     * is empty or null, or the index is already at the last item; for example, with 3 contents and
     * contentIndex 2, the test 2 < 2 fails and the end dialog shows.
     */
    private void playNextSaleContent() {
        if (saleDetailData != null) {
            ArrayList<GetContentListData.Content> contents = saleDetailData.getContentList();
            if (null != contents && !contents.isEmpty()) {
                if (contentIndex < contents.size() - 1) {
                    GetContentListData.Content content = contents.get(++contentIndex);
                    // If the next item is the one already playing, it is skipped. For example,
                    // with 4 contents and contentIndex going from -1 to 0, a match moves the index
                    // to 1. Skipping past the last item shows the end dialog.
                    if (content.getContentId().equals(getPlayController().getPlayInfo().getName())) {
                        if (++contentIndex >= contents.size()) {
                            showEndDialog();
                            return;
                        }
                    }
                    // Fetched again because the skip may have moved the index past the item read
                    // above.
                    content = contents.get(contentIndex);
                    getPlayController().setPlayInfo(PlayInfoFactory.getInstance().createPlayInfo(getBaseContext(), content), false);
                    getPlayController().seekTo(0);
                    return;
                }
            }
        }
        showEndDialog();
    }

    /**
     * The first call starts the fetch and its callback plays the first item; later calls use the
     * cached list.
     */
    private void playNextOrFetch() {
        if (saleDetailRequest == null) {
            requestSaleDetail();
        } else {
            playNextSaleContent();
        }
    }

    /**
     * The timer is cancelled and dropped so that each first back press schedules a new reset.
     */
    private void cancelExitTimer() {
        if (exitTimer != null) {
            exitTimer.cancel();
            exitTimer = null;
        }
    }

    /**
     * Returns the group only when the current info is a live channel whose current item is an
     * IPlayInfoArray with a current entry, so callers can cast it and read getCurrent without more
     * checks.
     */
    private IPlayInfo getLiveGroupInfo() {
        IPlayInfo playInfo = getPlayController().getPlayInfo();
        if (!(playInfo instanceof PlayInfoLiveChannel)) {
            return null;
        }
        IPlayInfo groupInfo = ((PlayInfoLiveChannel) playInfo).getCurrent();
        if (!(groupInfo instanceof IPlayInfoArray) || ((IPlayInfoArray) groupInfo).getCurrent() == null) {
            return null;
        }
        return groupInfo;
    }

    /**
     * Nulling the field makes the next showPauseDialog build a new dialog.
     */
    private void dismissPauseDialog() {
        if (null != pauseDialog) {
            pauseDialog.dismiss();
            pauseDialog = null;
        }
    }

    /**
     * Network and error dialogs are dismissed and dropped only while showing; the pause dialog is
     * always dropped; the exit dialog and any end dialog are not touched.
     */
    private void dismissAllDialogs() {
        if (null != networkDialog && networkDialog.isShowing()) {
            networkDialog.dismiss();
            networkDialog = null;
        }
        if (null != errorDialog && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        dismissPauseDialog();
    }

    /**
     * A home press finishes every activity except on CHANNEL_BFGW; a long press does nothing.
     * Watching starts in onResume and stops in onStop.
     */
    private void initHomeKeyListener() {
        homeKeyListener = new HomeWatcher(this);
        homeKeyListener.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

            @Override
            public void onHomeLongPressed() {

            }

            @Override
            public void onHomePressed() {
                if (Config.getInstance().getChannel() != ChannelEnum.CHANNEL_BFGW) {
                    ActivityBase.finishAll();
                }
            }

        });
    }

    /**
     * Always returns true, so the base never handles back. Without showExitToast the exit dialog
     * opens; with it, CHANNEL_BFGW and CHANNEL_JSYD exit at once, while other channels need a
     * second press within 2000 ms of the toast before exitPlayer runs.
     */
    @Override
    public boolean isBackHandled() {
        if (showExitToast) {
            if (!exiting) {
                switch (Config.getInstance().getChannel()) {
                    case CHANNEL_BFGW:
                    case CHANNEL_JSYD:
                        break;
                    default:
                        String str = getString(R.string.player_exit_tips);
                        if (smallToLarge) {
                            str = getString(R.string.player_exit_fullscreen_tips);
                        }
                        MyToast tips = new MyToast(this);
                        tips.showMessage(str);
                        exiting = true;
                        cancelExitTimer();
                        exitTimer = new Timer();
                        // Runs on the Timer's own thread and only clears the flag, so a press
                        // after the window shows the toast again.
                        exitTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                exiting = false;
                            }
                        }, 2000);
                        return true;
                }
            }
            exitPlayer();
        } else {
            showExitDialog();
        }

        return true;
    }

    /**
     * Covers the four stored dialogs only; the end dialog is a local and never blocks another
     * dialog.
     */
    private boolean isAnyDialogShowing() {
        if ((null != exitDialog && exitDialog.isShowing())
                || (null != pauseDialog && pauseDialog.isShowing())
                || (null != networkDialog && networkDialog.isShowing())
                || (null != errorDialog && errorDialog.isShowing())) {
            return true;
        }
        return false;
    }

    /**
     * Run by the error dialog's reload button when reload is enabled.
     */
    interface IRecoverCallback {
        void recover();
    }

    @Override
    public boolean onPlayError(ErrorType playError, int extra, String message) {
        switch (playError) {
            case PLAYINFO_ERROR:
                showErrorDialog(getString(R.string.player_error_tips), false, null);
                break;
            case NETWORK_ERROR:
                showNetworkDialog();
                break;
            default:
                if (isLive) {
                    IPlayInfo groupInfo = getPlayController().getPlayInfo();
                    // When the current info is not a PlayInfoArrayBase, a live error is passed
                    // over with no dialog.
                    if (groupInfo instanceof PlayInfoArrayBase) {
                        PlayInfoArrayBase group = (PlayInfoArrayBase) groupInfo;
                        group.playNext();
                        // The prepare callback ignores its result and always calls prepareAndPlay.
                        group.getCurrent().prepare((info, result, error, msg) -> {
                            onPlayErrorHandled(info, result, error, msg);
                        }, false);
                    }
                } else {
                    // An empty or null message falls back to the generic load error text.
                    String msg = TextUtils.isEmpty(message) ? getString(R.string.player_load_error) : message;
                    showErrorDialog(msg, true, () -> {
                        retryCurrentPlay();
                    });
                }
        }
        return true;
    }

    /**
     * Live playback is never locked and returns false; otherwise it pauses, asks for the pause
     * dialog and returns true.
     */
    @Override
    public boolean isPlaybackLocked() {
        if (isLive) {
            return false;
        }
        getPlayController().pause();
        showPauseDialog();
        return true;
    }

    /**
     * Always returns true. Content of any type other than LIVE, including a null type left by a
     * failed parse, moves on: CHANNEL_SHARP shows the end dialog at once, other channels play the
     * next sale content or fetch the list.
     */
    @Override
    public boolean isLiveStream() {
        if (contentType != ContentBase.ContentType.LIVE) {
            if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_SHARP) {
                showEndDialog();
            } else {
                playNextOrFetch();
            }
        }
        return true;
    }

    private void onPlayErrorHandled(IPlayInfo info, boolean result, ErrorType error, String msg) {
        getPlayController().prepareAndPlay(false);
    }

    private void retryCurrentPlay() {
        // Sets the same play info again, passing true where the sale-list and replay paths pass
        // false.
        getPlayController().setPlayInfo(getPlayController().getPlayInfo(), true);
    }

    /**
     * The callback runs only when reload was enabled; the dialog is dismissed either way but kept
     * in its field for reuse.
     */
    private void onReloadClicked(boolean recoverable, IRecoverCallback callback, View v) {
        if (recoverable && null != callback) {
            callback.recover();
        }
        if (null != errorDialog && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    /**
     * Cancel on the error dialog, and back through its cancel target, leaves the player.
     */
    private void onReloadCancel(View v) {
        if (null != errorDialog && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        exitPlayer();
    }

    private void onExitCancel(View v) {
        if (null != exitDialog && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    private void onExitConfirm(View v) {
        if (null != exitDialog && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        exitPlayer();
    }

    /**
     * Toggles the favorite and sets the label to the new state. For example, adding a favorite
     * leaves text as removeText, so the button then offers removal.
     */
    private static void onFavoriteToggle(IFavorite info, String addText, String removeText, DialogWithAd dialog, View v) {
        String text = addText;
        if (info.isFavorite()) { // has favorite
            info.removeFavorite();
        } else {
            info.addFavorite();
            text = removeText;
        }
        dialog.getButtonFavorite().setText(text);
    }

    /**
     * Calls Config.isAppAvailable and then exits the player, after closing the dialog.
     */
    private void onNetworkSettings(View v) {
        networkDialog.dismiss();
        Config.getInstance().isAppAvailable(this);
        exitPlayer();
    }

    private void onNetworkCancel(View v) {
        networkDialog.dismiss();
        exitPlayer();
    }

    private void onContinueClicked(View v) {
        if (null != pauseDialog && pauseDialog.isShowing()) {
            pauseDialog.dismiss();
        }
        getPlayController().start();
    }

    private void onPauseExitClicked(View v) {
        if (null != pauseDialog && pauseDialog.isShowing()) {
            pauseDialog.dismiss();
        }
        exitPlayer();
    }

    /**
     * Rebuilds the play info from the launching intent and plays from 0; the cached sale list
     * stays, so the next advance starts again at index 0.
     */
    private void onReplayClicked(DialogWithAd dialog, View v) {
        contentIndex = -1;
        dialog.dismiss();
        getPlayController().setPlayInfo(PlayInfoFactory.getInstance().createPlayInfo(getBaseContext(), getIntent()), false);
        getPlayController().seekTo(0);
    }

    /**
     * Releases the player, then finishes unless the activity is already finishing.
     */
    private void onEndExitClicked(DialogWithAd dialog, View v) {
        dialog.dismiss();
        getPlayController().release();
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Starts a sale detail fetch for the contentId in playInfoJson, answered by
     * saleDetailCallback. String.valueOf turns a null JSON into the text "null", which JSONObject
     * rejects; parse failures are only logged, and saleDetailRequest then stays null so the next
     * call tries again.
     */
    private void requestSaleDetail() {
        contentIndex = -1;
        try {
            JSONObject playInfoObj = new JSONObject(String.valueOf(playInfoJson));
            String contentId = playInfoObj.optString("contentId");
            Log.debug("ZalvenoPlayerActivity", "contentId = " + contentId);
            AppBaseHandler handler = new AppBaseHandler(saleDetailCallback);
            saleDetailRequest = new GetSaleDetail(getBaseContext(), Config.getInstance())
                    .setContentId(contentId);
            saleDetailRequest.execute(handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the group name as "groupId" and the channel alias as "seriesId" to the history
     * preferences, in two separate edits.
     */
    private void saveLiveHistory() {
        IPlayInfo groupInfo = getLiveGroupInfo();
        if (groupInfo == null) {
            return;
        }
        IPlayInfo channelInfo = ((IPlayInfoArray) groupInfo).getCurrent();
        try {
            historyPrefs.edit().putString("groupId", groupInfo.getName()).apply();
            historyPrefs.edit().putString("seriesId", channelInfo.getAlias()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while any stored dialog is showing. The dialog is built once, but its listeners
     * are bound again on every call, so the latest showReload and callback apply.
     */
    private void showErrorDialog(String msg, boolean showReload, IRecoverCallback callback) {
        if (isAnyDialogShowing()) {
            return;
        }
        if (null == errorDialog) {
            errorDialog = new DialogWithAd(this);
            errorDialog.inflateViewStub(R.layout.viewstub_dialog_error);
        }

        errorDialog.getButtonOk().setVisibility(showReload ? View.VISIBLE : View.GONE);
        errorDialog.getButtonOk().setText(R.string.player_reload);
        errorDialog.getButtonOk().setOnClickListener((v) -> {
            onReloadClicked(showReload, callback, v);
        });
        errorDialog.getButtonCancel().setOnClickListener((v) -> {
            onReloadCancel(v);
        });
        errorDialog.getButtonCancel().setText(R.string.cancel);
        // Back presses Cancel, so it exits rather than retrying.
        errorDialog.setCancelTarget(errorDialog.getButtonCancel());

        ((TextView) errorDialog.findViewById(R.id.textView)).setText(msg);
        if (!isFinishing()) {
            errorDialog.show();
        }
    }

    /**
     * The OK button is labelled cancel and closes the dialog; the Cancel button is labelled exit
     * and leaves. Back targets OK, so back only closes the dialog. The favorite button and ad are
     * refreshed each time it is shown.
     */
    private void showExitDialog() {
        if (isAnyDialogShowing()) {
            return;
        }
        if (null == exitDialog) {
            exitDialog = new DialogWithAd(this);
            exitDialog.getButtonOk().setText(R.string.cancel);
            exitDialog.getButtonOk().setOnClickListener((v) -> {
                onExitCancel(v);
            });
            exitDialog.getButtonCancel().setText(R.string.exit);
            exitDialog.getButtonCancel().setOnClickListener((v) -> {
                onExitConfirm(v);
            });
            exitDialog.inflateViewStub(R.layout.viewstub_dialog_exit);
            exitDialog.setCancelTarget(exitDialog.getButtonOk());
        }
        bindFavoriteButton(exitDialog);
        exitDialog.refreshAd();
        if (!isFinishing()) {
            exitDialog.show();
        }
    }

    /**
     * Skipped for CHANNEL_JSYD and for play infos that are not IFavorite; the label shows the
     * action that is currently available.
     */
    private void bindFavoriteButton(DialogWithAd dialog) {
        if (dialog == null || Config.getInstance().getChannel() == ChannelEnum.CHANNEL_JSYD) {
            return;
        }
        IPlayInfo info = getPlayController().getPlayInfo();
        if (info instanceof IFavorite) {
            String addText = getResources().getString(R.string.hf_button_favorite);
            String removeText = getResources().getString(R.string.hf_button_has_favorite);
            IFavorite fav = (IFavorite) info;
            dialog.getButtonFavorite().setVisibility(View.VISIBLE);
            dialog.getButtonFavorite().setText(fav.isFavorite() ? removeText : addText);
            dialog.getButtonFavorite().setOnClickListener((v) -> {
                onFavoriteToggle(fav, addText, removeText, dialog, v);
            });
        }
    }

    /**
     * Built once with listeners that both dismiss and exit the player; shown only when no other
     * stored dialog is up.
     */
    private void showNetworkDialog() {
        if (isAnyDialogShowing()) {
            return;
        }
        if (null == networkDialog) {
            networkDialog = new NetworkDialog(this);
            networkDialog
                    .getOkButton()
                    .setOnClickListener((v) -> {
                        onNetworkSettings(v);
                    });
            networkDialog.getCancelButton().setOnClickListener((v) -> {
                onNetworkCancel(v);
            });
        }
        if (!isFinishing()) {
            networkDialog.show();
        }
    }

    /**
     * Built once; back maps to Continue, which resumes playback. The favorite button is hidden for
     * CHANNEL_JSYD, and bindFavoriteButton also skips that channel.
     */
    private void showPauseDialog() {
        if (isAnyDialogShowing()) {
            return;
        }
        if (null == pauseDialog) {
            pauseDialog = new DialogWithAd(this);
            pauseDialog
                    .getButtonOk()
                    .setOnClickListener((v) -> {
                        onContinueClicked(v);
                    });
            pauseDialog.getButtonOk().setText(R.string.continue_text);
            pauseDialog.getButtonCancel().setOnClickListener((v) -> {
                onPauseExitClicked(v);
            });
            pauseDialog.getButtonCancel().setText(R.string.exit);
            pauseDialog.inflateViewStub(R.layout.viewstub_dialog_pause);
            if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_JSYD) {
                pauseDialog.getButtonFavorite().setVisibility(View.GONE);
            }
            pauseDialog.setCancelTarget(pauseDialog.getButtonOk());
        }
        bindFavoriteButton(pauseDialog);
        pauseDialog.refreshAd();
        if (!isFinishing()) {
            pauseDialog.show();
        }
    }

    /**
     * Paired with registerPlayObserver; called from onDestroy.
     */
    protected void unregisterPlayObserver() {
        getPlayController().removePlayObserver(playObserver);
    }

    /**
     * Releases the controller and reports backFromLive for live playback; it does not finish the
     * activity.
     */
    protected void exitPlayer() {
        getPlayController().release();
        if (isLive) {
            TongJi.onEvent(this, "backFromLive");
        }
    }

    @Override
    public PlayInfoFactoryBase getPlayInfoFactory() {
        return PlayInfoFactory.getInstance();
    }

    /**
     * The live mask type is set only when the intent's "liveChannel" extra is true.
     */
    @Override
    public PlayMaskBase getPlayMask() {
        if (null == playMask) {
            playMask = new PlayMask(this);
            if (getIntent().getBooleanExtra("liveChannel", false)) {
                playMask.setMaskType(IPlayMask.MaskType.MASK_TYPE_LIVE);
            }
        }
        return playMask;
    }

    @Override
    protected boolean shouldReleaseOnLeave() {
        return false;
    }

    /**
     * Builds a new dialog on every call and keeps no field for it, so isAnyDialogShowing,
     * dismissAllDialogs and onDestroy never see it. Back presses Exit.
     */
    public void showEndDialog() {
        DialogWithAd dialog = new DialogWithAd(this);
        bindFavoriteButton(dialog);
        dialog.getButtonOk().setText(R.string.replay);
        dialog.getButtonOk().setOnClickListener((v) -> {
            onReplayClicked(dialog, v);
        });
        dialog.getButtonCancel().setText(R.string.exit);
        dialog.getButtonCancel().setOnClickListener((v) -> {
            onEndExitClicked(dialog, v);
        });
        dialog.setCancelTarget(dialog.getButtonCancel());
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Results of requestSaleDetail. Both failure kinds show the end dialog and clear the request
     * and data, so the next end of content fetches again. Success caches the model and plays the
     * next item; other protocol types are ignored.
     */
    public IAppBaseCallback saleDetailCallback = new IAppBaseCallback() {
        @Override
        public void onProtocolFailed(IProtocol ptcl) {
            Log.debug("ZalvenoPlayerActivity", "onProtocolFailed");
            showEndDialog();
            saleDetailRequest = null;
            saleDetailData = null;
        }

        @Override
        public void onHttpFailed(IProtocol ptcl) {
            Log.debug("ZalvenoPlayerActivity", "onHttpFailed");
            showEndDialog();
            saleDetailRequest = null;
            saleDetailData = null;
        }

        @Override
        public void onProtocolSucceed(IProtocol ptcl) {
            if (ptcl instanceof GetSaleDetail) {
                Log.debug("ZalvenoPlayerActivity", "protocol instanceof GetSaleDetail");
                saleDetailData = (GetSaleDetailData) ptcl.getModel();
                playNextSaleContent();
            }
        }
    };

    /**
     * Registers the observer and reads the intent flags before anything else, because later
     * lifecycle calls depend on them. An offline network shows the network dialog at once. Live
     * playback keeps the engine only on CHANNEL_SKYWORTH, or on CHANNEL_OFFICIAL when the device
     * is Amlogic; other channels return early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHomeKeyListener();
        registerPlayObserver();
        historyPrefs = getSharedPreferences("sp_live_history", MODE_PRIVATE);
        Intent intent = getIntent();
        showExitToast = intent.getBooleanExtra("showToastOnExit", false);
        smallToLarge = intent.getBooleanExtra("smallToLarge", false);
        isLive = getIntent().getBooleanExtra("liveChannel", false);
        OEMManager.addProperty("live", isLive);
        if (isLive) {
            contentType = ContentBase.ContentType.LIVE;
            liveEvent = new TongJi.LongEvent(this, "enterLive");
        } else {
            playInfoJson = getIntent().getStringExtra("playInfo");
            try {
                // On a parse failure contentType stays null, which isLiveStream treats as
                // non-live.
                JSONObject obj = new JSONObject(String.valueOf(playInfoJson));
                contentType = ContentBase.ContentType.fromValue(obj.optString("contentType"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!NetUtils.isNetworkAvailable(this)) {
            showNetworkDialog();
        }
        if (isLive) {
            switch (Config.getInstance().getChannel()) {
                case CHANNEL_SKYWORTH:
                    break;
                case CHANNEL_OFFICIAL:
                    if (!AppUtils.isAmlogic(this)) {
                        return;
                    }
                    break;
                default:
                    return;
            }
            getPlayController().setKeepEngine(true);
        }
    }

    /**
     * Dismisses and drops every stored dialog and the back timer; when isStackEmpty reports true,
     * the whole app is exited.
     */
    @Override
    protected void onDestroy() {
        Log.debug("ZalvenoPlayerActivity", "onResume...");
        super.onDestroy();
        unregisterPlayObserver();
        OEMManager.removeProperty("live");
        if (null != networkDialog) {
            networkDialog.dismiss();
            networkDialog = null;
        }
        if (null != exitDialog) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (null != pauseDialog) {
            pauseDialog.dismiss();
            pauseDialog = null;
        }
        if (null != errorDialog) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        cancelExitTimer();
        if (isStackEmpty()) {
            AppUtils.exitApp(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startTime = new Date();
    }

    /**
     * Records the pause time that onStop compares on CHANNEL_SHARP.
     */
    @Override
    protected void onPause() {
        super.onPause();
        lastPauseTime = System.currentTimeMillis();
        TongJi.onPause(this, "ZalvenoPlayerActivity");
        getPlayController().pause();
    }

    /**
     * Starts playback here only if a surface already exists; otherwise surfaceCreated starts it.
     * The controller is published to OEMManager until onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TongJi.onResume(this, "ZalvenoPlayerActivity");
        homeKeyListener.startWatch();
        startTime = new Date();
        PlayController controller = (PlayController) getPlayController();
        OEMManager.setPlayController(controller);
        if (controller.getSurface() != null) {
            controller.start();
        }
    }

    /**
     * Reports the span from startTime to now. On CHANNEL_SHARP, when resumed is false and more
     * than 3000 ms have passed since onPause, the player exits; otherwise a playing player is kept
     * and a stopped one exits. For example, a stop 5000 ms after a pause with resumed false exits.
     */
    @Override
    protected void onStop() {
        super.onStop();
        homeKeyListener.stopWatch();

        Date endTime = new Date();
        BylReport.addEvent("视频播放", startTime, endTime, "统计视频播放事件");

        OEMManager.setPlayController(null);

        if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_SHARP) {
            Log.debug("", "onStop..." + (System.currentTimeMillis() - lastPauseTime));
            if (!resumed && System.currentTimeMillis() - lastPauseTime > 3000) {
                Log.debug("ZalvenoPlayerActivity", "pause time out");
                lastPauseTime = System.currentTimeMillis();
            } else if (getPlayController().isPlaying()) {
                return;
            }
            exitPlayer();
        }
    }

    /**
     * Starts playback when the surface arrives, covering an onResume that ran without one.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        getPlayController().start();
    }

    protected void registerPlayObserver() {
        getPlayController().addPlayObserver(playObserver);
    }
}
