/*
 * Checks how the app answers permission queries and requests, what its crash and script-error
 * dumps under files/dump contain, and how a push broadcast's device id reaches the page.
 */
package com.netease.xyh5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PermissionDumpPushTest {
    private final Page page = new Page();

    @Test
    public void permissionsAreAnsweredAndAskedFor() throws Exception {
        shadowOf(page.client.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // hasPermission answers as its return value, with v 1 for granted and 0 otherwise, and
        // sends no event.
        assertEquals("{\"v\":1}", page.call("hasPermission", Manifest.permission.READ_PHONE_STATE));
        assertEquals("{\"v\":0}", page.call("hasPermission", Manifest.permission.RECORD_AUDIO));

        page.call("reqPermission", Manifest.permission.READ_PHONE_STATE);
        assertEquals("{\"permission\":\"android.permission.READ_PHONE_STATE\",\"v\":1}", Page.last("permissionResult"));

        page.call("reqPermission", Manifest.permission.RECORD_AUDIO);
        // A permission that has not been granted goes to the system as a request. The test answers
        // it through onRequestPermissionsResult with the same code, and the denial becomes v 0.
        ShadowActivity.PermissionsRequest request = shadowOf(page.client).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        page.client.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("{\"permission\":\"android.permission.RECORD_AUDIO\",\"v\":0}", Page.last("permissionResult"));
    }

    @Test
    public void rationaleComesFirstWhereAndroidAsksForOne() throws Exception {
        // When a rationale is wanted, nothing is requested until the explanation dialog's positive
        // button is pressed.
        shadowOf(page.client.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        page.call("reqPermission", Manifest.permission.RECORD_AUDIO);
        assertNull(shadowOf(page.client).getLastRequestedPermission());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Lang.getWord(Lang.key_permission_desc),
                ((TextView) dialog.findViewById(R.id.unisdk__alert_message)).getText().toString());
        ((Button) dialog.findViewById(R.id.unisdk__alert_positive)).performClick();
        assertNotNull(shadowOf(page.client).getLastRequestedPermission());
    }

    /** The text of the first dump of that kind, once it is written whole. */
    private String dump(String kind) throws Exception {
        // Polls up to 50 times, 100 ms apart, and only returns a file once it holds the "userInfo:
        // " marker. If several names match, listFiles gives no set order, so any of them may be
        // read.
        File dir = new File(page.client.getFilesDir(), "dump");
        for (int i = 0; i < 50; i++) {
            File[] files = dir.listFiles((d, name) -> name.startsWith(kind));
            if (files != null && files.length > 0) {
                String text = new String(Files.readAllBytes(files[0].toPath()));
                if (text.contains("userInfo: ")) {
                    return text;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + kind + " dump");
    }

    @Test
    public void crashDumpHoldsStackConditionsAndUserInfo() throws Exception {
        // A first argument of 1 adds a condition and 0 removes it. Adding and then removing map
        // leaves only scene in the dump.
        page.call("setDumpCon", 1, "scene", "battle");
        page.call("setDumpCon", 1, "map", "1001");
        page.call("setDumpCon", 0, "map", "1001");
        page.call("uploadUserInfo", "{\"role\":\"hero\"}");
        // The dump this leaves is expected to name ArrayIndexOutOfBoundsException in its stack.
        page.call("dumpApp");
        String text = dump("crash");
        assertTrue(text.contains("ArrayIndexOutOfBoundsException"));
        assertTrue(text.contains("conditions: {scene=battle}"));
        assertTrue(text.contains("hero"));

        // A script error is written to a file of its own, whose name starts with "jserror".
        page.call("postJsScriptError", "TypeError: x is undefined");
        assertTrue(dump("jserror").contains("TypeError: x is undefined"));
    }

    @Test
    public void pushBroadcastGivesTheDeviceId() throws Exception {
        page.client.sendBroadcast(new Intent(Xyh5PushClientReceiver.ACTION_DEVID).putExtra("devid", "dev-42"));
        // Idling the main looper delivers the broadcast to its receiver before getDevId asks for
        // the id.
        shadowOf(Looper.getMainLooper()).idle();
        page.call("getDevId");
        assertEquals("{\"devId\":\"dev-42\"}", Page.last("sendDevIdToServer"));
    }
}
