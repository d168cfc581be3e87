/*
 * Models an auto-recommended content entry that appears as a single poster and starts playback
 * when clicked. getView builds one AutoRecommendPosterView, caches it, and routes its clicks to
 * play. setContent2 pushes new content into that cached poster. play first lets the base class
 * record history and run any content action, and only when that returns false does it build a
 * player intent.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.qdguanghan.ui.AutoRecommendPosterView;

public class AutoRecommendPageItem extends ContentPageItem {
    private AutoRecommendPosterView recommendPosterView;

    public AutoRecommendPageItem(Context context) {
        super(context);
    }

    /**
     * Ignores the clicked view; every click on the poster goes through the same play path.
     */
    private void onItemClick(View view) {
        play();
    }

    @Override
    public void setContent2(GetContentListData.Content content) {
        // The base class only refreshes its own ContentPosterView, so the cached recommendation
        // poster has to be updated here.
        super.setContent2(content);
        if (recommendPosterView != null)
            recommendPosterView.setContent(content);
    }

    @Override
    public boolean play() {
        if (super.play())
            return true;
        // An AUTO_RECOMMEND item does not name its real source, so the type is looked up from the
        // source type string instead. For example, a source type naming IQIYI ends up on the IQIYI
        // branch below.
        ContentBase.ContentType type = content.getContentType();
        if (ContentBase.ContentType.AUTO_RECOMMEND == type) {
            type = ContentBase.ContentType.fromName(content.getSourceType());
        }
        // Only IQIYI content sends a video id. Every other type sends an empty string.
        String vid = "";
        if (type == ContentBase.ContentType.IQIYI) {
            vid = content.getVideoId();
        }
        Intent intent = PlayInfoFactory.getInstance().createPlayIntentById(context, content.getContentId(),
                content.getContentName(), type, 0, getSettings().getTagRate(), 0, vid, "", "");
        intent.putExtra("startByRecommend", isStartByRecommend());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    public View getView(int type, View view) {
        AutoRecommendPosterView posterView;
        // The type argument is ignored. A recycled AutoRecommendPosterView is reused; any other
        // view falls back to the cached poster.
        if (view instanceof AutoRecommendPosterView) {
            posterView = (AutoRecommendPosterView) view;
        } else {
            // Returning the cached poster early skips setting the listener and the content again,
            // because both were already applied when it was created.
            if (recommendPosterView != null)
                return recommendPosterView;
            posterView = new AutoRecommendPosterView(context);
            recommendPosterView = posterView;
        }

        posterView.setOnClickListener((v) -> {
            onItemClick(v);
        });
        if (content != null)
            posterView.setContent(content);

        return posterView;
    }
}
