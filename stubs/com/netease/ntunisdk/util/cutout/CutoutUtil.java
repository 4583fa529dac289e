/*
 * Small replacement for the UniSDK's cutout helper, from the window's DisplayCutout.
 */
package com.netease.ntunisdk.util.cutout;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class CutoutUtil {
    private static Rect cutoutBounds(Activity activity) {
        Rect bounds = new Rect();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return bounds;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout != null) {
            for (Rect rect : cutout.getBoundingRects()) {
                bounds.union(rect);
            }
        }
        return bounds;
    }

    public static boolean hasCutout(Activity activity) {
        return !cutoutBounds(activity).isEmpty();
    }

    public static int[] getCutoutWidthHeight(Activity activity) {
        Rect bounds = cutoutBounds(activity);
        return new int[]{bounds.width(), bounds.height()};
    }

    /** left, top, right, bottom of the cutout on the screen */
    public static int[] getCutoutPosition(Activity activity) {
        Rect bounds = cutoutBounds(activity);
        return new int[]{bounds.left, bounds.top, bounds.right, bounds.bottom};
    }
}
