package com.zalveno.qdguanghan.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.activity.ActivityBase;
import com.zalveno.qdguanghan.adapter.MainPageAdapter;
import com.zalveno.qdguanghan.page.item.IPageItem;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.utils.EventEnum;
import com.zalveno.widget.PosterViewEx;
import com.zalveno.widget.Win8FocusRecycleView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Recycler-based page. It forwards scroll and lifecycle states to observers and pauses or resumes
 * image loading as scrolling and selection change.
 */
public class MasonryPage extends Win8FocusRecycleView implements IActivityObserver, IPage {
	protected MainPageAdapter adapter;

	private Runnable resumeImagesTask = () -> resumeImages();

	private Runnable relayoutTask = () -> relayout();

	private Runnable notifyItemsTask = () -> refreshItemStatus();

	protected GetMenuData.Menu data;
	
	protected boolean attached = false;
	
	protected boolean selected = false;
	
	protected ArrayList<IModel> items = new ArrayList<IModel>();
	
	public MasonryPage(Context context) {
		super(context);    
		initView(context);
	}


	private void initView(Context context) {
		// Only an ActivityBase context gets lifecycle callbacks; onPageStop removes this observer
		// again.
		if (context instanceof ActivityBase) {
			((ActivityBase)context).addObserver(this);//监听Activity的状态
		}
		adapter = new MainPageAdapter();
		setAdapter(adapter);//设置适配器adapter
		// 内容居中的两边数据空白距离
		int horPadding = getResources().getDimensionPixelSize(R.dimen.d_50dp);
		//四边的数据空白距离
		setPadding(horPadding, getResources().getDimensionPixelSize(R.dimen.d_30dp),
				horPadding, getResources().getDimensionPixelSize(R.dimen.d_30dp));
		setFocusHighlightDrawable(R.drawable.new_focus_highlight);

		// The focus highlight is enlarged by 3% and moves over 100 ms.
		setFocusOffset(1.03f, 1.03f);
		setFocusMovingDuration(100);
		setShimmerEnable(true);
		setOnScrollExtendListener(new OnScrollExtendListener() {
			@Override
			public void onExtend() {//平移
				EventBus.getDefault().post(EventEnum.EVENT_SHOW_TOP);
			}

			@Override
			public void onExtendReset() {//复位
				EventBus.getDefault().post(EventEnum.EVENT_HIDE_TOP);
			}
		});
	}

	private void scrollToTop() {
		scrollToPosition(0);
	}

