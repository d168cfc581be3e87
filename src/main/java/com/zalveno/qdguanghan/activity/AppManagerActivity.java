/*
 * Shows an app manager screen with four tabs held in one frame: apps with an update, user apps,
 * system apps, and storage. A left category list picks the tab, and each pick reloads that tab's
 * data. Update data comes from the BatchCheckUpdateData entry in DataManager. An app counts as
 * updatable when its package name matches an update item, ignoring case, and that item is newer
 * than the installed app. The activity registers with AppManager in onCreate and unregisters in
 * onDestroy. Any package add, remove or replace refills the three app adapters and sends a message
 * to the handler.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveno.appbase.app.AppManager;
import com.zalveno.appbase.app.PackageChangeListener;
import com.zalveno.appbase.prj.bmtv.model.BatchCheckUpdateData;
import com.zalveno.appbase.prj.bmtv.model.BatchCheckUpdateData.UpdateItem;
import com.zalveno.appbase.util.StorageUtil;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.ui.LeftCatalog;

import net.wellenia.util.StorageInfo;

import java.util.ArrayList;
import java.util.List;

public class AppManagerActivity extends ActivityBase implements PackageChangeListener{
	@Override
	protected String getPageName2() {
		return "AppManagerActivity";
	}
	boolean loaded = false;
	/**
	 * Tabs are added in a fixed order: update, user apps, system apps, storage. Each tab's index
	 * is the category position that selectTab receives, so adding or reordering tabs must match
	 * the labels in initCategories.
	 */
	ArrayList tabs= new ArrayList();
	private AppListAdapter userAdapter;
	private AppListAdapter systemAdapter;
	private StorageAdapter storageAdapter;
	AppListAdapter updateAdapter;
	private Handler handler = new AppManagerHandler(this);

	// apps that have an update are moved to the front of the list
	private List getApps(boolean isSystem){
		// Without BatchCheckUpdateData in DataManager, the installed list is returned in its own
		// order.
		List data=AppManager.getInstalledApps(this, isSystem);
		final BatchCheckUpdateData s = (BatchCheckUpdateData) DataManager.getInstance().get(BatchCheckUpdateData.class.getName());
		if(s!=null){
			List tmp=new ArrayList();
			List<UpdateItem> items = s.getUpdateList();
			// Example: installed [A, B, C] and update items [C, A], both newer. C is moved first,
			// then A, giving tmp [C, A], and the rest gives [C, A, B]. Updatable apps follow the
			// update list's order, not the install order. A repeated update item finds nothing the
			// second time, because the app was already removed.
			for (UpdateItem item : items) {
				for(int i=0;i<data.size();i++){
					ApplicationInfo app =(ApplicationInfo) data.get(i);
					if(item.getPackageName().equalsIgnoreCase(app.packageName)){
						if(item.isNewerThan(this, app)){
							tmp.add(data.remove(i));
							// remove(i) shifts the next app into slot i, so i steps back to test
							// that slot again instead of skipping it.
							i--;
						}
					}
				}
				
			}
			tmp.addAll(data);
			data = tmp;
		}
		return data;
	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_manager);
		initTabs();
		initCategories();
		showStorageInfo();
	}

	/**
	 * Each tab gets setActive, true only for the tab at index, so at most one tab is active and an
	 * out-of-range index leaves none active.
	 */
	private void selectTab(int index){
		for(int i=0;i<tabs.size();i++){
			((AppTab)tabs.get(i)).setActive(i==index);
		}
		
	}

	private void initTabs(){
	
		// From here until onDestroy calls unregister, this activity receives the
		// PackageChangeListener callbacks below.
		AppManager.register(this);
		Button updateAll = createUpdateAllButton();
		
		updateAdapter = new UpdateAppListAdapter(this, this, getUpdatableApps());
		tabs.add(new UpdateTab(this, this, updateAdapter, updateAll));
		
		userAdapter = new AppListAdapter(this, this,getApps(false));
		tabs.add(new AppListTab(this, this, userAdapter));
		
		// System apps are listed as AppManager returns them, without moving updatable ones to the
		// front.
		systemAdapter = new AppListAdapter(this, this, AppManager.getInstalledApps(this,true));
		tabs.add(new AppListTab(this, this, systemAdapter));
		
		storageAdapter  = new StorageAdapter(this, this, StorageUtil.getStorageList());
		tabs.add(new StorageTab(this, this, storageAdapter));
		
		FrameLayout lv = (FrameLayout) findViewById(R.id.app_manager_lv);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Every tab view fills the same FrameLayout, stacked on top of each other; selectTab's
		// setActive decides which one is shown.
		for(AppTab tab : (ArrayList<AppTab>) tabs){
			lv.addView(tab.getView(), params);
		}
	}
	private Button createUpdateAllButton(){
		final LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		// The layout is inflated with no parent, and only the button inside it is returned for
		// UpdateTab to place.
		final View buttonLayout = inflater.inflate(R.layout.activity_app_manage_allupate_button, null);
		Button allUpdateButton = (Button) buttonLayout.findViewById(R.id.allupdate_button);
		allUpdateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads updateAdapter's current data on each click, so the button acts on whatever
				// list the update tab last received and starts one installUpdate per package.
				for(int i=0;i<updateAdapter.getData().size();i++){
					ApplicationInfo info =(ApplicationInfo) updateAdapter.getData().get(i);
					AppManager.installUpdate(AppManagerActivity.this, info.packageName);
				}
				updateAdapter.notifyDataSetChanged();
				
			}
		});
		return allUpdateButton;
	}
	private void initCategories() {
		LeftCatalog category = (LeftCatalog) findViewById(R.id.app_manager_category);
		List items = new ArrayList();
		// The four labels must stay in the same order as the tabs list, because the selected
		// position is passed straight to selectTab.
		items.add("更新");
		items.add("卸载");
		items.add("全部");
		items.add("存储");
		category.setdata(items);
		category.setOnItemSelectedListener( new com.zalveno.qdguanghan.ui.LeftCatalog.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(ListView parent, View view, int position, long id) {
				selectTab(position);
				// Positions 1 and 2 both reload the user and system lists, so whichever of those
				// two tabs is opened, the other is refreshed too.
				if(position==1){
					systemAdapter.setData(AppManager.getInstalledApps(AppManagerActivity.this, true));
					userAdapter.setData(getApps(false));
				}else if(position==2){
					systemAdapter.setData(AppManager.getInstalledApps(AppManagerActivity.this, true));
					userAdapter.setData(getApps(false));
				}else if(position==0){
					updateAdapter.setData(getUpdatableApps());
				}else{
					storageAdapter.setData(StorageUtil.getStorageList());
				}
				// These two adapters are notified after every pick, whichever tab was chosen. The
				// user and system adapters only receive setData.
				updateAdapter.notifyDataSetChanged();
				storageAdapter.notifyDataSetChanged();
			}
		});
		// The starting tab comes from the "Index" intent extra and defaults to 0, the update tab.
		category.setSelectedIndex(getIntent().getIntExtra("Index", 0));
	}
	private List getUpdatableApps(){
		
		// Without update data or an installed list, the result is empty and no broadcast is sent.
		List lst = new ArrayList();
		BatchCheckUpdateData s = (BatchCheckUpdateData) DataManager.getInstance().get(BatchCheckUpdateData.class.getName());
		List all=AppManager.getInstalledApps(this, false);
		if(s!=null&&all!=null){
			List<UpdateItem> items = s.getUpdateList();
			for (UpdateItem item : items) {
				for(int i=0;i<all.size();i++){
					ApplicationInfo info = (ApplicationInfo) all.get(i);
					// Unlike getApps, nothing is removed here, so an update item repeated in the
					// list adds the same app twice.
					if(item.getPackageName().equalsIgnoreCase(info.packageName)&&item.isNewerThan(this,info)){
						lst.add(info);
					}
				}
			}
				if(lst.isEmpty()){
					// A broadcast with flag -1 goes out only when update data exists but no
					// installed user app is newer than it.
					this.getBaseContext().sendBroadcast(new Intent("app.manage.nofity.action").putExtra("flag",-1));
				}
		}
		return lst;
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops package callbacks from reaching adapters of a
		// screen that is going away.
		AppManager.unregister(this);
		super.onDestroy();
	}


	@Override
	public void onPackageAdded(Intent intent, String packageName) {
	// Add, remove and replace all run the same refresh: system list, user list with updatable apps
	// first, update list, then message 20000 to the handler.
	systemAdapter.setData(AppManager.getInstalledApps(this, true));
	userAdapter.setData(getApps(false));
	updateAdapter.setData(getUpdatableApps());
	handler.sendEmptyMessage(20000);
	}
	protected void showStorageInfo() {
		TextView sdInfo = (TextView) findViewById(R.id.data_usedsize);
		sdInfo.setText(StorageInfo.getDataUsedSize());
		// Used sizes are written to their views but kept hidden; only the available sizes are
		// shown.
		sdInfo.setVisibility(View.GONE);
		sdInfo = (TextView) findViewById(R.id.data_availablesize);
		sdInfo.setText(StorageInfo.getDataAvailableSize());
		sdInfo.setVisibility(View.VISIBLE);
		// The SD card rows change only when StorageInfo reports a total size above 0; otherwise
		// they keep their layout state.
		if (StorageInfo.getSdTotalSize() > 0) {
			sdInfo = (TextView) findViewById(R.id.sd_usedsize);
			sdInfo.setText(StorageInfo.getSdUsedSize());
			sdInfo.setVisibility(View.GONE);
			sdInfo = (TextView) findViewById(R.id.sd_availablesize);
			sdInfo.setText(StorageInfo.getSdAvailableSize());
			sdInfo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPackageRemoved(Intent intent, String packageName) {
		systemAdapter.setData(AppManager.getInstalledApps(this, true));
		userAdapter.setData(getApps(false));
		updateAdapter.setData(getUpdatableApps());
		handler.sendEmptyMessage(20000);
	
	}

	@Override
	public void onPackageReplaced(Intent intent, String packageName) {
		systemAdapter.setData(AppManager.getInstalledApps(this, true));
		userAdapter.setData(getApps(false));
		updateAdapter.setData(getUpdatableApps());
		handler.sendEmptyMessage(20000);
	}
}
