package com.netease.xyh5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plugin of the client: its name for PluginMgr, and the activity hooks it may use.
 */
public class PluginBase {
    protected final String name;
    protected XyqClient activity;

    protected PluginBase(String name) {
        this.name = name;
    }

    protected void onCreate() {
    }

    protected void onPause() {
    }

    protected void onResume() {
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Hands an event to the game page through the "Egret" plugin. */
    public void sendToJS(String eventName, String json) {
        activity.getPlugin("Egret").sendToJS(eventName, json);
    }

    /** Hands an event to the page with the data {key: value, ...}. */
    public void sendEvent(String eventName, Object... keysAndValues) {
        try {
            JSONObject data = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                data.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            sendToJS(eventName, data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
