/*
 * Application object that prepares process-wide services at startup and keeps the user's chosen
 * city. onCreate publishes the static instance first. It then opens the two databases and the
 * location manager, copies the bundled areas database from assets when it is absent, and registers
 * for package install and removal broadcasts. Last, it starts networking, statistics, reporting
 * and the OEM layer. The city lives in the com.zalveno.prefs.city preferences file: saveCity
 * writes it and pushes a combined area string to LocationData, and getCityName prefers the stored
 * name over the located city.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.zalveno.appbase.prj.baidu.model.LocationData;
import com.zalveno.appbase.prj.bmtv.model.GetAreaListData;
import com.zalveno.appbase.app.AppManager;
import com.zalveno.oem.OEMManager;
import com.zalveno.qdguanghan.db.DlbDb;
import com.zalveno.qdguanghan.db.ZlDb;
import com.zalveno.receiver.AppChangeReceiver;
import com.zalveno.utils.AppUtils;
import com.zalveno.utils.BylReport;
import com.zalveno.utils.TongJi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import com.zalveno.appbase.utils.NetUtils;
import net.wellenia.tools.AutoLocationManager;
import net.wellenia.ui.app.AppChangeListener;

public class Wellenia extends MultiDexApplication {
    /**
     * Throws until onCreate has assigned instance, so a caller that runs before application start
     * fails loudly instead of getting null.
     */
    public static Wellenia getInstance() {
        if (instance == null)
            throw new IllegalStateException("Not yet initialized");
        return instance;
    }

    private static Wellenia instance;
    private DlbDb dlbDb;
    private ZlDb zlDb;
    private net.wellenia.ui.app.AppManager appManager;

    private void setUp() {
    }

    private void initDatabases() {
        dlbDb = new DlbDb(this);
        zlDb = new ZlDb(this);

        AutoLocationManager.getInstance().init(this);
    }

    // Copies the bundled area database from assets when it is not yet present
    private void copyAreasDb(Context ctx) {
        // The trailing slash lets the file name be appended directly to this directory path.
        String destPath = "/data/data/" + ctx.getPackageName() + "/databases/"  ;
        File f = new File(destPath + "areas_v1.db");
        // An existing file ends the method, so the asset is copied only when the file is absent
        // and is never overwritten.
        if (!f.exists()) {
            f = new File(destPath);
            if (!f.exists()) {
                f.mkdirs();
            }
        } else {
            return;
        }

        OutputStream myOutput = null;
        InputStream myInput = null;
        try {
            myInput = getBaseContext().getAssets().open("areas_v1.db");
            myOutput = new FileOutputStream(destPath + "areas_v1.db");
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop. Each pass writes only
            // the bytes just read, so a last chunk shorter than 1024 bytes is not padded.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally even when the copy fails. A close error is
            // printed and does not stop the other stream from closing.
            if (null != myOutput) {
                try {
                    myOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != myInput) {
                try {
                    myInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getCityName() {

        // A null or empty stored name falls back to LocationData.getCity().
        Wellenia app = (Wellenia) Wellenia.getInstance();
        String stored = app.getStoredCityName();
        if (stored == null || "".equals(stored))
            return LocationData.getCity();
        else
            return stored;
    }

    public DlbDb getDlbDb() {
        return dlbDb;
    }

    /**
     * The one manager of the launchable apps, now telling the given listener.
     */
    public net.wellenia.ui.app.AppManager getAppManager(AppChangeListener listener) {
        // The manager is created on the first call and reused afterwards; each call hands its
        // listener to that same manager.
        if (appManager == null) {
            appManager = new net.wellenia.ui.app.AppManager(this);
        }
        appManager.setListener(listener);
        return appManager;
    }

    /**
     * Package broadcasts reach only receivers registered at run time, so the package receiver and
     * the app manager's listeners are joined here.
     */
    private void registerPackageReceivers() {
        // The package data scheme is required, because these broadcasts carry a package: URI and a
        // filter with no scheme matches only intents that have no data.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(new AppChangeReceiver(), filter);
        AppManager.init(this);
    }

    public String getStoredCityName() {
        try {
            SharedPreferences preferences = getSharedPreferences("com.zalveno.prefs.city", Context.MODE_PRIVATE);
            // Returns null when no city was saved or when reading fails.
            return preferences.getString("name", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean saveCity(GetAreaListData.Area p, GetAreaListData.Area city, GetAreaListData.Area district) {
        try {
            // The parts are joined with "|". Example: province A, city B and no district give
            // "A|B"; a null province with city B gives "|B".
            StringBuilder areaBuilder = new StringBuilder();
            SharedPreferences sp = getSharedPreferences("com.zalveno.prefs.city", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if (p != null) {
                editor.putInt("parent_id", p.getId());
                areaBuilder.append(p.getName());
            } else
                editor.remove("parent_id");

            if (city != null) {
                editor.putInt("id", city.getId());
                editor.putString("name", city.getName());
                areaBuilder.append("|").append(city.getName());
            } else {
                editor.remove("id");
                editor.remove("name");
            }

            // A district whose id is 0 or less is treated as absent, and any stored district id is
            // removed.
            if (district != null && district.getId() > 0) {
                editor.putInt("district_id", district.getId());
                areaBuilder.append("|").append(district.getName());
            } else {
                editor.remove("district_id");
            }

            // LocationData is updated before the preferences are committed.
            LocationData.setOverrideLocation(areaBuilder.toString());

            editor.commit();
            // Returns true whenever no exception was thrown; commit writes synchronously.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("Wellenia", AppUtils.getBuildVersionInfo(this));
        // instance is set before the setup steps, so code they run can already call getInstance.
        instance = this;
        setUp();
        initDatabases();

        copyAreasDb(this);
        registerPackageReceivers();

        NetUtils.init(this);

        TongJi.init(this);
        BylReport.instance(getApplicationContext());
        BylReport.addEvent("开启应用", new Date(), "开启应用");
        OEMManager.init(this);
    }
}
