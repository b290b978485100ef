/*
 * Holds one analytics event and turns it into the short-keyed JSON object that UploadManager wraps
 * into a payload. The constructor stamps the time in whole seconds and the current network type.
 * toJson URL-encodes the name, adds label, time, network, duration and a session value shared by
 * the whole process, and adds params and extra only when present.
 */
package com.selrirex.analyse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyseEvent {

    public String eventName;
    public String label;

    public long timestamp;
    public Map<String, Object> params;
    public boolean realtime = false;
    public String netType = "";
    public boolean isBegin = false;
    public boolean isEnd = false;
    public long duration = 0;
    public JSONObject extra = null;

    /**
     * Set lazily by the first toJson call and reused after that, so every event serialized in this
     * process carries the same value: the second at which the first event was serialized.
     */
    private static String sessionId = null; //app starts, the same

    AnalyseEvent(String eventName, String label, Map<String, Object> params, JSONObject extra, boolean realtime) {
        this.eventName = eventName;
        this.label = label;
        this.params = params;
        // Whole seconds, e.g. 12345 ms becomes 12.
        this.timestamp = System.currentTimeMillis() / 1000;
        this.netType = NetworkState.getNetworkType();
        this.realtime = realtime;
        this.extra = extra;
    }

    boolean isValid() {
        return true;
    }

    public JSONObject toJson() throws JSONException, UnsupportedEncodingException {
        JSONObject json = new JSONObject();
        // Only the name is URL-encoded; URLEncoder.encode throws on a null name, so eventName must
        // be set before serializing.
        json.put("e", URLEncoder.encode(this.eventName, "UTF-8"));
        json.put("lb", this.label);
        json.put("t", String.valueOf(this.timestamp));
        json.put("n", this.netType);
        json.put("d", String.valueOf(this.duration));

        if (sessionId == null) {
            sessionId = String.valueOf(System.currentTimeMillis() / 1000);
        }

        json.put("s", sessionId);

        if (this.params != null && !this.params.isEmpty())
            json.put("p", ParamUtils.toJsonObject(this.params));

        if (this.extra != null) {
            json.put("u", this.extra);
        }

        return json;
    }

}
