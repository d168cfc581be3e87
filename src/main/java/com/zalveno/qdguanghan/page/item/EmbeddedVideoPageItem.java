/*
 * Shows an inline video for one content record. On the first getView it creates a CachedVideoView
 * and requests the content's TV play URL through an AppBaseHandler, which calls this class back
 * with the result. When the request succeeds, the play URL becomes the video's only cache entry.
 * HTTP or protocol failures show a short toast instead. play always returns false, and release
 * does nothing.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.ui.CachedVideoView;

import java.util.ArrayList;
import java.util.List;

public class EmbeddedVideoPageItem implements IPageItem, IAppBaseCallback {
    protected Context context;
    protected GetContentListData.Content content;
    private AppBaseHandler handler;
    private CachedVideoView videoView = null;

    public EmbeddedVideoPageItem(GetContentListData.Content content, Context context) {
        this.context = context;
        this.content = content;
        handler = new AppBaseHandler(this);
    }

    @Override
    public void onProtocolSucceed(IProtocol iProtocol) {
        // Only GetContentTVPlayUrl results are handled. videoView is always assigned before that
        // request is sent, so it is set when this runs.
        if (iProtocol instanceof GetContentTVPlayUrl) {
            GetContentTVPlayUrl protocol = (GetContentTVPlayUrl) iProtocol;
            GetContentTVPlayUrlData data = protocol.getModel();
            List<CachedVideoView.CacheEntry> caches = new ArrayList<>();
            caches.add(new CachedVideoView.CacheEntry(data.getPlayInfo().getPlayUrl()));
            videoView.setCaches(caches);
        }
    }

    @Override
    public void onHttpFailed(IProtocol iProtocol) {
        Toast.makeText(context, R.string.data_error_tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProtocolFailed(IProtocol iProtocol) {
        Toast.makeText(context, R.string.data_error_tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean play() {
        return false;
    }

    @Override
    public String getContentId() {
        return content == null ? "0" : content.getContentId();
    }

    @Override
    public View getView(int type, View view) {
        // The type and the recycled view are ignored. The video view and its URL request are
        // created once per item, and content must be non-null at that point.
        if (videoView == null) {
            videoView = new CachedVideoView(context);
            new GetContentTVPlayUrl(context, Config.getInstance())
                    .setContentId(content.getContentId()).execute(handler);
        }

        return videoView;
    }

    @Override
    public void release() {
    }
}
