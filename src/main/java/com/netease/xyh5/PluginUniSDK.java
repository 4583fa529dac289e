/*
 * Passes the page's sign-in, payment, view, property and tracking calls to the SdkMgr singleton
 * and sends its callbacks back to the page. onCreate registers this plugin as the SDK's listener,
 * so it must run, through PluginMgr.register, before any other call here. Results come back
 * through onLoginDone, onLogoutDone and onOrderCheckDone. A successful sign-in also writes to
 * shared preferences that the first login has happened.
 */
package com.netease.xyh5;

import android.content.Context;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the page's sign-in, payment, view and log calls to the UniSDK and its answers to the page.
 */
public class PluginUniSDK extends PluginBase implements SdkMgr.Listener {
    public PluginUniSDK() {
        super("UniSDK");
    }

    /**
     * The singleton is looked up on each call rather than kept in a field.
     */
    private static SdkMgr sdk() {
        return SdkMgr.getInst();
    }

    @Override
    protected void onCreate() {
        sdk().init(activity, this);
    }

    public void loginUILoad() {
        sdk().ntTrackCustomEvent("loginUILoad", "");
    }

    public void tryLogin(JSONArray args) {
        sdk().ntLogin();
    }

    public void setLoginToken(JSONArray args) {
        sdk().setPropStr("LOGIN_TOKEN", args.optString(0));
    }

    public void userCenter() {
        sdk().ntOpenView("userCenter", "");
    }

    public void uploadUserInfo(JSONArray args) {
        sdk().ntUpLoadUserInfo(args.toString());
    }

    public void showCompactView(boolean visible) {
        if (visible) {
            // The compact view opens at the address held in the SDK's COMPACT_URL property.
            sdk().ntOpenView("compact", sdk().getPropStr("COMPACT_URL"));
        } else {
            sdk().ntCloseView("compact");
        }
    }

    public void callQRCodeScanner(JSONArray args) {
        sdk().ntOpenView("qrCodeScanner", args.toString());
    }

    public void tryGuestBind(JSONArray args) {
        sdk().ntOpenView("guestBind", args.toString());
    }

    public void tryLogout(JSONArray args) {
        sdk().ntLogout();
    }

    /** args: product id, count */
    public void tryPayment(JSONArray args) {
        pay(args, null);
    }

    /** args: product id, count, goods cart */
    public void tryPaymentWithgoodscart(JSONArray args) {
        // optString gives an empty string when args[2] is missing, so the order still gets a
        // goodscart key, unlike tryPayment's null.
        pay(args, args.optString(2));
    }

    private void pay(JSONArray args, String goodscart) {
        try {
            JSONObject order = new JSONObject();
            // getString throws when the product id is missing, so no order reaches the SDK; a
            // missing count becomes 1.
            order.put("productId", args.getString(0));
            order.put("count", args.optInt(1, 1));
            // putOpt skips null, so an order from tryPayment has no goodscart key at all.
            order.putOpt("goodscart", goodscart);
            sdk().ntCheckOrder(order);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openServiceView(JSONArray args) {
        sdk().ntOpenView("customerService", args.toString());
    }

    public void closeServiceView(JSONArray args) {
        sdk().ntCloseView("customerService");
    }

    public void setServiceToken(JSONArray args) {
        sdk().setPropStr("CUSTOMER_SERVICE_TOKEN", args.optString(0));
    }

    public void updateLog(int step) {
        sdk().ntTrackCustomEvent("updateRes", String.valueOf(step));
    }

    public void openWebView(JSONArray args) {
        sdk().ntOpenView("webView", args.optString(0));
    }

    public void closeWebView(JSONArray args) {
        sdk().ntCloseView("webView");
    }

    public void installLog() {
        sdk().ntTrackCustomEvent("install", "");
    }

    @Override
    public void onLoginDone(int code) {
        // uid and session are read from SDK properties when the callback runs and are sent with
        // every code, including failures.
        sendEvent("loginDone", "code", code, "uid", sdk().getPropStr("USERINFO_UID"),
                "session", sdk().getPropStr("USERINFO_SESSION"));
        // Only code 0 counts as success and changes the stored first-login flag.
        if (code == 0) {
            activity.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE).edit()
                    .putBoolean("isFirstLogin", false).apply();
            // the sign-in has made the login channel known
            Efunction.getInstance().getOnlyAppChannel();
        }
    }

    @Override
    public void onLogoutDone(int code) {
        sendEvent("logoutDone", "code", code);
    }

    @Override
    public void onOrderCheckDone(JSONObject order) {
        sendToJS("orderCheckDone", order.toString());
    }
}
