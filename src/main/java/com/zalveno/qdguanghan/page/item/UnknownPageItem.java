/*
 * Fallback for content this build cannot handle: play warns that the version is out of date and
 * opens RecommendActivity instead.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.activity.RecommendActivity;

public class UnknownPageItem extends ContentPageItem
{
	public UnknownPageItem(GetContentListData.Content content, Context context)
	{
		super(content, context);
	}

	@Override
	public boolean play()
	{
		// Null or EMPTY content skips the warning, but the navigation still happens.
		if (content != null && content.getContentType() != ContentBase.ContentType.EMPTY) {
			Toast.makeText(context, R.string.version_expired_tips, Toast.LENGTH_SHORT).show();
		}

        try {
            Intent intent = new Intent(context, RecommendActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // play returns false only when starting the activity throws.
            return false;
        }
		return true;
	}
}
