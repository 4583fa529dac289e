/*
 * Hosts the game in a full-screen Activity. onCreate builds a root FrameLayout, sets
 * Lang.defaultType, places the launch plugin's GL view, hands the layout to the Egret plugin, and
 * then starts the keyboard-offset listener and the battery and network receivers. Device events go
 * to JavaScript through PluginEgret.sendToJS as JSON strings. batteryLevel, batteryStatus and
 * netWorkSt hold the last values sent, so a receiver sends only changes. Immersive system-UI flags
 * are re-applied on focus, on configuration changes and after the launch view is removed.
 */
package com.netease.xyh5;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class Client extends XyqClient {
    /**
     * Created in monitorBatteryState and monitorNetworkState from onCreate, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver batteryLevelReceiver;
    private BroadcastReceiver netWorkReceiver;
    /**
     * Created in onCreate. showInputView, closeInputView and the layout listener all use it, so
     * they must run after onCreate.
     */
    private Xyqh5InputView m_input_view = null;
    /**
     * True only while a delayed restore of the immersive flags is queued.
     * setSystemUIVisibilityMode clears it.
     */
    private boolean m_is_delay_system_ui = false;

    /**
     * Fetched on the first getMemInfo call and reused after that.
     */
    private ActivityManager am = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * runnables posted here run on that thread.
     */
    private Handler handler = new Handler();

    private FrameLayout rootLayout = null;
    /**
     * -1 means no broadcast has been seen yet, so the first real value always differs from it and
     * is sent. netWorkSt holds a ConnectivityManager network type.
     */
    private int batteryLevel = -1;
    private int batteryStatus = -1;
    private int netWorkSt = -1;

    /**
     * Lets the window draw into the display cutout along the short screen edges.
     */
    private void initScreenParams() {
        try {
            WindowManager.LayoutParams attrib = getWindow().getAttributes();
            // set via reflection so older SDKs without the field are skipped
            Field layoutInDisplayCutoutMode = attrib.getClass().getField("layoutInDisplayCutoutMode");
            // Any failure is swallowed, leaving the window's default mode.
            layoutInDisplayCutoutMode.setInt(attrib, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(attrib);
        } catch (Exception e) {
        }
    }
    /**
     * Adds four plugins after whatever the base class registers.
     */
    @Override
    protected void initPlugins(){
        super.initPlugins();
        pluginMgr.register(new PluginUniSDK());
        pluginMgr.register(new PluginPermission());
        pluginMgr.register(new PluginNgVoice());
        pluginMgr.register(new PluginShare());
    }

    /**
     * requestWindowFeature has to come before setContentView. ADJUST_RESIZE shrinks the visible
     * frame when the keyboard opens, and the layout listener in onCreate measures that change.
     */
    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_main);

        rootLayout = this.findViewById(R.id.rootLayout);
    }

    public void addLaunchView(){
        // switchToEgret later removes this same GL view.
        PluginLaunchView pLaunch = (PluginLaunchView)pluginMgr.getPlugin("Launch");
        // Below Android O the view is inserted at index 0, behind the other children. From O on it
        // is appended on top.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            rootLayout.addView(pLaunch.getGLView(), 0);
        } else {
            rootLayout.addView(pLaunch.getGLView());
        }
    }

    // indices into Lang's word tables: 2 = English, 3 = Vietnamese
    private void setDefaultLangType(){
        // The checks use substring matching and run in order. Any other package keeps Lang's
        // initial defaultType.
        String packageName = getPackageName();
        if (packageName.contains(".na")) {
            Lang.defaultType = 2;
        } else if (packageName.contains(".vn")) {
            Lang.defaultType = 3;
        } else if (packageName.contains(".tw")) {
            Lang.defaultType = 2;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initView();
        setDefaultLangType();
        // initView and setDefaultLangType run before the base onCreate. The code after it needs
        // the "Launch" and "Egret" plugins in pluginMgr.
        super.onCreate(savedInstanceState);
        Efunction.getInstance().setContext(this);
        addLaunchView();
        PluginEgret pEgret = (PluginEgret)pluginMgr.getPlugin("Egret");
        pEgret.initLauncher(rootLayout);

        initScreenParams();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_input_view = new Xyqh5InputView(this);
        // The keyboard height is the decor view height minus the bottom of the visible frame. For
        // example, a height of 2340 with a visible bottom of 1500 gives 840 > 0, so the input view
        // is moved for a bottom of 1500 and the root scrolls up by the offset it returns. When the
        // keyboard closes the difference is 0, and both are reset.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getHeight();
                int heightDifference = screenHeight - r.bottom;

                if (heightDifference > 0) {

                    int offset = m_input_view.adjustLocation(r.bottom);
                    rootLayout.scrollTo(0, offset);

                } else {
                    m_input_view.resetLocation();
                    rootLayout.scrollTo(0, 0);
                }
            }
        });

        // The "install" flag in the "data" preferences makes installLog run only on the first
        // launch with empty app data. commit writes the flag synchronously before the log call.
        SharedPreferences uSP = getSharedPreferences("data", Context.MODE_PRIVATE);
        boolean installed = uSP.getBoolean("install", false);
        if(!installed){
            SharedPreferences.Editor editor = uSP.edit();
            editor.putBoolean("install", true);
            editor.commit();
            PluginUniSDK pUniSDK = (PluginUniSDK)pluginMgr.getPlugin("UniSDK");
            pUniSDK.installLog();
        }

        m_is_delay_system_ui = false;
        setSystemUIVisibilityMode();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the battery receiver gets the current
        // state right after it registers.
        monitorBatteryState();
        monitorNetworkState();
    }

    /**
     * Returns a new MemoryInfo on each call, filled in by the system service.
     */
    public ActivityManager.MemoryInfo getMemInfo() {
        if (am == null) {
            am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        }

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi;
    }

    @Override
    public void onBackPressed() {
        // Back handling goes to the plugins instead of the default Activity finish.
        pluginMgr.onBackPressed(this);
    }

    public void switchToEgret() {
        PluginEgret pEgret = (PluginEgret)pluginMgr.getPlugin("Egret");
        // The "activate" condition is then released with its launch-view label.
        pEgret.need_alert = false;

        PluginLaunchView pLaunch = (PluginLaunchView)pluginMgr.getPlugin("Launch");
        rootLayout.removeView(pLaunch.getGLView());
        // Uses the delayed form, so the bars show briefly before full immersive mode returns.
        setSystemUiVisibilityDelay();
        PluginAppDump appDump = (PluginAppDump)pluginMgr.getPlugin("AppDump");
        appDump.unbindCondition("activate", "启动界面隐藏");
    }

    /**
     * Applies every setting before show and always returns true. The rectangle is the base
     * position that adjustLocation later moves when the keyboard opens.
     */
    public boolean showInputView(String text, String type, int x, int y, int w, int h, float font_size, int font_color, boolean multiLine, int max_len) {
        m_input_view.setText(text);
        m_input_view.initLocation(x, y, w, h);
        m_input_view.setFontSize(font_size);
        m_input_view.setFontColor(font_color);
        m_input_view.setMaxLength(max_len);
        m_input_view.setMultiLine(multiLine);
        m_input_view.setType(type);
        m_input_view.show(true);
        return true;
    }

    public void closeInputView() {
        m_input_view.show(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are applied again each time the window regains focus, and on every
        // configuration change below.
        if (hasFocus) {
            setSystemUIVisibilityMode();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSystemUIVisibilityMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When finishing, the process exits here. The unregister calls below therefore run only
        // when the activity is destroyed without finishing.
        if (this.isFinishing()) {
            SdkMgr.destroyInst();
            System.exit(0);
        }
        unregisterReceiver(batteryLevelReceiver);
        unregisterReceiver(netWorkReceiver);
    }

    public void setSystemUIVisibilityMode() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        m_is_delay_system_ui = false;
    }

    /**
     * The flag stops repeated calls from stacking runnables. The reduced flags apply now, and full
     * immersive mode returns after 500 ms. setSystemUIVisibilityMode clears the flag.
     */
    public void setSystemUiVisibilityDelay() {
        if (m_is_delay_system_ui)
            return;

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                setSystemUIVisibilityMode();
            }
        };

        m_is_delay_system_ui = true;
        handler.postDelayed(runnable, 500);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent to JavaScript with an empty JSON object. Other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PluginEgret pEgret = (PluginEgret)getPlugin("Egret");
            pEgret.sendToJS("onNativeBackKeyDown", "{}");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    public void confirmExit(String title, String confirm, String cancel){
        // Uses the SDK's own exit view when it has that feature. Otherwise it shows the local
        // dialog with the given texts.
        if (SdkMgr.getInst().hasFeature("FEATURE_EXIT_VIEW")) {
            SdkMgr.getInst().ntOpenExitView();
        } else {
            onDialogExit(this, title, confirm, cancel);
        }
    }
    public void onDialogExit(Context context, String title, String confirmBtn, String cancelBtn) {

        // A non-null third argument selects the two-button layout. The confirm word goes on the
        // positive button, which exits, and the cancel word on the negative one.
        final MakeSureDialog ms = new MakeSureDialog((Activity)context, title,cancelBtn,confirmBtn , true);
        // The positive choice finishes and kills the process. The negative choice only logs, and
        // MakeSureDialog dismisses itself after each click.
        ms.setDialogClickListener(new MakeSureDialog.onClickListener() {
            @Override
            public void onPositiveClick() {
                Log.d("test", "确认");
                finish();
                System.exit(0);
            }

            @Override
            public void onNegativeClick() {
                Log.d("test", "取消");
            }
        });
        ms.show(true);
    }

    /**
     * Sets a per-window override. In WindowManager.LayoutParams, values 0 to 1 set the level and a
     * negative value follows the system setting.
     */
    public void setWindowBrightness(float brightness) {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }

    public float getWindowBrightness() {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        return lp.screenBrightness;
    }

    public void recoverBrightness() {
        // Restores the window by setting the system level as an explicit value, not by clearing
        // the override.
        setWindowBrightness(getSystemBrightness());
    }


    /**
     * Scales the 0–255 system setting to 0–1, so 128 gives about 0.502. If the setting is missing,
     * the result is 0.
     */
    public float getSystemBrightness() {
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return (systemBrightness / 255.0f);
    }

    /**
     * Sends the cached values even when unchanged. Before the first battery broadcast both are -1.
     */
    public void notifyAllBatteryInfo() {
        notifyBatteryLevel();
        notifyBatteryState();
    }

    private void notifyBatteryLevel() {
        try {
            JSONObject jsonBatteryLevel = new JSONObject();
            jsonBatteryLevel.put("level", batteryLevel);
            PluginEgret pEgret = (PluginEgret)getPlugin("Egret");
            pEgret.sendToJS("batteryLevelDidChanged",jsonBatteryLevel.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void notifyBatteryState(){
        try {
            JSONObject jsonBatteryState = new JSONObject();
            // The payload is {"state":status,"ad":1}. The status is the raw battery status extra.
            jsonBatteryState.put("state", batteryStatus);
            jsonBatteryState.put("ad", 1);
            PluginEgret pEgret = (PluginEgret)getPlugin("Egret");
            pEgret.sendToJS("batteryStateDidChanged",jsonBatteryState.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void monitorBatteryState() {
        batteryLevelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int status = intent.getIntExtra("status", -1);

                // Converts to a percentage: level 45 with scale 50 gives 45*100/50 = 90. A missing
                // level or a scale of 0 or less gives -1.
                if (level >= 0 && scale > 0)
                    level = level * 100 / scale;
                else
                    level = -1;

                // Level and status are compared and sent separately, so one broadcast can send
                // none, one or both messages.
                if (level != batteryLevel) {
                    batteryLevel = level;
                    notifyBatteryLevel();
                }
                if (status != batteryStatus) {
                    batteryStatus = status;
                    notifyBatteryState();
                }

            }
        };

        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
    }

    /**
     * Sends the cached network type, or -1 if no active network has been seen yet.
     */
    public void notifyNetworkState(){
        try {
            JSONObject jsonNetworkState = new JSONObject();
            jsonNetworkState.put("state", netWorkSt);
            jsonNetworkState.put("ad", 1);
            PluginEgret pEgret = (PluginEgret)getPlugin("Egret");
            pEgret.sendToJS("networkStateDidChanged",jsonNetworkState.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
}
    private void monitorNetworkState() {
        netWorkReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {

                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(manager == null){
                    return;
                }

                NetworkInfo networkInfo = manager.getActiveNetworkInfo();

                // With no active network nothing is sent and netWorkSt keeps the last type, so
                // reconnecting on that type sends nothing.
                if(networkInfo != null){
                    int st = networkInfo.getType();
                    if(netWorkSt != st){
                        netWorkSt = st;
                        notifyNetworkState();
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered at runtime for the connectivity-change action.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        registerReceiver(netWorkReceiver, intentFilter);

    }
}
