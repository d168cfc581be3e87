/*
 * Runs a Cocos2d-x slideshow of one menu's contents, with an HDGalleryLayout list overlaid on the
 * GL surface. onCreate requests up to 100 items for the menu id extra. On success, the adapter is
 * filled and buildCocosJson writes config.json and points the engine at the file directories. The
 * engine calls back through ImageShowListener for file names and for the position being shown.
 * Full-size images are downloaded on worker threads into CocosImageCache. messageHandler debounces
 * UI and engine work with delayed messages that are replaced by their what code.
 */
package com.zalveno.qdguanghan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bumptech.glide.request.FutureTarget;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.appbase.utils.Log;
import com.zalveno.cocos.CocosImageCache;
import com.zalveno.cocos.CocosJni;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.adapter.HDGalleryAdapter;
import com.zalveno.qdguanghan.ui.HDGalleryLayout;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.utils.TongJi;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.wellenia.ui.MyToast;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.ResizeLayout;
import org.json.JSONArray;
import org.json.JSONObject;

public class HDGalleryActivity extends Cocos2dxActivity implements IAppBaseCallback {
    private HDGalleryLayout galleryLayout;
    private HDGalleryAdapter adapter;
    private AppBaseHandler appHandler;
    private GetContentListData contentListData;
    private String menuId;
    /**
     * Written by onShow, item selection and the arrow keys, and read on download threads. Delayed
     * messages compare their arg1 with it to drop work for positions that are no longer current.
     */
    private int currentPosition = 0;

    /**
     * Clears exitPending 2 s after the first back press. It is cancelled before being re-armed and
     * in onDestroy.
     */
    private Timer exitTimer;

    /**
     * Set when DPAD_DOWN opens the list. The next reportPosition call is skipped and clears the
     * flag, so exactly one sync is suppressed.
     */
    private boolean suppressSync = false;
    /**
     * Becomes true at the first onShow. Until then dispatchKeyEvent passes arrow keys straight to
     * super.
     */
    private boolean imageShown = false;
    private boolean exitPending = false;
    /**
     * Lets onResume tell a return from pause apart from the first start.
     */
    private boolean wasPaused = false;

    private final Random random = new Random();
    /**
     * URLs with a download in flight, so that one URL never starts two threads. A URL is removed
     * only on failure, so a successful one stays in the set.
     */
    private final HashSet<String> pendingDownloads = new HashSet<>();

    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("HDGalleryActivity", "on cocos message:" + msg.what);

