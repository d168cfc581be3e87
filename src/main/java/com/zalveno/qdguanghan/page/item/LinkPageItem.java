/*
 * Opens a content's link URL in LinkActivity when the content action does not handle the click. It
 * passes the URL, id, name and startByRecommend flag as extras. If starting the activity throws,
 * the error is printed and play returns false.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.activity.LinkActivity;

public class LinkPageItem extends ContentPageItem {

    public LinkPageItem(GetContentListData.Content content, Context context) {
        super(content, context);
    }

    @Override
    public boolean play() {
        // True means the base action has already handled the click, so the link screen is not
        // opened.
        if (super.play()) {
            return true;
        }
        try {
            Intent intent = new Intent(context, LinkActivity.class);
            intent.putExtra("linkUrl", content.getLinkUrl());
            intent.putExtra("contentID", content.getContentId());
            intent.putExtra("contentName", content.getContentName());
            intent.putExtra("startByRecommend", isStartByRecommend());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
