/*
 * Stand-in for the Xiaomi statistics SDK's recorded HTTP event (no registry serves the SDK).
 */
package com.xiaomi.mistatistic.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpEvent {
    private String mUrl;

    public String getUrl() {
        return mUrl;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", mUrl);
        return json;
    }
}
