/*
 * Shows one shop item's detail on a TV screen. onCreate reads a ShopContent from the intent extra
 * "contentKey" and sends a GetSaleDetail request, with this activity as the callback. When the
 * request succeeds, saleDetailData is stored and several steps run in order. The name, code and
 * price text is filled in, and a row of buttons is built. Then either inline playback starts or a
 * still image is shown. The recommendation fragment is added, D-pad focus is routed from the page
 * to it, and the right-side ad is loaded with a reflection. saleDetailData and hasPlayableSeries
 * together decide whether the pause, resume, stop and destroy hooks touch the PlayView at all.
 */
package com.zalveno.qdguanghan.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.ContentBase.ContentType;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData.Content.TvPlayUrlTags.Tag;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.Settings;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.fragment.ShopDetailPlayFrag;
import com.zalveno.qdguanghan.fragment.ShopDetailRecommendFrag;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.qdguanghan.page.item.ShopPageItem.ShopContent;
import com.zalveno.qdguanghan.player.ZalvenoPlayerActivityV2;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.qdguanghan.player.PlayView;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.volley.RecyclingBitmapDrawable;
import com.zalveno.tvui.volley.RecyclingImageView;
import com.zalveno.tvui.widget.FocusRelativeLayout;
import com.zalveno.utils.TongJi;

import java.util.List;

import org.json.JSONObject;

/**
 * Receives the GetSaleDetail result through IAppBaseCallback. The view fields stay null until
 * initViews runs, and the data fields stay null until onProtocolSucceed runs.
 */
public class ShopDetailActivity extends ActivityBase implements IAppBaseCallback {
    /**
     * Target of onBackClick, which starts it with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private static final Class<?> mainActivityClass = MainActivity.class;

    private FocusRelativeLayout detailPage = null;
    private View progressView = null;
    private TextView nameText = null;
    private TextView numberText = null;
    private TextView priceText = null;

    private FrameLayout mediaWindow = null;
    private View mediaHint = null;

    private TextView describeText = null;
    private LinearLayout buttonBox = null;
    private RecyclingImageView rightAdImage = null;

    private View contentMask = null;

    private PlayView playView = null;
    private Button backButton = null;
    private ShopDetailPlayFrag playFragment = null;
    private ShopContent shopContent = null;

    /**
     * Assigned only in onProtocolSucceed. The lifecycle hooks test it for null so that no player
     * call happens before the detail has arrived.
     */
    private GetSaleDetailData saleDetailData = null;
    private GetSaleDetail saleDetailProtocol;

    /**
     * Assigned in showDetail2. When true, updateFocusLinks makes the first button stop left focus
     * on itself; when false, the media window does.
     */
    private boolean noVideoTag = false;
    private String favoriteLabel = null;
    private String favoritedLabel = null;
    private Button favoriteButton = null;
    /**
     * Mirrors whether a "favorite" record exists for shopContent.id. onWindowFocusChanged re-reads
     * it so that changes made elsewhere show up on the button label.
     */
    private boolean isFavorited = false;

    private Settings settings = null;

    /**
     * Kept so that onDestroy can call setDisplayed(false) on the still-image background it set as
     * displayed.
     */
    private RecyclingBitmapDrawable mediaBackground = null;

