/*
 * One live menu category held as an array of channel infos. The constructor starts a paged
 * GetContentList request. Each successful page rebuilds the children from the stored model,
 * selects a pending content id if one is set, carries out a prepare that came in while the list
 * was empty, and asks for the next page if there is one. prepare with no children yet only stores
 * the callback and marks the show as pending.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.IFavorite;
import com.zalveno.qdguanghan.player.PlayInfoFactory;

import java.util.List;

public class PlayInfoLiveCategory extends PlayInfoArrayBase {
    /**
     * Must be non-null, since the constructor's request reads its menu id.
     */
    private GetMenuData.Menu menu;
    private GetContentListData contentListData;
    private GetContentList contentListProtocol;
    private boolean pendingShow = false;
    private String pendingContentId = "";

    public PlayInfoLiveCategory(Context context, GetMenuData.Menu menu) {
        super(context);
        this.menu = menu;
        requestContentList();
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        super.onProtocolSucceed(protocol);
        if (protocol instanceof GetContentList) {
            // Only the first response's model is stored; later pages rebuild from that same stored
            // object.
            if (contentListData == null) {
                GetContentListData contentListData = ((GetContentList) protocol).getModel();
                this.contentListData = contentListData;
            }
            // Rebuilding clears the list first, so an index from before may now point at another
            // child.
            rebuildPlayInfos();
            if (!TextUtils.isEmpty(pendingContentId)) {
                // pendingContentId is cleared only on a match, so a channel that turns up on a
                // later page is still found then.
                selectPendingContent();
            }
            if (pendingShow) {
                pendingShow = false;
                // Calls the base prepare so the empty-list check here is not run again.
                super.prepare(getCallback(), false);
            }
            if (contentListProtocol.hasNextPage()) {
                // Keeps loading pages through the same handler until the protocol reports no next
                // page.
                contentListProtocol.loadNextPage(getHandler());
            }
        }
    }

    @Override
    public String getContentName() {
        return menu != null ? menu.getMenuTitle() : super.getContentName();
    }

    @Override
    public String getName() {
        return menu != null ? menu.getMenuId() : "";
    }

    @Override
    public void prepare(IPlayInfoCallback callback, boolean bSpeedTest) {
        if (playInfos.isEmpty()) {
            setCallback(callback);
            pendingShow = true;
        } else {
            super.prepare(callback, bSpeedTest);
        }
    }

    public void setPendingContentId(String contentId) {
        this.pendingContentId = contentId;
    }

    private void rebuildPlayInfos() {
        playInfos.clear();
        List<GetContentListData.Content> items = contentListData.getContentList();
        for (GetContentListData.Content item : items) {
            IPlayInfo info = PlayInfoFactory.getInstance().createPlayInfo(getContext(), item);
            if (info != null) {
                // Favorites are turned off for every child built here.
                if (info instanceof IFavorite) {
                    ((IFavorite) info).setFavoriteEnabled(false);
                }
                playInfos.add(info);
            }
        }
    }

    private void requestContentList() {
        if (contentListProtocol != null) {
            contentListProtocol.release();
        }
        if (contentListProtocol == null) {
            contentListProtocol = new GetContentList(getContext(), Config.getInstance());
        }
        // Requests pages of 50 items for this menu id.
        contentListProtocol.setMenuId(menu.getMenuId()).setPageSize(50).execute(getHandler());
    }

    private void selectPendingContent() {
        for (int i = 0; i < playInfos.size(); i++) {
            IPlayInfo info = playInfos.get(i);
            // Matched against each child's alias, not its name.
            if (pendingContentId.equals(info.getAlias())) {
                selectIndex(i);
                pendingContentId = "";
                return;
            }
        }
    }
}
