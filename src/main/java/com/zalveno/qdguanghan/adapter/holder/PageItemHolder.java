/*
 * Binds one Content to the ContentPageItem stored in the item view's tag, then restyles the page
 * item's view from the "style" string in the content's extra JSON. A PosterViewEx gets a default
 * image or background and then has its title visibility and corner rounding set by the style. A
 * MorePosterView only gets rounding.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.text.TextUtils;
import android.view.View;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.page.item.ContentPageItem;
import com.zalveno.qdguanghan.ui.MorePosterView;
import com.zalveno.qdguanghan.ui.PersonalContentPosterView;
import com.zalveno.widget.PosterViewEx;

import org.json.JSONObject;

public class PageItemHolder extends ViewHolderBase {
    public PageItemHolder(View itemView) {
        super(itemView);
    }
    @Override
    public void bind(IModel item, int position) {
        GetContentListData.Content content = (GetContentListData.Content) item;
        // The tag must be a ContentPageItem, as set in HolderFactory's fallback branch.
        ContentPageItem pageItem = (ContentPageItem) itemView.getTag();
        pageItem.setContent2(content);
        View view = pageItem.getView(0, null);
        // Stays empty when there is no extra JSON, so the contains checks below need no null
        // check.
        String style = "";
        JSONObject extraData = content.getExtraJson();
        if (extraData != null) {
            style = extraData.optString("style");
        }
        if (view instanceof PosterViewEx) {
            PosterViewEx poster = (PosterViewEx) view;
            poster.setLoadOnDeAttach(false);
            // A PersonalContentPosterView keeps its image and takes its background from the
            // content type. The login and empty-list types get the plain default background.
            if (!(view instanceof PersonalContentPosterView)) {
                poster.getForegroundView().setImageResource(R.drawable.item_default_pic);
                poster.setBackgroundResource(R.color.item_default_bg);
            } else {
                switch (content.getContentType()) {
                    case LOGIN:
                    case FAV_EMPTY:
                    case HISTORY_EMPTY:
                        poster.setBackgroundResource(R.color.item_default_bg);
                        break;
                    default:
                        poster.setBackgroundResource(R.drawable.item_bg_selector);
                        break;
                }
            }
            boolean isPlaceHolder = false;
            // Only an exact match of "placeholder" counts as a placeholder.
            if (!TextUtils.isEmpty(style) && style.equals("placeholder")) {
                isPlaceHolder = true;
            }
            // Any other non-empty style first resets the rounding and shows the title, so a
            // recycled holder does not keep the previous item's settings. Flags are matched as
            // substrings: "bald rounded-corner" hides the title and rounds corners to the 6dp
            // size.
            if (!TextUtils.isEmpty(style) && !isPlaceHolder) {
                poster.setRoundSize(0);
                poster.getTitleView().setVisibility(View.VISIBLE);
                poster.setRoundFocus(0);
                if (style.contains("bald")) {
                    poster.getTitleView().setVisibility(View.INVISIBLE);
                }
                if (style.contains("rounded-corner")) {
                    int roundSize = poster.getContext().getResources().getDimensionPixelSize(R.dimen.d_6dp);
                    poster.setRoundSize(roundSize);
                    poster.setRoundFocus(R.drawable.new_focus_highlight_round);
                }
            } else if (!isPlaceHolder && poster.getTitleView() != null){
                poster.getTitleView().setVisibility(View.VISIBLE);
            }
        } else if (view instanceof MorePosterView) {
            // A MorePosterView responds only to the rounded-corner flag and keeps its rounding
            // when the flag is absent.
            if (style.contains("rounded-corner")) {
                int roundSize = view.getContext().getResources().getDimensionPixelSize(R.dimen.d_6dp);
                ((MorePosterView) view).setRoundSize(roundSize);
                ((MorePosterView)view).setRoundFocus(R.drawable.new_focus_highlight_round);
            }
        }
    }
}
