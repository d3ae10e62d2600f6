/*
 * Stand-in for the Xiaomi statistics SDK's HTTP recorder (no registry serves the SDK). It
 * records no HTTP event, so the filter it is given is never called.
 */
package com.xiaomi.mistatistic.sdk;

import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;

public class URLStatsRecorder {

    public static void enableAutoRecord() {
    }

    public static void setEventFilter(HttpEventFilter filter) {
    }
}
