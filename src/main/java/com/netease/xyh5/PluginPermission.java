/*
 * Reports Android permission state to the page as permissionResult, with v set to 1 or 0.
 * acquirePermission answers at once when the permission is already held. When Android says a
 * rationale is due, it shows an explaining dialog first; otherwise it asks the system directly.
 * The system's answer comes back through onRequestPermissionsResult, which XyqClient passes to
 * every plugin.
 */
package com.netease.xyh5;

import android.content.pm.PackageManager;

/**
 * Answers and asks for Android permissions; each result goes to the page as
 * {@code permissionResult {"permission", "v"}}.
 */
public class PluginPermission extends PluginBase {
    /**
     * Picks this plugin's answers out of the results that every plugin receives.
     */
    private static final int REQUEST_CODE = 7001;

    public PluginPermission() {
        super("Permission");
    }

    public boolean hasPermission(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void acquirePermission(final String permission) {
        if (hasPermission(permission)) {
            sendResult(permission, true);
        } else if (activity.shouldShowRequestPermissionRationale(permission)) {
            MakeSureDialog dialog = new MakeSureDialog(activity, Lang.getWord(Lang.key_permission_desc),
                    Lang.getWord(Lang.key_cancel), Lang.getWord(Lang.key_confirm), false);
            dialog.setDialogClickListener(new MakeSureDialog.onClickListener() {
                @Override
                public void onPositiveClick() {
                    // Only an accepted dialog goes on to the system prompt; cancel answers false
                    // without asking.
                    activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
                }

                @Override
                public void onNegativeClick() {
                    sendResult(permission, false);
                }
            });
            dialog.show(true);
        } else {
            activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // The loop is bounded by both arrays, so an empty result, as when the request is
        // interrupted, sends nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            sendResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void sendResult(String permission, boolean granted) {
        sendEvent("permissionResult", "permission", permission, "v", granted ? 1 : 0);
    }
}
