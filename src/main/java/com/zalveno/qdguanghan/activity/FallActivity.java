/*
 * Launches another installed app and then closes itself. onCreate reads the package name from the
 * "pkgName" extra and starts a Timer, which after 500 ms sends message 1 to the handler. The
 * handler then calls launchApp and schedules message 2 another 500 ms later, which finishes this
 * activity. Because the Timer only sends messages, the launch and the finish both run on the
 * thread that owns the handler.
 */
package com.zalveno.qdguanghan.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalveno.bylshop.R;

import java.util.Timer;
import java.util.TimerTask;

public class FallActivity extends ActivityBase {
    public static String TAG = FallActivity.class.getSimpleName();
    private String packageName;
    private String activityName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        packageName = intent.getStringExtra("pkgName");
        activityName = intent.getStringExtra("activityName");

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 500);

    }

    /**
     * A package with no launch intent is skipped silently. ActivityNotFoundException and
     * SecurityException each show a toast instead of crashing. NEW_TASK starts the app in its own
     * task.
     */
    private void launchApp() {
        PackageManager pm = getPackageManager();

        try {
            Intent launchIntent;

            launchIntent = pm.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(FallActivity.this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (SecurityException e) {
            Toast.makeText(FallActivity.this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Created with this activity, so it is bound to the looper of the thread that constructs the
     * activity.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    launchApp();
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            handler.sendEmptyMessage(2);

                        }
                    }, 500);
                    break;

                case 2:
                    FallActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected String getPageName2() {
        return TAG;
    }

}
