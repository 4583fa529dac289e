package com.netease.xyh5;

import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn -q test -Dtest=Start [-Dcalls='[["method", arg, ...], ...]']` launches the real
 * Client under Robolectric, plays the game page's calls and prints what the app loaded, answered
 * and sent to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Page page = new Page();
        System.out.println("loaded: " + shadowOf(page.webView).getLastLoadedUrl());
        JSONArray calls = new JSONArray(System.getProperty("calls",
                "[[\"getAppVersion\"],[\"setKV\",\"gold\",5],[\"getKV\",\"gold\",0],[\"switchToEgret\"]]"));
        for (int i = 0; i < calls.length(); i++) {
            JSONArray call = calls.getJSONArray(i);
            Object[] args = new Object[call.length() - 1];
            for (int a = 0; a < args.length; a++) {
                args[a] = call.get(a + 1);
            }
            System.out.println("page -> " + call + " = \"" + page.call(call.getString(0), args) + "\"");
        }
        for (String sent : Page.sent()) {
            System.out.println("app -> page: " + sent);
        }
    }
}
