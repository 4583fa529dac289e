/*
 * Small replacement for the UniSDK's device helpers, from Android's Build and DisplayMetrics.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class UniSdkUtils {
    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getMobileVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The display's full size in pixels: width, height. */
    public static int[] getDisplayPixels(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
