package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.tools.xmpp.PlayUrlParcer;

import net.wellenia.tools.OtherTools;

/**
 * Video item: plays through the superclass, or opens shop detail or the player, and reacts to
 * play-URL protocol replies.
 */
public class VideoPageItem extends ContentPageItem implements IAppBaseCallback
{
	public VideoPageItem(GetContentListData.Content content, Context context)
	{
		super(content, context);
	}

	@Override
	public void onProtocolSucceed(IProtocol protocol)
	{
		if (protocol instanceof GetContentTVPlayUrl)
		{
			GetContentTVPlayUrlData data = ((GetContentTVPlayUrl)protocol).getModel();
			// 先播放，如果不成功再进入详情
			if(!PlayUrlParcer.startFromPlayUrl(context, data.getPlayInfo().getPlayUrl().toString())) {
				OtherTools.openContentDetail(
						context,
						content.getContentId(),
                        String.valueOf(content.getContentType()),
                        content.getViType(),
						data.getPlayInfo()
								.getPlayUrl().toString());
			}
		}
	}

	@Override
	public boolean play()
	{
        // Null content counts as handled, so callers treat it as success without any screen
        // opening.
        if (content == null) {
            return true;
        }
		if(!super.play()) {
			Intent intent;
			// Link type 1 opens the shop detail page; any other link type goes to the player with
			// the settings' play mode.
			if(content.getLinkType() == 1) {
				intent = new Intent();
				intent.setClass(context, ShopDetailActivityV2.class);
				intent.putExtra("contentid", content.getContentId());
			} else {
				intent = PlayInfoFactory.getInstance().createPlayIntent(
						context, 
						content,
						0,
						getSettings().getPlayMode(), 
						0,
						content.getContentName(), 
						"", 
						"");
				intent.putExtra("startByRecommend", isStartByRecommend());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
		// Returns true even when the superclass already handled play.
		return true;
	}

    @Override
    public void onHttpFailed(IProtocol protocol)
    {
        Toast.makeText(context, R.string.network_error_tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProtocolFailed(IProtocol protocol)
    {
        Toast.makeText(context, R.string.data_error_tips, Toast.LENGTH_SHORT).show();
    }
}
