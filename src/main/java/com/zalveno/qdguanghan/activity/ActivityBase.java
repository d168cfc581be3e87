/*
 * Extends the app base activity with lifecycle bookkeeping: onPause and onResume report
 * getPageName2 to TongJi and keep the resumed flag. The Home-key watcher is created in onCreate,
 * started in onResume and stopped in onStop, and the app exits when a destroyed activity leaves
 * the stack empty.
 */
package com.zalveno.qdguanghan.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.zalveno.appbase.utils.HomeWatcher;
import com.zalveno.utils.AppUtils;
import com.zalveno.utils.TongJi;

public abstract class ActivityBase extends com.zalveno.appbase.activity.ActivityBase {

    private boolean resumed2;
    private HomeWatcher keyListener;

    /**
     * Defaults to false; a subclass that returns true makes a Home press call finishAll.
     */
    protected boolean isExitOnHomeEnabled() {
        return false;
    }

    /**
     * Must run before the first onResume, because onResume and onStop use keyListener without a
     * null check.
     */
    private void initKeyListener() {
        keyListener = new HomeWatcher(this);
        keyListener.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomeLongPressed() {

            }

            @Override
            public void onHomePressed() {
                if (isExitOnHomeEnabled()) {
                    finishAll();
                }
            }
        });
    }

    protected abstract String getPageName2();
    protected boolean isActivityResumed(){
        return resumed2;
    }
    protected void showToast(int strId){
        Toast.makeText(this,strId,Toast.LENGTH_SHORT).show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initKeyListener();
        // Landscape is forced only below API 26; newer versions keep the manifest or default
        // orientation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exits the app once destroying this activity leaves no activity on the stack.
        if (isStackEmpty()) {
            AppUtils.exitApp(this);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Paired with the onResume call under the same page name, so each visible stretch is
        // reported as one span.
        TongJi.onPause(this, getPageName2());
        resumed2 = false;
    }
    @Override
    protected void onResume(){
        super.onResume();
        TongJi.onResume(this, getPageName2());
        keyListener.startWatch();
        resumed2 = true;
    }
    @Override
    protected void onStop() {
        super.onStop();
        keyListener.stopWatch();
    }

}