	private void resumeImages() {
	    try {
	    	GlideApp.with(this).resumeRequests();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	private void relayout() {
		setPendingLayout(true);
		setShouldDispatchDraw(true);
	}

	private void refreshItemStatus() {
		notifyItemViewStatus(selected);
	}

	/**
	 * Counts a page within 50px of the top, with the first item visible, as at the top, and snaps
	 * it there on the next post.
	 */
	@Override
    public boolean isAtTop() {
        boolean atTop = super.isAtTop();
        if(!atTop){
            if(getFirstVisiblePosition()==0){
                int top = getScrolledDistance();
                if(top < 50){
                    postDelayed(() -> scrollToTop(), 1);
                    atTop = true;
                }
            }
        }
        return atTop;
    }

    @Override
	public void onViewBound(View view) {
	}

	@Override
	public void onWin8ScrollState(int newState) {
		switch (newState) {
		// Idle state: item status is refreshed after 50 ms, and images resume after 40 ms unless
		// the list is still fast scrolling.
		case 5:
			Log.d("MasonryPage", "onWin8ScrollState...idle");
			dispatchState(newState);
			handler.removeMessages(1002);
			handler.sendEmptyMessageDelayed(1002, 50);
			if (!isFastScrolling()) {
                handler.removeCallbacks(resumeImagesTask);
                handler.postDelayed(resumeImagesTask, 40);
            }
			break;
		// Scroll start: pending refreshes and image resumes are cancelled and image requests
		// paused, so they stay quiet while moving.
		case 6:
			Log.d("MasonryPage", "onWin8ScrollState...start");
			handler.removeMessages(1002);
			dispatchState(newState);
			handler.removeCallbacks(resumeImagesTask);
	        try {
	            GlideApp.with(this).pauseRequests();
				GlideApp.get(getContext()).clearMemory();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			break;
		}
	}
	
	private List<IPageStateObserver> stateObservers = new ArrayList<IPageStateObserver>();
	
	public void addStateObserver(IPageStateObserver observer){
		stateObservers.add(observer);
	}

	protected void notifyItemViewStatus(boolean selected) {
		Log.d("MasonryPage", "notifyItemViewStatus");
		int firstPosition = getFirstVisiblePosition();
		int lastPosition = getLastVisiblePosition();
		// Only positions currently on screen are told their selected state.
		for (int i = firstPosition; i <= lastPosition; i++) {
			View view = getLayoutManager().findViewByPosition(i);
			if (view instanceof PosterViewEx) {
				((PosterViewEx)view).onFocusStateChanged(selected, i);//是否获焦，还有选中的item的位置
			}
		}
	}
	
	protected void releaseItems(){
		int count = getChildCount();
		for(int i=0;i<count;i++){
			View view = getChildAt(i);
			Object tag = view.getTag();
			if(tag instanceof IPageItem){
				((IPageItem)tag).release();
			}
		}
	}
	

	/**
	 * Not read or written by dispatchState.
	 */
	int state = -1;
	public void dispatchState(int _state){
		for(IPageStateObserver ob : stateObservers){
			ob.onStateChanged(_state);
		}
	}

	
	public void setData(GetMenuData.Menu data, JSONObject json) {
		this.data = data;		
	}
	
	
	@Override
	public void onActivityDestroyed(Activity activity) { 
		stateObservers.clear();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivityStarted(Activity activity) {		
		
	}

	@Override
	public void onPageSelected(boolean selected) {
		// When deselected, a relayout runs after 800 ms; reselecting within that time cancels it.
		// Item status is refreshed 400 ms after either change.
		this.selected = selected;
		if (selected) {
			removeCallbacks(relayoutTask);
			setPendingLayout(false);
		} else {
			postDelayed(relayoutTask, 800);
		}
		removeCallbacks(notifyItemsTask);
		postDelayed(notifyItemsTask, 400);
	}

	@Override
	public void onPageStart() {
		attached = true;
		// Registers with EventBus here and unregisters in onPageStop; the calls must stay paired.
		EventBus.getDefault().register(this);
		dispatchState(1);
		registerFocusListener();
	}
	
	public GetMenuData.Menu getData(){
		return data;
	}
	
	public String getPageName(){
		return data.getMenuTitle();
	}

	@Override
	public View getPageView() {
		return this;
	}

	@Override
	public void onPageStop() {
		attached = false;
		EventBus.getDefault().unregister(this);
		dispatchState(2);
		unregisterFocusListener();
		releaseItems();
		Context context = getContext();
		if (context instanceof ActivityBase) {
			((ActivityBase)context).removeObserver(this);
		}
	}

	@Override//停止
	public void onActivityStopped(Activity activity) {

	}

	@Override//暂停退出
	public void onActivityPaused(Activity activity) {
		try {
	    	GlideApp.get(this.getContext()).clearMemory();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	@Override//创建
	public void onActivityCreated(Activity activity) {
		
	}

	@Override//重现，恢复
	public void onActivityResumed(Activity activity) {
		
	}
	
	@Subscribe
	public void onEvent(EventEnum ee) {
		// Events are ignored while the page is not selected, so only the visible page scrolls to
		// top.
		if (!selected) {
			return;
		}
		switch (ee) {
		case EVENT_BACK_TOP:
			scrollToTop();//滑到顶部
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		// Message 1002 always refreshes item status as selected, whatever the page's selected flag
		// is.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			
			case 1002:
				notifyItemViewStatus(true);
				break;
			}
		};
	};
	
}
