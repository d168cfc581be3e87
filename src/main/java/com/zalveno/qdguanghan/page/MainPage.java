package com.zalveno.qdguanghan.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.utils.EventEnum;
import com.zalveno.widget.CarouselView;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页的页面
 */
public class MainPage extends MasonryPage implements IAppBaseCallback{

    private boolean loaded = false;
    private AppBaseHandler handler2;
    private GetMenuData.Menu autoRecommendMenu = null;

    private GetContentList contentList;
    private GetContentListData contentData;
    private int pageIndex = -1;
    private MetroListData recommendData;

    public MainPage(Context context) {
        super(context);
        init();
    }

    private void init() {
        handler2 = new AppBaseHandler(this);
        contentList = new GetContentList(getContext(), Config.getInstance());
    }

    /**
     * Appends the recommend block to the adapter and position helper. When append is true, only
     * the range from the old count is notified; otherwise the whole adapter is refreshed and the
     * visible item status is re-sent.
     */
    private void updateRecommend(boolean append) {
        int oldCount = adapter.getItemCount();
        recommendData.setContentType(ContentBase.ContentType.AUTO_RECOMMEND);
        adapter.addData(recommendData);
        positionHelper.layoutData(recommendData);
        if (append) {
            int newCount = recommendData.getRemainingContents().size();
            // newCount is the number of contents not yet shown, taken before updateOffset advances
            // the offset.
            adapter.notifyItemRangeInserted(oldCount, newCount);
        } else {
            adapter.notifyDataSetChanged();
            handler.removeMessages(1002);
            handler.sendEmptyMessage(1002);
        }
        // Must run after the notify call, or the next append would re-count the same contents.
        recommendData.updateOffset();
    }

    /**
     * Builds one MetroListData per child menu that has content, and keeps the AUTORECOMMEND menu
     * aside to fetch it on its own.
     */
    private void loadData() {
        Log.d("MainPage", "loadData...");
        boolean isFirstPageFinish = true;
        if (GetMenuData.Menu.ActType.GETCHANNEL == data.getActType()) {
            for (GetMenuData.Menu menu : data.getChildren()) {
                if (menu.getStructType() == GetMenuData.Menu.StructType.AUTORECOMMEND) {
                    autoRecommendMenu = menu;
                } else {
                    // Menus with no content data, no extra json or an empty content list add no
                    // row. They still mark the page as having regular menus.
                    if (menu.getContentListData() != null && menu.getContentListData().getExtraJson() != null && !menu.getContentListData().getContentList().isEmpty()) {
                        MetroListData metroListData = new MetroListData(menu.getContentListData());
                        metroListData.setTitle(menu.getMenuTitle());
                        // View type 1000 is used when the extra json type is "rolling"; every
                        // other value, or a missing one, gives 1002.
                        int type = "rolling".equals(menu.getContentListData().getExtraJson().optString("type")) ? 1000 : 1002;
                        metroListData.setViewType(type);
                        metroListData.setMenu(menu);
                        metroListData.setContentsSource(ContentBase.ContentType.NEW_LIVE.toString() + "#" + menu.getMenuId());
                        items.add(metroListData);
                        loaded = true;
                    }
                    isFirstPageFinish = false;
                }
            }
        } else {
            for (GetMenuData.Menu menu : data.getChildren()) {
                if (menu.getStructType() == GetMenuData.Menu.StructType.AUTORECOMMEND) {
                    autoRecommendMenu = menu;
                } else {
                    if (menu.getContentListData() != null && menu.getContentListData().getExtraJson() != null && !menu.getContentListData().getContentList().isEmpty()) {
                        MetroListData metroListData = new MetroListData(menu.getContentListData());
                        metroListData.setTitle(menu.getMenuTitle());
                        int type = "rolling".equals(menu.getContentListData().getExtraJson().optString("type")) ? 1000 : 1002;
                        metroListData.setViewType(type);
                        metroListData.setMenu(menu);
                        metroListData.parseCells();
                        items.add(metroListData);
                        loaded = true;
                    }
                    isFirstPageFinish = false;
                }
            }
        }
        // Fetches recommendations when a recommend menu exists and there are regular menus, or
        // when no page has been requested yet. Otherwise the adapter is only set and refreshed.
        if (autoRecommendMenu != null && (!isFirstPageFinish || pageIndex < 0)) {
            updateAdapter(false);
            getRecommendContentList();
        } else {
            updateAdapter(true);
        }
    }

