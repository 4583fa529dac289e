package com.netease.xyh5;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts the real Client and plays the game page's part through the WebView's JS interface. */
public class Page {
    public final ActivityController<Client> controller = Robolectric.buildActivity(Client.class).setup();
    public final Client client = controller.get();
    public final FrameLayout root = client.findViewById(R.id.rootLayout);
    public final WebView webView = (WebView) root.getChildAt(0);

    public String call(String method, Object... args) throws Exception {
        PluginEgret.Bridge bridge = (PluginEgret.Bridge) shadowOf(webView).getJavascriptInterface(PluginEgret.JS_INTERFACE);
        return bridge.call(method, new JSONArray(Arrays.asList(args)).toString());
    }

    /** Every call that the app made of the page's receiving function, oldest first. */
    public static List<String> sent() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PluginEgret")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** The data of the last event of that name sent to the page, or null. */
    public static String last(String event) {
        String head = PluginEgret.JS_RECEIVER + "(\"" + event + "\",";
        String found = null;
        for (String call : sent()) {
            if (call.startsWith(head)) {
                found = call.substring(head.length(), call.length() - 1);
            }
        }
        return found;
    }
}
