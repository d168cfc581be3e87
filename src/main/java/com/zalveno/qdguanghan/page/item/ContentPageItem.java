/*
 * Base for page items that display a content record in one of two layouts. getView type 0 gives a
 * poster, type 1 gives a list row, and any other type gives null. Clicks on either layout go to
 * play. play saves a history record once per content id, then returns whatever the content's
 * action returns. Subclasses call super.play first and launch their own screen only when it
 * returns false. setContent2 swaps the content and refreshes only the poster this item created
 * itself.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Settings;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.ui.ContentListItemView;
import com.zalveno.qdguanghan.ui.ContentPosterView;

public abstract class ContentPageItem implements IPageItem {
    protected Context context;
    protected GetContentListData.Content content;
    /**
     * Holds the poster this item created, so that setContent2 and refreshPoster can update it
     * later.
     */
    private ContentPosterView posterView;
    protected boolean startByRecommend = false;
    private Settings settings = null;
    /**
     * The code shown never reads this field.
     */
    int index = 0;

    public ContentPageItem(Context context) {
        this.context = context;
        // Each item builds its own Settings from the context. Subclasses read it through
        // getSettings, for example to get the tag rate.
        settings = new Settings(context);
    }

    public ContentPageItem(GetContentListData.Content content, Context context) {
        this.context = context;
        this.content = content;
        settings = new Settings(context);
    }

    private View createListItemView(View view) {
        ContentListItemView itemView;
        if (view instanceof ContentListItemView) {
            itemView = (ContentListItemView) view;
        } else {
            itemView = new ContentListItemView(context);
        }

        // The view's tag holds the content id it last showed. It is assumed to be a String or
        // null, and any other tag type would fail the cast. When a recycled row already shows this
        // id, the full rebind below is skipped.
        Object tag = itemView.getTag();
        if (content != null) {
            String id = tag != null ? (String) tag : "";
            if (!id.equals(content.getContentId())) {
                itemView.reset();
                itemView.getTitleView().setText(content.getContentName());
                itemView.setSuperScriptUrl(content.getSuperscriptUrl());

                // A shop item with a non-empty square image uses that image and the square style.
                // Every other case uses the normal image without the square style.
                boolean isShop = (content.getContentType() == ContentBase.ContentType.SHOP);
                String url = content.getImageUrl();
                boolean squareStyle = false;
                if (isShop) {
                    if (!TextUtils.isEmpty(content.getSquareImageUrl())) {
                        url = content.getSquareImageUrl();
                        squareStyle = true;
                    }
                }
                itemView.setSquareStyle(squareStyle);
                try {
                    Glide.with(context)
                            .load(url)
                            .into(itemView.getForegroundView());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The play icon shows only for a shop item that has a video id.
                if (isShop && !TextUtils.isEmpty(content.getVideoId())) {
                    itemView.setPlayContIcon(true);
                } else {
                    itemView.setPlayContIcon(false);
                }

                if (content.getContentType() == ContentBase.ContentType.SUBMENU) {

                    itemView.bindMenu(true, content.getMenu());

                } else {
                    itemView.bindMenu(false, null);
                }

                itemView.setOnClickListener(this::onPlayClick);

            }
            // These run even when the rebind was skipped, because the new flag, the tag and the
            // selection listener must stay current for a recycled row.
            itemView.setNewTagVisible(content.isNew());
            itemView.setTag(content.getContentId());
            itemView.setOnChildViewSelectedListener(
                    (v, selected) -> {
                        updateChildSelection(v, selected);
                    }
            );
        }
        return itemView;
    }

    private View createPosterView(View view) {
        ContentPosterView posterView;
        // A recycled ContentPosterView gets the content pushed in directly. refreshPoster only
        // updates the cached poster, which may be a different view.
        if (view instanceof ContentPosterView) {
            posterView = (ContentPosterView) view;
            if (content != null) {
                posterView.setContent(content);
            }
        } else {
            // If this item already created a poster, it returns that poster unchanged and does not
            // set up a listener or content again.
            if (this.posterView != null) {
                return this.posterView;
            }
            posterView = new ContentPosterView(context);
            this.posterView = posterView;
        }

        refreshPoster();

        posterView.setOnClickListener(this::onPosterClick);

        return posterView;
    }

    private void onPlayClick(View view) {
        try {
            play();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.record_data_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When selected, the mask is hidden and the label turns white on black. The background is
     * fully opaque for views tagged "Shop_SquareIcon", and 0xde alpha for the rest. When not
     * selected, the label is black on white, or on white with 0xb2 alpha.
     */
    private static void updateChildSelection(View v, boolean selected) {
        Log.d("", "ContentPageItem tag: " + v.getTag(R.id.tag_is_icon));
        View maskView = v.findViewById(R.id.mask);
        if (maskView != null) {
            maskView.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
        }
        TextView textView = (TextView) v.findViewById(R.id.upperTextView);
        if (textView != null) {
            textView.setTextColor(selected ? Color.WHITE : Color.BLACK);
            if ("Shop_SquareIcon".equals(v.getTag(R.id.tag_is_icon))) {
                textView.setBackgroundColor(selected ? Color.argb(0xff, 0, 0, 0) : Color.WHITE);
            } else {
                textView.setBackgroundColor(
                        selected ? Color.argb(0xde, 0, 0, 0) : Color.argb(0xb2, 0xff, 0xff, 0xff));
            }
        }
    }

    /**
     * Does the same work as onPlayClick. Any exception from play, including a subclass launch
     * failure, is shown as a short toast instead of crashing.
     */
    private void onPosterClick(View view) {
        try {
            play();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.record_data_error, Toast.LENGTH_SHORT).show();
        }
    }

    protected Settings getSettings() {
        return settings;
    }

    public boolean isStartByRecommend() {
        return startByRecommend;
    }

    /**
     * Subclasses can return false to stop play from writing history.
     */
    protected boolean shouldRecordHistory() {
        return true;
    }

    public void setContent2(GetContentListData.Content content) {
        this.content = content;
        refreshPoster();
    }

    public void setStartByRecommend(boolean value) {
        startByRecommend = value;
    }

    protected void refreshPoster() {
        if (content != null && posterView != null)
            posterView.setContent(content);
    }

    @Override
    public boolean play() {
        // History needs a non-null content and a non-empty name. hasRecord stops the same content
        // id from being saved twice under "history".
        if (content != null && !TextUtils.isEmpty(content.getContentName()) &&
                shouldRecordHistory()) {
            HFRecordContent cont = HFRecordContent.fromContent("history", content);
            if (!HFRecordManager.hasRecord(context, "history", cont.getContentId())) {
                HFRecordManager.saveRecord(context, cont);
            }
        }

        // A false return means nothing handled the click. This includes content that is null or
        // has no action, and subclasses use it as the signal to start their own activity.
        if (content != null && content.getAction() != null)
            return content.getAction().perform(context);
        return false;
    }

    @Override
    public String getContentId() {
        // Returns "0" when there is no content, so callers always get a non-null id.
        return content == null ? "0" : content.getContentId();
    }

    @Override
    public View getView(int type, View view) {
        switch (type) {
            case 0:
                return createPosterView(view);

            case 1:
                return createListItemView(view);
        }

        return null;
    }

    @Override
    public void release() {
    }

}
