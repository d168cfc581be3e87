/*
 * Runs the home screen of a TV app. It takes root menus from a shared HomeDataKeeper. When no
 * menus are cached, it polls connectivity once a second until a host probe succeeds. It then walks
 * a registration, token and login protocol chain through AppBaseHandler callbacks, which reach
 * onProtocolSucceed, onHttpFailed and onProtocolFailed. A successful login starts the ads,
 * batch-update, black/white-list and app-update requests and a menu refresh. The menu result
 * builds the pager pages and the indicator, and can auto-start the live channel player. Results
 * are shared through the DataManager singleton, keyed by model class name, and through local
 * database tables. EventBus events, received only between onResume and onPause, drive the edge
 * tips, the top bar animation and tab selection.
 */
package com.zalveno.qdguanghan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.bmtv.app.TimeHelper;
import com.zalveno.appbase.prj.bmtv.model.BatchCheckUpdateData;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetAppBlackWhiteListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData.Menu;
import com.zalveno.appbase.prj.bmtv.model.TVGetTokenData;
import com.zalveno.appbase.prj.bmtv.model.TVLoginData;
import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;
import com.zalveno.appbase.prj.bmtv.protocol.BatchCheckUpdate;
import com.zalveno.appbase.prj.bmtv.protocol.GetADs;
import com.zalveno.appbase.prj.bmtv.protocol.GetAppBlackWhiteList;
import com.zalveno.appbase.prj.bmtv.protocol.GetMenu;
import com.zalveno.appbase.prj.bmtv.protocol.TVGetToken;
import com.zalveno.appbase.prj.bmtv.protocol.TVLogin;
import com.zalveno.appbase.prj.bmtv.protocol.TVRegistration;
import com.zalveno.appbase.prj.update.protocol.CheckUpdate;
import com.zalveno.appbase.prj.update.protocol.IProtocolConfig;
import com.zalveno.appbase.update.AppBaseUpdate;
import com.zalveno.appbase.update.IUpdateModel;
import com.zalveno.appbase.utils.Log;
import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.appbase.volley.VolleyClient;
import com.zalveno.bylshop.R;
import com.zalveno.cocos.CocosImageCache;
import com.zalveno.oem.OEMManager;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.adapter.UiPagerAdapter;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.page.PageFactory;
import com.zalveno.qdguanghan.page.PageIndicator;
import com.zalveno.qdguanghan.player.ZalvenoPlayerActivity;
import com.zalveno.qdguanghan.ui.MainTopBar;
import com.zalveno.qdguanghan.ui.UpdateDialog;
import com.zalveno.tools.anim.MarginAnimHelper;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tools.volley.FileStreamRequest;
import com.zalveno.tvui.CustomDialog;
import com.zalveno.utils.AppUtils;
import com.zalveno.utils.EventEnum;
import com.zalveno.widget.NetworkDialog;
import com.zalveno.widget.Win8ViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.wellenia.tools.DateAndTimeTools;
import net.wellenia.tools.HostContactTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Main Activity to handle events.
 */
public class MainActivity extends ActivityBase implements ViewPager.OnPageChangeListener, IAppBaseCallback {

	/**
	 * Records how the pages were built. Only showMenuPages assigns it, setting ONLINE, and returns
	 * early once it holds, so the pages are built at most once per activity instance.
	 */
	private enum PagesMode{
		/**
		 * init value
		 */
		UNKNOWN,
		/**
		 * init pages with online data
		 */
		ONLINE,
		OFFLINE,
		REFRESH	
	};
	
	private PagesMode pagesMode = PagesMode.UNKNOWN;

	/**
	 * Set by showMenuPages when it starts a registration because menu data is missing, so repeated
	 * calls don't start another. It is cleared when menus arrive or when any protocol fails.
	 */
	private boolean registrationPending = false;
	/**
	 * Root menus shown as pages. For channels other than CHANNEL_JSYD, showMenuPages inserts a
	 * personal page at index 0, so list indexes match pager and indicator positions.
	 */
	private List<Menu> menus = null;
	/**
	 * Set by the player size events. While true, up and down keys are left to the default
	 * handling, and left/right keys do not post EVENT_AWAY_EDGE.
	 */
	private boolean playerFullScreen = false;
	/**
	 * Becomes true when showMenuPages finds a channel menu. That triggers the delayed live channel
	 * start unless fromStart is set.
	 */
	private boolean defaultChannelFound = false;
	/**
	 * Last selected pager position. onPageSelected compares it with the new position to decide
	 * which tips to hide. EVENT_SELECT_TAB moves to lastPageIndex + 1, so from 0 it selects page
	 * 1.
	 */
	private int lastPageIndex = 0;
	/**
	 * True while the top bar margin animation runs. onKeyDown swallows every key meanwhile, and
	 * animateTopBar refuses to start a second animation.
	 */
	private boolean animating = false;
	/**
	 * Read from the "from_start" extra in onCreate and onNewIntent. When true, showMenuPages does
	 * not auto-start the live channel.
	 */
	private boolean fromStart = false;

	/**
	 * Views
	 */
	private Win8ViewPager viewPager;
	private PageIndicator pageIndicator;
	private LinearLayout progressLayout;
	private UiPagerAdapter pagerAdapter;

	private ImageView backgroundView;
	/**
	 * URL of the background currently requested. loadBackground skips a repeat of the same URL,
	 * and showDefaultBackground resets it to null so that URL can load again.
	 */
	private String backgroundUrl;

	private MainTopBar topBar;
	private View topLayout;
	/**
	 * Shared menu loader, obtained in onCreate with the application context. It must be set before
	 * startInit, which reads it.
	 */
	HomeDataKeeper homeDataKeeper;
	private TextView leftTipsText;
	private View leftTipsLayout;
	private ImageView leftArrowImage;
	private View rightTipsLayout;
	private TextView rightTipsText;
	private ImageView rightArrowImage;

