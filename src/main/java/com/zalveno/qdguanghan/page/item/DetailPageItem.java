/*
 * Opens the content detail screen for an item when its content action does not handle the click.
 * The extras are the content id and the startByRecommend flag. The task flag is set so the
 * activity can start from a non-activity context.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.activity.ContentActivity;

public class DetailPageItem extends ContentPageItem {
    public DetailPageItem(Context context) {
        super(context);
    }

    public DetailPageItem(GetContentListData.Content content, Context context) {
        super(content, context);
    }

    @Override
    public boolean play() {
        if (super.play())
            return true;
        // Returns false only if building or starting the activity throws. For example, a null
        // content fails at getContentId and gives false.
        boolean result = true;
        try {
            Intent intent = new Intent(context, ContentActivity.class);
            intent.putExtra("contentid", content.getContentId());
            intent.putExtra("startByRecommend", isStartByRecommend());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
