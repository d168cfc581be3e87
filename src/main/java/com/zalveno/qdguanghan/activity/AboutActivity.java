/*
 * Shows an about screen: the activity hosts a fragment that lists the package version, user id,
 * build details, MAC addresses and network state, with clear-cache, update-check and back buttons
 * and a license button that cached ad data can reveal. The activity sends a background request for
 * about content 100 ms after creation, and its success callback loads the returned image URL into
 * the static aboutImage view that the fragment assigns in onCreateView. The fragment runs update
 * checks through AppBaseUpdate and answers with an UpdateDialog or a toast. It also listens for a
 * download broadcast that restores the update button once a download stops.
 */
package com.zalveno.qdguanghan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.protocol.GetAboutHtml;
import com.zalveno.appbase.prj.update.protocol.CheckUpdate;
import com.zalveno.appbase.prj.update.protocol.IProtocolConfig;
import com.zalveno.appbase.update.AppBaseUpdate;
import com.zalveno.appbase.update.IUpdateModel;
import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.ui.UpdateDialog;
import com.zalveno.tools.glide.GlideApp;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AboutActivity extends ActivityBase implements IAppBaseCallback {
	/**
	 * Runs the delayed about request on the timer's own background thread, not on the main thread.
	 */
	private Timer timer = new Timer();
	/**
	 * Static so the fragment can set it in onCreateView and the activity's callback can load into
	 * it, so it holds the view created most recently.
	 */
	private static ImageView aboutImage;

	/**
	 * Built in onCreate with this activity as its callback, and passed to the protocol's execute
	 * in requestAboutHtml.
	 */
	private AppBaseHandler appHandler;

	/**
	 * Called from the timer thread, and the result comes back through appHandler to
	 * onProtocolSucceed or the failure callbacks.
	 */
	private void requestAboutHtml() {
		new GetAboutHtml(getBaseContext(), Config.getInstance())
				.execute(appHandler);
	}

	@Override
	protected String getPageName2() {
		return "AboutActivity";
	}

	@Override
	public void onProtocolSucceed(IProtocol protocol) {
		// Only GetAboutHtml results are handled; any other protocol is ignored.
		if (protocol instanceof GetAboutHtml) {
			GetAboutHtml aboutHtml = (GetAboutHtml) protocol;
			String about = aboutHtml.getModel().getImageUrl();
			// A null or empty URL leaves in place the image that onCreateView loaded from Config.
			if (about != null && !"".equals(about)) {
				try {
					GlideApp
							.with(this)
							.load(about)
							.into(aboutImage);
				} catch (Exception e) {
					// A Glide error is printed and swallowed, so the screen stays up with its
					// current image.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Failures do nothing, which keeps the default about image.
	 */
	@Override
	public void onProtocolFailed(IProtocol protocol) {

	}

	@Override
	public void onHttpFailed(IProtocol protocol) {
		// HTTP failures get the same handling as protocol failures.
		onProtocolFailed(protocol);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Adds the fragment only on first creation, because after a restore the fragment manager
		// recreates it and a second add would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
		appHandler = new AppBaseHandler(this);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				requestAboutHtml();
			}
		};
		// The task runs once, 100 ms after scheduling.
		timer.schedule(task, 100);

	}

	/**
	 * Builds the about content and owns the update flow; updateButton and licenseButton are set in
	 * onCreateView and used later by the receiver and the ad logic.
	 */
	public static class PlaceholderFragment extends Fragment {
		private Button updateButton;
		private Button licenseButton;
		private UpdateDialog updateDialog;

		/**
		 * Registered in onCreateView and unregistered in onDestroyView, so it only touches
		 * updateButton while the view exists.
		 */
		class DownloadStatusReceiver extends
				android.content.BroadcastReceiver {
			private boolean active = true;

			@Override
			public void onReceive(Context context, Intent intent) {
				// Ignores any action other than the download broadcast it was registered for.
				if (!"com.example.DOWNLOAD_BROADCAST".equals(intent.getAction())) {
					return;
				}
				// A missing extra defaults to true, meaning a download is still running, so
				// nothing changes.
				boolean isActive = intent.getBooleanExtra("DownloadStatusReceiver", true);
				this.active = isActive;
				// Once the download stops, restores the text, background and click listener that
				// onCreateView withheld while it ran.
				if (!isActive) {
					updateButton.setText(R.string.check_upgrade);
					updateButton.setBackgroundResource(R.drawable.ic_about_button_bg);
					updateButton.setOnClickListener((View view) -> {
						checkUpdate(getActivity());
					});
				}
			}

		}

		private DownloadStatusReceiver statusReceiver;

		/**
		 * Appends one text row per fact, and adds nothing at all if the package info lookup fails.
		 */
		private void addDeviceInfo(ViewGroup viewGroup) {
			Resources resources = getActivity().getResources();
			PackageManager packageManager = getActivity().getPackageManager();
			PackageInfo packageInfo = null;
			try {
				packageInfo = packageManager.getPackageInfo(getActivity()
						.getPackageName(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (null == packageInfo) {
				return;
			}

			viewGroup.addView(createInfoItem(getString(R.string.software_version) + resources.getString(com.umeng.umzid.R.string.app_name) + " "
					+ packageInfo.versionName));

			viewGroup.addView(createInfoItem(getString(R.string.user_id) + Config.getInstance().getUserId()));

			viewGroup.addView(createInfoItem(getString(R.string.model) + Build.MODEL));
			viewGroup.addView(createInfoItem(getString(R.string.device) + Build.DEVICE));
			viewGroup.addView(createInfoItem(getString(R.string.system_version) + Build.VERSION.RELEASE));
			viewGroup.addView(createInfoItem(getString(R.string.rom_version) + Build.VERSION.INCREMENTAL));

			// eth0 supplies the wired MAC and wlan0 the Wi-Fi MAC.
			viewGroup.addView(createInfoItem(getString(R.string.mac_address) + NetUtils.getMacAddress("eth0")));
			viewGroup.addView(createInfoItem(getString(R.string.wifi_mac_address) + NetUtils.getMacAddress("wlan0")));

			String wifiName = NetUtils.getWifiName(getActivity());
			String ipAddress = NetUtils.getIpAddress(true);
			// With no usable SSID (empty or containing "unknown ssid") the row shows the IP as a
			// local network, or no network if the IP is empty; otherwise it shows the IP together
			// with the SSID.
			if (TextUtils.isEmpty(wifiName) || wifiName.contains("unknown ssid")) {
				if (!TextUtils.isEmpty(ipAddress)) {
					viewGroup.addView(createInfoItem(getString(R.string.local_network, ipAddress)));
				} else {
					viewGroup.addView(createInfoItem(getString(R.string.no_network)));
				}
			} else {
				viewGroup.addView(createInfoItem(getString(R.string.wifi_network, ipAddress, wifiName)));
			}
		}

		/**
		 * Inflates the item layout without a parent and returns its TextView, which the caller
		 * adds directly to the list.
		 */
		private View createInfoItem(String text) {
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			View itemView = layoutInflater.inflate(R.layout.fragment_about_text_item, null);
			TextView textView = (TextView) itemView.findViewById(R.id.about_text_item);
			textView.setText(text);
			return textView;
		}

		/**
		 * Builds a CheckUpdate with config name, app id and product name, wraps it in
		 * AppBaseUpdate and starts the check; the result arrives in onCheckResult.
		 */
		private void checkUpdate(Context context) {
			final CheckUpdate checkUpdate = new CheckUpdate(context, new IProtocolConfig() {
				@Override
				public String getConfigName() {
					return Config.getInstance().getUpdateConfigName();
				}

				@Override
				public int getConfigVersion() {
					return 0;
				}
			});

			checkUpdate.setAppId(Config.getInstance().getAppId());
			// For example, prefix "tv" and package "a.b" give "tv_a.b", and with suffix "x" set
			// the name becomes "tv_a.b_x".
			String channelString = Config.getInstance().getUpdatePrefix() + "_" + context.getPackageName();
			if (Config.getInstance().hasUpdateSuffix()) {
				channelString += "_" + Config.getInstance().getUpdateSuffix();
			}
			checkUpdate.setProductName(channelString);

			final AppBaseUpdate appUpdate = new AppBaseUpdate(context, checkUpdate);
			appUpdate.setOnUpdateOperation(new AppBaseUpdate.OnAppBaseUpdateOperation() {

				@Override
				public boolean isManualCheck() {
					return true;
				}

				@Override
				public void onCheckResult(final IUpdateModel updateModel) {
					// The result can arrive after the fragment has left its activity, so it
					// returns early instead of using a finishing or absent context.
					Activity activity = getActivity();
					if (activity == null || activity.isFinishing()) {
						return;
					}
					if (isDetached()) {
						return;
					}
					if (appUpdate.hasUpdate()) {
						// The dialog is built once and reused, so its message is the description
						// from the first check that found an update.
						if (updateDialog == null) {

							// Literal backslash-n sequences in the description become real line
							// breaks.
							updateDialog = new UpdateDialog.Builder(activity)
									.setTitle(getString(R.string.is_update))
									.setIcon(getResources().getDrawable(R.drawable.update_dialog_icon))
									.setMessage(updateModel.getDescription().replace("\\n", "\n"))
									.setPositiveButton(getString(R.string.update_dialog_confirm_button_text),
											(DialogInterface dialog, int which) -> onConfirm(appUpdate, dialog, which))
									.setNegativeButton(R.string.wait_moment, (DialogInterface dialog, int which) -> onWait(dialog, which)).create();
						}
						// Checked again right before showing, since building the dialog does not
						// stop the activity from finishing.
						if (!activity.isFinishing()) {
							updateDialog.show();
						}
					} else {
						// When no update is found, a short toast names the app instead of opening
						// a dialog.
						Toast.makeText(activity,
								PlaceholderFragment.this.getString(R.string.update_info_tips,
										PlaceholderFragment.this.getString(com.umeng.umzid.R.string.app_name)),
								Toast.LENGTH_SHORT).show();
					}
				}


				@Override
				public boolean onDownloaded(String newName, String newMd5) {
					// Always false, so this screen never installs the downloaded update itself.
					return false;
				}

				private void onWait(DialogInterface dialog, int which) {
					updateDialog.dismiss();
				}

				private void onConfirm(AppBaseUpdate appUpdate, DialogInterface dialog, int which) {
					// Starts the download first, then closes the dialog.
					appUpdate.startUpdate();
					updateDialog.dismiss();
				}
			});
			appUpdate.check();
		}

		private void onUpdateClick(View view) {
			checkUpdate(getActivity());
		}

		private void onClearCacheClick(View view) {
			Toast.makeText(getActivity(), R.string.clear_cache_tips,
					Toast.LENGTH_SHORT).show();
			clearCache(getActivity());
		}

		private void onBackClick(View view) {
			getActivity().finish();
		}

		private void onInfoClick(View view) {
			Intent intent = new Intent(view.getContext(), InfoActivity.class);
			startActivity(intent);
		}
		
		/**
		 * Deletes every top-level file in the cache directory and the entries one level inside
		 * each subdirectory; the subdirectories stay, and deeper non-empty directories survive
		 * because File.delete fails on them.
		 */
		public static void clearCache(Context context){
			File cache = context.getCacheDir();
			if(null != cache){
				// The trailing separator still resolves to the same directory as cache.
				String cachePath = cache.getAbsolutePath() + File.separator;
				File cacheDir = new File(cachePath);
				if(cacheDir.isDirectory()){
					for(File temp : cacheDir.listFiles()){
						if(temp.isDirectory() ){
							File[] children = temp.listFiles();
							if (children != null) {
								for (File image : children) {
									image.delete();
								}
							}
						}else if(temp.exists()){
							temp.delete();
						}
					}
				}
			}
			
		}


		/**
		 * The receiver is kept in statusReceiver so that onDestroyView can unregister the same
		 * instance.
		 */
		private void registerDownloadReceiver() {
			IntentFilter counterActionFilter = new IntentFilter();
			for (String action : new String[]{"com.example.DOWNLOAD_BROADCAST"}) {
				counterActionFilter.addAction(action);
			}
			statusReceiver = new DownloadStatusReceiver();
			getActivity().registerReceiver(statusReceiver, counterActionFilter);
		}


		/**
		 * Needs GetADsData already cached in DataManager, and returns silently if it is absent.
		 */
		private void showLicenseAd() {
			GetADsData adsData = (GetADsData)DataManager.getInstance().get(GetADsData.class.getName());
			if (null == adsData) {
				return;
			}
			// Only this channel can reveal the button; on other channels it keeps the state the
			// layout gives it.
			if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_SHARP) {
				for (GetADsData.Content content : adsData.getContentList()) {
					// The first content with ad type "30" supplies the title and click action, and
					// the loop stops there.
					if ("30".equals(content.getAdType())) {
						licenseButton.setVisibility(View.VISIBLE);
						licenseButton.setText(content.getTitle());
						licenseButton.requestLayout();
						licenseButton.setOnClickListener((View view) -> {
							onInfoClick(view);
						});
						return;
					}
				}
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_about,
					container, false);
			((TextView) rootView.findViewById(R.id.title)).setText(R.string.about);
			addDeviceInfo((ViewGroup) rootView.findViewById(R.id.infoList));
			Button clearCacheButton = (Button) rootView
					.findViewById(R.id.id_bt_about_clear_cache);
			updateButton = (Button) rootView.findViewById(R.id.id_bt_about_update);
			// Focus starts on the update button, and the left/right links pair it with clear cache
			// for key navigation.
			updateButton.requestFocus();
			clearCacheButton.setNextFocusRightId(R.id.id_bt_about_update);
			updateButton.setNextFocusLeftId(R.id.id_bt_about_clear_cache);

			// while a download runs the update button only shows a hint
			if (AppBaseUpdate.isDownloading) {
				updateButton.setText(R.string.check_upgrade_tips);
				updateButton.setBackgroundResource(R.drawable.windon_background);
			} else {
				updateButton.setOnClickListener((View view) -> {
					onUpdateClick(view);
				});
			}
			clearCacheButton.setOnClickListener((View view) -> {
				onClearCacheClick(view);
			});

			// Sets the static field the activity loads into, and shows the Config image first,
			// which the about response may later replace.
			aboutImage = (ImageView) rootView.findViewById(R.id.imageView);
			GlideApp.with(aboutImage)
					.load(Config.getInstance().getAboutImageUrl())
					.into(aboutImage);

			// Registered on every view creation and unregistered in onDestroyView. The two must stay paired
			// so the receiver isn't leaked or registered twice.
			registerDownloadReceiver();
			licenseButton = (Button) rootView.findViewById(R.id.id_bt_about_license);
			showLicenseAd();

			View backButton = rootView.findViewById(R.id.id_bt_about_back);
			backButton.setOnClickListener((View view) -> {
				onBackClick(view);
			});
			return rootView;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Pairs with registerDownloadReceiver in onCreateView.
			getActivity().unregisterReceiver(statusReceiver);
		}
	}

}
