/*
 * Writes a text dump under files/dump for each uncaught exception and for each script error the
 * page posts, and adds the current bound conditions and the last uploaded user info to it.
 * onCreate puts its own default uncaught-exception handler in front of whatever handler was
 * installed before. bindCondition, unbindCondition and uploadUserInfo change state that writeDump
 * reads. All of them synchronize on the plugin, so one dump never sees a half-made change.
 */
package com.netease.xyh5;

import android.util.Log;

import org.json.JSONArray;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes dump files into the app's own storage: one for each uncaught crash and each script error
 * the page posts, with the bound conditions and the user info.
 */
public class PluginAppDump extends PluginBase {
    private static final String TAG = "PluginAppDump";

    /**
     * A TreeMap keeps the keys sorted, so dumps list conditions in key order, and binding a key
     * twice replaces its value.
     */
    private final Map<String, String> conditions = new TreeMap<>();
    private String userInfo = "";

    public PluginAppDump() {
        super("AppDump");
    }

    @Override
    protected void onCreate() {
        // The earlier handler is kept before it is replaced, so after the dump is written the
        // crash still goes on to it.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                writeDump("crash", Log.getStackTraceString(ex));
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    public synchronized void bindCondition(String key, String value) {
        conditions.put(key, value);
    }

    public synchronized void unbindCondition(String key, String value) {
        conditions.remove(key);
    }

    public synchronized void uploadUserInfo(JSONArray info) {
        userInfo = info.toString();
    }

    public void postJsScriptError(JSONArray error) {
        writeDump("jserror", error.toString());
    }

    private synchronized void writeDump(String kind, String body) {
        File dir = new File(activity.getFilesDir(), "dump");
        dir.mkdirs();
        // Names are the kind plus the millisecond clock, as in crash_<millis>.txt or
        // jserror_<millis>.txt.
        File file = new File(dir, kind + "_" + System.currentTimeMillis() + ".txt");
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println(body);
            out.println("conditions: " + conditions);
            out.println("userInfo: " + userInfo);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
        }
    }
}
