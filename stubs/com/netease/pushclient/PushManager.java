/*
 * Stand-in for the push service's client, which can't be had here. No push service registers this
 * device, so its id is not known yet (""); Xyh5PushClientReceiver keeps the one a broadcast brings.
 */
package com.netease.pushclient;

public class PushManager {
    public static String getDevId() {
        return "";
    }
}
