/*
 * Shows the detail page of one content item and starts its playback. onCreate sends a
 * GetContentDetail request through the shared AppBaseHandler, and onProtocolSucceed stores the
 * model in detailData and calls showDetail, which fills the text, poster, fee buttons, favourite
 * label, recommendation row and ad banner. A quality button records selectedFeeIndex and goes
 * through onPlayClick: a movie plays episode "0" at once through playFee, and any other type opens
 * a SeriesDialog whose dismissal plays the chosen episode. A recommendation click loads another
 * detail into this same activity. Every bitmap the page shows is collected in bitmaps and recycled
 * in onDestroy.
 */
package com.zalveno.qdguanghan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.appbase.utils.Log;
import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.qdguanghan.ui.SeriesDialog;
import com.zalveno.tools.xmpp.PlayUrlParcer;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.widget.FocusFrameLayout;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.utils.TongJi;
import com.zalveno.widget.NetworkDialog;

import java.util.ArrayList;
import java.util.List;

import net.wellenia.tools.OtherTools;
import net.wellenia.tools.SoundPoolManager;
import net.wellenia.ui.MyToast;
import net.wellenia.ui.app.PagedViewCellLayout;

public class ContentActivity extends ActivityBase implements View.OnClickListener, IAppBaseCallback {
    /**
     * Full class name, returned as the page name by getPageName2 and used as the log tag.
     */
    private static final String TAG = ContentActivity.class.getName();
    private TextView titleView;
    private TextView seriesHintView;
    private TextView descView;
    private PagedViewCellLayout recommendLayout;
    private LinearLayout fdLayout;
    private LinearLayout sdLayout;
    private LinearLayout hdLayout;
    private LinearLayout cdLayout;
    private FocusLinearLayout playButtonLayout;
    private LinearLayout collectionLayout;
    private TextView collectionTextView;
    private TextView fdPriceView;
    private TextView sdPriceView;
    private TextView hdPriceView;
    private TextView cdPriceView;
    private TextView fdPriceUnitView;
    private TextView sdPriceUnitView;
    private TextView hdPriceUnitView;
    private TextView cdPriceUnitView;
    private TextView actorView;
    private TextView directorView;
    private ImageView posterImage;
    private FocusFrameLayout rightImageLayout;

    private ImageView rightImage;
    private LinearLayout progressLayout;
    private LayoutInflater inflater;
    /**
     * Each image callback adds the bitmap it shows here, so that onDestroy can recycle all of
     * them.
     */
    private ArrayList<Bitmap> bitmaps;
    /**
     * Created in onCreate with this activity as its callback and passed to each protocol's
     * execute.
     */
    private AppBaseHandler handler;
    private MyToast toast;
    /**
     * Compared with SeriesDialog's selected index; when they are equal, dismissing the dialog
     * plays nothing.
     */
    private final int noSelection = -1;
    private final int defaultQuality = 1;
    /**
     * The quality names of the buttons, by selectedFeeIndex.
     */
    private static final String[] QUALITY_NAMES = {"流畅", "清晰", "高清", "超清"};
    /**
     * The quality button pressed last: 0 fd, 1 sd, 2 hd, 3 cd; the fee of its quality name is played.
     */
    private int selectedFeeIndex = 0;
    /**
     * Episode number as a decimal string, given to playFee: "0" for a movie, or the 1-based series
     * index chosen in the dialog.
     */
    private String currentEpisode = "0";
    /**
     * Set only when a GetContentDetail request succeeds, and replaced on each later load, such as
     * a recommendation click.
     */
    GetContentDetailData detailData;
    private String choiceUiUrl;
    private String pendingPlayUrl = null;
    /**
     * Kept so that at most one series dialog is open: showSeriesDialog and onStop dismiss it.
     */
    private SeriesDialog seriesDialog;
    /**
     * The row currently added to recommendLayout, kept so the next populateRecommend can take it
     * out first.
     */
    private FocusLinearLayout recommendRow;


    @Override
    protected String getPageName2() {
        return TAG;
    }