    /**
     * Appends a styled, focusable button to buttonBox. The call order becomes the left-to-right
     * order and so the D-pad order. The height is always d_70dp. A width of 0 means wrap content;
     * any other value is a pixel width. The button is returned so callers such as the favorite
     * code can keep it.
     */
    private Button addButton(String name, View.OnClickListener onClickListener, int width) {
        int padding = getResources().getDimensionPixelSize(R.dimen.d_10dp);
        int margin = getResources().getDimensionPixelSize(R.dimen.d_10dp);
        int height = getResources().getDimensionPixelSize(R.dimen.d_70dp);
        LinearLayout.LayoutParams lp;
        Button button;
        button = new Button(getBaseContext());
        button.setBackgroundResource(R.drawable.shop_detail_button_bg);
        button.setOnClickListener(onClickListener);
        button.setPadding(padding, 0, padding, 0);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTextColor(Color.WHITE);
        button.setFocusableInTouchMode(true);
        button.setFocusable(true);
        button.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                getResources().getInteger(R.integer.i_23));
        button.setText(name);
        // The QR purchase button passes 0, so it sizes to its text; the other buttons pass the
        // d_70dp pixel size as a fixed width.
        lp = new LinearLayout.LayoutParams(width == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : width, height);
        lp.leftMargin = lp.rightMargin = margin;
        buttonBox.addView(button, lp);
        return button;
    }

    /**
     * Builds a new ARGB_8888 bitmap of height h + h/8. The source sits on top, a 4-pixel band
     * comes next, and then the source's bottom eighth, flipped and faded. For example, a 400x240
     * source gives sh = 30: rows 210 to 239 are flipped and the result is 400x270.
     */
    private Bitmap createReflectedBitmap(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();

        // panel
        int sw = w;
        // Integer division, so 240 gives 30 and 250 gives 31 (the remainder is dropped).
        int sh = h / 8;

        // 将Bitmap的最后一个8分之一的部分转换成image
        Matrix matrix = new Matrix();
        // A vertical scale of -1 mirrors the copied strip top to bottom, so it reads as a
        // reflection.
        matrix.preScale(1, -1);
        Bitmap rfb = Bitmap.createBitmap(src, 0, sh * 7, sw, sh, matrix, false);

        Bitmap result;
        // Only OutOfMemoryError is caught here. The flipped strip created just above lies outside
        // this try block.
        try {
            // 把两个bitmap合到一起
            result = Bitmap.createBitmap(sw, h + sh, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(result);

            // 在画布上画上原始图像
            canvas.drawBitmap(src, 0, 0, null);

            // 缝隙方块
            Paint paint = new Paint();
            // A new Paint draws opaque black by default, so this fills a dark 4-pixel band between
            // the image and its reflection.
            canvas.drawRect(0, h, sw, h + 4, paint);

            // 在画布上画上反转的图像
            canvas.drawBitmap(rfb, 0, h + 4, null);

            // 回收
            if (rfb.isRecycled()) {
                rfb.recycle();
            }

            // 渐变效果
            Paint paint2 = new Paint();
            // The alpha runs from 0x70 at row h down to 0 at the bottom, and CLAMP holds the end
            // values past those points. With DST_IN below, the pixels already drawn keep only the
            // gradient's alpha share, so the reflection fades out downward.
            LinearGradient shader = new LinearGradient(
                    0, src.getHeight(),
                    0, result.getHeight() + 4,
                    0x70FFFFFF,
                    0x00FFFFFF,
                    Shader.TileMode.CLAMP);
            paint2.setShader(shader);
            // Set the Transfer mode to be porter duff and destination in
            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // Draw a rectangle using the paint with our linear gradient
            canvas.drawRect(0, h, sw, result.getHeight() + 4, paint2);

            // 回收
            if (src.isRecycled()) {
                src.recycle();
            }

        } catch (OutOfMemoryError ee) {
            // 内存不足时使用原图
            return src;
        }

        return result;
    }

    /**
     * Builds the playback JSON for a SHOP-type content and turns it into an IPlayInfo under the
     * action "com.zalveno.action.content". setupPlayer calls it, and so does onResume, which gets
     * a new object each time.
     */
    private IPlayInfo createPlayInfo(GetSaleDetailData.Content content) {
        // When getTag(-1) returns null, the tag index passed on is 0.
        Tag tag = content.getTvPlayUrlTags().getTag(-1);
        JSONObject jsonObject = PlayInfoFactory.getInstance().buildJson(
                content.getContentId(),
                content.getContentName(),
                ContentType.SHOP,
                1,
                tag == null ? 0 : tag.getIndex(),
                0,
                "",
                "",
                "");
        return PlayInfoFactory.getInstance().createPlayInfo(
                this,
                "com.zalveno.action.content",
                jsonObject.toString());
    }

    /**
     * Routes D-pad moves toward the recommendation fragment's focus layout once that fragment
     * exists. Down from the page, the media window and every button, and left from the page and
     * the back button, all go to recommendId. It reads buttonBox children and noVideoTag, so it
     * has to run after showDetail2.
     */
    private void updateFocusLinks(int recommendId) {
        int childCount;
        View newVideoButton;
        if (noVideoTag) {
            // 第一个按钮使用固定id，左移焦点时停在自身
            newVideoButton = buttonBox.getChildAt(0);
            newVideoButton.setId(123);
            newVideoButton.setNextFocusLeftId(newVideoButton.getId());
        } else {
            // Pressing left on the media window keeps focus on the media window.
            mediaWindow.setNextFocusLeftId(mediaWindow.getId());
            mediaWindow.setNextFocusDownId(recommendId);
        }
        backButton.setNextFocusLeftId(recommendId);
        // Pressing down on the back button keeps focus on the back button.
        backButton.setNextFocusDownId(backButton.getId());
        detailPage.setNextFocusDownId(recommendId);
        detailPage.setNextFocusLeftId(recommendId);

        // The loop covers every button in the box, including the favorite button when it is
        // hidden.
        childCount = buttonBox.getChildCount();
        for (int i = 0; i < childCount; i++) {
            buttonBox.getChildAt(i).setNextFocusDownId(recommendId);
        }
    }

    /**
     * Returns an empty string for null content instead of calling into it.
     */
    public static String getFirstSerieId(GetSaleDetailData.Content content) {
        return content != null ? content.getFirstSerieId() : "";
    }

    /**
     * Returns true only when the content is non-null, its first tag exists, that tag's first serie
     * exists, and the serie's id is non-empty. For example, an empty tag list gives false, and a
     * first serie with id "" also gives false. The result decides between inline playback and a
     * still image, and it gates every lifecycle player call.
     */
    public static boolean hasPlayableSeries(GetSaleDetailData.Content content) {
        boolean tag = false;
        if (content != null) {
            List<Tag> tags = content.getTvPlayUrlTags().getTags();
            if (!tags.isEmpty()) {
                List<Tag.Serie> series = tags.get(0).getSeries();
                if (!series.isEmpty()) {
                    tag = !TextUtils.isEmpty(series.get(0).getId());
                }
            }
        }
        return tag;
    }

    /**
     * Reacts only to the media window. The hint is made visible, then its alpha is animated over
     * 500 ms to 0.88 when selected or to 0 when deselected. A deselected hint therefore stays
     * VISIBLE but transparent.
     */
    private void onChildViewSelected(View view, boolean selected) {
        if (view.equals(mediaWindow)) {
            mediaHint.setVisibility(View.VISIBLE);
            ObjectAnimator oa = selected
                    ? ObjectAnimator.ofFloat(mediaHint, View.ALPHA, 0.88f)
                    : ObjectAnimator.ofFloat(mediaHint, View.ALPHA, 0);
            oa.setDuration(500).start();
        }
    }

    /**
     * When the page regains focus while the back button is still its selected child, the selection
     * is cleared and recomputed. This way focus returns to the page content instead of the back
     * button.
     */
    private void onPageFocusChanged(View view, boolean hasFocus) {
        if (hasFocus && backButton.equals(detailPage.getSelectedView())) {
            detailPage.setSelectedView(null);
            detailPage.requestFocus();
            detailPage.refreshSelection();
        }
    }

    private void onPrevPartClick(View view) {
        playView.seekBackward();
    }

    private void onNextPartClick(View view) {
        playView.seekForward();
    }

    /**
     * Opens the fragment that shows the QR code image from url, then logs the event with the
     * content's name and id.
     */
    private void onQrCodeClick(final String url, final GetSaleDetailData.Content content, View view) {
        showPlayFragment(url);
        TongJi.onEvent(getBaseContext(), "displayQRCode", content.getContentName(), content.getContentId()); // TJ事件
    }

    /**
     * Toggles the favorite. The record is built from the sale detail under type "favorite", and
     * the label changes before the store is touched. A save also copies the image and play URLs
     * from the intent's ShopContent; a removal passes only the built item.
     */
    private void onFavoriteClick(View view) {
        HFRecordContent item = HFRecordContent.fromSaleDetail("favorite", saleDetailData.getContent());
        if (isFavorited) {
            favoriteButton.setText(favoriteLabel);
            HFRecordManager.removeRecord(getBaseContext(), item);
            isFavorited = false;
        } else {
            favoriteButton.setText(favoritedLabel);
            item.setImageUrl(shopContent.imageUrl);
            item.setPlayUrl(shopContent.url);
            HFRecordManager.saveRecord(getBaseContext(), item);
            isFavorited = true;
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if MainActivity is already in the task, every activity
     * above it, this one included, is finished.
     */
    private void onBackClick(View view) {
        Intent intent = new Intent(this, mainActivityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Run about 100 ms after showDetail2 ends, through postDelayed.
     */
    private void restoreFocus() {
        detailPage.requestFocus();
        detailPage.refreshSelection();
    }

    /**
     * Focus listener of the recommendation fragment. The content mask fades over 200 ms to opaque
     * when a recommendation is selected and back to clear when not.
     */
    private void animateContentMask(View view, boolean selected) {
        float alpha = selected ? 1 : 0;
        ObjectAnimator.ofFloat(contentMask, View.ALPHA, alpha)
                .setDuration(200)
                .start();
    }

    private void onMediaClick(final GetSaleDetailData.Content content, View view) {
        // Without a TextureView, a new player intent is built from the content. Otherwise the
        // same intent opens the TextureView player, and the inline view is switched off.
        if (!playView.useTextureView()) {
            // Uses the same series index 1 and empty extras as createPlayInfo, but takes the tag
            // rate from settings instead of the first tag's index.
            startActivity(PlayInfoFactory.getInstance().createPlayIntent(
                    this,
                    content,
                    1,
                    settings.getTagRate(),
                    0,
                    "",
                    "",
                    ""));
        } else {
            Intent intent = PlayInfoFactory.getInstance().createPlayIntent(
                    this, content, 1, settings.getTagRate(), 0, "", "", "");
            intent.setClass(this, ZalvenoPlayerActivityV2.class);
            startActivity(intent);
            playView.turnScreenOff2();
        }
    }

    /**
     * Precondition: the intent must carry a ShopContent under "contentKey". Without it,
     * shopContent.id below throws a NullPointerException.
     */
    private void requestDetail() {
        shopContent = (ShopContent) getIntent().getSerializableExtra("contentKey");
        // This activity is the callback, so the result arrives in onProtocolSucceed.
        AppBaseHandler handler = new AppBaseHandler(this);
        // Kept in a field so that onDestroy can release it.
        saleDetailProtocol = new GetSaleDetail(getBaseContext(), Config.getInstance());
        saleDetailProtocol
                .setContentId(shopContent.id)
                .execute(handler);
    }

    /**
     * Looks up every view the detail callback uses, so it must run before requestDetail.
     */
    private void initViews() {
        setContentView(R.layout.activity_shop_detail);

        detailPage = (FocusRelativeLayout) findViewById(R.id.shop_detail_page);
        progressView = findViewById(R.id.shop_detail_progress);
        nameText = (TextView) findViewById(R.id.shop_detail_name);
        numberText = (TextView) findViewById(R.id.shop_detail_number);
        priceText = (TextView) findViewById(R.id.shop_detail_price);

        mediaWindow = (FrameLayout) findViewById(R.id.shop_detail_media_window);
        mediaHint = findViewById(R.id.shop_detail_media_hint);

        describeText = (TextView) findViewById(R.id.shop_detail_describe);
        buttonBox = (LinearLayout) findViewById(R.id.shop_detail_button_box);
        rightAdImage = (RecyclingImageView) findViewById(R.id.shop_detail_right_ad);

        contentMask = findViewById(R.id.shop_detail_content_mask);

        playView = (PlayView) findViewById(R.id.play_view);
        backButton = (Button) findViewById(R.id.shop_detail_button_back);

        detailPage.setExcludePadding(false);
        // The page keeps focus itself instead of handing it to its children. Children are picked
        // through the selection listeners registered below.
        detailPage.setDescendantFocusability(FocusRelativeLayout.FOCUS_BLOCK_DESCENDANTS);
        detailPage.setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
        detailPage.setOnChildViewSelectedListener(this::onChildViewSelected);
        detailPage.setOnFocusChangeListener(this::onPageFocusChanged);

        // Read later by onMediaClick for the tag rate.
        settings = new Settings(this);
    }

    /**
     * Takes the cached ad data from DataManager, keyed by the GetADsData class name. A missing ad
     * list, a missing ad entry or an empty image URL each log a message and return, leaving the ad
     * view empty. Load errors are ignored.
     */
    private void loadAdImage() {
        GetADsData ads = (GetADsData) DataManager.getInstance().get(GetADsData.class.getName());
        if (ads == null) {
            Log.i("ShopDetailActivity", " showDetail() ad is null");
            return;
        }
        final GetADsData.Content adContent = ads.getAdContent("8");//8-详情页右侧广告图
        if (adContent == null) {
            Log.i("ShopDetailActivity", " showDetail() content is null");
            return;
        }
        String adImgUrl = adContent.getImageUrl();
        if (TextUtils.isEmpty(adImgUrl)) {
            Log.i("ShopDetailActivity", " showDetail() adImgUrl is null");
            return;
        }
        ImageReq.load(ShopDetailActivity.this, adImgUrl, new ForceCachedImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(ForceCachedImageLoader.ImageContainer response,
                          boolean isImmediate) {
                // Both the drawable and its bitmap may be null, and the reflection is built only
                // when both are present.
                BitmapDrawable bd = response.getBitmapDrawable();
                if (bd != null) {
                    Bitmap adBitmap = bd.getBitmap();
                    if (adBitmap != null) {
                        Bitmap newBitmap = createReflectedBitmap(adBitmap);
                        rightAdImage
                                .setImageDrawable(new RecyclingBitmapDrawable(
                                        getResources(), newBitmap));
                        rightAdImage
                                .setOnClickListener(view -> openAd(adContent, view));
                    }
                }
            }

            // Wraps the ad as URL-type content and opens it through whatever page item
            // PageItemFactory builds for it.
            private void openAd(GetADsData.Content adContent, View view) {
                GetContentListData.Content createContent = new GetContentListData.Content();
                createContent.setContentType(ContentType.URL);
                createContent.setContentId(adContent.getContentId());
                createContent.setContentName(adContent.getTitle());
                createContent.setLinkUrl(adContent.getLinkUrl());
                PageItemFactory.getInstance()
                        .createPageItem(createContent, ShopDetailActivity.this)
                        .play();
            }
        });
    }

    /**
     * Fills the text fields, then adds buttons in this order: previous and next part (only when
     * playable), QR purchase (only with a QR URL), then favorite. That order is the D-pad order.
     * Playable content also starts inline playback; other content shows a still image instead.
     */
    private void showDetail2(GetSaleDetailData.Content data) {
        TongJi.onEvent(getBaseContext(), "openDetailPage", data.getContentName(), data.getContentId()); // TJ事件

        nameText.setText(data.getContentName());
        numberText.setText(
                getString(R.string.goods_no_sc, data.getCode(), data.getNumber()));

        // For example, 1234.5 formats as "1,234.50" and splits into "1,234" and "50". The markup
        // then shows the fullwidth yuan sign, a big "1,234", and ".50".
        String[] price = String.format("%1$,.2f", data.getPrice()).split("\\.");
        Spanned span = Html.fromHtml(
                "\uffe5<big>" + price[0] + "</big>" + "." + price[1]);
        priceText.setText(span);

        describeText.setText(data.getDescription());

        int buttonWidth = getResources().getDimensionPixelSize(R.dimen.d_70dp);
        noVideoTag = data.getTvPlayUrlTags().getTags().isEmpty();
        noVideoTag = TextUtils.isEmpty(shopContent.url);
        // Without a playable serie the player is hidden, and the media window is made
        // non-focusable so the D-pad skips it. Its background is loaded from the still image URL
        // when one is given.
        if (!hasPlayableSeries(data)) {
            playView.setVisibility(View.GONE);
            ForceCachedImageLoader.ImageListener imageListener = new ForceCachedImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ;
                }

                @Override
                public void onResponse(ForceCachedImageLoader.ImageContainer response, boolean isImmediate) {
                    BitmapDrawable bd = response.getBitmapDrawable();
                    // Only a RecyclingBitmapDrawable is used, because it is stored in
                    // mediaBackground and marked not displayed again in onDestroy.
                    if (bd instanceof RecyclingBitmapDrawable) {
                        mediaBackground = (RecyclingBitmapDrawable) bd;
                        mediaBackground.setDisplayed(true);
                        mediaWindow.setBackgroundDrawable(mediaBackground);
                    }
                }
            };
            mediaWindow.setFocusable(false);
            mediaWindow.setFocusableInTouchMode(false);
            if (!TextUtils.isEmpty(data.getStillImageUrl())) {
                ImageReq.load(this, data.getStillImageUrl(), imageListener);
            }
        } else {
            addButton(getString(R.string.prev_part), this::onPrevPartClick, buttonWidth);
            addButton(getString(R.string.next_part), this::onNextPartClick, buttonWidth);
            setupPlayer(data);
        }

        String url = data.getQrUrl();
        if (!TextUtils.isEmpty(url)) {
            addButton(getString(R.string.buy_by_qrcode),
                    view -> onQrCodeClick(url, data, view), 0);
        }

        favoriteLabel = getResources().getString(R.string.hf_button_favorite);
        favoritedLabel = getResources().getString(R.string.hf_button_has_favorite);
        // The saved state is looked up by the intent's shopContent.id, the same key
        // onWindowFocusChanged uses.
        isFavorited = HFRecordManager.hasRecord(
                getBaseContext(),
                "favorite",
                shopContent.id);
        String favoriteText = isFavorited
                ? favoritedLabel
                : favoriteLabel;
        favoriteButton = addButton(favoriteText, this::onFavoriteClick, buttonWidth);

        // 屏蔽收藏按钮
        if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_JSYD) {
            favoriteButton.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(this::onBackClick);

        // 延迟一会儿再去requestFocus
        Runnable runnable = this::restoreFocus;
        detailPage.postDelayed(runnable, 100);
    }

    /**
     * Returns early while an earlier QR fragment is still open, so repeated clicks do not stack
     * copies. It shares the shop_detail_recommend container with the recommendation fragment.
     * commitAllowingStateLoss lets the commit go through even after the state has been saved.
     */
    private void showPlayFragment(String url) {
        if (playFragment != null && !playFragment.isClosed()) {
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        playFragment = new ShopDetailPlayFrag();
        playFragment.setImageUrl(url);
        playFragment.setTransaction(fragmentTransaction);
        fragmentTransaction.add(R.id.shop_detail_recommend, playFragment);
        fragmentTransaction.disallowAddToBackStack();
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Skipped while the activity is finishing. executePendingTransactions runs the add at once
     * instead of later on the main loop, so the fragment is attached before the calls below use it
     * and hand its focus id to updateFocusLinks.
     */
    private void showRecommend(GetSaleDetailData response) {
        if (isFinishing()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        final ShopDetailRecommendFrag fragment = new ShopDetailRecommendFrag();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.shop_detail_recommend, fragment);
        ft.disallowAddToBackStack();
        ft.commitAllowingStateLoss();

        fm.executePendingTransactions();

        fragment.showSaleItems(response);
        fragment.setNextFocusUpId(detailPage.getId());
        fragment.setFocusListener(this::animateContentMask);

        updateFocusLinks(fragment.getFocusLayoutId());
    }

    private void releasePlayer() {
        playView.turnOff2();
    }

    /**
     * Shows the intent's still image first. It then posts a Runnable that calls startPlay and,
     * each time that returns false, posts itself again 100 ms later. The click listener that opens
     * the full-screen player is set only here, so only playable content gets one.
     */
    private void setupPlayer(GetSaleDetailData.Content content) {
        if (content == null) {
            return;
        }

        playView.setStillImageUrl(shopContent.imageUrl);

        final IPlayInfo playInfo = createPlayInfo(content);
        playView
                .post(new Runnable() {
                    @Override
                    public void run() {
                        if (!playView.startPlay(playInfo)) {
                            // retry until playback can start
                            playView.postDelayed(this, 100);
                        }
                    }
                });

        mediaWindow.setOnClickListener(view -> onMediaClick(content, view));
    }

    @Override
    protected String getPageName2() {
        return "ShopDetailActivity";
    }

    /**
     * initViews has to come first, because requestDetail's callback writes into the views it
     * finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        requestDetail();
    }

    /**
     * The player is released only when the loaded content was playable, because only then was it
     * started. The protocol is released and nulled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (saleDetailData != null
                && hasPlayableSeries(saleDetailData.getContent())) {
            releasePlayer();
        }

        if (mediaBackground != null) {
            mediaBackground.setDisplayed(false);
            mediaBackground = null;
        }

        if (saleDetailProtocol != null) {
            saleDetailProtocol.release();
            saleDetailProtocol = null;
        }
    }

    /**
     * Like the other lifecycle hooks, this does nothing until the detail has loaded with a
     * playable serie.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (saleDetailData != null
                && hasPlayableSeries(saleDetailData.getContent())) {
            playView.onActivityPause(this);
        }
    }

    /**
     * Builds a new play info on every resume, so inline playback can restart after returning from
     * the full-screen player.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (saleDetailData != null
                && hasPlayableSeries(saleDetailData.getContent())) {
            IPlayInfo playInfo = createPlayInfo(saleDetailData.getContent());
            playView.onActivityResume(this, playInfo);
        }
    }

    /**
     * Stopping the activity already calls the player's destroy hook, not only onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (saleDetailData != null
                && hasPlayableSeries(saleDetailData.getContent())) {
            playView.onActivityDestroy(this);
        }
    }

    /**
     * Re-reads the favorite state whenever window focus changes, for example on returning from
     * another screen. favoriteButton is non-null only after showDetail2 has run.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (favoriteButton != null) {
            isFavorited = HFRecordManager.hasRecord(
                    getBaseContext(),
                    "favorite",
                    shopContent.id);
            String favoriteText = isFavorited
                    ? favoritedLabel
                    : favoriteLabel;
            favoriteButton.setText(favoriteText);
        }
    }

    public void onProtocolStart(IProtocol protocol) {

    }

    /**
     * Responses from other protocol types are ignored. showDetail2 must build the buttons before
     * showRecommend links focus to them. Only then is the page shown and the progress view hidden.
     */
    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (protocol instanceof GetSaleDetail) {
            GetSaleDetailData response = (GetSaleDetailData) protocol.getModel();
            saleDetailData = response;
            showDetail2(response.getContent());
            showRecommend(response);
            loadAdImage();
            detailPage.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty, so after a failure the progress view stays visible and the page stays hidden.
     */
    @Override
    public void onProtocolFailed(IProtocol protocol) {
    }

    /**
     * Handles an HTTP failure the same way as a protocol failure.
     */
    @Override
    public void onHttpFailed(IProtocol protocol) {
        onProtocolFailed(protocol);
    }
}