	/**
	 * Handler messages
	 */
	private static final int MSG_LEFT_EDGE = 10;
	private static final int MSG_HIDE_LEFT_TIPS = 11;
	private static final int MSG_RIGHT_EDGE = 12;
	private static final int MSG_HIDE_RIGHT_TIPS = 13;
	private static final int MSG_REQUEST_REGISTRATION = 100;
	/**
	 * Starts the connectivity loop. The handler re-sends it every 1000 ms until the host probe
	 * reports a connection.
	 */
	private static final int MSG_CHECK_NETWORK_CONNECTIVITY = 10000;

	/**
	 * Used both as the request code checked in onActivityResult and as the int value of the
	 * to_main extra checked in onNewIntent.
	 */
	private static final int REQUEST_CODE_MY_SPACE = 100;
	private static final String RESULT_KEY_TO_MAIN = "to_main";

	/**
	 * Window in milliseconds in which a second back press on the indicator finishes the activity.
	 */
	private static final int EXIT_DELAY_TIME = 2000;

	/**
	 * True after the first back press on the indicator. The exit timer resets it after
	 * EXIT_DELAY_TIME.
	 */
	private boolean exitPending = false;

	/**
	 * The image cache may call back off the UI thread, so the bitmap is applied through
	 * runOnUiThread.
	 */
	private void onBackgroundLoaded(final int position, final Bitmap bitmap) {
		Log.i("MainActivity", "updateBackground:onCompleted");
		runOnUiThread(() -> applyBackground(position, bitmap));
	}

	/**
	 * Indexes past the menu list are ignored. Only channel menus react to a click, by opening the
	 * live player.
	 */
	private void onPageItemClick(View v, int index) {
		if (index < menus.size()) {
			Menu menu = menus.get(index);
			if (homeDataKeeper.isChannelMenu(menu)) {
				startLiveChannel();
			}
		}
	}

	/**
	 * Shows the default background first so the screen is never blank. If menus are already cached
	 * it goes straight to the protocol check; otherwise it starts the connectivity loop, which
	 * calls checkProtocolData once the host answers.
	 */
	private void initViews() {

		backgroundView = (ImageView) findViewById(R.id.bg_view);
		showDefaultBackground();
		progressLayout = (LinearLayout) findViewById(R.id.main_progress_LinLay);
		progressLayout.setVisibility(View.GONE);

		viewPager = (Win8ViewPager) findViewById(R.id.view_pager);
		viewPager.addOnPageChangeListener(this);
		viewPager.setOffscreenPageLimit(2);

		initPageIndicator();
		initTopBar();
		initTipViews();
		// Seeds DataManager with the first stored black/white list row so it is available before
		// GetAppBlackWhiteList answers. That handler replaces the table with a single row.
		List rc =Wellenia.getInstance().getDlbDb().getTable("AppWhiteBlackList").selectAll();
		if (rc != null&&!rc.isEmpty()) {
			DataManager.getInstance().put(GetAppBlackWhiteListData.class.getName(), rc.get(0));
		}
		// A menu request already running in the shared keeper gets this activity as its callback,
		// so its result still arrives here.
		if(homeDataKeeper.isLoading()){
			homeDataKeeper.setCallback(this);
		}
		Log.i("MainActivity", "getRootMenus...");
		if (loadRootMenus()) {
			checkProtocolData();
		} else {			
			handler.sendMessage(Message.obtain(handler, MSG_CHECK_NETWORK_CONNECTIVITY));
		}
		Log.i("MainActivity", "initUI...over");
	}

	private void initTipViews() {
		leftTipsLayout = findViewById(R.id.left_tips_layout);
		leftTipsText = (TextView)findViewById(R.id.left_tips_text);
		leftArrowImage = (ImageView)findViewById(R.id.left_arrow_image);
		rightTipsLayout = findViewById(R.id.right_tips_layout);
		rightTipsText = (TextView)findViewById(R.id.right_tips_text);
		rightArrowImage = (ImageView)findViewById(R.id.right_arrow_image);
	}

