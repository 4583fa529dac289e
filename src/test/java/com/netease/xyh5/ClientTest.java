/*
 * Robolectric tests that start the client through a Page helper, make bridge calls the way the
 * page does, and check both the call results and the events sent to the page. Each test gets a
 * fresh Page in its field. Page.last(name) is checked against the data of the latest event with
 * that name, and Page.sent lists everything sent. The tests cover the launch layout, unknown
 * calls, the launch switch, battery and network broadcasts, the back key, brightness, key-value
 * storage, device and app info, pause and resume, and the browser intent.
 */
package com.netease.xyh5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    private final Page page = new Page();

    @Test
    public void startShowsTheLaunchViewOverTheLoadingGame() {
        // Starting the client puts the window in full screen.
        assertTrue((page.client.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("http://127.0.0.1:8080/index.html", shadowOf(page.webView).getLastLoadedUrl());
        View launch = ((PluginLaunchView) page.client.getPlugin("Launch")).getGLView();
        // Index 1 puts the launch view above the WebView, which initLauncher adds at index 0.
        assertEquals(1, page.root.indexOfChild(launch));
        // installLog once per install: a second start finds the marker
        new Page();
        // Counts the SdkMgr log lines: two starts still produce one install event.
        assertEquals(1, ShadowLog.getLogsForTag("SdkMgr").stream().filter(l -> l.msg.startsWith("event install")).count());
    }

    @Test
    public void pageCallsGetTheirResultAndUnknownOnesNothing() throws Exception {
        assertEquals("testxxxx", page.call("test"));
        // An unknown method name returns an empty string instead of throwing.
        assertEquals("", page.call("noSuchMethod", 1));
    }

    @Test
    public void switchToEgretRemovesTheLaunchView() throws Exception {
        PluginEgret egret = (PluginEgret) page.client.getPlugin("Egret");
        // Set beforehand so the check below shows switchToEgret reporting the stored state: the
        // event carries true.
        egret.hidden = true;
        page.call("switchToEgret");
        assertEquals(-1, page.root.indexOfChild(((PluginLaunchView) page.client.getPlugin("Launch")).getGLView()));
        assertFalse(egret.need_alert);
        assertEquals("{\"hidden\":true}", Page.last("nativeVisibleChange"));
    }

    @Test
    public void batteryAndNetworkBroadcastsReachThePage() throws Exception {
        // Level 45 out of a scale of 50 is 90 percent, the value expected below; a charging status
        // is expected as state 2.
        page.client.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 45).putExtra("scale", 50).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        ConnectivityManager cm = (ConnectivityManager) page.client.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        page.client.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the queued main-looper work, so the receivers have handled both broadcasts before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"level\":90}", Page.last("batteryLevelDidChanged"));
        assertEquals("{\"state\":2,\"ad\":1}", Page.last("batteryStateDidChanged"));
        assertEquals("{\"state\":1,\"ad\":1}", Page.last("networkStateDidChanged"));

        int before = Page.sent().size();
        page.call("SycnBatteryAndNetWorkState");
        // The sync call sends all three events again: battery level, battery state and network
        // state.
        assertEquals(before + 3, Page.sent().size());
    }

    @Test
    public void backKeyGoesToThePage() {
        page.client.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("{}", Page.last("onNativeBackKeyDown"));
        // The back key goes to the page and does not close the activity.
        assertFalse(page.client.isFinishing());
    }

    @Test
    public void brightnessIsSetReadAndRecovered() throws Exception {
        // 51 on Android's 0 to 255 brightness scale is 0.2, the systemBrightness expected below.
        Settings.System.putInt(page.client.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        page.call("setWindowBrightness", 0.5);
        JSONObject info = new JSONObject(page.call("getBrightnessInfo"));
        assertEquals(0.5, info.getDouble("windowBrightness"), 1e-6);
        assertEquals(0.2, info.getDouble("systemBrightness"), 1e-6);
        page.call("recoverBrightness");
        // Recovering sets the window back to the system value, 0.2.
        assertEquals(0.2f, page.client.getWindow().getAttributes().screenBrightness, 1e-6);
    }

    @Test
    public void keyValuesKeepStringsAndNumbers() throws Exception {
        page.call("setKV", "name", "hero");
        page.call("setKV", "gold", 42);
        assertEquals("{\"key\":\"name\",\"value\":\"hero\"}", page.call("getKV", "name", ""));
        // Numbers keep their type: 42 comes back as a JSON number, not a string.
        assertEquals("{\"key\":\"gold\",\"value\":42}", page.call("getKV", "gold", 0));
        // A missing key returns the default given as the last argument, here 7.
        assertEquals("{\"key\":\"none\",\"value\":7}", page.call("getKV", "none", 7));
    }

    @Test
    public void deviceAndAppInfoReachThePage() throws Exception {
        page.call("getMemoryInfo");
        assertTrue(new JSONObject(Page.last("updateMemoryInfo")).has("totalMem"));
        BatteryManager bm = (BatteryManager) page.client.getSystemService(Context.BATTERY_SERVICE);
        // The capacity is set on the shadow BatteryManager so that updateBatteryInfo reports 77.
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        page.call("getBatteryInfo");
        assertEquals("{\"battery_level\":77}", Page.last("updateBatteryInfo"));
        page.call("getNetflowInfo");
        page.call("getAppVersion");
        assertEquals("{\"version\":\"1.0.25\",\"build\":10025,\"packageName\":\"com.netease.xyh5.na\"}", Page.last("setAppVersion"));
        assertEquals("{\"sdkVer\":35,\"targetSDKVer\":34}", page.call("getAndroidSDKVersions"));
        page.call("initedUIManager");
        assertTrue(new JSONObject(Page.last("initNativeInputElement")).has("width"));
        page.call("refreshUIVisilityModeDelay");
        // The delayed mode sets only layout-stable and sticky immersive; the plain mode below also
        // sets full screen.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                page.client.getWindow().getDecorView().getSystemUiVisibility());
        page.call("refreshUIVisilityMode");
        assertTrue((page.client.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void pauseAndResumeTellThePage() {
        // Pausing and resuming through the controller reaches PluginEgret's visibleChange.
        page.controller.pause();
        assertEquals("{\"hidden\":true}", Page.last("nativeVisibleChange"));
        page.controller.resume();
        assertEquals("{\"hidden\":false}", Page.last("nativeVisibleChange"));
    }

    @Test
    public void openBrowserStartsAView() throws Exception {
        page.call("openBrowser", "http://127.0.0.1/news");
        // The browser opens through an ACTION_VIEW intent that carries the address as its data.
        Intent intent = shadowOf(page.client).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/news", intent.getDataString());
    }
}
