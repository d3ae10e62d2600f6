/*
 * Stand-in for the Xiaomi statistics SDK's HTTP recorder (no registry serves the SDK). It keeps
 * the filter but records no HTTP event, so the filter is never called.
 */
package com.xiaomi.mistatistic.sdk;

import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;

public class URLStatsRecorder {

    private static HttpEventFilter sEventFilter;

    public static void enableAutoRecord() {
    }

    public static void setEventFilter(HttpEventFilter filter) {
        sEventFilter = filter;
    }
}
