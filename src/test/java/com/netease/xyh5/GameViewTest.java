/*
 * Robolectric tests that build a new Page, and so a new Client, for each test. Each test plays the
 * game page's bridge calls and checks the dialogs, toasts, WebView calls and events that result.
 * Lang.defaultType and the default Locale are static and outlive a test.
 */
package com.netease.xyh5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
    private final Page page = new Page();
    private final PluginEgret egret = (PluginEgret) page.client.getPlugin("Egret");

    /**
     * Returns the text of one of the dialog's TextViews; an id missing from the dialog's layout
     * gives null and fails the test.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmExitShowsTwoButtonsAndCancelCloses() throws Exception {
        page.call("confirmExit", "Leave the game?", "Yes", "No");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Leave the game?", text(dialog, R.id.unisdk__alert_message));
        assertEquals("Yes", text(dialog, R.id.unisdk__alert_positive));
        assertEquals("No", text(dialog, R.id.unisdk__alert_negative));
        ((Button) dialog.findViewById(R.id.unisdk__alert_negative)).performClick();
        // The negative button only dismisses the dialog, and the activity keeps running.
        assertFalse(dialog.isShowing());
        assertFalse(page.client.isFinishing());
    }

    @Test
    public void backPressedTwiceWithinTwoSecondsFinishes() {
        page.client.onBackPressed();
        assertEquals("Press again to exit the game", ShadowToast.getTextOfLatestToast());
        // Moving the main looper's clock on 2500 ms puts the next press outside the two-second
        // window. The presses at 0 and 2500 ms don't finish, but the third comes 0 ms after the
        // second and does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        page.client.onBackPressed();
        assertFalse(page.client.isFinishing());
        page.client.onBackPressed();
        assertTrue(page.client.isFinishing());
    }

    @Test
    public void mainPageLoadErrorAlertsUntilSwitchToEgret() throws Exception {
        // MainFrameRequest reports a main-frame load, which raises the alert. The error is passed
        // as null.
        shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, new MainFrameRequest(), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Lang.getWord(Lang.key_network_error_desc), text(dialog, R.id.unisdk__alert_message));
        assertEquals("Quit", text(dialog, R.id.unisdk__alert_negative));
        ((Button) dialog.findViewById(R.id.unisdk__alert_positive)).performClick();
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());

        page.call("switchToEgret");
        shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, new MainFrameRequest(), null);
        // After switchToEgret, a main-frame error opens no new dialog, so the latest dialog is
        // still the earlier one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cacheIsMeasuredClearedAndKeptUnderItsMax() throws Exception {
        File dir = new File(egret.getCacheDir(), "data");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "entry"))) {
            out.write(new byte[300]);
        }
        page.call("setCacheMaxSize", 1000);
        JSONObject info = new JSONObject(page.call("getCacheSizeInfo"));
        assertEquals(300, info.getLong("usedCacheSize"));
        assertEquals(1000, info.getLong("maxCacheSize"));
        assertEquals(egret.getCacheDir(), info.getString("dir"));

        // A maximum of 100, below the 300 bytes in use, leaves the cache at 0. It is not trimmed
        // down to 100.
        page.call("setCacheMaxSize", 100);
        assertEquals(0, new JSONObject(page.call("getCacheSizeInfo")).getLong("usedCacheSize"));

        page.call("clearCache", 1);
        page.call("refreshGame");
        assertTrue(shadowOf(page.webView).wasClearCacheCalled());
        // The page is fresh, so the count of 2 covers every reload made by clearCache and
        // refreshGame together.
        assertEquals(2, shadowOf(page.webView).getReloadInvocations());
    }

    @Test
    public void sdkUdidGoesToThePageAndItsCookie() throws Exception {
        // SdkMgr.getUdid reads ANDROID_ID, so this fixes the id the app sends and puts in the
        // cookie.
        Settings.Secure.putString(page.client.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        page.call("getSdkUdid");
        assertEquals("{\"udid\":\"a1b2c3\"}", Page.last("sendSdkUdid"));
        assertEquals("udid=a1b2c3", CookieManager.getInstance().getCookie("http://127.0.0.1:8080/index.html"));
    }

    @Test
    public void langAnswersInTheDeviceLanguageOrThePackageDefault() {
        Locale locale = Locale.getDefault();
        try {
            // Resetting defaultType before building a Page lets the Client's startup pick the
            // package default again.
            Lang.defaultType = 0;
            new Page(); // the ".na" package sets English
            Locale.setDefault(Locale.FRENCH);
            // A language with no words of its own, such as French, gets the package default.
            assertEquals("Quit", Lang.getWord(Lang.key_quit));
            Locale.setDefault(Locale.CHINA);
            assertEquals("退出", Lang.getWord(Lang.key_quit));
            Locale.setDefault(Locale.TAIWAN);
            assertEquals("確定", Lang.getWord(Lang.key_confirm));
            Locale.setDefault(new Locale("vi"));
            assertEquals("Thoát", Lang.getWord(Lang.key_quit));
            Locale.setDefault(new Locale("th"));
            assertEquals("ออก", Lang.getWord(Lang.key_quit));
        } finally {
            // The default Locale is shared by the whole JVM, so it is restored for the tests that
            // follow.
            Locale.setDefault(locale);
        }
    }
}
