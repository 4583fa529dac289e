/*
 * Sends text, links and images to a chosen app through ACTION_SEND and reports each try to the
 * page as shareCallback. The platform id in args[1] is an index into the share_packages array,
 * which gives the package. hasPlatform checks that same mapping against the installed packages.
 * saveBase64str writes the decoded image bytes to the app's external pictures folder, or to
 * internal files when that folder is not available. It reports the path, or an empty path on
 * failure, as saveImgDone.
 */
package com.netease.xyh5;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares through Android's ACTION_SEND to the app that a platform id stands for (the
 * share_packages setting) and saves base64 images. The page gets {@code shareCallback
 * {"success", "code"}} and {@code saveImgDone {"path", "flag"}}.
 * Share args: type, platform id, then text; title, text, link; or image path, text.
 */
public class PluginShare extends PluginBase {
    private static final String TAG = "PluginShare";

    public PluginShare() {
        super("share");
    }

    private String packageOf(int pfid) {
        String[] packages = activity.getResources().getStringArray(R.array.share_packages);
        // An id outside the array gives null; for example, id 5 with three packages.
        return pfid >= 0 && pfid < packages.length ? packages[pfid] : null;
    }

    public boolean hasPlatform(int pfid) {
        String pkg = packageOf(pfid);
        if (pkg == null) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void doShareText(JSONArray args) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, args.optString(2));
        share(args, intent);
    }

    public void doShareLink(JSONArray args) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, args.optString(2));
        // args[2] becomes the subject, and args[3] and args[4] are joined with one space, so
        // "Come" and a link give "Come " followed by the link.
        intent.putExtra(Intent.EXTRA_TEXT, args.optString(3) + " " + args.optString(4));
        share(args, intent);
    }

    public void doShareImg(JSONArray args) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*");
        // The image goes as a file Uri of the path in args[2], with a read grant flag for the
        // receiving app.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(args.optString(2))));
        intent.putExtra(Intent.EXTRA_TEXT, args.optString(3));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share(args, intent);
    }

    private void share(JSONArray args, Intent intent) {
        // A null package, from an unknown id, leaves the intent open to any app that handles it.
        intent.setPackage(packageOf(args.optInt(1)));
        try {
            activity.startActivity(intent);
            // Success only means an activity started, not that the share was finished; code 2
            // means no app took the intent.
            sendShareCallback(true, 0);
        } catch (ActivityNotFoundException e) {
            sendShareCallback(false, 2);
        }
    }

    public void sendShareCallback(boolean success, int code) {
        sendEvent("shareCallback", "success", success, "code", code);
    }

    /** Decodes a base64 image (a data URL's prefix is skipped) into the app's pictures folder. */
    public void saveBase64str(String data, String name, int flag) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // getExternalFilesDir returns null when external storage is not available, so internal
            // files are used instead.
            dir = activity.getFilesDir();
        }
        File file = new File(dir, name);
        String path = file.getAbsolutePath();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Everything up to the first comma is skipped; with no comma, indexOf gives -1 and the
            // whole string is decoded.
            out.write(Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT));
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "save " + name, e);
            file.delete();
            path = "";
        }
        sendEvent("saveImgDone", "path", path, "flag", flag);
    }
}