	private void initTopBar() {
		topLayout = findViewById(R.id.top_layout);

		topBar = (MainTopBar)findViewById(R.id.top_bar);
		topBar.setFocusable(false);

		TextView timeTextView = (TextView)findViewById(R.id.time);
		DateAndTimeTools.showTime(null,timeTextView,null);
	}
	private NetworkDialog networkDialog;
	private CustomDialog customDialog;
	private AppBaseHandler appBaseHandler;
	private TVRegistration registrationProtocol;
	private TVGetToken tokenProtocol;
	private TVLogin loginProtocol;
	private Timer exitTimer;
	/**
	 * Handler on the looper of the thread that builds the activity, which is the main thread
	 * during onCreate. It shows and hides the edge tips, retries registration and runs the
	 * connectivity loop.
	 */
	@SuppressLint({"HandlerLeak"})
	private Handler handler = new Handler(Looper.myLooper()) {

		private HostContactTask.IContactHostCallback contactCallback = (connected) -> onContactResult(connected);

		// On success the protocol chain starts. On failure the network dialog appears only while
		// no menu data exists, and the check is queued again after 1000 ms, so the loop keeps
		// running until contact succeeds.
		private void onContactResult(boolean connected) {
			Log.i("HostContactTask", "onContactResult:" + connected);
			if (connected) {
				checkProtocolData();
			} else {
				if(MainActivity.this.homeDataKeeper.getMenuData() ==null){
					showNetworkDialog();
				}
				sendMessageDelayed(Message.obtain(handler, MSG_CHECK_NETWORK_CONNECTIVITY),1000);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_REQUEST_REGISTRATION:
				requestRegistrationProtocol();
				break;
			case MSG_RIGHT_EDGE:
				setRightTipsVisible(true);
				break;
			case MSG_HIDE_RIGHT_TIPS:
				setRightTipsVisible(false);
				break;
			case MSG_LEFT_EDGE:
				setLeftTipsVisible(true);
				break;
			case MSG_HIDE_LEFT_TIPS:
				setLeftTipsVisible(false);
				break;
			// With a network available, the probe URL adjusted by Config is contacted in a
			// HostContactTask whose result goes to onContactResult. Without one, it takes the same
			// retry path as a failed contact.
			case MSG_CHECK_NETWORK_CONNECTIVITY:
				Log.i("MainActivity", "MSG_CHECK_NETWORK_CONNECTIVITY");
				if (NetUtils.isNetworkAvailable(MainActivity.this)) {
					String url = Config.getInstance().adjustUrl("http://tv.media.example/null.html");
					Log.d("MainActivity", "dataHandler url" + url);
					new HostContactTask(contactCallback).execute(url);
				} else {
					if(MainActivity.this.homeDataKeeper.getMenuData() ==null){
						showNetworkDialog();
					}
					sendMessageDelayed(Message.obtain(handler, MSG_CHECK_NETWORK_CONNECTIVITY),1000);
				}
				break;
			}
		}

	};
	/**
	 * The left tip names the previous page: with the current item at 2, it shows menus[1]. The
	 * title is set only on mainland builds. The layout and blinking arrow appear even when no
	 * title was set.
	 */
	private void setLeftTipsVisible(boolean visible) {
		if (visible) {
			if(menus!=null&&!menus.isEmpty()&&viewPager.getCurrentItem()>0){
				String menuTitle = menus.get(viewPager.getCurrentItem()-1).getMenuTitle();
				if (AppUtils.isMainland()) {
					leftTipsText.setText(menuTitle);
				}
				
			}
			leftTipsLayout.setVisibility(View.VISIBLE);
			leftArrowImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
		} else {
			leftTipsLayout.setVisibility(View.INVISIBLE);
		}
	}
	private void setRightTipsVisible(boolean visible) {
		if (visible) {
			// Guarded by the adapter count. With 5 pages and item 3, the tip shows menus[4]; on
			// the last page no title is set.
			if(this.menus!=null&&viewPager.getCurrentItem()<(viewPager.getAdapter().getCount()-1)){
				String menuTitle = menus.get(viewPager.getCurrentItem()+1).getMenuTitle();
				if (AppUtils.isMainland()) {
					rightTipsText.setText(menuTitle);
				}
				
			}
			rightTipsLayout.setVisibility(View.VISIBLE);
			rightArrowImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
		} else {
			rightTipsLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void dismissNetworkDialog() {
		if (networkDialog != null && networkDialog.isShowing()) {			
			networkDialog.dismiss();
		}
	}

	/**
	 * The dialog is created once and reused, with focus on the cancel button, which exits. It is
	 * not shown when the activity is finishing, because a dialog cannot be attached to a finishing
	 * window.
	 */
	private void showNetworkDialog() {		
		if(networkDialog!=null&&networkDialog.isShowing()){return;}
		if(networkDialog==null){
			networkDialog = new NetworkDialog(this);
			networkDialog.getOkButton().setOnClickListener(v -> onNetworkSettingsClick(v));
			networkDialog.getCancelButton().setOnClickListener(v -> onNetworkExitClick(v));
			networkDialog.setDefaultFocus(networkDialog.getCancelButton());
		}

		if (!isFinishing()) {
			if (!networkDialog.isShowing()) {
				networkDialog.show();
			}
		}
	}
	/**
	 * Only dismisses after calling Config. If menu data is still missing, the connectivity loop
	 * shows the dialog again on its next failed pass.
	 */
	private void onNetworkSettingsClick(View v){
		Config.getInstance().isAppAvailable(this);
		networkDialog.dismiss();
	}
	/**
	 * finish() leads to onDestroy, which runs the full teardown including AppUtils.exitApp.
	 */
	private void onNetworkExitClick(View v){
		networkDialog.dismiss();
		finish();
	}
	/**
	 * The indicator takes the initial focus, and its item clicks go to onPageItemClick.
	 */
	private void initPageIndicator() {
		pageIndicator = (PageIndicator)findViewById(R.id.page_indicator);
		pageIndicator.setPager(viewPager);
		
		pageIndicator.setFocusable(true);
		pageIndicator.requestFocus();
		pageIndicator.setOnItemClickListener((v, pos) -> onPageItemClick(v, pos));
	}

	/**
	 * Besides the connectivity loop, the network dialog is shown here whenever the keeper reports
	 * itself active.
	 */
	private void startInit() {
		initViews();
		if (homeDataKeeper.isActive()) {
			showNetworkDialog();
		}
	}
	
	/**
	 * An empty list counts as missing, so only a non-empty list skips the connectivity loop.
	 */
	private boolean loadRootMenus(){
		menus = homeDataKeeper.getMenus();
		if (menus != null && !menus.isEmpty()) {
			return true;
		}
		return false;
	}
	/**
	 * Runs the chain in order: registration, then token, then login, then menu. Each step returns
	 * after firing its request, and onProtocolSucceed fires the next one. So only one protocol of the
	 * chain is in flight, and the update check at the end runs only when menus exist or the menu
	 * was requested.
	 */
	private void checkProtocolData() {
		Log.i("MainActivity", "checkProtocolData...");
		// With menus present, pages are built at once. The chain is skipped and the pending flag
		// is cleared.
		if (menus != null && !menus.isEmpty()) {
			showMenuPages();
			registrationPending = false;
		} else {
			// Each step is looked up by its model class name in DataManager. The first missing
			// entry sends that step's request and returns; onProtocolSucceed continues the chain.
			Object registrationData = DataManager.getInstance().get(TVRegistrationData.class.getName());
			if (registrationData == null) {
				requestRegistrationProtocol();
				return;
			}
			Object tokenData = DataManager.getInstance().get(TVGetTokenData.class.getName());
			if (tokenData == null) {
				requestTokenProtocol();
				return;
			}
			Object loginData = DataManager.getInstance().get(TVLoginData.class.getName());
			if (loginData == null) {
				requestLoginProtocol();
				return;
			}
			if (!homeDataKeeper.isLoading()) {
				homeDataKeeper.requestMenu();
			}
			// Set even when a load was already running, so this activity receives the menu result.
			homeDataKeeper.setCallback(this);
		}
		checkAppUpdate(this);
	}
	
	/**
	 * These three requests are only fired here; their results are stored in onProtocolSucceed.
	 */
	private void requestBatchCheckUpdate(){
		BatchCheckUpdate batchCheckUpdate = new BatchCheckUpdate(this.getBaseContext(), Config.getInstance());
		batchCheckUpdate.execute(appBaseHandler);
	}
	private void requestAds(){
		GetADs protocol = new GetADs(this.getBaseContext(), Config.getInstance());
		protocol.execute(appBaseHandler);
	}
	private void requestBlackWhiteList(){
		GetAppBlackWhiteList protocol = new GetAppBlackWhiteList(this.getBaseContext(), Config.getInstance());
		protocol.execute(appBaseHandler);
	}
	/**
	 * Unlike checkProtocolData, this requests the menu without checking whether a load is running.
	 */
	private void refreshHomeData(){
		if (this.homeDataKeeper != null) {
			this.homeDataKeeper.setCallback(this);
			this.homeDataKeeper.requestMenu();
		}		
	}
	/**
	 * The previous instance is released before a new one is made, so each field holds at most one
	 * live protocol.
	 */
	private void requestTokenProtocol() {
		releaseTokenProtocol();
		tokenProtocol = new TVGetToken(this.getBaseContext(), Config.getInstance());
		tokenProtocol.execute(appBaseHandler);
	}

	private void requestLoginProtocol() {
		releaseLoginProtocol();
		loginProtocol = new TVLogin(this.getBaseContext(), Config.getInstance());
		loginProtocol.execute(appBaseHandler);
	}

	private void requestRegistrationProtocol() {
		releaseRegistrationProtocol();
		registrationProtocol = new TVRegistration(this.getBaseContext(), Config.getInstance());
		registrationProtocol.execute(appBaseHandler);
	}

	/**
	 * Copies the field to a local, then releases it and clears the field, so a second call finds
	 * null and does nothing.
	 */
	private void releaseTokenProtocol() {
		final Protocol protocol = tokenProtocol;
		if (protocol != null) {
			protocol.release();
			tokenProtocol = null;
		}
	}

	private void releaseLoginProtocol() {
		final Protocol protocol = loginProtocol;
		if (protocol != null) {
			protocol.release();
			loginProtocol = null;
		}
	}

	private void releaseRegistrationProtocol() {
		final Protocol protocol = registrationProtocol;
		if (protocol != null) {
			protocol.release();
			registrationProtocol = null;
		}
	}

	/**
	 * Called from checkProtocolData and again after a successful login. The product name joins the
	 * app name, the package name and, when Config.isSupported() is true, the channel code. For
	 * example, "Shop", "com.x" and code "07" give "Shop_com.x_07".
	 */
	private void checkAppUpdate(Context context) {   
		CheckUpdate protocol = new CheckUpdate(context, new IProtocolConfig() {
			@Override
			public int getConfigVersion() {
				return 0;
			}
			
			@Override
			public String getConfigName() {
				return Config.getInstance().getUpdateConfigName();
			}
		});
		protocol.setAppId(Config.getInstance().getAppId());
		protocol.setProductName( Config.getInstance().getAppName() + "_" + context.getPackageName() + (Config.getInstance().isSupported()?"_"+ Config.getInstance().getChannelCode(): ""));
		AppBaseUpdate update = new AppBaseUpdate(context, protocol);
		update.setOnUpdateOperation(new AppBaseUpdate.OnAppBaseUpdateOperation() {

			@Override
			public boolean onDownloaded(String newName, String newMd5) {
				return false;
			}

			// A dialog is built only when hasUpdate() is true. Literal backslash-n sequences in
			// the description become real line breaks.
			@Override
			public void onCheckResult(IUpdateModel model) {
				if (update.hasUpdate()) {					
					updateDialog = new UpdateDialog.Builder(MainActivity.this)
							.setTitle(getString(R.string.is_update))
		        		    .setIcon(getResources().getDrawable(R.drawable.update_dialog_icon))
		        		    .setMessage(model.getDescription().replace("\\n","\n"))
		        		    .setOnKeyListener((dialog, keyCode, event) -> handleKey(model,dialog,keyCode,event))
		        		    .setPositiveButton(getString(R.string.update_dialog_confirm_button_text), (dialog, which) -> confirmUpdate(update, model, dialog, which))
		        		    .setNegativeButton(R.string.wait_moment, (dialog, which) -> cancelUpdate(model, dialog, which))
							.create();
					if (!isFinishing()) {						
						updateDialog.show();							
					}
				}
			}

			@Override
			public boolean isManualCheck() {
				return true;
			}
			
			// Only the first back event counts, not key repeats. A forced update closes the
			// activity as well as the dialog. Returning false lets the dialog's default key
			// handling continue.
			private boolean handleKey(final IUpdateModel model, DialogInterface di, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				    if (model.isForceUpdate()) {
				    	updateDialog.dismiss();
				        finish();
				    } else {
				    	updateDialog.dismiss();
				    }
				}
				return false;
			}

			// For a forced update the activity finishes instead of just dismissing the dialog.
			private void confirmUpdate(final AppBaseUpdate update, final IUpdateModel model, DialogInterface dialog, int which) {
				update.startUpdate();
				if (model.isForceUpdate()) {
				    finish();
				} else {
				    updateDialog.dismiss();
				}
			}

			// Declining a forced update finishes the activity; declining an optional one only
			// closes the dialog.
			private void cancelUpdate(final IUpdateModel model, DialogInterface dialog, int which) {
				
				if (model.isForceUpdate()) {
			        finish();
			    } else {
			        updateDialog.dismiss();
			    }
			}
		});
		update.check();
		
	}
	/**
	 * Holds the most recently built update dialog. The key and button handlers dismiss through
	 * this field.
	 */
	private UpdateDialog updateDialog;

	/**
	 * Called on every onResume.
	 */
	public void refreshOemLogin() {
		OEMManager.invoke("REFRESH_LOGIN", this, null);
	}

	/**
	 * Both helpers post the same EVENT_SELECT_TAB. Callers delay them by 300 ms.
	 */
	private static void postSelectTabFromNewIntent() {
		EventBus.getDefault().post(EventEnum.EVENT_SELECT_TAB);
	}

	private static void postSelectTabFromResult() {
		EventBus.getDefault().post(EventEnum.EVENT_SELECT_TAB);
	}

	/**
	 * When the my-space screen returns OK with to_main true, EVENT_SELECT_TAB is posted after 300
	 * ms to select the page after lastPageIndex.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_CODE_MY_SPACE == requestCode
				&& Activity.RESULT_OK == resultCode) {
			boolean toMain = data.getBooleanExtra(RESULT_KEY_TO_MAIN, false);
			if (toMain) {
				pageIndicator.postDelayed(MainActivity::postSelectTabFromResult, 300);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * homeDataKeeper and appBaseHandler must be set before startInit, because initViews and
	 * checkProtocolData use them. The image cache is prepared and cleared before any background
	 * loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.util.Log.i("MainActivity", "onCreate..."+AppUtils.getBuildVersionInfo(this));

		setContentView(R.layout.activity_main);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		homeDataKeeper = HomeDataKeeper.getInstance(getApplicationContext());
		PageFactory.getInstance().reset();
		CocosImageCache.getInstance().init(this);
		CocosImageCache.getInstance().clearLocalCache();

		appBaseHandler = new AppBaseHandler(this);
		startInit();

		TimeHelper.getInstance().setContext(getBaseContext());
		TimeHelper.getInstance().setConfig(Config.getInstance());
		TimeHelper.getInstance().requestServerTime();		
		fromStart = getIntent().getBooleanExtra("from_start", false);
	}	
	
	/**
	 * Clears the views, adapter and indicator, DataManager, the time refresh, both timers, the
	 * shared keeper and the Volley client, then exits the whole app.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("MainActivity", "onDestroy...");
		if(viewPager !=null){
			viewPager.removeAllViews();
		}		
		if(pagerAdapter!=null){
			pagerAdapter.clear();
		}		
		if(pageIndicator !=null){
			pageIndicator.clearItems();
		}		
		DataManager.getInstance().clear();
		TimeHelper.getInstance().stopRefresh();
		cancelExitTimer();
		cancelVersionTapTimer();
		HomeDataKeeper.getInstance(getApplicationContext()).release();
		VolleyClient.getInstance().shutdown();
		MobclickAgent.onKillProcess(this);
		AppUtils.exitApp(this);
	}

	/**
	 * Delivered only while registered, between onResume and onPause.
	 */
	@Subscribe
	public void onEvent(final EventEnum event) {
		Log.i("MainActivity", "on event :" + event);
		switch (event) {
		case EVENT_TOP_EDGE:
			pageIndicator.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			break;
		case EVENT_SHOW_TOP:
			animateTopBar(true);
			break;
		case EVENT_HIDE_TOP:
			animateTopBar(false);
			break;

		// Hides whichever tips are showing when focus leaves a page edge.
		case EVENT_AWAY_EDGE:
			if(rightTipsText.getVisibility() == View.VISIBLE){
				setRightTipsVisible(false);
			}
			if(leftTipsLayout.getVisibility() == View.VISIBLE){
				setLeftTipsVisible(false);
			}			
			break;
		
		// Any pending edge message is removed first, so repeated edge events queue only one show.
		case EVENT_RIGHT_EDGE:
			if(viewPager.getCurrentItem()<(viewPager.getAdapter().getCount()-1)){
				handler.removeMessages(MSG_RIGHT_EDGE);
				handler.sendEmptyMessage(MSG_RIGHT_EDGE);
			}
			
			break;
		case EVENT_LEFT_EDGE:
			if(viewPager.getCurrentItem()>0){
				handler.removeMessages(MSG_LEFT_EDGE);
				handler.sendEmptyMessage(MSG_LEFT_EDGE);
			}
			
			break;
		case EVENT_LOAD_END:
			progressLayout.setVisibility(View.GONE);
			break;
			
		case EVENT_PLAYER_SMALL_SCREEN:
			playerFullScreen = false;
			break;
		case EVENT_PLAYER_FULL_SCREEN:
			playerFullScreen = true;
			break;
		case EVENT_SELECT_TAB: {
			animateTopBar(true);
			// Moves to the page after lastPageIndex. After onNewIntent resets it to 0, this
			// selects page 1, just after the personal page.
			int pageIndex = lastPageIndex + 1;
			pageIndicator.setActiveIndicatorIndex(pageIndex);
			viewPager.setCurrentItem(pageIndex);
			pageIndicator.focusSelectedView();
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The TimerTask runs on the Timer thread and clears exitPending after 2000 ms, so only a
	 * second back press inside that window finishes.
	 */
	private void showExitToast(){
		Toast.makeText(this, R.string.press_back_key_to_exit, Toast.LENGTH_SHORT).show();
		cancelExitTimer();
		exitTimer = new Timer();
		exitTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				exitPending = false;
			}
		}, EXIT_DELAY_TIME);
	}
	
	private void cancelExitTimer(){
		if (exitTimer!=null) {
			exitTimer.cancel();
			exitTimer = null;
		}
	}
	private void requestIndicatorFocus(){
		if(!pageIndicator.hasFocus()){
			pageIndicator.requestFocus();
		}
	}
	/**
	 * From the top bar, focus moves to the indicator through a 1 ms post. From the indicator, it
	 * hides the top bar but returns false so default handling still runs.
	 */
	private boolean moveFocusDown() {
		if(playerFullScreen){
			return false;
		}
		boolean consumed = false;
		if (topBar.hasFocus()) {
			topBar.clearFocus();
			pageIndicator.setFocusable(true);
			pageIndicator.postDelayed(this::requestIndicatorFocus, 1);
			consumed = true;
		}else if(this.pageIndicator.hasFocus()){
			EventBus.getDefault().post(EventEnum.EVENT_HIDE_TOP);
		}
		return consumed;
	}
	/**
	 * Up is consumed only when the indicator has focus, moving focus to the top bar.
	 */
	private boolean moveFocusUp() {
		if(playerFullScreen){
			return false;
		}
		boolean consumed = false;
		if (this.pageIndicator.hasFocus()) {
			topBar.setFocusable(true);
			if(!topBar.hasFocus()){
				topBar.requestFocus();				
			}			
			consumed = true;
		}
		return consumed;
	}
	/**
	 * Does nothing while animating or when the bar is already in the wanted state. Hiding animates
	 * the top margin to minus the bar's height (120 px gives -120) and sets it GONE at the end.
	 * Showing makes it visible, then animates the margin back to 0.
	 */
	private void animateTopBar(boolean show) {
		
		boolean visible = (topLayout.getVisibility() == View.VISIBLE);
		if (animating || (visible == show)) {
			return;
		}

		int offset = 0;
		if (show) {			
			topLayout.setVisibility(View.VISIBLE);
		} else {
			offset = -topLayout.getMeasuredHeight();
		}		
		MarginAnimHelper helper = new MarginAnimHelper(); 
		helper.setAnimatorListener(new MarginAnimHelper.AnimatorListener() {
			
			@Override
			public void onAnimationEnd() {
				animating = false;
				EventBus.getDefault().post(EventEnum.EVENT_SCROLL_IDLE);
				if (!show) {
					topLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onAnimationStart() {
				animating = true;
				EventBus.getDefault().post(EventEnum.EVENT_SCROLL_START);
			}
		});
		helper.setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).setMargin(topLayout, MarginAnimHelper.Direction.TOP, offset).start();
	}
	
	/**
	 * Counts MENU presses for the build-info sequence. The version tap timer resets it to 0 after
	 * 2000 ms.
	 */
	private int menuPressCount = 0;
	private Timer versionTapTimer;
	private void cancelVersionTapTimer(){
		if (versionTapTimer != null) {
			versionTapTimer.cancel();
			versionTapTimer = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(animating){
			return true;
		}
		boolean consumed = false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// On CHANNEL_JSYD back finishes at once and is not marked consumed. Elsewhere, back
			// off the indicator returns to the top bar; on the indicator, CHANNEL_BFGW finishes at
			// once and other channels need two presses.
			if(Config.getInstance().getChannel() ==ChannelEnum.CHANNEL_JSYD ){
				finish();
			}else{
				if (!pageIndicator. hasFocus()) {					
					EventBus.getDefault().post(EventEnum.EVENT_BACK_TOP);
					animateTopBar(true);
					pageIndicator.requestFocus();
				} else {					
					if(!exitPending){
						switch (Config.getInstance().getChannel()) {
						case CHANNEL_BFGW:
							finish();
							break;							
						default:
							exitPending = true;
							showExitToast();
							break;
						}							
					}else {
						finish();
					}						
				}
				consumed = true;
			}
			break;
		// Left and right are not consumed; they only hide the edge tips before normal focus
		// movement.
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if(!playerFullScreen){
				EventBus.getDefault().post(EventEnum.EVENT_AWAY_EDGE);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			consumed = moveFocusUp();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			consumed = moveFocusDown();
			break;
		case KeyEvent.KEYCODE_MENU:
			// pressing MENU four times within the timer window shows the build info
			if (menuPressCount == 0) {
				cancelVersionTapTimer();
				versionTapTimer = new Timer();
				versionTapTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						menuPressCount = 0;
					}
				}, 2000);
			}else if (menuPressCount == 3) {
				Toast.makeText(this, AppUtils.getBuildVersionInfo(this), Toast.LENGTH_LONG).show();
				menuPressCount = 0;
				cancelVersionTapTimer();
			}
			menuPressCount++;
			break;
		}

		return consumed || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d("MainActivity", "QMSG:dispatchKeyEvent: "+event);
		return super.dispatchKeyEvent(event);
	}
	/**
	 * Missing data starts one registration, guarded by registrationPending. Otherwise it inserts
	 * the personal page, rebuilds the adapter and indicator, and selects the first channel menu.
	 * Menus [Personal, Channel, Movies] start at position 1; with no channel menu, position stays
	 * 0.
	 */
	public void showMenuPages() {
		if(PagesMode.ONLINE ==pagesMode){
			return;
		}
		if(viewPager ==null||pageIndicator==null){
			return;
		}
		if(homeDataKeeper.getMenuData() ==null||menus==null){
			if(!registrationPending){
				registrationPending=true;
				requestRegistrationProtocol();
			}
			return;
		}
		
		int position = 0;
		if (Config.getInstance().getChannel() != ChannelEnum.CHANNEL_JSYD) {
			Menu menu = new Menu();
			menu.setMenuTitle(getString(R.string.personal_page));
			menu.setActType(Menu.ActType.MYSPACE);
			menus.add(0, menu);
		}
		for (int i = 0; i < menus.size(); i++) {
			Menu menu2 = menus.get(i);
			if (this.homeDataKeeper.isChannelMenu(menu2)) {
				defaultChannelFound = true;
				position = i;
				break;
			}
		}
		pagesMode = PagesMode.ONLINE;
		viewPager.removeAllViews();
		this.pageIndicator.clearItems();
		pagerAdapter = new UiPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		
		for (Menu menu : menus) {
			this.pageIndicator.addMenu(menu);
		}
		hideLoading();
		if(!menus.isEmpty()){
			pagerAdapter.setMenus(menus);
			viewPager.setCurrentItem(position);
			pageIndicator.setActiveIndicatorIndex(position);
			loadMenuBackground(position);
		}		
		// Focus moves to the selected indicator item after 500 ms, once the indicator has laid out
		// its new items.
		pageIndicator.postDelayed(pageIndicator::focusSelectedView, 500);
		if (defaultChannelFound&&!fromStart) {
			// On CHANNEL_IQIYI, only an explicit Boolean.FALSE from IS_PLUGIN_READY stops the
			// auto-start; null or any other result lets it go ahead.
			if(Config.getInstance().getChannel() == ChannelEnum.CHANNEL_IQIYI){
				Object isReady = OEMManager.getResult("IS_PLUGIN_READY", null);
				if (isReady instanceof Boolean&& Boolean.FALSE.equals(isReady)) {
					return;
				}
			}
			
			this.pageIndicator.postDelayed(this::startLiveChannel, 600);
		}
	}

