/*
 * Stores the device id from a push broadcast's devid extra in a static field that other code
 * reads. A broadcast without the extra keeps the earlier value, and the field stays empty until
 * one arrives.
 */
package com.netease.xyh5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the device id that the push service broadcasts.
 */
public class Xyh5PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_DEVID = "com.netease.pushclient.DEVID";
    public static String DEVID = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        String devId = intent.getStringExtra("devid");
        if (devId != null) {
            DEVID = devId;
        }
    }
}
