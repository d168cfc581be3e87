/*
 * Shows a content or shop item on a page as a poster that becomes an inline video player once its
 * detail data arrives. The constructor builds the frame and player. refreshPoster then requests
 * either sale or content detail, and onProtocolSucceed stores the result, loads the poster and
 * starts playback a single time. Player callbacks swap the poster and the player container. While
 * the small window plays, a handler polls every 200 ms to pause playback when the frame leaves the
 * screen and resume it when the frame returns. Activity lifecycle callbacks and, below API 16,
 * scroll events drive the same pause, resume and surface-shrinking logic, and a click either goes
 * full screen in place or opens a separate player activity.
 */
package com.zalveno.qdguanghan.page.item;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.IPlayObserver;
import com.zalveno.playerbase.PlayViewBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.Settings;
import com.zalveno.qdguanghan.activity.ActivityBase;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.IFavorite;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.qdguanghan.player.PlayViewV2;
import com.zalveno.qdguanghan.player.data.PlayInfoSale;
import com.zalveno.qdguanghan.player.ui.LoadingView;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask;
import com.zalveno.utils.AppUtils;
import com.zalveno.utils.EventEnum;
import com.zalveno.widget.PlayFrame;

import java.util.ArrayList;
import java.util.List;

import net.wellenia.ui.DialogWithAd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class PlayPageItem extends ContentPageItem implements IAppBaseCallback,
        TextureView.SurfaceTextureListener, IPlayObserver, IActivityObserver, PlayViewBase.OnToggleFullScreenListener {
    private PlayFrame playFrame;
    private PlayViewV2 playView;
    private FrameLayout playContainer;
    private AppBaseHandler appHandler;
    private GetContentDetailData.Content contentDetail;
    private GetSaleDetailData saleDetail;
    private ImageView posterImage;
    private View posterContainer;
    private MainPagePlayerMask playerMask;
    private int screenWidth;
    private int screenHeight;
    /**
     * Set when this item stopped playback itself (paused off screen, paused with the activity, or
     * handed off to a separate player activity) so that it is restarted later; cleared once
     * playback is started or resumed again.
     */
    private boolean resumeWhenVisible;
    /**
     * Guards onProtocolSucceed so that only the first successful response calls startPlayback.
     */
    private boolean isInited = false;
    /**
     * True while the video surface is shrunk to 1 by 1 pixel; hideSurfaceView and
     * resumeSurfaceView both check it, so each acts only on a real change of state.
     */
    private boolean isSurfaceHided = false;
    /**
     * Makes the loading view background clearing in startPlayback happen only on the first visible
     * start.
     */
    private boolean isMaskAddBack = false;
    /**
     * Set true when startPlay is issued and false again in onPrepare or onError, so focus changes
     * in between don't queue a second start.
     */
    private boolean isPlayerStopped = false;
    /**
     * True between onActivityPaused and onActivityResumed; while set, isVisibleOnScreen reports
     * false.
     */
    private boolean isActivityPause = false;
    /**
     * Holds the parsed content type, -1 until refreshPoster runs; onPause compares it against 15.
     */
    private int contentType = -1;
    /**
     * Index into the sale's series list of the episode now playing; -1 means none, so the next
     * advance plays index 0.
     */
    private int curPlayingNum = -1;
    /**
     * Reused by isVisibleOnScreen so the 200 ms checks don't allocate a new rectangle each time.
     */
    private Rect rect = new Rect();

    public PlayPageItem(GetContentListData.Content content, Context context) {
        super(content, context);
        this.content = content;
        this.context = context;
        // The handler field is already set here even though it is declared lower in the class,
        // since Java runs field initializers before the constructor body.
        init3(context);
    }

    /**
     * Starts playback 300 ms after focus arrives, but only if nothing is playing or paused and
     * no stop flag is set. Removing message 1 first means rapid focus changes collapse into a
     * single start.
     */
    private void onPlayFrameFocusChange(View v, boolean hasFocus) {
        com.zalveno.appbase.utils.Log.debug("PlayPageItem", "onFocusChange : " + hasFocus);
        if (hasFocus && !this.playView.getPlayController().isPlaying() && !this.playView.getPlayController().isPaused() && !this.isPlayerStopped) {
            this.handler.removeMessages(1);
            this.handler.sendEmptyMessageDelayed(1, 300L);
        }

    }

    /**
     * Only logs; focus on the inner play view has no effect on playback.
     */
    private static void onPlayViewFocusChange(View v, boolean hasFocus) {
        com.zalveno.appbase.utils.Log.debug("PlayPageItem", "onFocusChange :playView2 " + hasFocus);
    }

    /**
     * Acts only in the small window. An item that isn't playing is started first. With hardware
     * decoding the same view then goes full screen; otherwise, when either detail has a playable
     * first URL, a separate player activity is started, and resumeWhenVisible makes the inline
     * player restart on return.
     */
    private void onPlayFrameClick(View v) {
        if (!this.playView.isFullScreen()) {
            com.zalveno.appbase.utils.Log.debug("PlayPageItem", "Msg:onClick: Called toggleFullScreen");
            if (!this.isPlaying2()) {
                this.startPlayback();
            }

            if (this.playView.hasHardwareDecoderSupport()) {
                this.playView.toggleFullScreen();
            } else if (this.hasSalePlayable(this.saleDetail) || this.hasContentPlayable(this.contentDetail)) {
                this.resumeWhenVisible = true;
                Context context = v.getContext();
                Intent intent;
                // Sale content is preferred here and passes the inline position, so the separate
                // player continues where the small one was; the content path always starts at 0.
                if (this.saleDetail != null  && this.saleDetail.getContent() != null) {
                    GetSaleDetailData.Content saleContent =  this.saleDetail.getContent();
                    intent = PlayInfoFactory.getInstance().createPlayIntent(context, saleContent, 0, (new Settings(context)).getTagRate(), this.playView.getPosition(), this.content.getImageUrl(), "", "");
                } else {
                    // With neither sale content nor content detail there is nothing to launch, so
                    // the click is dropped.
                    if (this.contentDetail == null) {
                        return;
                    }

                    intent = PlayInfoFactory.getInstance().createPlayIntent(context, this.contentDetail, 0, (new Settings(context)).getTagRate(), 0, this.content.getImageUrl(), "", "");
                }

                // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("smallToLarge", true);
                intent.putExtra("showToastOnExit", true);
                context.startActivity(intent);
            }
        }

    }

    /**
     * Runs 1500 ms after startPlayback when resumeWhenVisible was set, resuming whatever the
     * controller currently holds.
     */
    private void startPlaybackDelayed() {
        this.playView.resume();
    }

    /**
     * Does nothing unless the frame is on screen. Otherwise it clears the loading view background
     * once, restores a shrunk surface, and builds play info from the loaded details, then hands it
     * to both the mask and the player.
     */
    private void startPlayback() {
        if (this.isVisibleOnScreen()) {
            if (!this.isMaskAddBack) {
                ViewGroup vg = this.playView.getPlayMask();
                if (vg != null) {
                    for (int i = 0; i < vg.getChildCount(); ++i) {
                        View child = vg.getChildAt(i);
                        if (child instanceof LoadingView) {
                            ((LoadingView) child).setBackgroundResource(0);
                            break;
                        }
                    }
                }
                this.isMaskAddBack = true;
            }

            if (this.isSurfaceHided) {
                this.resumeSurfaceView();
            }

            // resumeWhenVisible is read before it is cleared on the next line; if it was set, a
            // delayed resume is queued in addition to the startPlay below.
            if (this.resumeWhenVisible) {
                this.playView.postDelayed(this::startPlaybackDelayed, 1500L);
            }

            this.resumeWhenVisible = false;
            IPlayInfo playInfo = null;
            if (this.saleDetail != null) {
                GetSaleDetailData.Content saleContent = this.saleDetail.getContent();
                playInfo = this.buildSalePlayInfo(saleContent);
            }
            // content detail, when present, takes precedence over the sale detail
            if (this.contentDetail != null) {
                playInfo = this.buildContentPlayInfo(this.contentDetail);
            }
            if (playInfo != null) {
                // Marks the start as pending; onPrepare or onError clears it, and until then
                // onPlayFrameFocusChange won't queue another start.
                this.isPlayerStopped = true;
                this.playerMask.attach(this.playView.getPlayController(), playInfo);
                this.playView.startPlay(playInfo);
            }

        }
    }

    /**
     * Reverse of manualPause: it shows the view, restores the surface and resumes only when a
     * playable URL exists.
     */
    private void manualPlay() {
        com.zalveno.appbase.utils.Log.debug("PlayPageItem", "manualPlay...");
        this.resumeWhenVisible = false;
        this.playView.setVisibility(View.VISIBLE);
        this.resumeSurfaceView();
        this.resumeIfPlayable();
    }

    /**
     * Restarts the sale content from the beginning: the intent carries the current position, but
     * the seekTo(0) right after resets it. The episode index returns to -1, so playNextEpisode
     * begins at the first series entry again.
     */
    private void playSaleContent() {
        this.curPlayingNum = -1;
        if (this.saleDetail != null && this.saleDetail.getContent() != null) {
            GetSaleDetailData.Content saleContent = this.saleDetail.getContent();
            Intent intent = PlayInfoFactory.getInstance().createPlayIntent(this.context, saleContent, 0, (new Settings(this.context)).getTagRate(), this.playView.getPosition(), "", "", "");
            IPlayInfo playInfo = PlayInfoFactory.getInstance().createPlayInfo(this.context, intent);
            if (this.playerMask != null) {
                this.playerMask.attach(this.playView.getPlayController(), playInfo);
            }

            this.playView.getPlayController().setPlayInfo(playInfo, false);
            this.playView.getPlayController().seekTo(0);
        }

    }

    /**
     * Advances curPlayingNum through the sale's series list, skipping an entry whose id matches
     * the alias of what is playing. Example with three entries and curPlayingNum 1: the guard 1 <
     * 2 passes and the index becomes 2; if entry 2 is the one playing, the index becomes 3, which
     * is past the end, so the exit dialog shows and nothing new plays.
     */
    private void playNextEpisode() {
        if (this.saleDetail != null) {
            ArrayList<GetContentListData.Content> seriesList = this.saleDetail.getContentList();
            if (seriesList != null && this.curPlayingNum < seriesList.size() - 1 && !seriesList.isEmpty()) {
                GetContentListData.Content seconds = seriesList.get(++this.curPlayingNum);
                if (seconds.getContentId().equals(((PlayInfoSale) this.playView.getPlayController().getPlayInfo()).getAlias())) {
                    ++this.curPlayingNum;
                    if (this.curPlayingNum >= seriesList.size()) {
                        this.showExitDialog();
                        return;
                    }
                    // Reaching the last entry still plays it, but the exit dialog is shown as
                    // well.
                    if (this.curPlayingNum >= seriesList.size() - 1) {
                        this.showExitDialog();
                    }
                }

                GetContentListData.Content playSeries = seriesList.get(this.curPlayingNum);
                IPlayInfo playInfo = PlayInfoFactory.getInstance().createPlayInfo(this.context, playSeries);
                if (this.playerMask != null) {
                    this.playerMask.attach(this.playView.getPlayController(), playInfo);
                }

                this.playView.getPlayController().setPlayInfo(playInfo, false);
                this.playView.getPlayController().seekTo(0);
            } else {
                // At the end of the list, or when there is no list, the exit dialog is shown
                // instead of another episode.
                this.showExitDialog();
            }

        } else {
            this.showExitDialog();
        }
    }

    @Override
    protected void refreshPoster() {
        super.refreshPoster();
        this.playView.setContentType(this.content.getContentType());
        // Parsed from the type's string form; onPause later skips the automatic advance when this
        // is 15.
        this.contentType = Integer.parseInt(this.content.getContentType().toString());
        // SHOP items load sale details, while every other type loads content details. Either
        // result arrives in onProtocolSucceed.
        switch (this.content.getContentType()) {
            case SHOP:
                this.requestSaleDetail(this.context);
                break;
            default:
                this.requestContentDetail(this.context);
                break;
        }

    }

    @Override
    public View getView(int position, View convertView) {
        return this.playFrame;
    }

    @Override
    public boolean play() {
        return true;
    }

    @Override
    public void release() {
        super.release();
        this.releasePlayer();
    }

    /**
     * Stops the 200 ms visibility polling and turns the player off. EventBus registration happens
     * only below API 16, so only then is there anything to unregister.
     */
    private void releasePlayer() {
        if (Build.VERSION.SDK_INT < 16) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        // Only what 0 is removed here; a pending what 1 start is removed in onActivityPaused.
        this.handler.removeMessages(0);
        if (this.playView != null) {
            this.playView.turnOff2();
        }

    }

    private void init3(Context context) {

        if (Build.VERSION.SDK_INT < 16) {
            EventBus.getDefault().register(this);
        }

        // Screen size is captured once and used as the bounds in isVisibleOnScreen, so a later
        // resize isn't reflected.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        this.appHandler = new AppBaseHandler(this);
        this.createPlayView();
        this.bindFocusListeners();
        this.posterImage = this.playFrame.findViewById(R.id.imageView);
        this.posterContainer = this.playFrame.findViewById(R.id.imageContainer);
        // Only an ActivityBase context registers the lifecycle observer; with any other context
        // the onActivity callbacks never fire.
        if (context instanceof ActivityBase) {
            ((ActivityBase) context).addObserver(this);
        }

    }

    private void createPlayView() {
        this.playFrame = (PlayFrame) LayoutInflater.from(this.context).inflate(R.layout.player_page_item_layout, (ViewGroup) null);
        this.playContainer = this.playFrame.findViewById(R.id.play_frame);
        this.playView = new PlayViewV2(this.context, !AppUtils.supportTextureSmallScreen());
        // Registering as a play observer is what routes onStart, onPause, onError and the other
        // player callbacks below back to this item.
        this.playView.getPlayController().addPlayObserver(this);
        this.playView.setFullScreen(false);
        this.playView.setRootView(this.playFrame);
        this.playView.setOnToggleFullScreenListener(this);
        // The context must be an Activity because it is cast here; any other context throws
        // ClassCastException.
        this.playView.attachTo(this.playContainer, (Activity) this.context);
        this.playerMask = (MainPagePlayerMask) this.playView.getPlayMask();
        this.playFrame.setPlayView(this.playView);
        this.playFrame.setFocusable(true);
        this.playView.setOnFocusChangeListener(PlayPageItem::onPlayViewFocusChange);
    }

    /**
     * Focus starts a delayed playback and a click handles full screen; both listeners sit on the
     * outer frame, not on the play view.
     */
    private void bindFocusListeners() {
        this.playFrame.setOnFocusChangeListener(this::onPlayFrameFocusChange);
        this.playFrame.setOnClickListener(this::onPlayFrameClick);
    }

    /**
     * Hides and pauses the player, and shrinks the surface only if the frame really is off screen.
     * Setting resumeWhenVisible keeps syncPlaybackState from pausing again on every poll.
     */
    private void manualPause() {
        com.zalveno.appbase.utils.Log.debug("PlayPageItem", "manualPause...");
        this.resumeWhenVisible = true;
        this.playView.setVisibility(View.INVISIBLE);
        this.pauseIfPlaying();
        if (!this.isVisibleOnScreen()) {
            this.hideSurfaceView();
        }

    }

    /**
     * obtainMessage() with no arguments leaves what at 0, so this queues the visibility check that
     * handleMessage turns into syncPlaybackState plus another 200 ms reschedule.
     */
    private void scheduleVisibilityCheck() {
        Message msg = this.handler.obtainMessage();
        this.handler.sendMessageDelayed(msg, 200L);
    }

    /**
     * The frame counts as visible only when its whole rectangle fits inside the screen, its top is
     * at least the 25dp dimension down, and it isn't at (0,0). Example: a 600 by 340 frame at
     * (100, 200) on a 1920 by 1080 screen gives right 700 and bottom 540, so it is visible; at y
     * 900 its bottom of 1240 exceeds 1080, so it is not.
     */
    private boolean isVisibleOnScreen() {
        if (this.playFrame != null && !this.isActivityPause) {
            int[] loc = new int[2];
            int[] loc2 = new int[2];
            this.playFrame.getLocationInWindow(loc);
            this.playFrame.getLocationOnScreen(loc2);
            this.posterContainer.getLocationOnScreen(loc2);
            this.playFrame.getGlobalVisibleRect(this.rect);
            int width = this.playFrame.getWidth();
            int height = this.playFrame.getHeight();
            // The rectangle is rebuilt from the window location and size, replacing what
            // getGlobalVisibleRect wrote into it.
            this.rect.set(loc[0], loc[1], width + loc[0], height + loc[1]);
            int top = this.context.getResources().getDimensionPixelSize(R.dimen.d_25dp);
            return this.rect.left >= 0 && this.rect.top >= top && this.rect.right <= this.screenWidth && this.rect.bottom <= this.screenHeight && (loc[0] != 0 || loc[1] != 0);
        } else {
            return false;
        }
    }

    /**
     * Called on each poll. Pauses when the frame is off screen and playing, unless
     * resumeWhenVisible shows it was already paused here; restarts when visible and not playing.
     * The other combinations leave everything as it is.
     */
    private void syncPlaybackState() {
        boolean visible = this.isVisibleOnScreen();
        if (!visible && !this.resumeWhenVisible && this.isPlaying2()) {
            this.manualPause();
        } else if (visible && !this.isPlaying2()) {
            this.manualPlay();
        }

    }

    /**
     * A null detail is not playable, a detail without a tag list counts as playable, and otherwise
     * the first tag's first series must have a non-empty play URL.
     */
    private boolean hasContentPlayable(GetContentDetailData.Content contentDetail) {
        if (contentDetail != null)  {
            if (contentDetail.getTvPlayUrlTags() != null) {
                List<GetSaleDetailData.Content.TvPlayUrlTags.Tag> tagList = contentDetail.getTvPlayUrlTags().getTags();
                return !tagList.isEmpty() && !tagList.get(0).getSeries().isEmpty() && !TextUtils.isEmpty(((GetSaleDetailData.Content.TvPlayUrlTags.Tag.Serie) tagList.get(0).getSeries().get(0)).getPlayUrl());
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Same first-URL check for sale content; a missing sale detail or sale content is not
     * playable.
     */
    private boolean hasSalePlayable(GetSaleDetailData detailData) {
        if (detailData != null) {
            GetSaleDetailData.Content saleContent = detailData.getContent();
            if (saleContent != null) {
                List<GetSaleDetailData.Content.TvPlayUrlTags.Tag> tagList = saleContent.getTvPlayUrlTags().getTags();
                return !tagList.isEmpty() && !tagList.get(0).getSeries().isEmpty() && !TextUtils.isEmpty(((GetSaleDetailData.Content.TvPlayUrlTags.Tag.Serie) tagList.get(0).getSeries().get(0)).getPlayUrl());
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Picks the tag for the user's stored rate, and sends rate 0 when no tag matches; the content
     * type is always SHOP and the action string is fixed.
     */
    private IPlayInfo buildSalePlayInfo(GetSaleDetailData.Content saleContent) {
        int tagRate = (new Settings(this.context)).getTagRate();
        GetSaleDetailData.Content.TvPlayUrlTags.Tag mPlayTag = saleContent.getTvPlayUrlTags().getTag(tagRate);
        int tagTypeId = mPlayTag == null ? 0 : mPlayTag.getRate();
        JSONObject jsonObject = PlayInfoFactory.getInstance().buildJson(saleContent.getContentId(), saleContent.getContentName(), ContentBase.ContentType.SHOP, 1, tagTypeId, 0, "", "", "");
        return PlayInfoFactory.getInstance().createPlayInfo(this.context, "com.zalveno.action.content", jsonObject.toString());
    }

    /**
     * Same as buildSalePlayInfo but uses the content's own type; getTag is called on the tag list
     * directly, so the detail must carry one.
     */
    private IPlayInfo buildContentPlayInfo(GetContentDetailData.Content contentDetail) {
        int tagRate = (new Settings(this.context)).getTagRate();
        GetSaleDetailData.Content.TvPlayUrlTags.Tag mPlayTag = contentDetail.getTvPlayUrlTags().getTag(tagRate);
        int tagTypeId = mPlayTag == null ? 0 : mPlayTag.getRate();
        JSONObject jsonObject = PlayInfoFactory.getInstance().buildJson(contentDetail.getContentId(), contentDetail.getContentName(), contentDetail.getContentType(), 1, tagTypeId, 0, "", "", "");
        return PlayInfoFactory.getInstance().createPlayInfo(this.context, "com.zalveno.action.content", jsonObject.toString());
    }

    /**
     * Reports only playing; a paused controller returns false, so callers treat paused as not
     * playing.
     */
    private boolean isPlaying2() {
        return this.playView.getPlayController().isPlaying();
    }

    /**
     * Falls back to the image URL when the poster URL is empty.
     */
    private String getDetailPoster() {
        String posterUrl = this.contentDetail.getPosterUrl();
        if (TextUtils.isEmpty(posterUrl)) {
            posterUrl = this.contentDetail.getImageUrl();
        }

        return posterUrl;
    }

    /**
     * Falls back to the first gallery image; if both are missing, the empty poster URL is returned
     * and loadPoster then ignores it.
     */
    private String getSalePoster() {
        GetSaleDetailData.Content content = this.saleDetail.getContent();
        String posterUrl = content.getPosterUrl();
        if (TextUtils.isEmpty(posterUrl)) {
            List<GetSaleDetailData.Content.Pic> picList = content.getGalleryImages();
            if (!picList.isEmpty()) {
                posterUrl = picList.get(0).getUrl();
            }
        }

        return posterUrl;
    }

    /**
     * The response returns through appHandler to onProtocolSucceed, or to onProtocolFailed or
     * onHttpFailed, which both do nothing.
     */
    private void requestContentDetail(Context context) {
        (new GetContentDetail(context, Config.getInstance())).setContentId(this.content.getContentId()).execute(this.appHandler);
    }

    private void requestSaleDetail(Context context) {
        (new GetSaleDetail(context, Config.getInstance())).setContentId(this.content.getContentId()).execute(this.appHandler);
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        // Stays null for GetContentTVPlayUrl responses, so loadPoster does nothing for them.
        String posterUrl = null;
        if (protocol instanceof GetSaleDetail) {
            this.saleDetail = (GetSaleDetailData) protocol.getModel();
            if (!this.isInited) {
                this.startPlayback();
                this.isInited = true;
            }

            posterUrl = this.getSalePoster();
        } else if (protocol instanceof GetContentTVPlayUrl) {
            if (!this.isInited) {
                this.startPlayback();
                this.isInited = true;
            }
        } else if (protocol instanceof GetContentDetail) {
            // Only the first entry of the returned content list is kept.
            this.contentDetail = (GetContentDetailData.Content) ((GetContentDetailData) protocol.getModel()).getContentList().get(0);
            if (!this.isInited) {
                this.startPlayback();
                this.isInited = true;
            }

            posterUrl = this.getDetailPoster();
        }

        this.loadPoster(posterUrl);
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
    }

    /**
     * An empty or null URL leaves the current poster in place; exceptions thrown synchronously by
     * the Glide call are caught and printed.
     */
    private void loadPoster(String pomsterUrl) {
        if (!TextUtils.isEmpty(pomsterUrl)) {
            try {
                RequestOptions options = (new RequestOptions()).dontAnimate();
                Glide.with(this.context).load(pomsterUrl).apply(options).into(this.posterImage);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Cleared first so that isVisibleOnScreen can succeed. Playback restarts only when it was
        // interrupted and the frame is on screen, and here sale detail wins over content detail,
        // the reverse of startPlayback.
        this.isActivityPause = false;
        if (this.resumeWhenVisible && this.isVisibleOnScreen() && this.playView != null) {
            if (this.isSurfaceHided) {
                this.resumeSurfaceView();
            }

            IPlayInfo playInfo = null;
            if (this.saleDetail != null) {
                GetSaleDetailData.Content saleContent = this.saleDetail.getContent();
                playInfo = this.buildSalePlayInfo(saleContent);
            } else if (this.contentDetail != null) {
                playInfo = this.buildContentPlayInfo(this.contentDetail);
            }

            if (null != playInfo) {
                this.isPlayerStopped = true;
                this.playView.onActivityResume(activity,playInfo);
            }
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Drops any queued focus start, records whether playback was running so onActivityResumed
        // restarts it, and shows the poster over the player.
        this.handler.removeMessages(1);
        this.isActivityPause = true;
        if (this.playView != null) {
            if (this.isPlaying2()) {
                this.resumeWhenVisible = true;
            }

            this.posterContainer.setVisibility(View.VISIBLE);
            // The play view gets its destroy callback at activity pause and its pause callback at
            // activity stop.
            this.playView.onActivityDestroy(activity);
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (this.playView != null) {
            this.playView.onActivityPause(activity);
        }

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        this.releasePlayer();
    }

    public void pauseIfPlaying() {
        if (this.isPlaying2()) {
            // pause2 is called only when the controller reports playing.
            this.playView.pause2();
        }

    }

    public void resumeIfPlayable() {
        // Cleared even when nothing is playable, so later polls won't treat playback as paused by
        // this item.
        this.resumeWhenVisible = false;
        if (!this.hasSalePlayable(this.saleDetail) && !this.hasContentPlayable(this.contentDetail)) {
            return;
        }
        this.playView.resume();
    }

    @Subscribe
    public void onEvent(String event) {
        EventEnum eventEnum = EventEnum.parse(event);
        switch (eventEnum) {
            case EVENT_SCROLL_IDLE:
                if (this.isPlaying2()) {
                    this.resumeSurfaceView();
                }
                break;
            case EVENT_SCROLL_START:
                if(this.isPlaying2() && !this.isVisibleOnScreen()) {
                    this.hideSurfaceView();
                }
        }

    }

    /**
     * Shrinks the texture or surface view to 1 by 1 pixel instead of changing its visibility;
     * returns early when the view is missing or already shrunk.
     */
    private void hideSurfaceView() {
        com.zalveno.appbase.utils.Log.debug("PlayPageItem", "hideSurfaceView...");
        View surfaceView;
        if (this.playView.useTextureView()) {
            surfaceView = this.playView.getTextureView();
            if (surfaceView == null || this.isSurfaceHided) {
                return;
            }
        } else {
            surfaceView = this.playView.getSurfaceView();
            if (surfaceView == null || this.isSurfaceHided) {
                return;
            }
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        params.height = 1;
        params.width = 1;
        surfaceView.setLayoutParams(params);
        this.isSurfaceHided = true;
    }

    /**
     * Restores MATCH_PARENT (-1) width and height; this does nothing unless hideSurfaceView shrank
     * the view.
     */
    private void resumeSurfaceView() {
        com.zalveno.appbase.utils.Log.debug("PlayPageItem", "resumeSurfaceView...");
        View surfaceView;
        if (this.playView.useTextureView()) {
            surfaceView = this.playView.getTextureView();
            if (surfaceView == null || !this.isSurfaceHided) {
                return;
            }
        } else {
            surfaceView = this.playView.getSurfaceView();
            if (surfaceView == null || !this.isSurfaceHided) {
                return;
            }
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        params.height = -1;
        params.width = -1;
        surfaceView.setLayoutParams(params);
        this.isSurfaceHided = false;
    }

    // what 0: periodic visibility check, what 1: start playback
    @SuppressLint({"HandlerLeak"})
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    PlayPageItem.this.syncPlaybackState();
                    PlayPageItem.this.scheduleVisibilityCheck();
                    break;
                case 1:
                    PlayPageItem.this.startPlayback();
            }

        }
    };

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onStart(IExtMediaPlayer mediaPlayer) {
        // In the small window a start hides the poster and shows the player; in full screen,
        // visibility is left alone.
        if (!this.playView.isFullScreen()) {
            this.posterContainer.setVisibility(View.GONE);
            this.playContainer.setVisibility(View.VISIBLE);
            this.playView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onStop(IExtMediaPlayer mediaPlayer, int reason) {
    }

    @Override
    public void onProgress(IExtMediaPlayer mediaPlayer, int focusChange) {
    }

    @Override
    public void onReset() {
        // A reset in the small window stops polling and brings the poster back.
        if (!this.playView.isFullScreen()) {
            this.handler.removeMessages(0);
            this.posterContainer.setVisibility(View.VISIBLE);
            this.playContainer.setVisibility(View.GONE);
            this.playView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onInfoChanged(Object key) {
    }

    @Override
    public void onPause(IExtMediaPlayer mediaPlayer) {
        com.zalveno.appbase.utils.Log.debug("PlayPageItem", "QMSG:onCompletion");
        // Every pause callback, apart from content type 15, is taken as the end of an item:
        // CHANNEL_SHARP shows the exit dialog, and other channels advance to the next episode.
        if (this.contentType != 15) {
            if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_SHARP) {
                this.showExitDialog();
            } else {
                this.playNextEpisode();
            }
        }

    }

    @Override
    public void onResume(IExtMediaPlayer mediaPlayer) {
        com.zalveno.appbase.utils.Log.debug("PlayPageItem", "QMSG:onStartPlaying: ");
        this.posterContainer.setVisibility(View.GONE);
        this.playContainer.setVisibility(View.VISIBLE);
        this.playView.setVisibility(View.VISIBLE);
        if (this.playView.getSurfaceView() != null) {
            this.playView.getSurfaceView().setVisibility(View.VISIBLE);
        }

        // Polling starts only in the small window; entering and leaving full screen is handled in
        // onToggleFullScreen.
        if (!this.playView.isFullScreen()) {
            this.scheduleVisibilityCheck();
        }

    }

    @Override
    public void onRelease(IExtMediaPlayer mediaPlayer) {
        // A release in the small window swaps back to the poster.
        if (!this.playView.isFullScreen()) {
            this.posterContainer.setVisibility(View.VISIBLE);
            this.playContainer.setVisibility(View.GONE);
            this.playView.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onError(IExtMediaPlayer mediaPlayer, int what, int extra) {
        // Clears the pending-start flag so a later focus change can retry, leaves full screen,
        // stops polling and shows the poster.
        this.isPlayerStopped = false;
        if (this.playView.isFullScreen()) {
            this.playView.toggleFullScreen();
        }

        this.handler.removeMessages(0);
        this.posterContainer.setVisibility(View.VISIBLE);
        this.playContainer.setVisibility(View.GONE);
        this.playView.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onInfo(IExtMediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onPlayerEvent(int what, int exinfo, int exparam) {
        com.zalveno.appbase.utils.Log.debug("PlayPageItem", "QMSG:onProgress: " + exinfo);
    }

    @Override
    public void onPrepare(IExtMediaPlayer mediaPlayer) {
        // Clears the pending-start flag; if the frame scrolled away while preparing, playback is
        // paused straight away.
        this.isPlayerStopped = false;
        if (!this.isVisibleOnScreen()) {
            this.pauseIfPlaying();
        }

    }

    @Override
    public void onPlaying(IExtMediaPlayer mediaPlayer) {
    }

    public void showExitDialog() {
        // The dialog appears only in full screen; in the small window only the episode index
        // resets, so the next advance starts at index 0.
        if (!this.playView.isFullScreen()) {
            this.curPlayingNum = -1;
        } else {
            DialogWithAd dialog = new DialogWithAd(this.context);
            this.setupFavoriteButton(dialog);
            dialog.getButtonOk().setText(R.string.replay);
            dialog.getButtonOk().setOnClickListener((v) -> {
                this.onReplayClicked(dialog, v);
            });
            dialog.getButtonCancel().setText(R.string.exit);
            dialog.getButtonCancel().setOnClickListener((v) -> {
                this.onExitClicked(dialog, v);
            });
            dialog.setCancelTarget(dialog.getButtonCancel());
            if (!dialog.isShowing()) {
                dialog.show();
            }

        }
    }

    /**
     * Replay resets the index and restarts the sale content from position 0.
     */
    private void onReplayClicked(DialogWithAd dialog, View v) {
        this.curPlayingNum = -1;
        dialog.dismiss();
        this.playSaleContent();
    }

    /**
     * Exit stops playback and leaves full screen, which also restarts the visibility polling
     * through onToggleFullScreen.
     */
    private void onExitClicked(DialogWithAd dialog, View v) {
        this.curPlayingNum = -1;
        dialog.dismiss();
        this.playView.getPlayController().stop();
        this.playView.toggleFullScreen();
    }

    private void setupFavoriteButton(DialogWithAd dialog) {
        // The favorite button is shown only outside CHANNEL_JSYD and only when the current play
        // info implements IFavorite; its label matches the current state.
        if (dialog != null && Config.getInstance().getChannel() != ChannelEnum.CHANNEL_JSYD) {
            IPlayInfo info = this.playView.getPlayController().getPlayInfo();
            if (info instanceof IFavorite) {
                String hasFavListStr = this.context.getResources().getString(R.string.hf_button_has_favorite);
                String favListStr = this.context.getResources().getString(R.string.hf_button_favorite);
                IFavorite favorite = (IFavorite) info;
                dialog.getButtonFavorite().setVisibility(View.VISIBLE);
                dialog.getButtonFavorite().setText(favorite.isFavorite() ? hasFavListStr : favListStr);
                dialog.getButtonFavorite().setOnClickListener((v) -> {
                    PlayPageItem.toggleFavorite(favorite, favListStr, hasFavListStr, dialog, v);
                });
            }
        }
    }

    /**
     * Toggles the favorite and relabels with the new state: a favorite is removed and gets the
     * plain label; otherwise it is added and gets the has-favorite label. favListStr is reassigned
     * only locally.
     */
    private static void toggleFavorite(IFavorite favorite, String favListStr, String hasFavListStr, DialogWithAd dialog, View v) {
        if (favorite.isFavorite()) {
            favorite.removeFavorite();
        } else {
            favorite.addFavorite();
            favListStr = hasFavListStr;
        }

        dialog.getButtonFavorite().setText(favListStr);
    }

    @Override
    public void onToggleFullScreen(boolean isFullScreen) {
        // Entering full screen removes pending what 0 messages so syncPlaybackState doesn't run
        // while full screen; returning to the small window restarts polling. Both cases post an
        // event for other subscribers.
        if (isFullScreen) {
            EventBus.getDefault().post(EventEnum.EVENT_PLAYER_FULL_SCREEN);
            this.handler.removeMessages(0);
        } else {
            this.scheduleVisibilityCheck();
            EventBus.getDefault().post(EventEnum.EVENT_PLAYER_SMALL_SCREEN);
        }

    }

    @Override
    public void onBufferingChanged(IExtMediaPlayer mediaPlayer, boolean isBuffering) {
        // Every buffering change, in either direction, resets the mask type to match the current
        // screen mode.
        if (this.playView.isFullScreen()) {
            this.playerMask.setMaskType(IPlayMask.MaskType.MASK_TYPE_FULLSCREEN);
        } else {
            this.playerMask.setMaskType(IPlayMask.MaskType.MASK_TYPE_WINDOW);
        }

    }

    @Override
    public void onVideoSizeChanged(IExtMediaPlayer mediaPlayer, int width, int height) {
    }
}
