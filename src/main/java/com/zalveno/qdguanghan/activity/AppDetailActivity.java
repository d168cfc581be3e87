/*
 * Shows one app's detail page and drives its download, install and open button. onCreate picks a
 * layout, registers a package add/remove receiver, starts and binds the download service, and
 * requests the detail for the content id in the launching intent. ContentListener hands the
 * response to handleDetailResult, which fills the text, icon, tags, screenshots and either the
 * recommend strip or an ad. It then sets the button state from whether the package is installed or
 * already downloaded. The button's Integer tag, written by setDownloadState, is the shared state
 * that clicks read, while DownloadListener feeds progress back from the service.
 */
package com.zalveno.qdguanghan.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetAppDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetAppDetailData.Content;
import com.zalveno.appbase.prj.bmtv.model.GetAppDetailData.Screenshot;
import com.zalveno.appbase.prj.bmtv.protocol.GetAppDetail;
import com.zalveno.bylshop.R;
import com.zalveno.download.DownloadStarter;
import com.zalveno.qdguanghan.AppSettings;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.page.ScreenShotPage;
import com.zalveno.tvui.CustomDialog;
import com.zalveno.tvui.volley.FadeInImageListener;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.widget.FocusFrameLayout;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.utils.TongJi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.wellenia.service.AppDownloadService;
import net.wellenia.service.DownloadCallback;
import net.wellenia.service.IDownloadService;
import net.wellenia.ui.app.PagedViewCellLayout;
import net.wellenia.util.PackageUtils;

public class AppDetailActivity extends ActivityBase {
	
	/**
	 * These two extend the plain states -1, -2, 1 and 2 that setDownloadState accepts;
	 * stateInstalling changes only the label and clickability, not the button tag.
	 */
	private final int stateOpenApp = 4; 
	private final int stateInstalling = 5;
	/**
	 * Passed to DownloadStarter.start and matched again in onActivityResult; DownloadListener also
	 * calls onActivityResult with it when progress reaches 100.
	 */
	private final int requestCode = 0x1405;
	
	
	// 异步数据加载接口，这里异步加载app详情，内容和recommend数据都在其中
	private class ContentListener implements IAppBaseCallback {

		@Override
		public void onProtocolSucceed(IProtocol protocol) {
			// A null model is not checked here; handleDetailResult treats it as a failure and
			// closes the page.
			handleDetailResult((GetAppDetailData) protocol.getModel());
		}

		@Override
		public void onProtocolFailed(IProtocol protocol) {
			// Both failure paths log and call showNetworkError, which shows a toast and finishes
			// the activity, so a failed load never leaves an empty page open.
			Log.w(getLogTag(), String.valueOf(protocol.getModel()));
			showNetworkError();
		}

		@Override
		public void onHttpFailed(IProtocol protocol) {
			Log.w(getLogTag(), "http " + protocol.statusCode());
			showNetworkError();
		}

	}
	
	// 处理下载相关事件
	private class DownloadListener implements DownloadCallback {

		@Override
		public void onProgress(int progress) {
			// The disconnect code is tested first, so it is handled before the 0..100 range check;
			// it resets the button to the download state.
			switch (progress) {		
			case Global.NETWORK_DISCONNECTED:
				Toast.makeText(getBaseContext(), "网络连接中断，请检测网络！", Toast.LENGTH_LONG).show();
				setDownloadState(-1);
				break;		
			default:
				// Any other value outside 0..100 closes the activity instead of updating the bar.
				if (progress < 0 || progress > 100) {
					finish();
					break;
				}
				// Example: progress 42 sets the bar to 42 of its max of 100 and the label to
				// "42%".
				downloadProgress.setProgress(progress);
				percentView.setText(String.valueOf(progress) + "%");
				// The end of the download the button started returns as the download helper's result.
				if (progress == 100 && Integer.valueOf(1).equals(downloadButton.getTag())) {
					onActivityResult(requestCode, 0, null);
				}
				break;
			}
		}
	}
	
	/**
	 * Created in loadContentFromIntent, then cleared and refilled with the screenshot list on each
	 * detail result, so a result must not arrive before onCreate has run.
	 */
	private ArrayList pendingItems;
	private Content appContent;
	private BroadcastReceiver packageReceiver;

