package com.netease.xyh5;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Collections;
import java.util.Map;

/** A request of the game page's main frame, as the WebView reports it with a load error. */
class MainFrameRequest implements WebResourceRequest {
    public Uri getUrl() {
        return Uri.parse("http://127.0.0.1:8080/index.html");
    }

    public boolean isForMainFrame() {
        return true;
    }

    public boolean isRedirect() {
        return false;
    }

    public boolean hasGesture() {
        return false;
    }

    public String getMethod() {
        return "GET";
    }

    public Map<String, String> getRequestHeaders() {
        return Collections.emptyMap();
    }
}
