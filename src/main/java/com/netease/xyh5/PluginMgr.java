package com.netease.xyh5;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the client's plugins by name and hands them the activity's events.
 */
public class PluginMgr {
    private static final long BACK_EXIT_INTERVAL = 2000;

    private final XyqClient activity;
    private final Map<String, PluginBase> plugins = new LinkedHashMap<>();
    private long lastBackPressed = -BACK_EXIT_INTERVAL;

    public PluginMgr(XyqClient activity) {
        this.activity = activity;
    }

    public void register(PluginBase plugin) {
        plugin.activity = activity;
        plugins.put(plugin.name, plugin);
        plugin.onCreate();
    }

    public PluginBase getPlugin(String name) {
        return plugins.get(name);
    }

    public Iterable<PluginBase> all() {
        return plugins.values();
    }

    /** The first press shows a hint; a second press within two seconds finishes the activity. */
    public void onBackPressed(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastBackPressed < BACK_EXIT_INTERVAL) {
            activity.finish();
            return;
        }
        lastBackPressed = now;
        Toast.makeText(activity, Lang.getWord(Lang.key_press_again), Toast.LENGTH_SHORT).show();
    }
}