	String appName;
	String contentId;
	private GetAppDetailData appDetailData;
	private LinearLayout recommendLayout;
	private PagedViewCellLayout recommendCells;
	private  LayoutInflater  inflater;
	private RelativeLayout rootLayout;
	private LinearLayout progressLayout;
	ImageView iconView;
	private TextView titleView;
	private TextView describeView;
	private TextView scoreView;
	private TextView updateTimeView;
	private TextView sizeView;
	private TextView developerView;
	private TextView versionView;
	private TextView propertyView;
	Button downloadButton;
	TextView percentView;
	private FocusFrameLayout adLayout;
	ImageView adImageView;
	private ScreenShotPage screenShotPage;
	ProgressBar downloadProgress;
	LinearLayout downloadProgressLayout;
	private FocusLinearLayout buttonLayout;
	private ImageView tagsImage;
	private TextView tagsText;
	
	/**
	 * Only the length of this array, three, is used, as the number of screenshots per page in
	 * showScreenShots.
	 */
	private final int[] screenshotIds = new int[] { R.id.app_detail_screenshot1_imgv,
			R.id.app_detail_screenshot2_imgv, R.id.app_detail_screenshot3_imgv};
	private IAppBaseCallback contentListener = new ContentListener();
	/**
	 * Built once in loadContentFromIntent with contentListener and passed to every GetAppDetail
	 * request, so responses reach handleDetailResult.
	 */
	private AppBaseHandler loader;
	
	// 应用包名
	String packageName = null;
	
	// 在图片下方加上渐隐的倒影
	private Bitmap createReflectedBitmap(Bitmap bitmap) {
		// Example for a 200x160 icon: the strip taken is rows 140 to 159 (height / 8 * 7 = 140,
		// height / 8 = 20), flipped by the -1 vertical scale; the result is 200x180, with the
		// original at the top and the strip drawn from y = 164.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1.0f, -1.0f);
		Bitmap reflection = Bitmap.createBitmap(bitmap, 0, height / 8 * 7, width, height / 8, matrix, false);
		Canvas canvas = new Canvas();
		// On OutOfMemoryError the catch leaves bitmap pointing at the input, so the caller gets
		// the unreflected icon instead of a failure.
		try {
			Bitmap result = Bitmap.createBitmap(width, height / 8 + height, Bitmap.Config.ARGB_8888);
			canvas.setBitmap(result);
			canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
			canvas.drawRect(0.0f, height, width, height + 4, new Paint());
			canvas.drawBitmap(reflection, 0.0f, height + 4, null);
			if (reflection.isRecycled()) {
				reflection.recycle();
			}
			Paint paint = new Paint();
			paint.setShader(new LinearGradient(0.0f, bitmap.getHeight(), 0.0f, result.getHeight() + 4, 1895825407,
					16777215, Shader.TileMode.CLAMP));
			// DST_IN keeps the pixels already drawn and scales their alpha by the gradient's
			// alpha, so only the band below the original is faded.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0.0f, height, width, result.getHeight() + 4, paint);
			if (bitmap.isRecycled()) {
				bitmap.recycle();
			}
			// Reassigning the parameter makes the return hand back the composed bitmap; on the
			// error path it still holds the input.
			bitmap = result;
		} catch (OutOfMemoryError e) {
		}
		return bitmap;
	}
	
