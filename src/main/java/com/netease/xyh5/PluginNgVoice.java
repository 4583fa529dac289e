/*
 * Runs one voice recording and one playback at a time for the page. doRecordCmd moves between idle
 * and recording. Start opens a file under files/voice named after the current millisecond time and
 * starts an AMR-NB MediaRecorder on the microphone. Stop reports the id and the elapsed time, and
 * cancel deletes the file; a command given out of turn answers voiceError. doVoiceCmd first
 * releases the current player, then plays the named file until its completion listener releases it
 * and reports voicePlayDone. On failure the recorder or player is released before voiceError goes
 * out, so the next command starts clean.
 */
package com.netease.xyh5;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records voices into the app's own storage with MediaRecorder and plays them with MediaPlayer.
 * The page gets {@code recordDone {"voiceid", "length"}} (length in ms), {@code voicePlayDone
 * {"voiceid"}} and, for what can't be done, {@code voiceError {"cmd", "msg"}}.
 */
public class PluginNgVoice extends PluginBase {
    private static final String TAG = "PluginNgVoice";

    private MediaRecorder recorder;
    private FileOutputStream recordOut;
    private String recordId;
    private long recordStart;
    private MediaPlayer player;

    public PluginNgVoice() {
        super("NgVoice");
    }

    /**
     * The folder is created on each call, so it exists before a FileOutputStream opens in it; the
     * voice id is used as the file name.
     */
    private File voiceFile(String voiceid) {
        File dir = new File(activity.getFilesDir(), "voice");
        dir.mkdirs();
        return new File(dir, voiceid + ".amr");
    }

    /** "start", "stop" or "cancel" */
    public void doRecordCmd(String cmd) {
        try {
            // A null recorder is the idle state; a second start while recording falls through to
            // the error branch.
            if ("start".equals(cmd) && recorder == null) {
                // The start time in ms becomes the id: it names the file and is sent back in
                // recordDone.
                recordId = String.valueOf(System.currentTimeMillis());
                recordOut = new FileOutputStream(voiceFile(recordId));
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // MediaRecorder needs source, format and encoder set before the output file and
                // prepare, so this order must be kept.
                recorder.setOutputFile(recordOut.getFD());
                recorder.prepare();
                recorder.start();
                // The clock is read after start, so the length covers only the time actually
                // recorded.
                recordStart = SystemClock.elapsedRealtime();
            } else if (("stop".equals(cmd) || "cancel".equals(cmd)) && recorder != null) {
                // The length is read before stopRecorder; for example, a start at 1000 ms and a
                // stop at 4200 ms give 3200.
                long length = SystemClock.elapsedRealtime() - recordStart;
                String voiceid = recordId;
                stopRecorder();
                if ("cancel".equals(cmd)) {
                    voiceFile(voiceid).delete();
                } else {
                    sendEvent("recordDone", "voiceid", voiceid, "length", length);
                }
            } else {
                sendError(cmd, "unknown or out of turn");
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "record " + cmd, e);
            stopRecorder();
            sendError(cmd, e.toString());
        }
    }

    private void stopRecorder() {
        if (recorder == null) {
            return;
        }
        try {
            // stop throws a RuntimeException when no valid audio was recorded, such as a stop
            // right after start; release still follows.
            recorder.stop();
        } catch (RuntimeException e) {
            Log.w(TAG, "nothing was recorded", e);
        }
        recorder.release();
        // Clearing the field returns to the idle state even after a failed stop.
        recorder = null;
        try {
            recordOut.close();
        } catch (IOException e) {
            Log.w(TAG, "close", e);
        }
    }

    /** info "stop" stops what plays; anything else plays the voice to its end. */
    public void doVoiceCmd(final String voiceid, String info) {
        // Every call ends the current playback first, so two voices never overlap.
        stopPlayer();
        if ("stop".equals(info)) {
            return;
        }
        File file = voiceFile(voiceid);
        if (!file.exists()) {
            sendError("play", "unknown voice " + voiceid);
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The finished player is released before the page is told, so a play sent from
                    // voicePlayDone starts fresh.
                    stopPlayer();
                    sendEvent("voicePlayDone", "voiceid", voiceid);
                }
            });
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "play " + voiceid, e);
            stopPlayer();
            sendError("play", e.toString());
        }
    }

    private void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void sendError(String cmd, String msg) {
        sendEvent("voiceError", "cmd", cmd, "msg", msg);
    }
}
