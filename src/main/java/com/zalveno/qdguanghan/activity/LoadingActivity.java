package com.zalveno.qdguanghan.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.appbase.prj.bmtv.model.TVGetTokenData;
import com.zalveno.appbase.prj.bmtv.model.TVLoginData;
import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;
import com.zalveno.appbase.prj.bmtv.protocol.GetADs;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.appbase.prj.bmtv.protocol.TVGetToken;
import com.zalveno.appbase.prj.bmtv.protocol.TVLogin;
import com.zalveno.appbase.prj.bmtv.protocol.TVRegistration;
import com.zalveno.appbase.utils.Log;
import com.zalveno.appbase.volley.AppBaseRetryPolicy;
import com.zalveno.bylshop.R;
import com.zalveno.cocos.CocosImageCache;
import com.zalveno.oem.OEMManager;
import com.zalveno.qdguanghan.BuildConfig;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.CustomVideoView;
import com.zalveno.appbase.utils.HomeWatcher;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.widget.CountDownView;

import java.io.File;

import net.wellenia.tools.AutoLocationManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Splash screen: registers, fetches a token, logs in, then requests splash ads, shows an image or
 * video ad or the default logo, and finally opens MainActivity.
 */
public class LoadingActivity extends ActivityBase implements IAppBaseCallback {

	private static final String TAG = "LoadingActivity";
	private static final int MSG_GO_TO_MAIN = 1;
	private static final int MSG_SET_AD_IMAGE = 2;
	private static final int MSG_NOT_LOGIN = 3;
	private static final String TEMP_TEXT_FOR_CACHE = "1";
	private static final String ACTION_TO_MAIN = "TO_MAIN";
	private static final String ACTION_CHECK_AD = "CHECK_AD";
	private static final String IMAGE_AD_FLAG = "55";
	private static final String VIDEO_AD_FLAG = "56";
	private static final long ACTIVITY_SWAP_INTERVAL_NORMAL = 2000L;

	private HomeWatcher homeKeyListener;

	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GO_TO_MAIN:
				// A paused activity never leaves for main here; the message is dropped and only a
				// later ACTION_TO_MAIN event or ad path sends it again.
				if (paused) {
					break;
				}
				switch (Config.getInstance().getChannel()) {
				case CHANNEL_JSYD:
					// While the JSYD countdown runs, its onFinish decides when to leave, so a
					// queued go-to-main message is ignored.
					if (countDownRunning) {
						return;
					}
					break;
				case CHANNEL_IQIYI:
					Object object = OEMManager.getResult("IS_PLUGIN_READY", null);
					boolean isPluginReady = object instanceof Boolean && Boolean.TRUE.equals(object);
					// Waits up to retryCount (3) extra rounds of 5000 ms for the plugin and home
					// data; after that it goes to main regardless, so the wait is at most about 15
					// s.
					if (retryCount > 0 && (!isPluginReady || (!HomeDataKeeper.getInstance(getApplicationContext()).isDone()))) {
						retryCount--;
						messageHandler.sendEmptyMessageDelayed(MSG_GO_TO_MAIN, 5000);
						return;
					}
					break;
					default:
						break;
				}
				goToMain();
				break;
			case MSG_SET_AD_IMAGE:
				adImageView.setVisibility(View.VISIBLE);
				adImageView.setImageBitmap((Bitmap)msg.obj);
				// A shown image ad replaces the pending 2000 ms swap; the countdown now controls
				// when the page ends.
				messageHandler.removeMessages(MSG_GO_TO_MAIN);
				startCountDown();
				break;
			case MSG_NOT_LOGIN:
				// arg1 is 0 when FETCH_TOKEN returned no data; debug builds always register,
				// otherwise a non-empty token ends the activity with a not-logged-in toast.
				if (BuildConfig.DEBUG || msg.arg1 == 0) {
					requestRegistration();
				} else {
					showToast(R.string.tip_not_login);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
	private ObjectAnimator rotateAnimator;
	//开屏广告view
	private ImageView adImageView, circleImage, logoTextView;
	private View defaultLogoLayout;
	private RelativeLayout startLayout;
	private CustomVideoView videoView;
	private GetADsData.Content videoAdContent;
	private GetADsData.Content adContent;
	private TVRegistration registrationProtocol;
	private AppBaseHandler appHandler;
	private boolean paused = false;
	private boolean homepressed = false;
	private FrameLayout defaultLogoFrame;
	private boolean adPending = true;
	private GetADsData pendingAdData;
	/**
	 * Remaining 5 s re-checks for the IQIYI channel; decremented only in the go-to-main handler.
	 */
	private int retryCount = 3;
	private boolean countDownRunning = false;
	private CountDownView countDownView;
	/**
	 * Set only after TVLogin succeeds; goToMain and the countdown finish refuse to leave before it
	 * is true.
	 */
	private boolean loginDone = false;
	private ImageView splashView;


	private void cancelAnimation() {
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
			// Clears the target so the infinitely repeating animator no longer holds the image
			// view.
			rotateAnimator.setTarget(null);
			rotateAnimator = null;
		}
	}

