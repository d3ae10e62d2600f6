/*
 * Sets up process-wide services when the app process starts and exposes the application context
 * through static methods. onCreate stores the context first, turns off debug and ExoPlayer verbose
 * logging, then initializes Fresco, the Sugar ORM context and the MiStat SDK in that order.
 * getAppContext and getVersion return a usable context only after onCreate has run. onTerminate
 * closes the Sugar context that onCreate opened.
 */
package com.midevex.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.android.exoplayer.util.VerboseLogUtil;
import com.midevex.android.configs.imagepipeline.ImagePipelineConfigFactory;
import com.midevex.android.utils.L;
import com.orm.SugarContext;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.xiaomi.mistatistic.sdk.URLStatsRecorder;
import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;
import com.xiaomi.mistatistic.sdk.data.HttpEvent;

import org.json.JSONException;

public class MyApplication extends Application {
    private static final String LOG_TAG = MyApplication.class.getSimpleName();

    /**
     * Set once in onCreate. Before that it is null, and getAppContext logs an error but still
     * returns null.
     */
    private static Context mContext;

    private String appID = "YOUR_MI_APP_ID";
    private String appKey = "YOUR_MI_APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before the init calls below, since each of them is given this context.
        MyApplication.mContext = getApplicationContext();
        L.writeDebugLogs(false);
        VerboseLogUtil.setEnableAllTags(false);
        initFresco(mContext);
        SugarContext.init(mContext);
        initMiStats();

        L.i("Build.DEVICE: " + Build.DEVICE);
    }

    /**
     * Static and takes any context. FLog is set to its most verbose level before
     * Fresco.initialize, so pipeline logging is active from the start; the pipeline config is
     * built from the same context.
     */
    public static void initFresco(Context context) {
        FLog.setMinimumLoggingLevel(FLog.VERBOSE);
        ImagePipelineConfig imagePipelineConfig =
                ImagePipelineConfigFactory.getImagePipelineConfig(context);

        Fresco.initialize(context, imagePipelineConfig);
    }

    private void initMiStats() {
        MiStatInterface.initialize(getApplicationContext(), appID, appKey, getResources().getString(R.string.channel_xiaomi));
        MiStatInterface.setUploadPolicy(3, 0L);
        MiStatInterface.enableExceptionCatcher(true);
        URLStatsRecorder.enableAutoRecord();
        // Every recorded HTTP event passes through this filter, which logs its URL and JSON form
        // and returns the event unchanged, so no event is dropped.
        URLStatsRecorder.setEventFilter(new HttpEventFilter() {
            @Override
            public HttpEvent onEvent(HttpEvent httpEvent) {
                try {
                    L.i("MI_STAT " + httpEvent.getUrl() + " result =" + httpEvent.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return httpEvent;
            }
        });
        L.i("MI_STAT " + MiStatInterface.getDeviceID(this) + " is the device.");
    }


    public static Context getAppContext() {
        if (MyApplication.mContext == null) {
            L.e(LOG_TAG + " Global context not set");
        }
        return MyApplication.mContext;
    }

    /**
     * Reads versionName for this app's own package from the PackageManager. Returns null and logs
     * an error if the package name cannot be found.
     */
    public static String getVersion() {
        Context context = getAppContext();
        String name = context.getPackageName();
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(name, 0).versionName;
        } catch(PackageManager.NameNotFoundException e) {
            version = null;
            L.e(LOG_TAG + " Unable to find the name " + name + " in the package");
        }
        return version;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        SugarContext.terminate();
    }
}