    /**
     * Does nothing while a network is available. Otherwise OK closes the dialog and runs the check
     * again, showing a new dialog if still offline, and Cancel finishes the activity. onCreate
     * sends the detail request before this check.
     */
    private void checkNetwork() {
        if (!NetUtils.isNetworkAvailable(this)) {
            final NetworkDialog dialog = new NetworkDialog(this);
            // Returning true for the back key consumes it, so back cannot close the dialog; the
            // user must choose OK or Cancel.
            dialog.setOnKeyListener((di, i, event) -> {
                return isBackKey(di, i, event);
            });
            dialog.getOkButton().setOnClickListener(view -> onRetryClick(dialog, view));
            dialog.getCancelButton().setOnClickListener(view -> onExitClick(dialog, view));
            dialog.show();
        }
    }

    /**
     * Leaves the progress layout as it is; bindViews has already shown it, and the protocol
     * callbacks hide it.
     */
    private void loadDetail(final String contentID) {
        final GetContentDetail protocol = new GetContentDetail(this, Config.getInstance());
        protocol.setContentId(contentID);
        protocol.execute(handler);
    }

    /**
     * Shows the progress layout when loadAsset is true and hides it otherwise, then sends the same
     * request as loadDetail.
     */
    private void loadDetailWithProgress(final String contentID, final boolean loadAsset) {
        setProgressVisible(loadAsset);
        final GetContentDetail protocol = new GetContentDetail(this, Config.getInstance());
        protocol.setContentId(contentID);
        protocol.execute(handler);
    }

    /**
     * Builds the play intent for the first content item with the selected fee. Both episode and
     * fee id go through Integer.valueOf, so a non-numeric value throws NumberFormatException. When
     * no fee has the selected quality, the fee id is empty and also throws.
     */
    private void playFee(final String episode) {
        pendingPlayUrl = "";
        final GetContentDetailData.Content content = (GetContentDetailData.Content) detailData.getContentList().get(0);

        List<GetContentDetailData.Content.Fee> feeList = content.getFees();
        String feeID = "";
        // The loop has no break, so when two fees share the selected quality name, the id of the
        // later one is used.
        for (GetContentDetailData.Content.Fee fee : feeList) {
            if (QUALITY_NAMES[selectedFeeIndex].equals(fee.getRateName())) {
                feeID = fee.getFeeId();
            }
        }
        // The intent is started directly, and this activity stays open behind the player.
        startActivity(PlayInfoFactory.getInstance().createPlayIntent(this, content, Integer.valueOf(episode),
                Integer.valueOf(feeID), 0, "", "", ""));
    }