            JSONObject param;
            switch (msg.what) {

                case 11:
                    // Arrives 300 ms after a selection. It acts only if that position is still
                    // current: it syncs the engine, fetches the full image and updates the index.
                    if (currentPosition == msg.arg1) {
                        reportPosition(currentPosition);
                        downloadImageAt(currentPosition);
                        galleryLayout.updateIndex(currentPosition);
                    } else {
                        Log.d("HDGalleryActivity", "skip position:" + msg.arg1);
                    }
                    break;

                case 12:
                    // The downloaded file name is passed to the engine as action 6 only if the
                    // user has not moved on. For example, a download for 4 is dropped once
                    // position 5 is shown.
                    if (currentPosition == msg.arg1) {
                        try {
                            param = new JSONObject();
                            param.put("name", msg.obj);
                            param.put("position", msg.arg1);
                            CocosJni.invokeAction(6, param.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 13:
                    CocosJni.invokeAction(0, "config.json");
                    break;

                case 15:
                    // Fires 4 s after the last key press. If the list is up, it is hidden and
                    // message 10 is scheduled for 3 s later.
                    if (galleryLayout.isListLayoutVisible()) {
                        galleryLayout.setListLayoutVisible(View.INVISIBLE);
                        scheduleAutoHide(3);
                    }
                    break;

                case 10:
                    CocosJni.invokeAction(5, "");
                    break;
            }
        }
    };

    /**
     * Removing message 10 first keeps a pending action 5 from firing after action 3 has been sent
     * and the detail screen opened.
     */
    private void enterDetail(int position) {
        messageHandler.removeMessages(10);
        CocosJni.invokeAction(3, "");
        openDetail(position);
    }

    /**
     * The overlay is added to the ResizeLayout that holds the GL surface, at full size, so it
     * draws above the slideshow. The show listener is installed after the adapter because its
     * callbacks read from the adapter.
     */
    private void setupLayout() {
        ResizeLayout parent = (ResizeLayout) getGLSurfaceView().getParent();
        galleryLayout = new HDGalleryLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(galleryLayout, params);
        setupAdapter();
        setupShowListener();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Requires contentListData, so it runs only from onProtocolSucceed. Each picture entry gets a
     * duration of 5 and an anim value from 0 to 29. For example, nextInt() = -47 gives -47 % 30 =
     * -17, and abs gives 17.
     */
    private void buildCocosJson() {
        Log.d("HDGalleryActivity", "buildCocosJson");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mode", 1);
            jsonObject.put("trans", 1.8f);
            jsonObject.put("delay", 10f);
            jsonObject.put("blurRadius", 10f);
            jsonObject.put("blurSimple", 20f);
            JSONArray array = new JSONArray();
            List<GetContentListData.Content> contents = contentListData.getContentList();
            for (int i = 0; i < contents.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("name", CocosImageCache.getFileName(contents.get(i).getThumbnailUrl()));
                item.put("duration", 5f);
                item.put("anim", Math.abs(random.nextInt() % 30));
                array.put(item);
            }
            jsonObject.put("pics", array);
            try {
                // Overwrites filesDir/config.json. A write failure is only logged, and the engine
                // calls below still run.
                File file = new File(getFilesDir().getAbsolutePath() + "/config.json");
                file.createNewFile();
                FileWriter fileWriter = new FileWriter(file);
                fileWriter.write(jsonObject.toString());
                fileWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sends two directories to action 1: filesDir, then filesDir/cocos. Message 13 follows
            // 20 ms later, and the progress view hides after 3 s whatever the outcome.
            CocosJni.invokeAction(1, getFilesDir().getAbsolutePath());
            CocosJni.invokeAction(1, getFilesDir().getAbsolutePath() + "/cocos");

            galleryLayout.postDelayed(() -> hideProgress(), 3000);
            messageHandler.sendEmptyMessageDelayed(13, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("HDGalleryActivity", "buildCocosJson...over");
    }

    private void cancelExitTimer() {
        if (exitTimer != null) {
            exitTimer.cancel();
            exitTimer = null;
        }
    }

    /**
     * Does nothing when the full image is already valid in the cache or its URL is already
     * pending. Otherwise the URL is marked pending here, on the calling thread, before its worker
     * thread starts.
     */
    private void downloadImageAt(final int position) {
        GetContentListData.Content content = adapter.getContent(position);
        final String remoteUrl = content.getOriginalImageUrl();
        if (CocosImageCache.getInstance().isImageFileValid(remoteUrl)) {
            Log.d("HDGalleryActivity", "already exist :" + content.getOriginalImageUrl());
        } else if (!pendingDownloads.contains(remoteUrl)) {
            pendingDownloads.add(remoteUrl);
            new Thread(() -> HDGalleryActivity.this.downloadImage(remoteUrl, position)).start();
        }
    }

    /**
     * Sends a non-cacheable request for up to 100 items. Results come back through appHandler to
     * the callbacks of this activity.
     */
    private void requestContentList() {
        Log.d("HDGalleryActivity", "onCreate");
        GetContentList request = new GetContentList(Cocos2dxActivity.getContext(), Config.getInstance())
                .setMenuId(menuId);
        request.setCacheable(false);
        request.setPageSize(100)
                .execute(appHandler);
    }

    /**
     * Clicks open the detail screen. Selections update currentPosition at once and sync the engine
     * after a 300 ms delay.
     */
    private void setupAdapter() {
        adapter = new HDGalleryAdapter();
        galleryLayout.setAdapter(adapter);

        adapter.setOnItemClickListener((view, position) -> HDGalleryActivity.this.onItemClick(view, position));
        adapter.setOnItemSelectListener((view, position) -> HDGalleryActivity.this.onItemSelect(view, position));
    }

    private void setupShowListener() {
        CocosJni.setShowListener(new CocosJni.ImageShowListener() {
            @Override
            public String getPicFileName(int position) {
                GetContentListData.Content content = adapter.getContent(position);
                String remoteUrl = content.getOriginalImageUrl();
                String blurUrl = content.getThumbnailUrl();
                CocosImageCache imgCache = CocosImageCache.getInstance();

                String fileName;
                if (imgCache.isImageFileValid(remoteUrl)) {
                    fileName = CocosImageCache.getFileName(remoteUrl);
                } else if (imgCache.isImageFileValid(blurUrl)) {
                    fileName = CocosImageCache.getFileName(blurUrl) + ".cocos_blur";
                } else {
                    fileName = "cocos_default.jpg.cocos_blur";
                }

                Log.d("HDGalleryActivity", "getPicFileName:" + fileName + " position:" + position);
                return fileName;
            }

            @Override
            public void onShow(String position) {
                Log.d("HDGalleryActivity", "position:" + position);
                imageShown = true;
                currentPosition = Integer.parseInt(position);
                downloadImageAt(currentPosition);
                galleryLayout.post(() -> refreshIndex());
            }

            private void refreshIndex() {
                galleryLayout.updateIndex(currentPosition);
            }
        });
    }

    /**
     * Skips exactly one call after the list has been opened. Otherwise it sends action 8 with the
     * thumbnail file name and the position.
     */
    private void reportPosition(int position) {
        if (suppressSync) {
            suppressSync = false;
            return;
        }

        try {
            GetContentListData.Content content = adapter.getContent(position);
            JSONObject param = new JSONObject();
            param.put("name", CocosImageCache.getFileName(content.getThumbnailUrl()));
            param.put("position", position);
            CocosJni.invokeAction(8, param.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        galleryLayout.setProgressVisiable(View.INVISIBLE);
    }

    /**
     * Runs on a worker thread and blocks on the Glide download. Integer.MIN_VALUE for both sizes
     * is Glide's SIZE_ORIGINAL, which keeps full resolution. The file is moved into the cache
     * directory and marked valid with an ok file only if the rename succeeds.
     */
    private void downloadImage(String url, int position) {
        boolean success = false;
        String filename = null;
        try {
            FutureTarget<File> target = GlideApp.with(this).downloadOnly().load(url).submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
            File file = target.get();
            String cacheDirPath = CocosImageCache.getInstance().getCacheDirPath();
            filename = CocosImageCache.getFileName(url);
            File dst = new File(cacheDirPath, filename);
            success = file.renameTo(dst);
            if (success) {
                CocosImageCache.getInstance().createOkFile(url);
            }

            // An older queued message 12 is removed before the new one is sent, so only the latest
            // finished download for the current position reaches the handler.
            if (currentPosition == position) {
                messageHandler.removeMessages(12);
                Message msg = messageHandler.obtainMessage(12);
                msg.arg1 = position;
                msg.obj = filename;
                messageHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dropping a failed URL from pendingDownloads lets a later downloadImageAt try it again.
        if (!success) {
            pendingDownloads.remove(url);
        }
    }

    private void onItemClick(View view, int position) {
        enterDetail(position);
    }

    private void onItemSelect(View view, int position) {
        Log.d("HDGalleryActivity", "select position:" + position);
        currentPosition = position;
        scheduleSelect(position);
    }

    /**
     * Passes only the content id to ShopDetailActivityV2.
     */
    private void openDetail(int position) {
        ContentBase contentBase = adapter.getContent(position);
        Intent intent = new Intent();
        intent.setClass(this, ShopDetailActivityV2.class);
        intent.putExtra("contentid", contentBase.getContentId());
        startActivity(intent);
    }

    /**
     * Debounces selection: each call removes the pending message 11, so only the last position
     * chosen within 300 ms is synced.
     */
    void scheduleSelect(int next) {
        messageHandler.removeMessages(11);
        Message msg = messageHandler.obtainMessage(11);
        msg.arg1 = next;
        messageHandler.sendMessageDelayed(msg, 300);

    }

    /**
     * Each key press restarts the 4 s countdown that hides the list.
     */
    void scheduleListHide() {
        messageHandler.removeMessages(15);
        messageHandler.sendEmptyMessageDelayed(15, 4000);
    }

    void scheduleAutoHide(int seconds) {
        messageHandler.removeMessages(10);
        // The seconds are multiplied as a long, so 3 becomes 3000 ms.
        messageHandler.sendEmptyMessageDelayed(10, seconds * 1000L);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onProtocolSucceed(IProtocol caller) {
        Log.d("HDGalleryActivity", "onProtocolSucceed");
        // Only GetContentList results are handled; the model's list fills the adapter and then
        // builds the engine config.
        if (caller instanceof GetContentList) {
            contentListData = (GetContentListData) caller.getModel();
            adapter.setItems(contentListData.getContentList());
            adapter.notifyDataSetChanged();
            buildCocosJson();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        boolean down = (action == KeyEvent.ACTION_DOWN);
        boolean up = (event.getAction() == KeyEvent.ACTION_UP);

        // Enter is handled on key up in every state, before the back and arrow checks, and opens
        // the detail screen for currentPosition.
        if (up && UIUtils.isEnterKey(event.getKeyCode())) {
            enterDetail(currentPosition);
            return true;
        }

        if (down && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            // Back first hides a visible list. Only with the list hidden does it go on to the exit
            // logic.
            if (galleryLayout.isListLayoutVisible()) {
                galleryLayout.setListLayoutVisible(View.INVISIBLE);
            } else {
                // For these two channels the flag is set at once, so a single back press finishes.
                switch (Config.getInstance().getChannel()) {
                    case CHANNEL_JSYD:
                    case CHANNEL_BFGW:
                        exitPending = true;
                        break;
                }


                // A second press within the 2 s window finishes. The first press arms the flag,
                // shows a toast and starts a timer that clears the flag on the timer's own thread.
                if (exitPending) {
                    finish();
                } else {
                    exitPending = true;
                    MyToast toast = new MyToast(this);
                    toast.showMessage("再按一次退出播放");
                    cancelExitTimer();
                    exitTimer = new Timer();
                    exitTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 2000);
                }
            }

            return true;
        }

        // Once an image has been shown, every key down restarts the list-hide countdown.
        if (imageShown && down) {
            scheduleListHide();

            if (!galleryLayout.isListLayoutVisible()) {
                int next = currentPosition;
                boolean handled = true;
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left and right stay within the adapter's bounds. At position 0, left is
                        // not handled and goes to super, as does right on the last item.
                        if (currentPosition > 0) {
                            next -= 1;
                        } else {
                            handled = false;
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (currentPosition < (adapter.getItemCount() - 1)) {
                            next += 1;
                        } else {
                            handled = false;
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Opens the list focused on the current item, sends action 3 and
                        // suppresses the next engine sync.
                        suppressSync = true;
                        adapter.setFocusPosition(currentPosition);
                        messageHandler.removeMessages(15);
                        galleryLayout.setListLayoutVisible(View.VISIBLE);
                        CocosJni.invokeAction(3, "");
                        scheduleListHide();
                        return true;

                    default:
                        handled = false;
                }

                // A handled move updates currentPosition at once, schedules the sync and pushes
                // message 10 ten seconds out.
                if (handled) {
                    currentPosition = next;
                    scheduleSelect(next);
                    scheduleAutoHide(10);
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }
            // While the list is visible, key presses go to the list view instead of moving the
            // slideshow.
            return galleryLayout.getListView().dispatchKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        // The engine is sent action 3 with "finish" after the activity has been told to finish.
        super.finish();
        CocosJni.invokeAction(3, "finish");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("HDGalleryActivity", "onCreate");
        appHandler = new AppBaseHandler(this);
        // The image cache is set up and its local files cleared before any download or
        // getPicFileName call can use it.
        CocosImageCache.getInstance().init(this);
        CocosImageCache.getInstance().clearLocalCache();
        Intent intent = this.getIntent();
        menuId = intent.getStringExtra("com.zalveno.qdguanghan.activity.MENU.ID");
        // The layout is built before the "0" check, so it exists even when the activity finishes
        // at once. Any other menu id starts the content request.
        this.setupLayout();
        if (menuId.equals("0")) {
            finish();
        } else {
            requestContentList();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the exit timer and releases appHandler, ending the activity's use of both.
        super.onDestroy();
        cancelExitTimer();
        appHandler.release();
    }

    /**
     * Marks the pause so that onResume reschedules message 10, and sends action 3 to the engine.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TongJi.onPause(this, "HDGalleryActivity");
        wasPaused = true;
        CocosJni.invokeAction(3, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TongJi.onResume(this, "HDGalleryActivity");
        // Only a return from pause schedules message 10, after 3 s; the first resume does not.
        if (wasPaused) {
            scheduleAutoHide(3);
        }
        wasPaused = false;
    }

    @Override
    public void onHttpFailed(IProtocol caller) {
        // Both failure callbacks show a toast with a fixed message and leave the gallery as it is.
        showToast("网络错误！");
    }

    @Override
    public void onProtocolFailed(IProtocol caller) {
        showToast("获取网络数据错误！");
    }
}