	/**
	 * The extras ask the player to open small-to-large as a live channel and to show a toast on
	 * exit.
	 */
	private void startLiveChannel() {
		Intent intent = new Intent(this, ZalvenoPlayerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); //不显示过渡动画
		intent.putExtra("smallToLarge",true);
		intent.putExtra("showToastOnExit",true);
		intent.putExtra("liveChannel",true);
		startActivity(intent);
	}

	/**
	 * Results for a page the user has already left are dropped.
	 */
	private void applyBackground(final int position, final Bitmap bitmap) {
		Log.i("MainActivity", "updateBackground:" + position + " " + viewPager.getCurrentItem());
		if (position == viewPager.getCurrentItem()) {
			backgroundView.setBackgroundResource(0);
			backgroundView.setImageBitmap(bitmap);
		}
	}

	/**
	 * A cached file loads through the image cache. Otherwise it downloads with the position as the
	 * request tag, and the image is applied only if that tag still equals the current item.
	 */
	private void loadBackground(String url, final int position) {
		if (!url.equals(backgroundUrl)) {
			backgroundUrl = url;
			Log.i("MainActivity", "updateBackground:" + url);
			backgroundView.setVisibility(View.VISIBLE);
			if (CocosImageCache.getInstance().isImageFileValid(url)) {
				CocosImageCache.getInstance().loadLocalImageSync(url, (bitmap) -> onBackgroundLoaded(position, bitmap));
			} else {
				FileStreamRequest request = new FileStreamRequest(url, "" + position, new FileStreamRequest.ListenerEx() {

					@Override
					public void onError(VolleyError error) {
					}

					@Override
					public void onSuccess(String path, String requestTag) {
						if (Integer.parseInt(requestTag) == viewPager.getCurrentItem()) {
							Bitmap bitmap = CocosImageCache.getInstance().loadLocalImage(path);
							backgroundView.setBackgroundResource(0);
							backgroundView.setImageBitmap(bitmap);
						}
					}
				});
				VolleyClient.getInstance().getRequestQueue(this).add(request);
			}
		}
	}