    /**
     * The ad comes from GetADsData cached in DataManager and is chosen by the first content item's
     * type string. When there is no ad data, rightImage keeps whatever image and listener it had
     * before.
     */
    private void loadAdBanner() {

        GetADsData ads = (GetADsData) DataManager.getInstance().get(GetADsData.class.getName());
        if (ads != null) {
            GetADsData.Content contentAds = ads.getAdContent(
                    ((GetContentDetailData.Content) detailData.getContentList().get(0)).getContentType().toString());
            if (contentAds != null) {
                String adURL = contentAds.getImageUrl();
                if (!TextUtils.isEmpty(adURL)) {
                    // Loads only when the URL is non-empty; a failed load leaves the image
                    // unchanged.
                    ImageReq.load(this, adURL, new ForceCachedImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(final VolleyError volleyError) {
                        }

                        @Override
                        public void onResponse(final ForceCachedImageLoader.ImageContainer response,
                                               final boolean isImmediate) {
                            final BitmapDrawable bd = response.getBitmapDrawable();

                            if (null != bd) {
                                rightImage.setImageDrawable(bd);
                                bitmaps.add(bd.getBitmap());
                            }// end if
                        }// end method
                    }); // end method
                }// end if

                // Set whenever an ad entry exists, even without an image; onAdClick then opens
                // nothing if the link is empty.
                rightImage.setOnClickListener(view -> onAdClick(contentAds, view));
            }
        }
    }


    /**
     * Must run after setContentView. The progress layout is shown at once so that it covers the
     * first detail request.
     */
    private void bindViews() {
        progressLayout = findViewById(R.id.detail_play_progress_LinLay);
        progressLayout.setVisibility(View.VISIBLE);
        toast = new MyToast(this);
        posterImage = findViewById(R.id.tvPic);
        titleView = findViewById(R.id.title_dec);
        seriesHintView = findViewById(R.id.detailplay_series_hint_tv);
        descView = findViewById(R.id.decs);
        descView = findViewById(R.id.decs);
        playButtonLayout = findViewById(R.id.detail_play_btn_linLay);
        playButtonLayout.setFocusShadowDrawable(R.drawable.button_focus_highlight);
        playButtonLayout.setExcludePadding(true);
        fdLayout = findViewById(R.id.detail_play_fd_linLay);
        sdLayout = findViewById(R.id.detail_play_sd_linLay);
        hdLayout = findViewById(R.id.detail_play_hd_linLay);
        cdLayout = findViewById(R.id.detail_play_cd_linLay);
        collectionLayout = findViewById(R.id.detail_play_collection_linLay);
        collectionTextView = findViewById(R.id.detail_play_collection_tv);
        fdPriceView = findViewById(R.id.detail_play_fd_price_tv);
        sdPriceView = findViewById(R.id.detail_play_sd_price_tv);
        hdPriceView = findViewById(R.id.detail_play_hd_price_tv);
        cdPriceView = findViewById(R.id.detail_play_cd_price_tv);
        fdPriceUnitView = findViewById(R.id.detail_play_fd_price_unit_tv);
        sdPriceUnitView = findViewById(R.id.detail_play_sd_price_unit_tv);
        hdPriceUnitView = findViewById(R.id.detail_play_hd_price_unit_tv);
        cdPriceUnitView = findViewById(R.id.detail_play_cd_price_unit_tv);
        actorView = findViewById(R.id.detail_play_actor_tv);
        directorView = findViewById(R.id.detail_play_director_tv);
        recommendLayout = findViewById(R.id.recommed);
        // Six cells in one row, the same as the limit of six items in populateRecommend.
        recommendLayout.setCellCount(6, 1);
        recommendLayout.setGap(5, 0);
        recommendLayout.setPadding(0, 0, 0, 0);
        recommendLayout.setMinimumWidth(790);
        rightImageLayout = findViewById(R.id.rightImageLayout);
        rightImageLayout.setFocusScale(1f, 1f);
        rightImageLayout.setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
        rightImageLayout.setFocusMovingDuration(100);
        rightImage = findViewById(R.id.rightImage);
    }

    /**
     * Only the key code is checked; the dialog and the event are ignored.
     */
    private static boolean isBackKey(final DialogInterface dialogInterface, final int key, final KeyEvent keyEvent) {
        return KeyEvent.KEYCODE_BACK == key;
    }// end method

    private void onRetryClick(final NetworkDialog dialog, final View view) {
        dialog.dismiss();
        checkNetwork();
    }

    private void onExitClick(final NetworkDialog dialog, final View view) {
        dialog.dismiss();
        finish();
    }

    /**
     * Opens LinkActivity with the link, content id and title as extras, and only when the link is
     * non-empty.
     */
    private void onAdClick(final GetADsData.Content content, final View view) {
        if (!TextUtils.isEmpty(content.getLinkUrl())) {
            final Intent intent = new Intent(ContentActivity.this, LinkActivity.class);
            intent.putExtra("linkUrl", content.getLinkUrl());
            intent.putExtra("contentID", content.getContentId());
            intent.putExtra("contentName", content.getTitle());
            startActivity(intent);
        }// end if
    }// end method

    /**
     * The tag is the list item stored by populateRecommend. The detail is reloaded into this
     * activity with the progress layout shown.
     */
    private void onRecommendClick(final View view) {
        final GetContentListData.Content content = (GetContentListData.Content) view.getTag();

        if (null != content) {
            loadDetailWithProgress(content.getContentId(), true);
        }// end if
    }// end method

    /**
     * The index is 0-based, so index 2 plays episode "3". This runs on every dismissal, including
     * those from onStop and showSeriesDialog, so a dialog that holds a selection also plays when
     * closed that way.
     */
    private void onSeriesSelected(final DialogInterface di) {
        final int selectedIndex = ((SeriesDialog) di).getSelectedIndex();

        if (noSelection != selectedIndex) {
            currentEpisode = String.valueOf(selectedIndex + 1);
            playFee(currentEpisode);
        }// end if
    }// end method

    /**
     * onCreate reads the "contentid" extra set here.
     */
    public static void start(final Context context, final String contentID) {
        final Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtra("contentid", contentID);
        context.startActivity(intent);
    }// end method

    /**
     * The four quality layouts and the collection layout are routed to onClick; playButtonLayout
     * has no listener of its own.
     */
    private void bindClickListeners() {
        fdLayout.setOnClickListener(this);
        sdLayout.setOnClickListener(this);
        hdLayout.setOnClickListener(this);
        cdLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
    }// end method

    private void populateRecommend() {
        // Removing the earlier row first keeps repeated detail loads from stacking rows.
        if (null != recommendRow && recommendRow.getParent() instanceof ViewGroup) {
            ((ViewGroup) recommendRow.getParent()).removeView(recommendRow);
        }
        recommendRow = null;
        final List<GetContentListData.Content> contentList = detailData.getRecommends();
        // With a null or empty list the old row is already gone, and recommendLayout keeps its
        // current visibility.
        if (null != contentList && (contentList.size() > 0)) {
            recommendLayout.setVisibility(View.VISIBLE);
            final int pageCount = 6;
            final FocusLinearLayout recommendItems = new FocusLinearLayout(this);

            recommendItems.setOrientation(LinearLayout.HORIZONTAL); // 默认是横向的
            recommendItems.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            recommendItems.setHorizontalScrollBarEnabled(false);
            recommendItems.setFocusScale(1f, 1f);
            recommendItems.setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
            recommendItems.setFocusMovingDuration(100);

            // Stops at six items or at the list's end, whichever is first; nine recommendations
            // show the first six.
            for (int index = 0, listSize = contentList.size(); index < pageCount && index < listSize; ++index) {
                final GetContentListData.Content content = contentList.get(index);
                final View child = inflater.inflate(R.layout.detailrecommenditem, null);
                TextView titleView = child.findViewById(R.id.retitle);
                titleView.setText(content.getContentName());
                ImageView posterImage = child.findViewById(R.id.reimage);
                ForceCachedImageLoader.ImageListener imageListener = new ForceCachedImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ForceCachedImageLoader.ImageContainer response, boolean isImmediate) {
                        BitmapDrawable bd = response.getBitmapDrawable();
                        if (null != bd) {
                            posterImage.setImageDrawable(bd);
                            bitmaps.add(bd.getBitmap());
                        }// end if
                    }// end method

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }// end method
                };
                ImageReq.load(this, content.getThumbnailUrl(), imageListener);

                final View button = child.findViewById(R.id.recomm);
                // The clicked view carries its item as the tag, which onRecommendClick reads back.
                button.setTag(content);
                button.setOnClickListener(view -> onRecommendClick(view));
                recommendItems.addView(child);
            }// end for

            // Places the row at cell 0,0, spanning all six columns of the single row.
            final PagedViewCellLayout.LayoutParams params = new PagedViewCellLayout.LayoutParams(0, 0, 6, 1);

            // The row from an earlier call was removed above, so only one row is shown.
            recommendLayout.addViewToCellLayout(recommendItems, -1, 0, params);
            recommendRow = recommendItems;
        }// end if
    }// end method

    /**
     * Does nothing when no detail is loaded or its content list is empty; only the first content
     * item is shown.
     */
    private void showDetail() {
        if (null != detailData && 0 != detailData.getContentList().size()) {
            final GetContentDetailData.Content content = (GetContentDetailData.Content) detailData.getContentList().get(0);
            String title = content.getContentName();
            if (!TextUtils.isEmpty(title)) titleView.setText(title);

            String episodeCount = String.valueOf(content.getEpisodeCount());
            String playedCount = String.valueOf(content.getPlayedCount());
            // The series hint is set only for TV content; for other types it keeps its visibility
            // from the layout or from an earlier load.
            if (content.getContentType() == ContentBase.ContentType.TV && !TextUtils.isEmpty(episodeCount) && !TextUtils.isEmpty(playedCount)) {
                seriesHintView.setText(getString(R.string.series_hint, playedCount, episodeCount));
                seriesHintView.setVisibility(View.VISIBLE);
            }

            actorView.setText(getString(R.string.detail_actor, content.getActors()));
            directorView.setText(getString(R.string.detail_director, content.getDirectors()));
            descView.setText(content.getDescription());
            final String imgUrl = content.getPosterUrl();
            if (TextUtils.isEmpty(imgUrl)) {
                Log.print(TAG, " setViewData() imgUrl is null");
            } else {
                ImageReq.load(this, imgUrl, new ForceCachedImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }

                    @Override
                    public void onResponse(ForceCachedImageLoader.ImageContainer imageContainer, boolean b) {
                        BitmapDrawable drawable = imageContainer.getBitmapDrawable();
                        if (null != drawable) {
                            Bitmap bitmap = drawable.getBitmap();
                            if (null != bitmap) {
                                // The shadowed copy, not the loaded bitmap, is shown and tracked
                                // for recycling.
                                Bitmap shadowBitmap = OtherTools.createShadowBitmap(bitmap, 278, 400, 50);
                                posterImage.setImageBitmap(shadowBitmap);
                                bitmaps.add(shadowBitmap);
                            }// end if
                        }// end if
                    }
                });
            }
            // Prices, favourite label, recommendations and ad all read detailData, which must be
            // set before these calls.
            showPrices();
            showFavorite(content);
            populateRecommend();
            loadAdBanner();
            // Moves focus to the play row so that the remote starts on the quality buttons.
            playButtonLayout.requestFocus();
            playButtonLayout.refreshSelection();
            TongJi.onEvent(this, "openDetailPage", content.getContentName(),
                    content.getContentId());


        }// end if
    }// end method

    /**
     * Adds the content to the favourites or takes it out, as the player's favourite does.
     */
    private void toggleFavorite() {
        // Removal uses a record carrying only the type and id; saving builds a full record from
        // the detail. The label is refreshed afterwards.
        final GetContentDetailData.Content content = (GetContentDetailData.Content) detailData.getContentList().get(0);
        if (HFRecordManager.hasRecord(this, "favorite", content.getContentId())) {
            HFRecordContent record = new HFRecordContent();
            record.setRecordType("favorite");
            record.setContentId(content.getContentId());
            HFRecordManager.removeRecord(this, record);
        } else {
            HFRecordManager.saveRecord(this, HFRecordContent.fromContentDetail("favorite", content));
        }
        showFavorite(content);
    }

    /**
     * The collection button shows whether the content is a favourite.
     */
    private void showFavorite(final GetContentDetailData.Content content) {
        collectionTextView.setText(HFRecordManager.hasRecord(this, "favorite", content.getContentId())
                ? R.string.hf_button_has_favorite : R.string.hf_button_favorite);
    }

    /**
     * Used only by loadDetailWithProgress; the callbacks set the visibility directly.
     */
    private void setProgressVisible(final boolean isVisible) {
        progressLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }// end method

    /**
     * All four layouts and unit labels are hidden first, so that buttons from an earlier detail do
     * not linger. A layout is shown again only when a fee with its quality name exists.
     */
    private void showPrices() {
        fdLayout.setVisibility(View.GONE);
        sdLayout.setVisibility(View.GONE);
        hdLayout.setVisibility(View.GONE);
        cdLayout.setVisibility(View.GONE);
        fdPriceUnitView.setVisibility(View.GONE);
        sdPriceUnitView.setVisibility(View.GONE);
        hdPriceUnitView.setVisibility(View.GONE);
        cdPriceUnitView.setVisibility(View.GONE);
        final String priceFree = getString(R.string.free);
        fdPriceView.setText(priceFree);
        sdPriceView.setText(priceFree);
        hdPriceView.setText(priceFree);

        final List<GetContentDetailData.Content.Fee> feeList =
                ((GetContentDetailData.Content) detailData.getContentList().get(0)).getFees();
        final int feeCount = feeList.size();

        boolean isAllFree = true;

        for (int feeIndex = 0; feeIndex < feeCount; ++feeIndex) {
            final GetContentDetailData.Content.Fee fee = feeList.get(feeIndex);
            String priceString = fee.getPrice();
            final String qualityName = fee.getRateName();
            // An empty price or "免费" is shown as given. Any other price must parse as a float, or
            // NumberFormatException is thrown, and is shown with two decimals and the unit: "5"
            // becomes "5.00元".
            if (!TextUtils.isEmpty(priceString) && !priceString.equals("免费")) {
                final float priceFloat = Float.parseFloat(priceString);
                priceString = String.format("%.2f" + "元", priceFloat);
                isAllFree = false;
            }// end if

            final View feeLayout;
            if ("流畅".equals(qualityName)) {
                feeLayout = fdLayout;
                fdPriceView.setText(priceString);
                if (!isAllFree) {
                    fdPriceUnitView.setVisibility(View.VISIBLE);
                }
            } else if ("清晰".equals(qualityName)) {
                feeLayout = sdLayout;
                sdPriceView.setText(priceString);
                if (!isAllFree) {
                    sdPriceUnitView.setVisibility(View.VISIBLE);
                }
            } else if ("高清".equals(qualityName)) {
                feeLayout = hdLayout;
                hdPriceView.setText(priceString);
                if (!isAllFree) {
                    hdPriceUnitView.setVisibility(View.VISIBLE);
                }
            } else if ("超清".equals(qualityName)) {
                feeLayout = cdLayout;
                cdPriceView.setText(priceString);
                if (!isAllFree) {
                    cdPriceUnitView.setVisibility(View.VISIBLE);
                }
            } else {
                // A fee with an unknown quality name is logged and skipped, leaving no layout
                // shown for it.
                String msg = "ContentActivity showPriceItem() 无此标识： " + qualityName;
                android.util.Log.w(TAG, msg);
                continue;
            }// end if
            feeLayout.setVisibility(View.VISIBLE);
        }// end for
    }// end method

    /**
     * The previous dialog is closed before a new one is built from the current detailData.
     */
    private void showSeriesDialog(final Context context) {
        dismissDialog(seriesDialog);
        seriesDialog = new SeriesDialog(context, detailData);
        seriesDialog.setOnDismissListener(dialogInterface -> onSeriesSelected(dialogInterface));
        seriesDialog.show();
    }// end method

    /**
     * The progress layout is hidden for any protocol. A play URL result is passed to
     * onPlayUrlReady, which ends this activity.
     */
    @Override
    public void onProtocolSucceed(final IProtocol protocol) {
        progressLayout.setVisibility(View.GONE);
        if (protocol instanceof GetContentDetail) {
            detailData = (GetContentDetailData) protocol.getModel();
            showDetail();
        } else if (protocol instanceof GetContentTVPlayUrl) {
            final GetContentTVPlayUrlData data = (GetContentTVPlayUrlData) protocol.getModel();
            final String playUrl = data.getPlayInfo().getPlayUrl().toString();
            onPlayUrlReady(playUrl);

        }// end if
    }// end method

    /**
     * Does nothing for null, or for a dialog that is not showing.
     */
    public void dismissDialog(final Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }// end if
    }// end method

    /**
     * PlayUrlParcer handles the URL first; when it returns false and a content item exists,
     * OtherTools.playVideo gets the first item's id, type and name. The activity finishes in both
     * cases.
     */
    public void onPlayUrlReady(final String playUrl) {
        final boolean startFromPlayUrl = PlayUrlParcer.startFromPlayUrl(this,
                playUrl);
        if (!startFromPlayUrl) {
            if (0 < detailData.getContentList().size()) {
                final GetContentDetailData.Content content = (GetContentDetailData.Content) detailData.getContentList().get(0);
                OtherTools.playVideo(this.getBaseContext(), content.getContentId(), content.getContentType().toString(), content.getContentName(),
                        playUrl);
            }// end if
        }// end if
        finish();
    }// end method

    @Override
    public void finish() {
        // The base finish runs first, then OtherTools is told about it.
        super.finish();
        OtherTools.onActivityFinish(this);
    }// end method

    /**
     * Only MOVIE plays straight away, as episode "0" with the current quality. Every other type,
     * TV included, opens the series dialog.
     */
    public void onPlayClick(boolean playEpisde) {
        final GetContentDetailData.Content content = (GetContentDetailData.Content) detailData.getContentList().get(0);
        if (content.getContentType() == ContentBase.ContentType.MOVIE) {
            currentEpisode = "0";
            playFee(currentEpisode);
        } else {
            showSeriesDialog(this);
        }// end if

    }// end method

    /**
     * Each quality button stores its index before playing, and playEpisode is true when the
     * quality changed. The fd case calls onPlayClick itself and returns, while the other three
     * break to the shared call. Collection toggles the favourite and plays nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        boolean playEpisode = false;
        switch (id) {
            case R.id.detail_play_fd_linLay:
                playEpisode = 0 != selectedFeeIndex;
                selectedFeeIndex = 0;
                onPlayClick(playEpisode);
                return;
            case R.id.detail_play_sd_linLay:
                playEpisode = 1 != selectedFeeIndex;
                selectedFeeIndex = 1;
                break;
            case R.id.detail_play_hd_linLay:
                playEpisode = 2 != selectedFeeIndex;
                selectedFeeIndex = 2;
                break;
            case R.id.detail_play_cd_linLay:
                playEpisode = 3 != selectedFeeIndex;
                selectedFeeIndex = 3;
                break;
            case R.id.detail_play_collection_linLay:
                toggleFavorite();
                return;
            default:
                return;
        }
        onPlayClick(playEpisode);
    }
    // end method

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler, bitmaps and views must exist before loadDetail, because its callbacks use
        // all three.
        super.onCreate(savedInstanceState);
        handler = new AppBaseHandler(this);
        bitmaps = new ArrayList<>();
        setContentView(R.layout.detailplay);
        choiceUiUrl = getIntent().getStringExtra("choiceUIUrl");
        inflater = LayoutInflater.from(this);
        bindViews();
        bindClickListeners();
        loadDetail(getIntent().getStringExtra("contentid"));
        checkNetwork();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each collected bitmap is recycled once, skipping nulls, and the list is then cleared.
        if (null != bitmaps) {
            for (int index = 0, size = bitmaps.size(); index < size; ++index) {
                Bitmap bitmap = bitmaps.get(index);
                if (null != bitmap)
                    bitmap.recycle();// end if
            }// end for
            bitmaps.clear();
        }// end if
    }// end method

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按键声音
        int repeatCount = -1;
        // The key sound is played for every key before it is handled.
        SoundPoolManager.getInstance().playKeySound(keyCode, event, repeatCount);

        final int action = event.getAction();
        boolean isDownAction = (KeyEvent.ACTION_UP != action);
        switch (keyCode) {
            // Back finishes and consumes the event unless the action is ACTION_UP; an up event
            // falls through to the default handling.
            case KeyEvent.KEYCODE_BACK:
                if (isDownAction) {
                    finish();
                    return true;
                }// end if
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStop() {
        // Closing the dialog here also fires its dismiss listener.
        super.onStop();
        dismissDialog(seriesDialog);
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        // The same message is shown for an HTTP failure and for a protocol failure.
        progressLayout.setVisibility(View.GONE);
        toast.showMessage("数据解析错误");
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        progressLayout.setVisibility(View.GONE);
        toast.showMessage("数据解析错误");
    }

}// end class