	@Override
	protected String getPageName2() {
		return "LoadingActivity";
	}

	@Override
	public void onProtocolSucceed(IProtocol protocol) {
		Log.i(TAG, "onProtocolSucceed..." + protocol.getClass().getSimpleName());
		if (protocol instanceof TVRegistration) {
			AutoLocationManager.getInstance().loadAreaData();
			// Caches a placeholder value under the class name, marking the step as done rather
			// than storing the response.
			DataManager.getInstance().put(TVRegistrationData.class.getName(), TEMP_TEXT_FOR_CACHE);
			new TVGetToken(getBaseContext(), Config.getInstance()).execute(appHandler);
		} else if (protocol instanceof TVGetToken) {
			DataManager.getInstance().put(TVGetTokenData.class.getName(), TEMP_TEXT_FOR_CACHE);
			requestLogin();
		} else if (protocol instanceof GetContentTVPlayUrl) {
			GetContentTVPlayUrlData getContentTVPlayUrlData = (GetContentTVPlayUrlData) protocol.getModel();
			String url = getContentTVPlayUrlData.getPlayInfo().getPlayUrl();
			playVideoAd(url);
		} else if (protocol instanceof GetADs) {
			DataManager.getInstance().put(GetADsData.class.getName(), protocol.getModel());
			GetADsData getADsData = (GetADsData)protocol.getModel();
			switch (Config.getInstance().getChannel()) {
				case CHANNEL_ZNDS:
					// 等OEM开屏广告结束后再展示
					pendingAdData = getADsData;
					if (!adPending) {
						showAdsFromData();
					}
					break;
				default:
					handleAdList(getADsData);
					break;
			}
		} else if (protocol instanceof TVLogin) {
			DataManager.getInstance().put(TVLoginData.class.getName(), TEMP_TEXT_FOR_CACHE);
			loginDone = true;
			// Ads and home menu data are requested only after login succeeds.
			new GetADs(getBaseContext(), Config.getInstance()).execute(appHandler);
			resetHomeData();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Activity:LoadonCreate");
		setContentView(R.layout.activity_loading);
		initHomeKeyListener();
		initViews();
		appHandler = new AppBaseHandler(this);

		switch (Config.getInstance().getChannel()) {
		case CHANNEL_ZNDS:
			OEMManager.invoke("SPLASH_AD", this, null);
			break;
		case CHANNEL_JSYD:
			if (BuildConfig.DEBUG) {
				requestRegistration();
			} else {
				OEMManager.invoke("FETCH_TOKEN", "", (notify, result, data) -> {
					Log.d(TAG, "onJSYD:FETCH_TOKEN result=" + result);
					// Posted through the handler so the registration or finish runs on the main
					// thread.
					messageHandler.obtainMessage(MSG_NOT_LOGIN, data == null || new String("").equals(data) ? 0 : 1, 0).sendToTarget();
				});
			}
			break;
		default:
			startRotateAnimation();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy...");
		// Drops queued navigation so a destroyed activity never starts MainActivity.
		messageHandler.removeMessages(MSG_GO_TO_MAIN);
		messageHandler.removeMessages(MSG_SET_AD_IMAGE);
		if (registrationProtocol != null) {
			registrationProtocol.release();
			registrationProtocol = null;
		}
		// Detaches protocol callbacks so late network replies do not reach this destroyed
		// activity.
		appHandler.release();
	}

	@Subscribe
	public void onEvent(String action) {
		switch (action) {
			case ACTION_TO_MAIN:
				messageHandler.sendEmptyMessage(MSG_GO_TO_MAIN);
				break;
			case ACTION_CHECK_AD:
				onCheckAd();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		// EventBus delivery stops while paused, so ACTION_TO_MAIN and ACTION_CHECK_AD are missed
		// in that window.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	protected void onResume() {
		homeKeyListener.startWatch();
		super.onResume();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		paused = false;
		if (Config.getInstance().getChannel() != ChannelEnum.CHANNEL_JSYD) {
			// Registration starts on every resume, not only the first, so returning to this page
			// reruns the whole chain; JSYD starts it from onCreate instead.
			requestRegistration();
		}
	}

	@Override
	protected void onStop() {
		homeKeyListener.stopWatch();
		super.onStop();
		if(videoView.isPlaying()){
			videoView.stopPlayback();
		}

		cancelAnimation();
		// Only a Home press clears queued messages; a plain stop keeps them, and the paused flag
		// then stops them from acting.
		if (homepressed) {
			messageHandler.removeMessages(MSG_SET_AD_IMAGE);
			messageHandler.removeMessages(MSG_GO_TO_MAIN);
		}
		if (countDownView != null) {
			countDownView.stopCount();
		}
	}

	@Override
	public void onHttpFailed(IProtocol protocol) {
		Log.d(TAG, "onHttpFailed");
		showDefaultAndWait();
		// After a network failure home data is still activated so the main page can load it later.
		HomeDataKeeper.getInstance(getApplicationContext()).setActive(true);
		Toast.makeText(this, R.string.network_timeout_tips, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onProtocolFailed(IProtocol protocol) {
		Log.d(TAG, "onProtocolFailed");
		showDefaultAndWait();
	}

	private void onCheckAd() {
		defaultLogoFrame.setVisibility(View.VISIBLE);
		defaultLogoLayout.setVisibility(View.GONE);
		// Marks the OEM splash as finished; ads received from now on are shown at once.
		adPending = false;
		if (pendingAdData != null) {
			showAdsFromData();
		}
	}

	private void postMainDelayed(long delayMillis) {
		messageHandler.sendEmptyMessageDelayed(MSG_GO_TO_MAIN, delayMillis);
	}

	private void resetHomeData() {
		HomeDataKeeper.getInstance(getApplicationContext()).requestMenu();
	}

	private void requestRegistration() {
		// Replaces any earlier instance; only the latest one is released in onDestroy.
		registrationProtocol = new TVRegistration(getBaseContext(), Config.getInstance());
		if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_SHARP) {
			(registrationProtocol).setRetryPolicy(new AppBaseRetryPolicy(5000, 2, 0));
		}
		registrationProtocol.execute(appHandler);
	}

	private void requestLogin() {
		TVLogin tvLogin = new TVLogin(getBaseContext(), Config.getInstance());
		tvLogin.execute(appHandler);
	}

	private void initHomeKeyListener() {
		homeKeyListener = new HomeWatcher(this);
		homeKeyListener.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

			@Override
			public void onHomePressed() {
				homepressed = true;
				finish();
			}

			@Override
			public void onHomeLongPressed() {
			}
		});
	}

	private void initViews() {
		// 初始化组件
		circleImage = (ImageView) findViewById(R.id.ig_circle);
		startLayout = (RelativeLayout) findViewById(R.id.rl_start);
		defaultLogoFrame = (FrameLayout) findViewById(R.id.fl_defaultLogo);
		videoView = (CustomVideoView) findViewById(R.id.mvideoview);
		adImageView = (ImageView) findViewById(R.id.iv_ad);
		defaultLogoLayout = findViewById(R.id.ll_defaultLogo);
		logoTextView = (ImageView) findViewById(R.id.logoText);
		splashView = (ImageView) findViewById(R.id.splash);
		switch(Config.getInstance().getChannel()){
			case CHANNEL_JSYD:
			case CHANNEL_SKYWORTH:
			case CHANNEL_TOGIC:
			case CHANNEL_GGXDS:
			case CHANNEL_BFGW:
			case CHANNEL_EJQ:
			case CHANNEL_JYG:
			case CHANNEL_NEWTV:
			case CHANNEL_GITV:
			case CHANNEL_HWSD:
			case CHANNEL_HBYDYH:
				defaultLogoLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	private void loadAdBitmap(String url) {
		try {
			File file = GlideApp.with(getApplicationContext()).asFile().load(url).submit().get();
			// Runs on a worker thread; if the page paused during the download the ad is not shown.
			if (paused) {
				return;
			}
			final Bitmap bmp = CocosImageCache.getInstance().readFileToBitmap(file.getAbsolutePath());
			Message message = messageHandler.obtainMessage(MSG_SET_AD_IMAGE);
			message.obj = bmp;
			// Bitmap is handed to the main thread, since views may only be touched there.
			messageHandler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadAdImageAsync(String url) {
		new Thread(() -> loadAdBitmap(url)).start();
	}

	private void showImageAd(String url) {
		startLayout.setVisibility(View.INVISIBLE);
		// On ZNDS the image loads only after the OEM splash ended; the 2000 ms fallback to main is
		// posted either way.
		if (Config.getInstance().getChannel() != ChannelEnum.CHANNEL_ZNDS || !adPending) {
			loadAdImageAsync(url);
		}
		postMainDelayed(ACTIVITY_SWAP_INTERVAL_NORMAL);
	}

	private void showAdsFromData() {
		if (pendingAdData == null) {
			return;
		}
		GetADsData getADsData = pendingAdData;
		// Takes the first image ad that has a non-empty URL or the first video ad, whichever comes
		// first; an image ad without a URL is skipped.
		for (GetADsData.Content content : getADsData.getContentList()) {
			// 图片开屏广告
			if (IMAGE_AD_FLAG.equals(content.getAdType())) {
				adContent = content;
				if (adContent.getImageUrl() != null && !adContent.getImageUrl().equals("")) {
					showImageAd(adContent.getImageUrl());
					return;
				}
			}
			// 视频开屏广告
			if (VIDEO_AD_FLAG.equals(content.getAdType())) {
				videoAdContent = content;
				String contentCode = content.getContentId();
				new GetContentTVPlayUrl(getBaseContext(), Config.getInstance()).setContentId(contentCode).execute(appHandler);
				return;
			}
		}
		// 未找到广告内容，显示默认页面，开始计时或直接过渡
		showDefaultAndWait();
	}

	private void showDefaultAndWait() {
		// 默认Splash页轮转
		if (rotateAnimator == null) {
			startRotateAnimation();
		}
		// ZNDS deliberately falls through into default: it hides the logo frame and also schedules
		// main after 2000 ms.
		switch (Config.getInstance().getChannel()) {
			case CHANNEL_ZNDS:
				defaultLogoFrame.setVisibility(View.INVISIBLE);
			default:
				postMainDelayed(ACTIVITY_SWAP_INTERVAL_NORMAL);
				break;
			case CHANNEL_JSYD:
				// JSYD leaves only through the countdown finishing with login done.
				startCountDown();
				break;
		}
	}

	private void playVideoAd(String url) {
		videoView.setVideoURI(Uri.parse(url));
		videoView.setVisibility(View.VISIBLE);
		videoView.setOnCompletionListener(mediaPlayer -> onVideoCompleted(mediaPlayer));
		videoView.start();
	}

	private void onVideoCompleted(MediaPlayer mediaPlayer) {
		Log.d("TAG", "ontest:onCompletion ");
		// The video end replaces any pending timed navigation.
		messageHandler.removeMessages(MSG_GO_TO_MAIN);
		goToMain();
	}

	private void startCountDown() {
		countDownRunning = true;
		countDownView = (CountDownView) findViewById(R.id.countDownView);
		countDownView.setVisibility(View.VISIBLE);
		countDownView.setOnCountDownListener(new CountDownView.OnCountDownListener() {
			@Override
			public void start() {
			}

			@Override
			public void onFinish() {
				countDownRunning = false;
				// If login is not done when the countdown ends, nothing navigates from here.
				if (loginDone) {
					goToMain();
				}
			}
		});
		countDownView.startCount();
	}

	private void handleAdList(GetADsData getADsData) {
		// Unlike showAdsFromData, any video ad counts as found before image ads later in the list.
		boolean advsExists = false;
		for (GetADsData.Content content : getADsData.getContentList()) {
			if (IMAGE_AD_FLAG.equals(content.getAdType())) {
				adContent = content;
				if (adContent.getImageUrl() != null && !adContent.getImageUrl().equals("")) {
					advsExists = true;
					showImageAd(adContent.getImageUrl());
					break;
				}
			} else if (VIDEO_AD_FLAG.equals(content.getAdType())) {
				advsExists = true;
				videoAdContent = content;
				String contentCode = content.getContentId();
				new GetContentTVPlayUrl(getBaseContext(), Config.getInstance()).setContentId(contentCode).execute(appHandler);
				break;
			}

		}
		if (!advsExists) {
			showDefaultAndWait();
		}
	}

	private void startRotateAnimation() {
		// One full counter-clockwise turn per 1100 ms, repeated forever at constant speed.
		final PropertyValuesHolder animatorRotate = PropertyValuesHolder.ofFloat("rotation", 0, -360);
		rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(circleImage, animatorRotate).setDuration(1100);
		final LinearInterpolator interpolator = new LinearInterpolator();
		rotateAnimator.setInterpolator(interpolator);
		rotateAnimator.setRepeatCount(-1);
		rotateAnimator.start();
		defaultLogoFrame.setVisibility(View.VISIBLE);
		startLayout.setVisibility(View.VISIBLE);

	}

	private void goToMain() {
		// Blocks leaving only while a countdown runs and login is pending; otherwise navigation
		// proceeds.
		if (countDownRunning && !loginDone) {
			return;
		}
		startActivity(new Intent(LoadingActivity.this, MainActivity.class));
		finish();
	}
}
