/*
 * Checks voice recording and playback against the main looper's clock, share intents aimed at an
 * installed app, and saving an image sent as a data URL.
 */
package com.netease.xyh5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VoiceShareTest {
    private final Page page = new Page();

    /**
     * Moves the main looper's clock ms on and runs the tasks that fall due.
     */
    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void recordedVoicePlaysToItsEnd() throws Exception {
        // the device decodes any voice file as 800 ms of sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        page.call("sendRecordCmd", "start");
        idleFor(1200);
        page.call("sendRecordCmd", "stop");
        JSONObject done = new JSONObject(Page.last("recordDone"));
        // The length equals the 1200 ms idled between start and stop, so it follows the looper's
        // clock.
        assertEquals(1200, done.getLong("length"));
        String voiceid = done.getString("voiceid");

        page.call("sendVoiceCmd", voiceid, "play");
        // Playback has not finished at once, but after 1000 ms, past the 800 ms of sound, the
        // completion event has arrived.
        assertNull(Page.last("voicePlayDone"));
        idleFor(1000);
        assertEquals("{\"voiceid\":\"" + voiceid + "\"}", Page.last("voicePlayDone"));
    }

    @Test
    public void unknownVoiceOrCommandAnswersAnError() throws Exception {
        page.call("sendVoiceCmd", "nope", "play");
        assertTrue(Page.last("voiceError").contains("unknown voice nope"));
        // A stop with no recording answers a voiceError naming the stop command.
        page.call("sendRecordCmd", "stop");
        assertTrue(Page.last("voiceError").contains("\"cmd\":\"stop\""));
        page.call("sendRecordCmd", "start");
        page.call("sendRecordCmd", "cancel");
        // A cancelled recording sends no recordDone.
        assertNull(Page.last("recordDone"));
    }

    @Test
    public void shareStartsTheIntentOfEachTypeForAnInstalledPlatform() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.tencent.mm";
        // Installing this package makes platform 0 available; the shared intents are aimed at it.
        shadowOf(page.client.getPackageManager()).installPackage(app);

        page.call("ntShare", "TYPE_TEXT_ONLY", 0, "hello");
        Intent text = shadowOf(page.client).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("com.tencent.mm", text.getPackage());
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("{\"success\":true,\"code\":0}", Page.last("shareCallback"));

        page.call("ntShare", "TYPE_LINK", 0, "News", "Read", "http://127.0.0.1/a");
        Intent link = shadowOf(page.client).getNextStartedActivity();
        assertEquals("News", link.getStringExtra(Intent.EXTRA_SUBJECT));
        // A link joins its description and URL with a space as the text, and the title becomes the
        // subject.
        assertEquals("Read http://127.0.0.1/a", link.getStringExtra(Intent.EXTRA_TEXT));

        page.call("ntShare", "TYPE_IMAGE", 0, "/data/shot.png", "");
        Intent image = shadowOf(page.client).getNextStartedActivity();
        assertEquals("image/*", image.getType());
        assertEquals(Uri.fromFile(new File("/data/shot.png")), image.getParcelableExtra(Intent.EXTRA_STREAM));

        page.call("ntShare", "TYPE_TEXT_ONLY", 1, "hello");
        // Platform 1 has no installed app, so nothing starts and the callback reports failure with
        // code 1.
        assertNull(shadowOf(page.client).getNextStartedActivity());
        assertEquals("{\"success\":false,\"code\":1}", Page.last("shareCallback"));
    }

    @Test
    public void savedImageIsOnDisk() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13};
        // The bytes go in base64 inside a data URL and must come back unchanged from the saved
        // file at the reported path.
        page.call("ntSaveImg", "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP), "shot.png", 1);
        JSONObject saved = new JSONObject(Page.last("saveImgDone"));
        assertEquals(1, saved.getInt("flag"));
        assertArrayEquals(png, Files.readAllBytes(new File(saved.getString("path")).toPath()));
    }
}
