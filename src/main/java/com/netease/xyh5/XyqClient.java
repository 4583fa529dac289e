/*
 * Creates the PluginMgr in onCreate and registers the plugins. It then passes pause, resume and
 * permission results to each plugin in the order they were registered. Subclasses can override
 * initPlugins to add more plugins.
 */
package com.netease.xyh5;

import android.app.Activity;
import android.os.Bundle;

/**
 * The base activity: creates the plugins and hands them the lifecycle.
 */
public class XyqClient extends Activity {
    protected PluginMgr pluginMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluginMgr = new PluginMgr(this);
        // register runs each plugin's onCreate at once, so every plugin is created before any
        // lifecycle event is passed on.
        initPlugins();
    }

    protected void initPlugins() {
        // Other plugins' sendToJS finds this plugin under the name Egret.
        pluginMgr.register(new PluginEgret());
        pluginMgr.register(new PluginLaunchView());
        pluginMgr.register(new PluginAppDump());
    }

    public PluginBase getPlugin(String name) {
        return pluginMgr.getPlugin(name);
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (PluginBase plugin : pluginMgr.all()) {
            plugin.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (PluginBase plugin : pluginMgr.all()) {
            plugin.onResume();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every plugin sees every result; each one checks the request code itself.
        for (PluginBase plugin : pluginMgr.all()) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
