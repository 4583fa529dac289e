package com.netease.xyh5;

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
}