	/**
	 * Colors characters 0 to prefixLength - 1; prefixLength must not exceed the string length.
	 * Example: "评分： 4.5" with 3 colors "评分：" only.
	 */
	private SpannableStringBuilder highlightPrefix(String string, int prefixLength) {
		SpannableStringBuilder builder = new SpannableStringBuilder(string);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.argb(255, 61, 102, 204));
		builder.setSpan(colorSpan, 0, prefixLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
	
	/**
	 * Button state machine: -1 download, 1 downloading, 2 install, -2 corrupt file (shown as
	 * download, tag -1), 4 open, 5 installing; other values change nothing. States 2 and -2 call
	 * downloadService directly, so they need the service connected.
	 */
	private void setDownloadState(int state) {
		if ( -1 == state ) {
			downloadButton.setText(R.string.free_for_download);
			downloadButton.setClickable(true);
			downloadButton.setTag(state);
		} else if ( 1 == state ) {
			downloadButton.setText(R.string.downloading);
			downloadButton.setClickable(false);
			downloadButton.setTag(state);
			// Calling the listener directly resets the bar and label to 0% before the progress
			// layout appears.
			downloadListener.onProgress(0);
			downloadProgressLayout.setVisibility(View.VISIBLE);
		} else if ( 2 == state ) {
			downloadButton.setText(R.string.install_app);
			downloadButton.setClickable(true);
			downloadButton.setTag(state);
			// Pinning the bar at 100 before hiding it leaves a full bar if the layout is shown
			// again.
			downloadListener.onProgress(100);
			downloadService.removeListener();
			downloadProgressLayout.setVisibility(View.GONE);
		} else if ( -2 == state ) {
			downloadButton.setText(R.string.free_for_download);
			downloadButton.setClickable(true);
			// Storing -1 instead of -2 makes the next click start a fresh download through the
			// normal -1 branch.
			downloadButton.setTag(-1);
			Toast.makeText(getBaseContext(), "文件损坏，请重新下载！", Toast.LENGTH_LONG).show();
			downloadListener.onProgress(100);
			downloadService.removeListener();
			downloadProgressLayout.setVisibility(View.GONE);
		} else if ( stateOpenApp == state ) {
			downloadButton.setText(R.string.open_app);
			downloadButton.setClickable(true);
			downloadButton.setTag(state);
		} else if ( stateInstalling == state ) {
			downloadButton.setText(R.string.installing);
			downloadButton.setClickable(false);
		}
	}
	
	/**
	 * A flag of -1 means no extra intent flags; the page is opened with startByRecommend false.
	 */
	public static void startDetail(Context context, String contentid, int flag) {
		startDetailPage(context, contentid, flag, false);
	}
	
	public static void startDetailPage(Context context, String contentid, int flag, boolean startByRecommend) {
		// A null or empty id throws before any intent is built, so callers must check ids from
		// untrusted lists themselves.
		if (TextUtils.isEmpty(contentid))
			throw new IllegalArgumentException("the contentID should not be null");

		Intent intent = new Intent();
		intent.putExtra("startByRecommend", startByRecommend);
		intent.setClass(context, AppDetailActivity.class);
		if (flag != -1)
			intent.addFlags(flag);
		intent.putExtra("contentid", contentid);
		context.startActivity(intent);
	}
	/**
	 * Null result or content closes the page; an empty content id only returns, leaving the
	 * progress layout on screen. showContent runs before showDetail2 so the root is visible while
	 * views are filled.
	 */
	private void handleDetailResult(GetAppDetailData result) {
		appDetailData = result;
		
		if ( null == result ) {
			Log.w(getLogTag(), "服务器返回数据为空");
			showNetworkError();
			return;
		}
		
		appContent = result.getContent(); /**获得app的一般信息*/				
		if ( null == appContent ) {
			Log.w(getLogTag(), "服务器返GetAppDetailData.Content数据为空");
			showNetworkError();
			return;
		}
		
		// The server's id replaces the one from the intent, so later events report the returned
		// id.
		contentId = appContent.getContentId();
		if ( TextUtils.isEmpty(contentId) ) {
			Log.w(getLogTag(), "服务器返回数据contentid为空");
			return;
		}
		
		showContent();
		pendingItems.clear();
		showDetail2();
		if (appContent.getScreenshots() != null) {
			pendingItems.addAll(appContent.getScreenshots());
		}
	}
	
	private void loadDetail(final String contentid) {
		// Each call builds a new request object; the shared loader dispatches its result to
		// contentListener.
		GetAppDetail service = new GetAppDetail(getBaseContext(), Config.getInstance());
		service.setContentId(contentid).execute(loader);		
	}
	
	private void loadAndShow(final String contentid, boolean cleanBackground) {
		setProgressVisible(cleanBackground);		
		loadDetail(contentid);
	}
	
	private void setProgressVisible(boolean visible) {
		if ( visible ) {
			progressLayout.setVisibility(View.VISIBLE);
		} else {
			progressLayout.setVisibility(View.VISIBLE); // 始终显示
		}
	}
	
	private void initViews() {
		AppDownloadService.start(getBaseContext(), null);
		// The service is started before binding so it outlives this activity's binding;
		// downloadService stays null until onServiceConnected runs, so most code that touches it
		// assumes the connection has already arrived.
		AppDownloadService.bind(getBaseContext(), serviceConnection);
		
		// The root starts hidden in the layout when showContent reveals it only on its first call,
		// which tests for GONE.
		rootLayout = (RelativeLayout)findViewById(R.id.app_detail_root_relaL);
		
		progressLayout = (LinearLayout)findViewById(R.id.app_detail_progress_LinLay);
		
		buttonLayout = (FocusLinearLayout)findViewById(R.id.app_detail_linLay4);
			// UI version 1 gets a highlight border around the focused button; any other version
			// gets a shadow drawable.
			if (AppSettings.getInstance().getUiVersion() == 1){// 给焦点一个边框
				buttonLayout.setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
			}else {
				buttonLayout.setFocusShadowDrawable(R.drawable.button_focus_highlight);
			}
			buttonLayout.setExcludePadding(true);

		iconView = (ImageView)findViewById(R.id.app_detail_icon_imgV);
		tagsImage = (ImageView)findViewById(R.id.app_detail_tags_image);
		tagsText=(TextView)findViewById(R.id.app_detail_tags_text);
		titleView = (TextView)findViewById(R.id.app_detail_title_tv);
		describeView = (TextView)findViewById(R.id.app_detail_describe_tv);
		scoreView = (TextView)findViewById(R.id.app_detail_score_tv);
		updateTimeView = (TextView)findViewById(R.id.app_detail_update_time_tv);
		sizeView = (TextView)findViewById(R.id.app_detail_size_tv);
		developerView = (TextView)findViewById(R.id.app_detail_developer_tv);
		versionView = (TextView)findViewById(R.id.app_detail_version_tv);
		propertyView = (TextView)findViewById(R.id.app_detail_property);

		downloadButton = (Button)findViewById(R.id.app_detail_download_btn);
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    // The tag is only set by setDownloadState; a click before any state has been set
			    // finds no tag and is ignored.
			    if (null == downloadButton.getTag()) {
			        return;
			    }
			    // When present the tag is always an Integer, since setDownloadState only stores
			    // ints.
			    final int state = (Integer) downloadButton.getTag();
			    
				if ( -1 == state ) {
					// With no download URL the click is ignored and the button stays in the
					// download state.
					if ( TextUtils.isEmpty(appContent.getDownloadUrl()) ) {
						Log.d(getLogTag(), "appContent.getDownloadUrl() is null");
						return;
					} 
					
					startDownload(appContent.getDownloadUrl());
					// DownloadStarter shows nothing itself, so the screen shows the download.
					setDownloadState(1);
									
					TongJi.onEvent(AppDetailActivity.this,
							"Download_Detail",
							appContent.getContentName(), appContent.getContentId());
					
					//点击取消下载
				} else if (1 == state) {
					// Cancel is keyed by packageName, the same key given to setListener when the
					// service connected.
					downloadService.cancelDownload(packageName);
					
					// Back to state -1 clears the progress display path and re-enables the
					// download click.
					setDownloadState(-1);
					
					TongJi.onEvent(AppDetailActivity.this,
							"Cancel_Download_Detail",
							appContent.getContentName(), appContent.getContentId());
						
				//点击安装
				} else if (2 == state) {
					// The installing state makes the button unclickable, so a second tap cannot
					// start another install while the worker runs.
					setDownloadState(stateInstalling);
					// The bar shows 0 now; the worker posts 100 back on the main thread once the
					// listener is removed.
					downloadListener.onProgress(0);
										
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Removing the listener first stops further progress events from
							// changing the bar while the install runs.
							downloadService.removeListener();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									downloadListener.onProgress(100);
								}
							});
							// installApp runs on a worker thread because it looks the file up in
							// the downloads; the obb path is this app's private file named after
							// the package.
							Boolean bSuccess = downloadService.installApp(packageName, getFileStreamPath(packageName+".obb").getAbsolutePath());
							if (!bSuccess) {
								Log.w(getLogTag(), "InstallApp.a is failed!");
							}
						}
					}).start();					
					
					// The recommend event is recorded in addition to the detail event, only when
					// this page was opened from a recommend item.
					TongJi.onEvent(AppDetailActivity.this, "Install_From_Detail", appContent.getContentName(), appContent.getContentId());
									
				   if (startByRecommend) {
					   TongJi.onEvent(AppDetailActivity.this, "Install_From_Recommend", appContent.getContentName(), appContent.getContentId());
				   }
				   
				   //点击打开
				} else if (stateOpenApp == state){
					// Launch failure handling lives in startApk, which closes the page if both
					// launch paths fail.
					startApk(packageName);
				}
			}
		});
		
		adLayout = (FocusFrameLayout)findViewById(R.id.app_detail_ad_webV_layout);
		// A 1.0 focus scale means the ad frame shows the highlight without zooming when focused.
		adLayout.setFocusScale(1.0f, 1.0f);
		adLayout.setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
		adLayout.setFocusMovingDuration(100);
		adImageView = (ImageView)findViewById(R.id.app_detail_ad_webV);

		
		screenShotPage = (ScreenShotPage)findViewById(R.id.app_detail_screenshots_view);

		downloadProgressLayout = (LinearLayout)findViewById(R.id.app_detail_download_progress_linLay);
		
		downloadProgress = (ProgressBar)findViewById(R.id.app_detail_download_progressBar);
		// The max of 100 matches the 0..100 range DownloadListener accepts, so progress values map
		// directly to percent.
		downloadProgress.setProgress(0);
		downloadProgress.setMax(100);
		
		percentView = (TextView)findViewById(R.id.app_detail_percent_tv);
		
		// Recommend views are only looked up when recommend is enabled; showRecommend is only
		// called in that case, so the null fields are never touched otherwise.
		initRecommend();
		
	
    }
	
	
	private void startDownload(String url) {
		  // The URL is kept in downloadUrl and handed with requestCode to DownloadStarter; the ad
		  // dialog downloads through this same path.
		  downloadUrl = url;
		 
			DownloadStarter helper = new DownloadStarter();
			helper.start(this, downloadUrl, requestCode);			
	}
	
	private void initRecommend() {
		if (AppSettings.getInstance().isRecommendEnabled()){
			recommendLayout=(LinearLayout)findViewById(R.id.recommend_layout);
			recommendCells = (PagedViewCellLayout) findViewById(R.id.recommend);
			// Seven cells in one row match the seven-item limit in showRecommend and the 7 by 1
			// layout params used when adding the row.
			recommendCells.setCellCount(7, 1);
			recommendCells.setGap(5, 0);
			recommendCells.setPadding(0,0,0,0);
			recommendCells.setMinimumWidth(790);
			
		}
		
	}
	
	private void showTags(String tagString){
		// The icon is hidden first, so an empty tag string leaves it hidden and the tag text
		// untouched.
		tagsImage.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(tagString)) {
			/**截取第一个属性显示图标*/
			String []tags=tagString.split(",");
			// Only the first comma-separated tag picks the icon. Example: "手柄, 体感" gives "手柄", and
			// the full string is shown as text.
			setTagImage(tags[0]);
			tagsText.setText(tagString);
		}
	}
	
	private void loadContentFromIntent(){
		// Created before the content id check, so handleDetailResult can clear it even on later
		// reloads.
		pendingItems = new ArrayList();
		
		this.contentId=getIntent().getStringExtra("contentid");
		if(TextUtils.isEmpty(contentId)){
			Log.w(getLogTag(), "没有数据");
			showNetworkError();
			return;
		}
		
		// The loader is only created when an id is present; a missing id closes the page instead.
		loader = new AppBaseHandler(contentListener);
		loadDetail(contentId);
	}
	
	private void setTagImage(String tagName){
		// Trimming lets tags written with spaces after commas still match. A non-empty tag with no
		// match still shows the image view with whatever drawable it already held.
		tagName=tagName.trim();
		if(!TextUtils.isEmpty(tagName)){
			if(tagName.equalsIgnoreCase("鼠标")){
				tagsImage.setImageResource(R.drawable.newui_tags_mouse);
			}else if(tagName.equalsIgnoreCase("手柄")){
				tagsImage.setImageResource(R.drawable.newui_tags_joystick);
			}else if(tagName.equalsIgnoreCase("空鼠")){
				tagsImage.setImageResource(R.drawable.newui_tags_airmouse);
			}else if(tagName.equalsIgnoreCase("体感")){
				tagsImage.setImageResource(R.drawable.newui_tags_bodysensor);
			}else if (tagName.equalsIgnoreCase("九键")){
				tagsImage.setImageResource(R.drawable.newui_tags_ninekey);
			}
			tagsImage.setVisibility(View.VISIBLE);
		}	
	}
	
	/**
	 * 接收到详情之后刷新UI
	 */
	final void showDetail2() {
		// packageName is set before anything else because the state checks at the end and the
		// screenshot clicks read it.
		TongJi.onEvent(getBaseContext(),"openDetailPage",appContent.getContentName(), appContent.getContentId());
		packageName = appContent.getPackageName();
		String iconImgUrl = appContent.getImageUrl();
		if (TextUtils.isEmpty(iconImgUrl)) {
			Log.w(getLogTag(), " showDetail() iconImgUrl is null");
		} else {
			ImageReq.load(this, iconImgUrl,
					new FadeInImageListener(iconView) {
						@Override
						public void onResponse(Bitmap bitmap) {
							// The reflection is composed before the fade-in listener sets the
							// bitmap on iconView.
							super.onResponse(createReflectedBitmap(bitmap));
						}
					});
		}

		// The page shows either the recommend strip or the ad, never both, depending on the same
		// setting initRecommend checked.
		if (AppSettings.getInstance().isRecommendEnabled())
			showRecommend();
		else
			showAd();

		fillDetailText();
		showTags(appContent.getTags());
		showScreenShots();
		
		// 显示应用状态：安装前，已安装，安装中
		if ( PackageUtils.isInstalled(this, packageName) ) {
			setDownloadState(4);
			showContent();
		} else if (null != downloadService) {
			checkDownloaded();
		}
	}

	// isDownloaded is queried off the main thread; the views change on the main thread. The query
	// also makes the service watch this app's download. A detail that arrives before the service
	// has connected is checked from onServiceConnected.
	private void checkDownloaded() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The result is copied into a final local so the main-thread runnable can read it.
				final boolean downloaded = downloadService.isDownloaded(packageName, appContent.getDownloadUrl());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ( downloaded ) {
							setDownloadState(2);
							showContent();
						} else {
							setDownloadState(-1);
							showContent();
						}
					}
				});
			}
		}).start();
	}

	// 填充app基本信息
	private void fillDetailText() {
		// appName is kept in a field after the text is filled.
		appName = appContent.getContentName();
		
		if (AppSettings.getInstance().getUiVersion() == 1) {
			titleView.setText(appName);
			// The prefix lengths count the label and its full-width colon: "简介：" is 3, "更新时间：" is
			// 5, "开发商：" is 4. Line breaks are stripped from the description, which must not be
			// null.
			describeView.setText(highlightPrefix("简介： " + appContent.getDescription().replaceAll("\\r|\\n", ""), 3));
			scoreView.setText(highlightPrefix("评分： " + appContent.getScore(), 3));
			updateTimeView.setText(highlightPrefix("更新时间： " + appContent.getUpdateTime(), 5));
			sizeView.setText(highlightPrefix("大小： " + appContent.getSize(), 3));
			developerView.setText(highlightPrefix("开发商： " + appContent.getDeveloper(), 4));
			versionView.setText(highlightPrefix("版本： " + appContent.getVersion(), 3));
			propertyView.setText(highlightPrefix("属性： "+ appContent.getTags(), 3));
		} else {
			titleView.setText(appName);
			describeView.setText(appContent.getDescription().replaceAll("\\r|\\n", ""));
			scoreView.setText("评分： " + appContent.getScore());
			updateTimeView.setText("更新时间： " + appContent.getUpdateTime());
			sizeView.setText("大小： " + appContent.getSize());
			developerView.setText("开发商： " + appContent.getDeveloper());
			versionView.setText("版本： " + appContent.getVersion());
			propertyView.setText("属性： " + appContent.getTags());
		}		
	}
	
	// 展示推荐app列表
	private void showRecommend() {
		// The layout is shown even when the list is empty; only the cell strip stays hidden then.
		recommendLayout.setVisibility(View.VISIBLE);
		
		View.OnClickListener onClickListener;
		
		// The recommend list comes from the detail response kept in appDetailData.
		if (null != appDetailData && null!=appDetailData.getRecommendList() && appDetailData.getRecommendList().size()>0) {
			recommendCells.setVisibility(View.VISIBLE);
			FocusLinearLayout focusLinearLayout=new FocusLinearLayout(this);
			focusLinearLayout.setOrientation(FocusLinearLayout.HORIZONTAL);
			focusLinearLayout.setBackgroundColor(0x0);
			focusLinearLayout.setHorizontalScrollBarEnabled(false);
			focusLinearLayout.setFocusScale(1.0f, 1.0f);
			focusLinearLayout.setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
			focusLinearLayout.setFocusMovingDuration(100);
			View view=null;
			// Caps the strip at seven items: ten recommendations show the first seven, three show
			// all three.
			final int rowCount = 7;
			int size=appDetailData.getRecommendList().size();
			for (int i=0; i <rowCount && i<size; i++) {
				Content item = appDetailData.getRecommendList().get(i);
				 // Each item is inflated without a parent and then added to the horizontal row.
				 view=inflater.inflate(R.layout.detailrecommenditem, null);
				TextView title=(TextView)view.findViewById(R.id.retitle);
				title.setText(item.getContentName());
				final ImageView image=(ImageView)view.findViewById(R.id.reimage);
				FadeInImageListener listener=new FadeInImageListener(image) {
					
					@Override
					public void onErrorResponse(String error) {
						super.onErrorResponse(error);
						// A failed image is centered with FIT_CENTER; a loaded one is stretched
						// with FIT_XY.
						image.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
					
					@Override
					public void onResponse(Bitmap bitmap) {
						super.onResponse(bitmap);
						image.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				};
				ImageReq.load(this,item.getImageUrl(),listener);
				View recomendView=view.findViewById(R.id.recomm);
				// The item is stored as the view's tag so the click listener reads back the item
				// that was clicked.
				recomendView.setTag(item);
			    onClickListener=new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Content content = (Content) v
								.getTag();
						// Opens another detail page for the clicked item, marked as started by a
						// recommend.
						AppDetailActivity.startDetailPage(
								AppDetailActivity.this, content.getContentId(),
								Global.APP_DETAIL_FLAGS, true);
					}
				};
				recomendView.setOnClickListener(onClickListener);
				focusLinearLayout.addView(view);
			}

			 
			// The whole horizontal row is added to the cell layout as a single child.
			recommendCells.addViewToCellLayout(focusLinearLayout, -1, 0,   new PagedViewCellLayout.LayoutParams(0, 0,  7, 1));
		} 
	}
	
	// 显示广告
	private void showAd() {
		adImageView.setVisibility(View.VISIBLE);
		// Ad data comes from the DataManager cache keyed by the class name; if it is missing, the
		// image is shown but gets no click handler.
		GetADsData adContent = (GetADsData)DataManager.getInstance().get(GetADsData.class.getName());
		if ( null == adContent) {
			Log.w(getLogTag(), " showDetail() ad is null");
			return;
		}
		
		final GetADsData.Content content = adContent.getAdContent("7");
		if ( null == content) {
			Log.w(getLogTag(), " showDetail() content is null");
			return;
		}
				
		final String adImgUrl = content.getImageUrl();
		if (TextUtils.isEmpty(adImgUrl)) {
			Log.w(getLogTag(), " showDetail() adImgUrl is null");
		} else {
			ImageReq.load(this, adImgUrl, 
					new FadeInImageListener(adImageView));

		}
		
		adImageView.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				TongJi.onEvent(AppDetailActivity.this, "AD_From_Detail_CLICK",
						"详情推荐");
				// A confirmation dialog comes first; only the positive button starts downloading
				// the ad's URL through startDownload.
				new CustomDialog.Builder(AppDetailActivity.this)
						.setMessage("确定下载应用商店客户端？")
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								startDownload(content.getDownloadUrl());
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create().show();
			}
		});
	}
	
	// show screenshots
	private void showScreenShots() {
		// Cleared so positions in imageUrls match the index tags given to this call's image views.
		imageUrls.clear();
		
		ArrayList list = appContent.getScreenshots();
		if ( null != list && list.size() > 0 ) {
			ArrayList<Boolean> checkList = new ArrayList<Boolean>();
			final int allContentCount = list.size();
			final int rowCount = screenshotIds.length;
			// Example: 7 screenshots with 3 per page give 7 / 3 = 2 plus 1 for the remainder, so 3
			// pages; the last page holds 7 - 2 * 3 = 1, for 3 + 3 + 1 = 7 views.
			final int pages = (allContentCount / rowCount) + (allContentCount % rowCount == 0 ? 0 : 1);  // 页数
			ImageView imageView;
			int rows;
			int index = 0;
			for ( int i = 0; i < pages; ++i ) {
				rows = (i == pages - 1) ? (allContentCount - (pages - 1) * rowCount) : rowCount; // 当前页应该展示的横幅海报数
				for ( int j = 0; j < rows; ++j ) {
					imageView = new ImageView(getBaseContext());
					imageView.setFocusable(true);
					imageView.setLayoutParams(new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.d_266dp), getResources().getDimensionPixelSize(R.dimen.d_150dp)));
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.newui_default_landscape_stereoscopic);
					
					// index runs across all pages, 0 up to the list size minus one, so each view
					// maps to one list entry.
					String imgUrl = ((Screenshot)list.get(index)).getUrl();
					if ( TextUtils.isEmpty(imgUrl) ) {
						Log.w(getLogTag(), " showDetail() imgUrl is null");
					} else {
						// 下载img url对应的图片
						ImageReq.load(AppDetailActivity.this, imgUrl,
								new FadeInImageListener(imageView));

						imageView.setVisibility(View.VISIBLE);
						// The index is stored as a string and parsed back on click to pick which
						// image the viewer opens first.
						imageView.setTag(index+"");
						imageView.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View view) {
									
								String tag = (String)view.getTag();
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setClassName(Global.ZALVENO_PACKAGE_NAME, Global.ZALVENO_PHOTO_ACTIVITY);
								intent.putExtra("SCREENSHOT_PACKAGENAME", packageName);
								// The whole URL list is passed as a Serializable so the viewer can
								// page through every screenshot.
								intent.putExtra("SCREENSHOT_IMAGEURLS", (Serializable)imageUrls);
								int selectedIndex = Integer.valueOf(tag);
								intent.putExtra("SELECTED_IMATE_INDEX", selectedIndex);
								startActivity(intent);
							}
						});
					}
					index++;
					// Empty URLs are still added, keeping each URL at the same position as its
					// index tag.
					imageUrls.add(imgUrl);
					screenShotPage.getWin8().addView(imageView, 1, 1);
				}
			}
			
			screenShotPage.setFocusable(true);
			screenShotPage.setVisibility(View.VISIBLE);
		}
	}
	List<String> imageUrls = new ArrayList<String>();
	final void showContent() {
		// The root is revealed and focus given to the buttons only on the first call, while it is
		// still GONE; later calls only hide the progress layout.
		progressLayout.setVisibility(View.GONE);
		if ( View.GONE == rootLayout.getVisibility() ) {
			rootLayout.setVisibility(View.VISIBLE);
			buttonLayout.requestFocus();
			buttonLayout.refreshSelection();
		}		
	}
	
	// 显示网络错误
	final void showNetworkError() {
		// Used for every load failure and for a failed app launch; it always closes the page.
		Toast.makeText(getBaseContext(), "网络请求失败，请检测网络！", Toast.LENGTH_LONG).show();
		finish();
	}
	
	protected String getLogTag() {
		return "AppDetailActivity";
	}

	@Override
	protected String getPageName2() {
		return getLogTag();
	}
	
	private boolean startByRecommend = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initViews, since every view is looked up by id from it.
		if (AppSettings.getInstance().getUiVersion() == 1) 
			setContentView(R.layout.activity_app_detail1);
		else
			setContentView(R.layout.activity_app_detail);
		inflater=LayoutInflater.from(this);
		registerPackageReceiver();

		initViews();
		loadContentFromIntent();
		
		// Read from the intent here; it is only used when the install button is clicked.
		startByRecommend = getIntent().getBooleanExtra("startByRecommend", false);
	}

	@Override
	protected void onDestroy() {
		// Release only runs if the service connected. The receiver is unregistered and the service
		// unbound before the base class tears down.
		if (downloadService != null) {
			downloadService.release();
		}
		unregisterPackageReceiver();
		unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reattaches progress updates on return to the foreground; onStop detaches them, so
		// progress is not delivered while the page is hidden.
		if (downloadService != null) {
			downloadService.setListener(packageName, downloadListener);
		}
	}

	@Override
	protected void onStop() {
		if (downloadService != null) {
			downloadService.removeListener();
		}

		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The code 0 is compared directly with resultCode; when the download ends (DownloadListener
		// passes it here), a package that is not installed moves the button to the install state.
		if (resultCode == 0 && this.requestCode == requestCode) {
			if ( !PackageUtils.isInstalled(this, packageName) ) {
				setDownloadState(2); //安装
			}
		}
	}
	
	DownloadCallback downloadListener = new DownloadListener();
	
	private void registerPackageReceiver() {
		packageReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// The data string has the form "package:" plus the name, so index 1 of the split
				// is the package name.
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
					
				    final String packageName = intent.getDataString().split(":")[1];												
					// Only events for the package shown on this page change the button: install
					// moves it to open, removal back to download.
					if ( packageName.equalsIgnoreCase(AppDetailActivity.this.packageName) ) {
						Log.d(getLogTag(), packageName+" INSTALLED");
						
						setDownloadState(4);
					}
				} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
					
				    final String packageName = intent.getDataString().split(":")[1];												
					if ( packageName.equalsIgnoreCase(AppDetailActivity.this.packageName) ) {
						Log.d(getLogTag(), packageName+" REMOVED");
						
						setDownloadState(-1);
					}
				}
			   
			}
		};

		IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
	}
	
	private void unregisterPackageReceiver() {
        if ( null != packageReceiver ) {
        	// Exceptions from unregistering are swallowed so onDestroy still unbinds the service.
        	try{
        		unregisterReceiver(packageReceiver);
        	}catch(Exception e){}
        }
	}

	//下载使用的字段
	private String downloadUrl = null; // 下载地址
	IDownloadService downloadService;
	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// If the detail has not arrived yet, packageName is still null when the listener is
			// set here.
			downloadService = IDownloadService.Stub.asInterface(service);

			downloadService.setListener(packageName, downloadListener);
			// The download check runs only when the detail has arrived and the app is not
			// installed; otherwise showDetail2 decides the state.
			if (null != appContent && !PackageUtils.isInstalled(AppDetailActivity.this, packageName)) {
				checkDownloaded();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the field makes the null checks in the lifecycle methods skip the service.
			downloadService = null;
		}
	};
	private void startApk(final String packageName) {
		try {
			// The first launch path goes through PackageUtils with an extra action string; any
			// exception falls back to the package manager's launch intent.
			PackageUtils.launchApp(this, packageName, "com.zalveno.appbase.Launch.START_BYSHELL_PAGE");
		} catch (Exception e1) {
			try {
				Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
					// NEW_TASK is added on API levels above HONEYCOMB_MR2; a null launch intent
					// fails in the same catch, which closes the page.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 ){
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					startActivity(intent);		
			} catch (Exception e) {
				e.printStackTrace();
				showNetworkError();
			}
		}
	}
	

}
