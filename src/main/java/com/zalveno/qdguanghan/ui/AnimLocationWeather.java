/*
 * A toolbar item that shows the location and the weather. getWeather takes the city code from
 * Wellenia. With a code it sends a WeatherRequest; without one it sends a GetCityRequest, but only
 * if CityData has no city name. Results come back through RequestHandler to onRequestCompleted. A
 * city answer calls getWeather again, and a weather answer stores the WeatherInfo and posts
 * refreshTask. One Timer refetches the weather periodically and follows attach and detach; a
 * second runs DisplayTimerTask. setState switches between the location layout (expanded) and the
 * weather layout (collapsed).
 */
package com.zalveno.qdguanghan.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.appbase.Request;
import com.zalveno.appbase.RequestCallback;
import com.zalveno.appbase.protocol.content.data.AreaItem;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.activity.LocationActivity;
import com.zalveno.qdguanghan.activity.Wellenia;
import com.zalveno.tvui.ChildFocusListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AnimLocationWeather extends LinearLayout implements RequestCallback,
		ToolbarItem, ChildFocusListener {
	/*
	 * 地点和天气
	 */
	@SuppressWarnings("unused")
	private ImageView locationIcon;

	TextView locationText;
	private LinearLayout locationLayout;
	LinearLayout weatherLayout;

	private final int requestCode = 123;

	public com.zalveno.appbase.RequestHandler handler;
	com.zalveno.appbase.protocol.weather.data.WeatherInfo locationData;
	com.zalveno.appbase.location.Locator locator;
	boolean selected;
	String cityCode = null;
	long lastTime = 0;
	private Timer refreshTimer;
	private Timer periodicTimer;
	private boolean periodicRefresh;
	boolean autoRefresh = true;

	ReadWriteLock lock = new ReentrantReadWriteLock();
	private Context appContext;

	/**
	 * One shared Runnable, so removeCallbacks in postRefresh and cancelRefresh can find any copy
	 * still queued.
	 */
	Runnable refreshTask = new WeatherRefreshRunnable(this);
	long lastRequestTime = 0;

	TextView cityText;
	TextView weatherText;
	ImageView weatherIcon;
	private int savedLeft = 0;

	public AnimLocationWeather(Context context) {
		super(context);
		appContext = context;
		initViews(context);
	}

	public AnimLocationWeather(Context context, AttributeSet attrs) {
		super(context, attrs);
		appContext = context;
		initViews(context);
	}

	public AnimLocationWeather(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		appContext = context;
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.view_toolbar_location_weather, this);
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.HORIZONTAL);
		locationLayout = (LinearLayout) findViewById(R.id.setting_location_layout);
		locationIcon = (ImageView) findViewById(R.id.setting_location_img);
		locationText = (TextView) findViewById(R.id.setting_location_txt);
		weatherLayout = (LinearLayout) findViewById(R.id.weather_layout);
		cityText = (TextView) findViewById(R.id.weather_city);
		weatherIcon = (ImageView) findViewById(R.id.weather_icon);
		weatherIcon.setVisibility(View.GONE);
		weatherText = (TextView) findViewById(R.id.weather_text);
		this.setFocusable(true);
		// The handler sends request results back to this view's RequestCallback methods.
		handler = new com.zalveno.appbase.RequestHandler(this);
		locator = new com.zalveno.appbase.location.Locator();
	}

	private void fadeIn(Object obj, long time) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(obj, "alpha", 0, 1);
		animator.setDuration(time);
		animator.start();
	}

	private void queryWeather(String cityCode) {
		com.zalveno.appbase.protocol.weather.request.WeatherRequest req = new com.zalveno.appbase.protocol.weather.request.WeatherRequest(
				appContext);
		req.setCityCode(cityCode).execute(handler);
	}

	private void getCity() {
		// A null name and an empty name both trigger the lookup. If CityData already holds a name,
		// no request is sent.
		if (com.zalveno.appbase.protocol.location.data.CityData.getCityName() == null
				|| "".equals(com.zalveno.appbase.protocol.location.data.CityData.getCityName())) {
			com.zalveno.appbase.protocol.location.request.GetCityRequest getCityReq = new com.zalveno.appbase.protocol.location.request.GetCityRequest(
					appContext);
			getCityReq.execute(handler);
		}
	}

	final void getWeather() {
		String cityCode = Wellenia.getInstance().getCityCode();
		// Null and empty codes both count as missing and fall back to the city lookup.
		if (cityCode != null && !"".equals(cityCode)) {
			queryWeather(cityCode);
		} else {
			getCity();
		}
	}

	private void postRefresh() {
		// With no weather data or an empty forecast list, nothing is posted and the display keeps
		// what it had.
		if (locationData == null)
			return;

		if (locationData.getForecasts().size() == 0) {
			return;
		}

		try {
			if (this.handler != null) {
				// Removing any queued refreshTask first keeps at most one pending when weather
				// results arrive close together.
				handler.removeCallbacks(this.refreshTask);
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
		}

		handler.post(this.refreshTask);
	}

	public void cancelRefresh() {
		if (this.handler != null) {
			this.handler.removeCallbacks(this.refreshTask);
		}
	}

	@Override
	public void onChildFocusChanged(View view, boolean showFocus) {
		locationText.setVisibility(showFocus ? VISIBLE : GONE);
	}

	@Override
	public void onRequestCompleted(Request reqResult) {
		if (reqResult instanceof com.zalveno.appbase.protocol.location.request.GetCityRequest) {
			com.zalveno.appbase.protocol.location.data.CityData getCityResponse = (com.zalveno.appbase.protocol.location.data.CityData) reqResult
					.getResponse();
			// A non-null city response leads to getWeather again, so the weather request follows
			// the city lookup.
			if (getCityResponse != null) {
				getWeather();
			}
		} else if (reqResult instanceof com.zalveno.appbase.protocol.weather.request.WeatherRequest) {
			com.zalveno.appbase.protocol.weather.data.WeatherData weatherResponse = (com.zalveno.appbase.protocol.weather.data.WeatherData) reqResult
					.getResponse();
			locationData = weatherResponse.getWeatherInfo();

			if (locationData != null) {
				postRefresh();
			}
		}
	}

	/**
	 * Recursively groups AreaItems by parent id into LocationActivity.areaMap, going deeper only
	 * while an item's level is below 3. The same children list is put under parentId after each
	 * item is checked, so the last put holds the full list. It also means any parent checked gets
	 * an entry, even an empty one. Example with parentId 0 and items {id 5, parent 0, level 1} and
	 * {id 9, parent 5, level 2}: 5 is added and recursion runs for 5, which adds 9 and recurses
	 * for 9. That leaves 0→[5], 5→[9] and 9→[].
	 */
	public void collectByParent(ArrayList list, int parentId) {
		ArrayList<AreaItem> children = new ArrayList<AreaItem>();
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			AreaItem node = (AreaItem) iterator.next();
			if (node.getParentId() == parentId) {
				children.add(node);
				if (node.getLevel() < 3)
					collectByParent(list, node.getId());
			}
			LocationActivity.areaMap.put(parentId, children);
		}
	}

	@Override
	public void slideIn() {
		// The same offset as the other items, from the left edge that setState recorded; this
		// listener is not given the offset.
		this.setTranslationX(this.savedLeft - this.getLeft());
		this.animate().translationX(0).setDuration(200)
				.setListener(new LocationSlideListener(this)).start();
	}

	@Override
	public void onRequestFailed(Request reqResult) {

	}

	public void showAfterLayout() {
		// Defers LocationShowRunnable to the view's message queue instead of running it inside
		// setState.
		this.post(new LocationShowRunnable(this));
	}

	@Override
	public void onRequestError(Request reqResult) {

	}

	public void refresh() {
		getWeather();
	}

	public void startPeriodicRefresh() {
		// First run after 100 ms, then every 600 s, e.g. six times an hour; this timer is kept
		// in periodicTimer, cancelled on detach and started again on attach.
		periodicRefresh = true;
		// Cancelling any earlier timer before replacing it means repeated calls never leave two
		// periodic timers running.
		if (periodicTimer != null) {
			periodicTimer.cancel();
		}
		periodicTimer = new Timer();
		// The first run is after 100 ms, then every 600 s, which is six times an hour.
		periodicTimer.schedule(new WeatherTimerTask(this), 100, 600 * 1000);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only if periodic refresh was started before and the detach below cleared the
		// timer.
		if (periodicRefresh && periodicTimer == null) {
			startPeriodicRefresh();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelled and nulled so the Timer thread stops while detached and onAttachedToWindow
		// knows to start a new one.
		if (periodicTimer != null) {
			periodicTimer.cancel();
			periodicTimer = null;
		}
	}

	public void locate() {
		locator.locate(getContext(), null);
		autoRefresh = false;
	}

	public void startTimer() {
		refreshTimer = new Timer();
		// The first tick is after 1 s, then every 8 s. Attach and detach do not touch this timer;
		// only stopTimer ends it.
		refreshTimer.schedule(new DisplayTimerTask(this), 1 * 1000, 8000);
	}

	public void getAreaFromDB() {
		// The area data is loaded on its own thread, off the UI thread.
		new AreaLoadThread(this).start();
	}

	public void stopTimer() {
		// refreshTimer is only non-null after startTimer, so this must follow a startTimer call.
		refreshTimer.cancel();
		refreshTimer = null;
	}

	public void setLocationOnClick(OnClickListener onClickListener) {
		setOnClickListener(onClickListener);
	}

	@Override
	public void setState(boolean showFocus) {
		// Recorded before the visibility changes, so slideIn can measure how far the item moved.
		this.savedLeft = this.getLeft();
		this.selected = showFocus;
		if (showFocus) {
			this.locationLayout.setVisibility(View.VISIBLE);
			// The location text keeps its space but stays hidden until focus shows it.
			this.locationText.setVisibility(View.INVISIBLE);
			this.weatherLayout.setVisibility(View.GONE);
			showAfterLayout();
		} else {
			this.locationLayout.setVisibility(View.GONE);
			// INVISIBLE keeps room for the weather in the collapsed row.
			this.weatherLayout.setVisibility(View.INVISIBLE);
		}

	}
}
