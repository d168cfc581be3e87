package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.player.ZalvenoPlayerActivity;
import com.zalveno.qdguanghan.player.PlayInfoFactory;

/**
 * Starts live playback for a content item. It does not call super.play, so it writes no history
 * and runs no content action. A source type with '#' is read as "<type>#<group>"; when the type
 * matches NEW_LIVE, the series and group are saved in "sp_live_history" and the live player opens.
 * A source type without '#' goes through PlayInfoFactory with the tag rate and the image URL.
 */
public class LiveVideoItem extends ContentPageItem {

    public LiveVideoItem(Context context) {
        super(context);
    }

    public LiveVideoItem(GetContentListData.Content content, Context context) {
        super(content, context);
    }

    @Override
    public boolean play() {
        Intent intent;
        String type = content.getSourceType();
        // content must be non-null here. A null or empty source type takes the PlayInfoFactory
        // branch.
        if (!TextUtils.isEmpty(type) && type.contains("#")) {
            String[] types = type.split("#");
            // split drops trailing empty strings, so "<NEW_LIVE>#" gives one element and skips
            // this branch. A value like "<NEW_LIVE>#g7" stores the group id "g7".
            if (types.length > 1 && ContentBase.ContentType.NEW_LIVE.toString().equals(types[0])) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("sp_live_history", Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("seriesId", content.getContentId()).apply();
                sharedPreferences.edit().putString("groupId", types[1]).apply();
                intent = new Intent(context, ZalvenoPlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("smallToLarge", true);
                intent.putExtra("showToastOnExit", true);
                intent.putExtra("liveChannel", true);
            } else {
                // A '#' type that is not NEW_LIVE, or that has no group, returns true without
                // starting any activity.
                return true;
            }
        } else {
            intent = PlayInfoFactory.getInstance().createPlayIntent(context, content,
                    0, getSettings().getTagRate(), 0, content.getImageUrl(), "", "");
            intent.putExtra("startByRecommend", isStartByRecommend());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
