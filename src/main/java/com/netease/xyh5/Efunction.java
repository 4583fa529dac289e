/*
 * Exposes native Android features to a JavaScript game layer through one reflective entry point,
 * JSCall, which looks up a public method by name that takes a single JSONArray of positional
 * arguments and returns its String result. Each handler reads its arguments by index, then either
 * forwards them to a plugin fetched from the hosting Client by name ("UniSDK", "Egret", "NgVoice",
 * "AppDump", "share", "Permission") or to the SdkMgr property store, or reads device state.
 * Results travel back in two ways: as the returned string, often JSON, or pushed asynchronously
 * through the Egret plugin's sendToJS with an event name. All handlers share one context, which
 * setContext must supply before any call and which is cast to Client, and for cutouts to Activity.
 * Parse errors are caught and logged, and the handler then returns its default, usually "".
 */
package com.netease.xyh5;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.util.cutout.CutoutUtil;
import com.netease.pushclient.PushManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Efunction {
    /**
     * Created eagerly at class load, so getInstance never returns null; the same object is both
     * the one setContext configures and the reflection target in JSCall.
     */
    private static Efunction instance = new Efunction();

    private static final String TAG = "Efunction";
    /**
     * Stays null until setContext runs; every handler that casts or dereferences it depends on
     * that call coming first.
     */
    private Context context;

    public static Efunction getInstance() {
        return instance;
    }

    public void setContext(Context activity) {
        context = activity;
    }

    /**
     * Dispatch works only for public methods whose sole parameter is a JSONArray, so
     * getOnlyAppChannel, setAppChannel and setAppInfo cannot be reached by name and run only
     * through getAppInfo. An exception thrown inside the target arrives wrapped in
     * InvocationTargetException, its stack trace is printed, and the caller gets "", the same as
     * for an unknown name.
     */
    public String JSCall(String methodName, JSONArray jsonValArr) {
        Log.d(TAG, "JSCall:" + methodName + ":" + jsonValArr);
        try {
            Method method = instance.getClass().getMethod(methodName, JSONArray.class);
            // Every handler declares a String return, which is what makes this cast hold for any
            // method getMethod can find here.
            return (String) method.invoke(instance, jsonValArr);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String test(JSONArray jsonValArr) {
        Log.d(TAG, "test:" + jsonValArr);

        return "testxxxx";
    }

    public String JSNativeBrightSetup(JSONArray jsonValArr) {
        Log.d(TAG, "JSNativeBrightSetup");
        return "JSNativeBrightSetup";
    }

    /**
     * Tells UniSDK the login UI is loaded, then pushes the current battery and network state; a
     * failure in either push is logged and does not affect the "loginUILoad" return value.
     */
    public String loginUILoad(JSONArray jsonValArr) {
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        sdk.loginUILoad();

        try {
            activity.notifyAllBatteryInfo();
            activity.notifyNetworkState();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return "loginUILoad";
    }

    /**
     * Same battery and network push as loginUILoad, without the UniSDK call; the array argument is
     * ignored.
     */
    public String SycnBatteryAndNetWorkState(JSONArray jsonValArr) {
        Client activity = (Client) context;
        try {
            activity.notifyAllBatteryInfo();
            activity.notifyNetworkState();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return "";
    }

    public String loginRequest(JSONArray jsonVal) {
        Log.d(TAG, "login: " + jsonVal.toString());
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        sdk.tryLogin(jsonVal);
        return "";
    }

    public String setLoginToken(JSONArray jsonVal) {
        Log.d(TAG, "set login token: " + jsonVal.toString());
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        sdk.setLoginToken(jsonVal);
        return "";
    }

    public String userCenterRequest(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        sdk.userCenter();
        return "";
    }

    /**
     * Forwards the same array to both UniSDK and AppDump, in that order, so both receive identical
     * user info.
     */
    public String uploadUserInfo(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        sdk.uploadUserInfo(jsonVal);
        PluginAppDump appDump = (PluginAppDump) activity.getPlugin("AppDump");
        appDump.uploadUserInfo(jsonVal);
        return "";
    }

    public String userCompactRequest(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        sdk.showCompactView(true);
        return "";
    }

    /**
     * Only an integer 1 at index 0 shows the compact view; any other number hides it, for example
     * 0 or 2 gives visible false. A missing or non-numeric index 0 throws before showCompactView
     * runs, so the view is left as it was.
     */
    public String userCompactRequestWithVal(JSONArray jsonVal) {
        boolean visible = false;
        try {
            visible = jsonVal.getInt(0) == 1;
            Client activity = (Client) context;
            PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
            sdk.showCompactView(visible);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public String openQRCodeScanner(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        sdk.callQRCodeScanner(jsonVal);
        return "";
    }

    public String tryGuestBind(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        sdk.tryGuestBind(jsonVal);
        return "";
    }

    public String tryLogout(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        sdk.tryLogout(jsonVal);
        return "";
    }

    /**
     * Stores the URL from index 0 as the UNISDK_JF_GAS3_URL property; nothing else reads it here.
     */
    public String setSDKJFGas3Url(JSONArray jsonVal) {
        String url;
        try {
            url = jsonVal.getString(0);
            Log.d(TAG, "setSDKJFGas3Url:" + url);
            SdkMgr.getInst().setPropStr("UNISDK_JF_GAS3_URL", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String paymentRequest(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        sdk.tryPayment(jsonVal);
        return "";
    }

    public String payByGoodscart(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        sdk.tryPaymentWithgoodscart(jsonVal);
        return "";
    }

    /**
     * Index 0 is the record command string; a missing element skips the voice call.
     */
    public String sendRecordCmd(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginNgVoice voice = (PluginNgVoice) activity.getPlugin("NgVoice");
        try {
            voice.doRecordCmd(jsonVal.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Switches the view first, then, only when the Egret plugin's hidden flag is true, sends
     * nativeVisibleChange with {"hidden":true}; when the flag is false nothing is sent.
     */
    public String switchToEgret(JSONArray jsonVal) {
        Log.d(TAG, "switchToEgret:" + jsonVal);
        Client activity = (Client) context;
        activity.switchToEgret();
        PluginEgret egret = (PluginEgret) activity.getPlugin("Egret");
        if (egret.hidden) {
            try {
                JSONObject data = new JSONObject();
                data.put("hidden", egret.hidden);
                egret.sendToJS("nativeVisibleChange", data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return "";
    }

    /**
     * Writes index 1 into the private "Xyh5PrefsFile" preferences under the key at index 0,
     * choosing the typed setter from the JSON type. Integers and longs are both widened to long,
     * so a later read must fetch a long; other numbers go through floatValue, so a double 0.1 is
     * stored with float precision. Commit writes synchronously before the method returns.
     */
    public String setKV(JSONArray jsonVal) {
        SharedPreferences local = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
        String key;
        Object value;
        SharedPreferences.Editor editor = local.edit();
        try {
            key = jsonVal.getString(0);
            value = jsonVal.get(1);
            Log.d(TAG, "setKV:" + key + "," + value);
            if (value instanceof java.lang.String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer || value instanceof Long) {
                editor.putLong(key, ((Number) value).longValue());
            } else {
                editor.putFloat(key, ((Number) value).floatValue());
            }
            // Runs only after a successful typed put; a missing key or value throws first and
            // nothing is written.
            editor.commit();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return "";
    }

    /**
     * Index 1 is the default and also selects how the key is read: a string default reads a
     * string, a boolean default reads a boolean. Any other default reads the raw stored object
     * through getAll, so the long or float saved by setKV comes back whatever its width; for
     * example a stored 5L with default 0 returns {"key":"k","value":5}, and an absent key returns
     * the default.
     */
    public String getKV(JSONArray jsonVal) {
        SharedPreferences local = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
        String key;
        Object value;
        JSONObject jo = new JSONObject();
        try {
            key = jsonVal.getString(0);
            value = jsonVal.get(1);
            jo.put("key", key);

            if (value instanceof java.lang.String) {
                jo.put("value", local.getString(key, (String) value));
            } else if (value instanceof Boolean) {
                jo.put("value", local.getBoolean(key, (Boolean) value));
            } else {
                // getAll sidesteps typed getters, which would throw ClassCastException when the
                // stored width differs from the requested one.
                Object stored = local.getAll().get(key);
                jo.put("value", stored instanceof Number ? stored : value);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // On a parse failure this may be "{}" or carry only the key, depending on which step
        // threw.
        return jo.toString();
    }

    /**
     * System.exit ends the process, so the return statement is not reached and JavaScript never
     * sees a result.
     */
    public String exit(JSONArray jsonVal) {
        System.exit(0);
        return "";
    }

    /**
     * Reports the decor view's current size in pixels to JavaScript as initNativeInputElement;
     * before the first layout pass both values can be 0.
     */
    public String initedUIManager(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginEgret egret = (PluginEgret) activity.getPlugin("Egret");
        int width, height;
        width = activity.getWindow().getDecorView().getWidth();
        height = activity.getWindow().getDecorView().getHeight();
        JSONObject data = new JSONObject();
        try {
            data.put("width", width);
            data.put("height", height);
            egret.sendToJS("initNativeInputElement", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String refreshUIVisilityMode(JSONArray jsonVal) {
        Client activity = (Client) context;
        activity.setSystemUIVisibilityMode();
        return "";
    }

    public String refreshUIVisilityModeDelay(JSONArray jsonVal) {
        Client activity = (Client) context;
        activity.setSystemUiVisibilityDelay();
        return "";
    }

    /**
     * Needs exactly the ten positional values in order: two strings, six ints, a boolean and an
     * int. Any missing or mistyped element throws before showInputView runs, so the keyboard is
     * not opened.
     */
    public String openKeyboard(JSONArray jsonVal) {
        Client activity = (Client) context;
        try {
            activity.showInputView(
                    jsonVal.getString(0),
                    jsonVal.getString(1),
                    jsonVal.getInt(2),
                    jsonVal.getInt(3),
                    jsonVal.getInt(4),
                    jsonVal.getInt(5),
                    jsonVal.getInt(6),
                    jsonVal.getInt(7),
                    jsonVal.getBoolean(8),
                    jsonVal.getInt(9)
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String closeKeyboard(JSONArray jsonVal) {
        Client activity = (Client) context;
        activity.closeInputView();
        return "";
    }

    public String refreshGame(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginEgret egret = (PluginEgret) activity.getPlugin("Egret");
        egret.refreshGame();
        return "";
    }

    /**
     * Uses the push client's device id, falling back to Xyh5PushClientReceiver.DEVID when it is
     * the empty string, and pushes it as sendDevIdToServer rather than returning it.
     */
    public String getDevId(JSONArray jsonVal) {
        Client activity = (Client) context;
        try {
            JSONObject jo = new JSONObject();
            String devId = PushManager.getDevId();
            jo.put("devId", "".equals(devId) ? Xyh5PushClientReceiver.DEVID : devId);
            PluginEgret egret = (PluginEgret) activity.getPlugin("Egret");
            egret.sendToJS("sendDevIdToServer", jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Collects process and system memory and pushes it as updateMemoryInfo; the broad catch means
     * any failure, including from getMemInfo, only logs.
     */
    public String getMemoryInfo(JSONArray jsonVal) {
        Client activity = (Client) context;
        try {
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            // getTotalPss reports kilobytes, so it is scaled to bytes; the 1024L literal makes the
            // multiply run in long, for example 150000 KB becomes 153600000.
            long mem_usage = memoryInfo.getTotalPss() * 1024L;
            JSONObject jo = new JSONObject();
            jo.put("mem_usage", mem_usage);
            // The native heap figures from Debug are already in bytes, so they go out unscaled
            // next to mem_usage.
            jo.put("nativeHeapSize", Debug.getNativeHeapSize());
            jo.put("nativeHeadFreeSize", Debug.getNativeHeapFreeSize());
            jo.put("nativeHeadAllocatedSize", Debug.getNativeHeapAllocatedSize());

            // The system-wide figures come from the Client and are in bytes; lowMemory is a
            // boolean and threshold is the level at which the system counts memory as low.
            ActivityManager.MemoryInfo memInfo = activity.getMemInfo();
            jo.put("availMem", memInfo.availMem);
            jo.put("lowMemory", memInfo.lowMemory);
            jo.put("threshold", memInfo.threshold);
            jo.put("totalMem", memInfo.totalMem);
            PluginEgret egret = (PluginEgret) activity.getPlugin("Egret");
            egret.sendToJS("updateMemoryInfo", jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //android.os.BatteryManager
    @SuppressLint("NewApi")
    public String getBatteryInfo(JSONArray jsonVal) {
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage, for example 73; the
        // lint suppression covers getIntProperty, which exists only from API level 21.
        Client activity = (Client) context;
        try {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int battery_level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            JSONObject jo = new JSONObject();
            jo.put("battery_level", battery_level);
            PluginEgret egret = (PluginEgret) activity.getPlugin("Egret");
            egret.sendToJS("updateBatteryInfo", jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //android.net.TrafficStats
    public String getNetflowInfo(JSONArray jsonVal) {
        // Reads the app's cumulative traffic since boot through its UID and pushes it as
        // updateNetflowInfo in whole kilobytes.
        Client activity = (Client) context;
        try {
            ApplicationInfo applicationInfo = context
                    .getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            long netflow_dl = TrafficStats.getUidRxBytes(applicationInfo.uid);
            long netflow_ul = TrafficStats.getUidTxBytes(applicationInfo.uid);
            // TrafficStats reports a negative value when per-UID counts are unavailable; only when
            // both directions are negative is nothing sent, so one negative side can still be
            // pushed.
            if (netflow_dl < 0 && netflow_ul < 0) return "";
            JSONObject jo = new JSONObject();
            // Integer division truncates, for example 2047 bytes gives 1 and 1023 gives 0.
            jo.put("netflow_dl", netflow_dl / 1024);//KB
            jo.put("netflow_ul", netflow_ul / 1024);//KB
            PluginEgret egret = (PluginEgret) activity.getPlugin("Egret");
            egret.sendToJS("updateNetflowInfo", jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Index 0 is the new limit as a long and is passed to Egret unchanged; a missing value leaves
     * the limit as it was.
     */
    public String setCacheMaxSize(JSONArray jsonVal) {
        Client activity = (Client) context;
        try {
            PluginEgret egret = (PluginEgret) activity.getPlugin("Egret");
            long maxSize = jsonVal.getLong(0);
            egret.setCacheMaxSize(maxSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the sizes and directory as a JSON string directly instead of pushing them; if a
     * getter throws, the keys added before it are still returned.
     */
    public String getCacheSizeInfo(JSONArray jsonVal) {
        Client activity = (Client) context;
        JSONObject jo = new JSONObject();
        try {
            PluginEgret egret = (PluginEgret) activity.getPlugin("Egret");
            jo.put("usedCacheSize", egret.getUsedCacheSize());
            jo.put("maxCacheSize", egret.getMaxCacheSize());
            jo.put("dir", egret.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Clears first, then refreshes only when index 0 is exactly 1; an empty array clears without
     * refreshing, as does any other number.
     */
    public String clearCache(JSONArray jsonVal) {
        Client activity = (Client) context;
        try {
            PluginEgret egret = (PluginEgret) activity.getPlugin("Egret");
            egret.clearCache();
            int refresh = 0;
            if (jsonVal.length() > 0)
                refresh = jsonVal.getInt(0);

            if (refresh == 1) {
                egret.refreshGame();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Hands the UDID to Egret twice: once through sendSdkUdid and once as a sendSdkUdid event for
     * JavaScript.
     */
    public String getSdkUdid(JSONArray jsonVal) {
        Client activity = (Client) context;
        try {
            String udid = SdkMgr.getInst().getUdid();
            PluginEgret egret = (PluginEgret) activity.getPlugin("Egret");
            egret.sendSdkUdid(udid);
            JSONObject jo = new JSONObject();
            jo.put("udid", udid);
            egret.sendToJS("sendSdkUdid", jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Index 0 is the voice id and index 1 the info string; both must be present or neither reaches
     * the voice plugin.
     */
    public String sendVoiceCmd(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginNgVoice voice = (PluginNgVoice) activity.getPlugin("NgVoice");
        String voiceid;
        try {
            voiceid = jsonVal.getString(0);
            String info = jsonVal.getString(1);
            voice.doVoiceCmd(voiceid, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String openCustomerServiceView(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        sdk.openServiceView(jsonVal);
        return "";
    }

    public String closeCustomerServiceView(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        sdk.closeServiceView(jsonVal);
        return "";
    }

    public String setCustomerServiceToken(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        sdk.setServiceToken(jsonVal);
        return "";
    }

    /**
     * The log code at index 0 must be an int; otherwise updateLog is not called.
     */
    public String sendUpdateResLog(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        try {
            sdk.updateLog(jsonVal.getInt(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Accepts the call so dispatch succeeds, and does nothing.
     */
    public String reciveCustomerServiceMsg(JSONArray jsonVal) {
        return "";
    }

    /**
     * Like exit, terminates the process immediately and the return is not reached.
     */
    public String closeClient(JSONArray jsonVal) {
        System.exit(0);
        return "";
    }

    /**
     * Takes no arguments, so it is unreachable through JSCall; it pushes the two channel
     * properties as setOnlyAppChannel.
     */
    public String getOnlyAppChannel() {
        Client activity = (Client) context;
        try {
            JSONObject jo = new JSONObject();
            jo.put("appChannel", SdkMgr.getInst().getPropStr("APP_CHANNEL"));
            jo.put("loginChannel", SdkMgr.getInst().getPropStr("LOGIN_CHANNEL"));
            PluginEgret egret = (PluginEgret) activity.getPlugin("Egret");
            egret.sendToJS("setOnlyAppChannel", jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Differs from getOnlyAppChannel by adding isFirstLogin from the same preferences file setKV
     * writes, defaulting to true when the key was never stored.
     */
    public String setAppChannel() {
        SharedPreferences share = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
        try {
            JSONObject jo = new JSONObject();
            jo.put("appChannel", SdkMgr.getInst().getPropStr("APP_CHANNEL"));
            jo.put("loginChannel", SdkMgr.getInst().getPropStr("LOGIN_CHANNEL"));
            jo.put("isFirstLogin", share.getBoolean("isFirstLogin", true));
            Client activity = (Client) context;
            PluginEgret egret = (PluginEgret) activity.getPlugin("Egret");
            egret.sendToJS("setAppChannel", jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Pushes setAppInfo first and setAppChannel second, so JavaScript receives two separate events
     * in that order; the return value carries nothing.
     */
    public String getAppInfo(JSONArray jsonVal) {
        setAppInfo();
        setAppChannel();
        return "";
    }

    /**
     * Builds device, cutout, display and permission data and pushes it as setAppInfo. Flags go out
     * as 1 or 0 rather than JSON booleans.
     */
    public String setAppInfo() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("device_model", UniSdkUtils.getMobileModel());
            jo.put("os_name", SdkMgr.getInst().getPlatform());
            jo.put("os_ver", UniSdkUtils.getMobileVersion());
            jo.put("oaid", SdkMgr.getInst().getPropStr("OAID"));

            // Cutout queries need an Activity, so context must be one here as well as a Client.
            Activity a = (Activity) context;
            jo.put("hasCutout", CutoutUtil.hasCutout(a) ? 1 : 0);
            // Index 0 is the cutout width and index 1 its height.
            int[] cutoutWidthHeight = CutoutUtil.getCutoutWidthHeight(a);
            jo.put("cw", cutoutWidthHeight[0]);
            jo.put("ch", cutoutWidthHeight[1]);

            // Positions are read as left, top, right, bottom from indexes 0 to 3.
            int[] cutoutPosition = CutoutUtil.getCutoutPosition(a);
            jo.put("cl", cutoutPosition[0]);
            jo.put("ct", cutoutPosition[1]);
            jo.put("cr", cutoutPosition[2]);
            jo.put("cb", cutoutPosition[3]);

            // Display pixels come back as width at index 0 and height at index 1.
            int[] disp_px = UniSdkUtils.getDisplayPixels(context);
            jo.put("w", disp_px[0]);
            jo.put("h", disp_px[1]);
            Client activity = (Client) context;
            PluginPermission perm = (PluginPermission) activity.getPlugin("Permission");
            jo.put("phone_st_per", perm.hasPermission(Manifest.permission.READ_PHONE_STATE) ? 1 : 0);
            PluginEgret egret = (PluginEgret) activity.getPlugin("Egret");
            egret.sendToJS("setAppInfo", jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Index 0 chooses the action: 1 binds the key and value condition, 0 unbinds it, and any other
     * number does nothing. All three elements must parse before either branch runs.
     */
    public String setDumpCon(JSONArray jsonVal) {
        try {
            int add = jsonVal.getInt(0);
            String key = jsonVal.getString(1);
            String value = jsonVal.getString(2);
            Client activity = (Client) context;
            PluginAppDump appDump = (PluginAppDump) activity.getPlugin("AppDump");
            if (add == 1) {
                appDump.bindCondition(key, value);
            } else if (add == 0) {
                appDump.unbindCondition(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String postJsScriptError(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginAppDump plugin = (PluginAppDump) activity.getPlugin("AppDump");
        plugin.postJsScriptError(jsonVal);
        return "";
    }

    public String ntOpenWebView(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        sdk.openWebView(jsonVal);
        return "";
    }

    public String ntCloseWebView(JSONArray jsonVal) {
        Client activity = (Client) context;
        PluginUniSDK sdk = (PluginUniSDK) activity.getPlugin("UniSDK");
        sdk.closeWebView(jsonVal);
        return "";
    }

    /**
     * Index 0 is the share type and index 1 the platform id. When the platform is unavailable the
     * share plugin gets a failure callback with code 1 and the type is not examined; a type other
     * than the three listed does nothing and sends no callback.
     */
    public String ntShare(JSONArray jsonVal) {
        try {
            Client activity = (Client) context;
            PluginShare share = (PluginShare) activity.getPlugin("share");
            String type = jsonVal.getString(0);
            int pfid = jsonVal.getInt(1);
            if (!share.hasPlatform(pfid)) {
                share.sendShareCallback(false, 1);
                return "";
            }
            switch (type) {
                case "TYPE_IMAGE": {
                    // Each share method receives the whole array, so it reads its own arguments
                    // beyond index 1.
                    share.doShareImg(jsonVal);
                    break;
                }
                case "TYPE_TEXT_ONLY": {
                    share.doShareText(jsonVal);
                    break;
                }
                case "TYPE_LINK": {
                    share.doShareLink(jsonVal);
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Passes two strings and an int from indexes 0 to 2 to the share plugin's saveBase64str.
     */
    public String ntSaveImg(JSONArray jsonVal) {
        try {
            Client activity = (Client) context;
            PluginShare share = (PluginShare) activity.getPlugin("share");
            share.saveBase64str(jsonVal.getString(0), jsonVal.getString(1), jsonVal.getInt(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    //打开浏览器
    public String openBrowser(JSONArray jsonVal) {
        // Opens the URL at index 0 with ACTION_VIEW, letting the system pick the handling app; a
        // missing index 0 logs and opens nothing.
        try {
            Uri uri = Uri.parse(jsonVal.getString(0));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    /**
     * Pushes versionName, the integer versionCode and the package name as setAppVersion; it does
     * not return them.
     */
    public String getAppVersion(JSONArray jsonVal) {
        try {

            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            int versionCode = info.versionCode;
            String versionName = info.versionName;
            JSONObject jo = new JSONObject();
            jo.put("version", versionName);
            jo.put("build", versionCode);
            jo.put("packageName", context.getPackageName());
            PluginEgret egret = (PluginEgret)((Client) context).getPlugin("Egret");
            egret.sendToJS("setAppVersion", jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Schedules a one-shot task on a new Timer thread one second after the call and returns "" at
     * once. The task reads index 10 of a four-element array, which throws
     * ArrayIndexOutOfBoundsException on that thread, so the division line after it is never
     * reached.
     */
    public String dumpApp(JSONArray jsonVal) {
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                int[] a = {1, 2, 4, 6};
                int b = a[10];
                b = a[1] / 0;
            }
        };
        timer.schedule(timerTask, 1000);
        return "";
    }

    /**
     * Stores the URL as COMPACT_URL; an empty string also sets NT_COMPACT_OFFLINE_GAME to "1",
     * while a non-empty one leaves that flag as it was.
     */
    public String setCompactUrl(JSONArray jsonVal) {
        try {
            String url = jsonVal.getString(0);
            Log.d(TAG, "setCompactUrl:" + url);
            SdkMgr.getInst().setPropStr("COMPACT_URL", url);
            if (url.length() == 0) {
                SdkMgr.getInst().setPropStr("NT_COMPACT_OFFLINE_GAME", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Index 1 must hold a JSON object string; parsing it first means malformed text throws and
     * SdkMgr is not called. Index 0 is not read.
     */
    public String exceSdkExtendFunc(JSONArray jsonVal) {
        try {
            JSONObject param = new JSONObject(jsonVal.getString(1));
            Log.d(TAG, jsonVal.getString(1));
            SdkMgr.getInst().ntExtendFunc(param.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * A JSON error only logs a short message here instead of a stack trace, and no request is
     * made.
     */
    public String reqPermission(JSONArray jsonVal) {
        try {
            String permission = jsonVal.getString(0);
            Client activity = (Client) context;
            PluginPermission perm = (PluginPermission) activity.getPlugin("Permission");
            perm.acquirePermission(permission);
        } catch (JSONException e) {
            Log.d(TAG, "req permission error");
        }
        return "";
    }

    /**
     * Returns {"v":1} when the permission in index 0 is granted and {"v":0} otherwise; a parse
     * failure returns "{}".
     */
    public String hasPermission(JSONArray jsonVal) {
        String rtn = "{}";
        try {

            String permission = jsonVal.getString(0);
            Client activity = (Client) context;
            PluginPermission perm = (PluginPermission) activity.getPlugin("Permission");
            JSONObject jo = new JSONObject();
            jo.put("v", perm.hasPermission(permission) ? 1 : 0);
            rtn = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rtn;
    }

    /**
     * The brightness arrives as a double and is narrowed to float before going to the Client.
     */
    public String setWindowBrightness(JSONArray jsonVal) {
        try {
            float val = (float) jsonVal.getDouble(0);
            Client activity = (Client) context;
            activity.setWindowBrightness(val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns both window and system brightness as they are read from the Client; a failure
     * returns "{}".
     */
    public String getBrightnessInfo(JSONArray jsonVal) {
        String rtn = "{}";
        try {
            JSONObject jo = new JSONObject();
            Client activity = (Client) context;

            jo.put("windowBrightness", activity.getWindowBrightness());
            jo.put("systemBrightness", activity.getSystemBrightness());

            rtn = jo.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rtn;
    }

    public String recoverBrightness(JSONArray jsonVal) {
        try {
            Client activity = (Client) context;
            activity.recoverBrightness();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Title, content and button text must all be present at indexes 0 to 2, or no dialog is
     * requested.
     */
    public String confirmExit(JSONArray jsonVal) {
        try {
            String title = jsonVal.getString(0);
            String content = jsonVal.getString(1);
            String btn_txt = jsonVal.getString(2);
            Client activity = (Client) context;
            activity.confirmExit(title, content, btn_txt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The setLanguage request carries only its methodId, so the language code reaches the SDK
     * solely through the LANGUAGE_CODE property, which is why the property is written first.
     */
    public String setSDKLang(JSONArray jsonVal) {
        try {
            String langCode = jsonVal.getString(0);
            SdkMgr.getInst().setPropStr("LANGUAGE_CODE", langCode);
            JSONObject paramJSON = new JSONObject();
            paramJSON.put("methodId", "setLanguage");
            SdkMgr.getInst().ntExtendFunc(paramJSON.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String ntTrackCustomEvent(JSONArray jsonVal) {
        Log.d(TAG, "ntTrackCustomEvent");
        try {
            String key = jsonVal.getString(0);
            String param = jsonVal.getString(1);
            Log.d(TAG, "ntTrackCustomEvent " + key + " " + param);
            SdkMgr.getInst().ntTrackCustomEvent(key, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Index 0 is passed as one string under "skus" without being split, and the item type is
     * always "inapp".
     */
    public String querySkuDetails(JSONArray jsonVal) {
        try {
            String skuIds = jsonVal.getString(0);
            JSONObject paramJSON = new JSONObject();
            paramJSON.put("methodId", "querySkuDetails");
            paramJSON.put("itemType", "inapp");
            paramJSON.put("skus", skuIds);
            SdkMgr.getInst().ntExtendFunc(paramJSON.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Passes the string at index 0 to SdkMgr unparsed, unlike exceSdkExtendFunc, which validates
     * JSON first and reads index 1.
     */
    public String ntExtendFunc(JSONArray jsonVal) {
        try {
            String param = jsonVal.getString(0);
            SdkMgr.getInst().ntExtendFunc(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String setPropStr(JSONArray jsonVal) {
        try {
            String propStr = jsonVal.getString(0);
            String propVal = jsonVal.getString(1);
            SdkMgr.getInst().setPropStr(propStr, propVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A second element is used as the default; with only one element the single-argument
     * getPropStr is called. Any exception leaves the result as "".
     */
    public String getPropStr(JSONArray jsonVal) {
        String rtn = "";
        try {
            String propStr = jsonVal.getString(0);
            if (jsonVal.length() > 1) {
                String defaultStr = jsonVal.getString(1);
                rtn = SdkMgr.getInst().getPropStr(propStr, defaultStr);
            } else {
                rtn = SdkMgr.getInst().getPropStr(propStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtn;
    }

    public String setPropInt(JSONArray jsonVal) {
        try {
            String propStr = jsonVal.getString(0);
            int propVal = jsonVal.getInt(1);
            SdkMgr.getInst().setPropInt(propStr, propVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Index 1 is required as the default; the int result is returned as a decimal string, for
     * example "3", or "" when parsing fails.
     */
    public String getPropInt(JSONArray jsonVal) {
        String rtn = "";
        try {
            String propStr = jsonVal.getString(0);
            int propVal = jsonVal.getInt(1);
            int rtn_i = SdkMgr.getInst().getPropInt(propStr, propVal);
            rtn = "" + rtn_i;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtn;
    }

    /**
     * sdkVer is the running device's API level and targetSDKVer the level the app declares; a
     * failure returns "{}".
     */
    public String getAndroidSDKVersions(JSONArray jsonVal) {
        String rtn = "{}";
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            final int targetSDKVer = appinfo.targetSdkVersion;
            JSONObject jo = new JSONObject();
            jo.put("sdkVer", Build.VERSION.SDK_INT);
            jo.put("targetSDKVer", targetSDKVer);
            rtn = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rtn;
    }


}
