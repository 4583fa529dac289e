/*
 * Hosts the game page in a WebView and carries calls both ways. The page calls Bridge.call, which
 * passes the method name and the parsed JSON array to Efunction. Native code reaches the page
 * through sendToJS, which builds an onNativeEvent(...) script and runs it on the UI thread.
 * initLauncher must run before any method that uses webView or gameUrl. The plugin also keeps its
 * own cache limit: after each page load and each new limit, trimCache measures the WebView cache
 * folder and empties it when it is over maxCacheSize.
 */
package com.netease.xyh5;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Owns the WebView that runs the game page. The page calls native code through
 * {@code xyh5Native.call(method, argsJson)}; native events reach the page as
 * {@code onNativeEvent(name, data)}.
 */
public class PluginEgret extends PluginBase {
    private static final String TAG = "PluginEgret";
    public static final String JS_INTERFACE = "xyh5Native";
    public static final String JS_RECEIVER = "onNativeEvent";

    /**
     * A failed main-frame load shows the retry dialog only while this is true; ClientTest expects
     * switchToEgret to leave it false.
     */
    public boolean need_alert = true;
    /**
     * visibleChange sets this on each pause (true) and each resume (false).
     */
    public boolean hidden = false;

    private WebView webView;
    private String gameUrl;
    /**
     * Long.MAX_VALUE means no limit, so trimCache clears nothing until setCacheMaxSize gives a
     * smaller value.
     */
    private long maxCacheSize = Long.MAX_VALUE;

    public PluginEgret() {
        super("Egret");
    }

    /** The object the page reaches as {@link #JS_INTERFACE}. */
    public static class Bridge {
        /**
         * The page can call only methods with this annotation; args must be JSON array text, or a
         * JSONException is thrown.
         */
        @JavascriptInterface
        public String call(String method, String args) throws JSONException {
            return Efunction.getInstance().JSCall(method, new JSONArray(args));
        }
    }

    public void initLauncher(FrameLayout rootLayout) {
        gameUrl = activity.getString(R.string.game_url);
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new Bridge(), JS_INTERFACE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors for subresources are ignored; only a failed main document brings up the
                // dialog.
                if (request.isForMainFrame() && need_alert) {
                    showNetworkAlert();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each finished load, so the cache size is checked once per page load.
                trimCache();
            }
        });
        // beneath the launch view, which Client has already added
        rootLayout.addView(webView, 0);
        // The page loads only after the view is attached and the bridge is added, so its first
        // scripts can already reach xyh5Native.
        webView.loadUrl(gameUrl);
    }

    private void showNetworkAlert() {
        MakeSureDialog dialog = new MakeSureDialog(activity, Lang.getWord(Lang.key_network_error_desc),
                Lang.getWord(Lang.key_quit), Lang.getWord(Lang.key_try_again), false);
        dialog.setDialogClickListener(new MakeSureDialog.onClickListener() {
            @Override
            public void onPositiveClick() {
                // Try again reloads the current page in the same WebView.
                refreshGame();
            }

            @Override
            public void onNegativeClick() {
                // Quit closes the activity.
                activity.finish();
            }
        });
        dialog.show(true);
    }

    @Override
    public void sendToJS(String eventName, String json) {
        // eventName is quoted as a JS string, but json goes in as it is and must be valid JSON
        // text; for example, sendEvent("nativeVisibleChange", "hidden", true) runs
        // onNativeEvent("nativeVisibleChange",{"hidden":true}).
        final String js = JS_RECEIVER + "(" + JSONObject.quote(eventName) + "," + json + ")";
        Log.d(TAG, js);
        // evaluateJavascript must run on the UI thread, while Bridge calls come in on a WebView
        // background thread, so the call is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    @Override
    protected void onPause() {
        // Pausing reports hidden true to the page; resuming reports false.
        visibleChange(true);
    }

    @Override
    protected void onResume() {
        visibleChange(false);
    }

    private void visibleChange(boolean hide) {
        hidden = hide;
        sendEvent("nativeVisibleChange", "hidden", hide);
    }

    public void refreshGame() {
        webView.reload();
    }

    /** The page reads the SDK's udid from a cookie of its own address. */
    public void sendSdkUdid(String udid) {
        // The cookie is tied to gameUrl, so it can only be set after initLauncher has stored that
        // address.
        CookieManager.getInstance().setCookie(gameUrl, "udid=" + udid);
    }

    public void setCacheMaxSize(long maxSize) {
        maxCacheSize = maxSize;
        // A new limit takes effect at once rather than at the next page load.
        trimCache();
    }

    public long getMaxCacheSize() {
        return maxCacheSize;
    }

    /** The WebView keeps its HTTP cache here. */
    public String getCacheDir() {
        return new File(activity.getCacheDir(), "WebView").getAbsolutePath();
    }

    public long getUsedCacheSize() {
        return sizeOf(new File(getCacheDir()));
    }

    public void clearCache() {
        // The WebView clears its own cache first, then whatever is left in the folder is deleted.
        webView.clearCache(true);
        delete(new File(getCacheDir()));
    }

    // WebSettings has no cache limit any more: the plugin keeps the limit itself.
    private void trimCache() {
        // It is all or nothing: being one byte over the limit empties the whole cache.
        if (getUsedCacheSize() > maxCacheSize) {
            clearCache();
        }
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file or a missing path; a file then counts its
        // length, and a missing path counts 0.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void delete(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children go depth first, so each folder is already empty when it is deleted; the top
            // folder itself is kept.
            delete(child);
            child.delete();
        }
    }
}