	/**
	 * Each platform gets its own default: a colour on Huan, a grey drawable on CHANNEL_SKYWORTH,
	 * the main drawable elsewhere.
	 */
	private void showDefaultBackground() {
		backgroundUrl = null;
		backgroundView.setVisibility(View.VISIBLE);
		if (AppUtils.isHuan()) {
			backgroundView.setBackgroundResource(R.color.detail_page_bg_color);
		} else if(Config.getInstance().getChannel() ==ChannelEnum.CHANNEL_SKYWORTH){
			backgroundView.setImageBitmap(null);
			backgroundView.setBackgroundResource(R.drawable.newui_background_grey);
		}else {
			backgroundView.setImageBitmap(null);
			backgroundView.setBackgroundResource(R.drawable.newui_background_main);
		}
	}

	/**
	 * When AppUtils.getHeapSize() is below 256, menu backgrounds are never loaded and the current
	 * background stays. A menu without a URL falls back to the default.
	 */
	private void loadMenuBackground(int position) {
		if (AppUtils.getHeapSize() < 256) {
			return;
		}
		if(homeDataKeeper.getMenuData() !=null&&menus!=null){
			if(position<menus.size()){
				Menu menu = menus.get(position);
				if (TextUtils.isEmpty(menu.getBackgroundUrl())) {
					showDefaultBackground();
				} else {
					loadBackground(menu.getBackgroundUrl(), position);
				}
			}			
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {

	}

	/**
	 * Keeps the indicator in step with the pager and hides the tips. Moving left from 3 to 2 hides
	 * the left tips; moving right hides the right ones.
	 */
	@Override
	public void onPageSelected(int position) {
		if (pageIndicator != null) {
			pageIndicator.setActiveIndicatorIndex(position);
			if(pageIndicator.hasFocus()){
				if(rightTipsText.getVisibility() == View.VISIBLE){
					setRightTipsVisible(false);
				}
				if(leftTipsLayout.getVisibility() == View.VISIBLE){
					setLeftTipsVisible(false);
				}
			}
		}
		loadMenuBackground(position);
		if(lastPageIndex>position){
			setLeftTipsVisible(false);
		}else if(lastPageIndex<position){
			setRightTipsVisible(false);
		}
		lastPageIndex = position;
	}

	@Override
	protected String getPageName2() {
		return "MainActivity";
	}
	
	@Override
	protected boolean isExitOnHomeEnabled() {
		return false;
	}

	@Override
	public void onProtocolSucceed(final IProtocol protocol) {
		Log.v("MainActivity", Thread.currentThread().getName());

		// Each step of the chain starts the next one. A successful login starts the side requests,
		// the update check and the menu refresh, and closes the network dialog.
		if (protocol instanceof TVRegistration) {
			requestTokenProtocol();
		} else if (protocol instanceof TVGetToken) {
			requestLoginProtocol();
		} else if (protocol instanceof TVLogin) {
			requestAds();
			requestBatchCheckUpdate();
			requestBlackWhiteList();
			checkAppUpdate(this);
			refreshHomeData();
			dismissNetworkDialog();
		} else if (protocol instanceof GetMenu) {
			// Uses the child menus of the node with id "0" as the root pages.
			menus = ((GetMenu)protocol).getModel().getChildMenus("0");
			showMenuPages();
			registrationPending = false;
		} else if (protocol instanceof GetADs) {
			IModel adsData = protocol.getModel();
			DataManager.getInstance().put(GetADsData.class.getName(), adsData);
		}else if (protocol instanceof BatchCheckUpdate) {
			// Replaces the whole BatchCheckUpdate table with the new list, then caches the model.
			BatchCheckUpdateData d = (BatchCheckUpdateData)protocol.getModel();			
			Table table = Wellenia.getInstance().getDlbDb().getTable("BatchCheckUpdate");
			table.deleteAll();
			table.insertAll(d.getUpdateList());
			
			DataManager.getInstance().put(BatchCheckUpdateData.class.getName(), d);
		} else if (protocol instanceof GetAppBlackWhiteList) {
			GetAppBlackWhiteListData appBlackWhiteListData = (GetAppBlackWhiteListData) protocol.getModel();
			Table table = Wellenia.getInstance().getDlbDb().getTable("AppWhiteBlackList");
			table.deleteAll();
			table.insert(appBlackWhiteListData);
			DataManager.getInstance().put(GetAppBlackWhiteListData.class.getName(), appBlackWhiteListData);
		}
	}	

	/**
	 * An HTTP failure on login restarts the chain from registration; other HTTP failures only show
	 * a toast.
	 */
	@Override
	public void onHttpFailed(final IProtocol protocol) {
		registrationPending = false;
		if (protocol instanceof TVLogin) {
			requestRegistrationProtocol();
		} else {
			Toast.makeText(this, R.string.network_error_tips, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Any failure other than GetADs schedules registration after 5000 ms. A pending retry is
	 * removed first, so only one is queued.
	 */
	@Override
	public void onProtocolFailed(IProtocol protocol) {
		registrationPending = false;
		if (!(protocol instanceof GetADs)) {
			handler.removeMessages(MSG_REQUEST_REGISTRATION);
			handler.sendEmptyMessageDelayed(MSG_REQUEST_REGISTRATION, 5000);
		}
	}

	/**
	 * A to_main value equal to REQUEST_CODE_MY_SPACE resets lastPageIndex to 0 and then, after 300
	 * ms, selects page 1 through EVENT_SELECT_TAB.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		fromStart = intent.getBooleanExtra("from_start",false);
		int toMain = intent.getIntExtra(RESULT_KEY_TO_MAIN, -1);
		if (toMain == REQUEST_CODE_MY_SPACE) {
			lastPageIndex = 0;
			pageIndicator.postDelayed(MainActivity::postSelectTabFromNewIntent, 300);
		}
	}

	/**
	 * Paired with onResume, so events reach onEvent only while the activity is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		refreshOemLogin();
	}

	/**
	 * Closes the dialogs before stopping. Glide's memory clear is wrapped so that a failure there
	 * cannot stop onStop from completing.
	 */
	@Override
	protected void onStop() {
		dismissNetworkDialog();
		if(customDialog!=null&&customDialog.isShowing()){
			customDialog.dismiss();
			customDialog = null;
		}
		try {
			GlideApp.get(this).clearMemory();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i("MainActivity", "onLowMemory...");
		GlideApp.get(this).clearMemory();
		GlideApp.get(this).trimMemory(80);
	}

	/**
	 * At level 5 Glide's memory cache is cleared completely; every level is then passed on to
	 * Glide's own trim.
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.i("MainActivity", "onTrimMemory..."+level);
		if (level == 5) {
			try {
				GlideApp.get(this).clearMemory();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		GlideApp.get(this).trimMemory(level);
	}
	
	private void hideLoading(){
		progressLayout.setVisibility(View.GONE);
	}
	
}
