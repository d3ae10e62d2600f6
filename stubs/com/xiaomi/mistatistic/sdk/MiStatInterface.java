/*
 * Stand-in for the Xiaomi statistics SDK, which no package registry serves: an analytics service
 * that this app only reports to. It records nothing and sends nothing.
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.provider.Settings;

public class MiStatInterface {

    public static void initialize(Context context, String appID, String appKey, String channel) {
    }

    public static void setUploadPolicy(int policy, long interval) {
    }

    public static void enableExceptionCatcher(boolean enable) {
    }

    /**
     * This device's Android id, which stands for the SDK's own device id.
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void recordCountEvent(String category, String key) {
    }

    public static void recordPageStart(Context context, String pageName) {
    }

    public static void recordPageEnd() {
    }
}
