/*
 * Shows installed apps in a focusable grid and keeps the grid in step with the app manager's
 * change callbacks. onCreate builds the grid and adapter, then gets the app manager from the
 * application and asks it to load apps. onAppsLoaded sorts the list, highlights apps whose package
 * matches a stored AppInfo record, and hands the list to the adapter. Later add, update and remove
 * callbacks edit that same apps list in place and refresh the adapter after each change.
 */
package com.zalveno.qdguanghan.activity;

import android.content.ComponentName;
import android.os.Bundle;

import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.adapter.AppAdapter;
import com.zalveno.qdguanghan.data.AppInfo;
import com.zalveno.tvui.widget.FocusGridView;

import net.wellenia.ui.app.AppChangeListener;
import net.wellenia.ui.app.AppItem;
import net.wellenia.ui.app.AppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllAppActivity extends ActivityBase implements AppChangeListener {
	private FocusGridView gridView;
	private AppManager appManager;
	ArrayList apps;
	AppAdapter adapter;

	/**
	 * Matches on ComponentName rather than object identity, so an item from a callback list finds
	 * its entry in apps; returns the first match's index, or -1.
	 */
	private int indexOfApp(List list, AppItem app) {
		ComponentName component = app.intent.getComponent();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (((AppItem) list.get(i)).intent.getComponent().equals(component)) {
				return i;
			}
		}
		return -1;
	}

	private void markHighlighted(AppItem app) {
		app.setHighlighted(true);
	}

	private void initGridView() {
		adapter = new AppAdapter(getBaseContext());
		gridView = (FocusGridView) findViewById(R.id.all_app_gridV);
		gridView.setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
		gridView.setFocusShadowDrawable(R.drawable.newui_focus_shadow);
		gridView.setFocusScale(1.1f, 1.1f);
		gridView.setFocusMovingDuration(100);
		gridView.setAdapter(adapter);
		// Item clicks are forwarded to the cell view's own click handling.
		gridView.setOnItemClickListener((parent, view, position, id) -> view.performClick());
	}

	private void initAppManager() {
		appManager = ((Wellenia) getApplication()).getAppManager(this);
		appManager.loadApps(getBaseContext(), true);
	}

	private void setApps(ArrayList apps) {
		this.apps = apps;
		// Sorts in place, so apps and the list passed in are the same object afterwards.
		Collections.sort(this.apps, AppManager.APP_COMPARATOR);
	}

	// New entries go to the front of the list
	private void addApps(ArrayList addedAppList) {
		// apps stays null until onAppsLoaded, so adds or removals reported before then are
		// dropped.
		if (apps != null) {
			for (AppItem app : (ArrayList<AppItem>) addedAppList) {
				// Inserting each item at index 0 reverses the batch order: adding [A, B] gives [B,
				// A, ...].
				apps.add(0, app);
				markHighlighted(app);
			}
		}
	}

	private void removeApps(ArrayList removedAppList) {
		if (apps != null) {
			int size = removedAppList.size();
			for (int i = 0; i < size; i++) {
				AppItem app = (AppItem) removedAppList.get(i);
				// Only the first entry matching each item is removed, and items not in the list
				// are skipped.
				int index = indexOfApp(apps, app);
				if (index > -1) {
					apps.remove(index);
				}
			}
		}
	}

	private void refreshAdapter(ArrayList list) {
		adapter.setApps(list);
		adapter.notifyDataSetChanged();
		gridView.refreshSelection();
	}

	private void markFavoriteApps(ArrayList loadedApps) {
		// Compares every stored record with every loaded app, so all apps sharing a stored package
		// name are highlighted.
		if (loadedApps != null && !loadedApps.isEmpty()) {
			List appList = AppInfo.queryAll();
			if (appList != null && !appList.isEmpty()) {
				for (AppInfo favorite : (List<AppInfo>) appList) {
					for (AppItem app : (ArrayList<AppItem>) loadedApps) {
						if (favorite.getPackageName().equals(app.component.getPackageName())) {
							markHighlighted(app);
						}
					}
				}
			}
		}
	}

	@Override
	protected String getPageName2() {
		return "AllAppActivity";
	}

	@Override
	public void onAppsLoaded(ArrayList loadedApps) {
		setApps(loadedApps);
		markFavoriteApps(loadedApps);
		refreshAdapter(apps);
		// Schedules a RefreshRunnable for this activity to run 5000 ms after the load is handled.
		gridView.postDelayed(new RefreshRunnable(this), 5000);
	}

	@Override
	public void onAppsLoading(ArrayList list, int loaded, int total) {
	}

	@Override
	public void onLoadStart() {
	}

	@Override
	public void onAppsAdded(ArrayList addedAppList) {
		addApps(addedAppList);
		refreshAdapter(apps);
	}

	@Override
	public void onLoadFinish() {
	}

	// Updated entries are removed and added again at the front
	@Override
	public void onAppsUpdated(ArrayList updatedAppList) {
		// Removing before adding moves an updated app to the front rather than leaving a second
		// copy of it.
		removeApps(updatedAppList);
		addApps(updatedAppList);
		refreshAdapter(apps);
	}

	@Override
	public void onAppsRemoved(ArrayList removedAppList) {
		removeApps(removedAppList);
		refreshAdapter(apps);
	}

	@Override
	public boolean isListening() {
		return true;
	}

	@Override
	public void onFavoriteAppsLoaded(ArrayList favoriteAppList) {
	}

	@Override
	public void onSystemAppsLoaded(ArrayList systemAppList) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_all_app);
		initGridView();
		initAppManager();
		super.onCreate(savedInstanceState);
	}

}
