/*
 * Stand-in for the UniSDK sign-in, billing and view service, which can't be had here: it signs in
 * a guest of this device, answers every order unpaid, has no screens, and logs to Android's log.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SdkMgr {
    private static final String TAG = "SdkMgr";
    private static SdkMgr inst;

    /** The SDK's answers. */
    public interface Listener {
        void onLoginDone(int code);

        void onLogoutDone(int code);

        void onOrderCheckDone(JSONObject order);
    }

    private final Map<String, String> props = new HashMap<>();
    private Context context;
    private Listener listener;

    public static synchronized SdkMgr getInst() {
        if (inst == null) {
            inst = new SdkMgr();
        }
        return inst;
    }

    public static synchronized void destroyInst() {
        inst = null;
    }

    public void init(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public boolean hasFeature(String feature) {
        return false;
    }

    public String getPlatform() {
        return "ad";
    }

    public String getUdid() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public synchronized void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public synchronized String getPropStr(String key, String defaultValue) {
        String value = props.get(key);
        return value == null ? defaultValue : value;
    }

    public String getPropStr(String key) {
        return getPropStr(key, "");
    }

    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    public int getPropInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getPropStr(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Signs in a guest of this device. */
    public void ntLogin() {
        setPropStr("USERINFO_UID", "guest-" + getUdid());
        setPropStr("USERINFO_SESSION", UUID.randomUUID().toString());
        setPropStr("LOGIN_CHANNEL", "guest");
        Log.i(TAG, "login " + getPropStr("USERINFO_UID"));
        listener.onLoginDone(0);
    }

    public void ntLogout() {
        props.remove("USERINFO_UID");
        props.remove("USERINFO_SESSION");
        props.remove("LOGIN_CHANNEL");
        Log.i(TAG, "logout");
        listener.onLogoutDone(0);
    }

    /** Billing can't be had here: every order comes back unpaid. */
    public void ntCheckOrder(JSONObject order) throws JSONException {
        order.put("orderId", UUID.randomUUID().toString());
        order.put("paid", false);
        Log.i(TAG, "order " + order);
        listener.onOrderCheckDone(order);
    }

    public void ntOpenView(String view, String param) {
        Log.i(TAG, "open view " + view + " " + param + ": no screen here");
    }

    public void ntCloseView(String view) {
        Log.i(TAG, "close view " + view);
    }

    public void ntOpenExitView() {
        ntOpenView("exit", "");
    }

    public void ntUpLoadUserInfo(String info) {
        Log.i(TAG, "user info " + info);
    }

    public void ntTrackCustomEvent(String key, String param) {
        Log.i(TAG, "event " + key + " " + param);
    }

    public void ntExtendFunc(String json) {
        Log.i(TAG, "extend " + json);
    }
}