    private void updateAdapter(boolean clear) {
        positionHelper.layoutItems(items);
        adapter.setItems(items);//设置给adapter
        if (clear) {
            adapter.notifyDataSetChanged();
        }
    }

    private void getRecommendContentList() {
        pageIndex = 0;
        // Resets paging to page 0 before the first request of 50 items.
        contentList.setMenuId(autoRecommendMenu.getMenuId()).setPageSize(50).execute(handler2);
    }

    @Override
    public void onProtocolSucceed(IProtocol obj) {
        if (obj instanceof GetContentList) {
            // The first response creates the recommend block and adds it to items. Later responses
            // only append pages to that same block.
            if (contentData == null) {
                contentData = (GetContentListData) obj.getModel();
                recommendData = new MetroListData(contentData);
                recommendData.setViewType(1003);
                recommendData.setTitle(autoRecommendMenu.getMenuTitle());
                items.add(recommendData);
                updateRecommend(false);
            } else {
                updateRecommend(true);
            }
            // Marks the page as loaded so onPageSelected will not call loadData again.
            loaded = true;
        }
    }

    @Override
    public void onViewBound(View view) {
        if (view instanceof CarouselView){
            addStateObserver((CarouselView)view);
        }
    }

    @Override
    public void onWin8ScrollState(int newState) {
        super.onWin8ScrollState(newState);
        //最后可见位置加12超过已加载的数量时，加载更多
        if (newState == 5) {
            loadMoreRecommend();
        }
    }

    protected void loadMoreRecommend() {
        // Integer division, so with 120 items and 50 per page totalPage is 2. pageIndex then goes
        // up to 2, giving pages 0, 1 and 2.
        int totalPage = contentList.getTotalCount() / contentList.getPageSize();
        int totalCount = getLastVisiblePosition();
        int loadedCount = (recommendData != null && recommendData.getListData() != null) ? recommendData.getListData().getContentList().size() : 0;
        // Loads the next page when the last visible position plus 12 goes past the number of
        // loaded contents.
        if (pageIndex < totalPage && totalCount + 12 > loadedCount) {
            pageIndex++;
            contentList.setPageNo(pageIndex).loadNextPage(handler2);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears responses still queued on handler2 before the base class clears its own handler
        // and observers.
        handler2.removeCallbacksAndMessages(null);
        super.onActivityDestroyed(activity);
    }

    @Override
    public void onPageSelected(boolean selected) {
        super.onPageSelected(selected);
        Log.d("MainPage", "onPageSelected..." + selected + " " + data.getMenuTitle());
        //选中的时候，开始加载图片
        if(selected){
            // Image loading resumes and state 3 is sent on selection; state 4 is sent and loading
            // paused on deselection.
            GlideApp.with(this).resumeRequests();
            dispatchState(3);
        }else{
            dispatchState(4);
            try {
                GlideApp.with(this).pauseRequests();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //还没有加载的时候，在选中之后开始加载数据
        if(!loaded && selected){
            // Data loads lazily on the first selection, and again on later selections while
            // nothing has loaded.
            loadData();
        }
    }

    @Override
    public void onPageStop() {
        super.onPageStop();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHttpFailed(IProtocol obj) {
        // Sends the load-end event and a network error toast when a request fails over HTTP.
        EventBus.getDefault().post(EventEnum.EVENT_LOAD_END);
        Toast.makeText(getContext(), R.string.network_error_tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProtocolFailed(IProtocol obj) {
        Log.d("MainPage", "onProtocolFailed");
    }

    public interface INewNotification {
    }
}
