/*
 * Records microphone audio as raw mono 16-bit PCM at 44100 Hz into recording.pcm in the external
 * cache directory. The Start button checks the `RECORD_AUDIO` permission first. If it is missing,
 * a dialog explains why and then asks for it, and a grant starts recording. `startRecording` opens
 * an `AudioRecord`, sets a shared atomic flag and starts a background thread that copies buffers
 * to the file while the flag is true. `stopRecording` runs from the Stop button and from
 * `onPause`. It clears the flag, waits for the thread to end, and only then stops and releases the
 * recorder.
 */
package ir.torravel.prestashop.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ui.BaseActivity;

public class KfaSupportThreadActivity extends BaseActivity {
    /**
     * Twice the platform minimum for this format. The same size is used for the recorder's
     * internal buffer and the buffer each read fills.
     */
    private final static int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
    /**
     * Written on the UI thread and read by the recording thread; the atomic type makes a change on
     * one thread visible to the other.
     */
    private final AtomicBoolean recording = new AtomicBoolean(false);
    private AudioRecord audioRecord;
    private Thread recordingThread = null;
    private Button startButton;
    private Button stopButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kfashupport_thread);
        startButton = findViewById(R.id.kfaSupportThreadRecordingStart);
        stopButton = findViewById(R.id.kfaSupportThreadRecordingStop);
        startButton.setOnClickListener(this::onStartClicked);
        stopButton.setOnClickListener(this::onStopClicked);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recording stops whenever the activity leaves the foreground, so the recorder and thread
        // do not outlive the visible screen.
        stopRecording();
    }

    private void onStartClicked(View view) {
        checkPermissionAndStart();
    }

    private void checkPermissionAndStart() {
        // Before Android 6.0 (API 23), permissions are granted at install time, so the runtime
        // check applies only from that version up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ToolsCore.showDialogOk(this, Tr.trans("We need record audio permission. Please grant required permission."), this::requestAudioPermission, null);
        } else {
            startRecording();
        }
    }

    private void requestAudioPermission(DialogInterface di, int which) {
        // The request code 256 must match the case in `onRequestPermissionsResult`.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 256);
    }

    private void onStopClicked(View view) {
        stopRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 256:
                // An empty result array counts as not granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    ToolsCore.displayInfo(Tr.trans("Permission was not granted."));
                }
                break;
        }
    }

    private void startRecording() {
        // Lint's missing-permission warning is suppressed because both callers reach this point
        // only after the permission was found or granted.
        @SuppressLint("MissingPermission") AudioRecord audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.DEFAULT, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        this.audioRecord = audioRecord;
        audioRecord.startRecording();
        // The flag is set before the thread starts, so the thread's loop condition is already true
        // on its first check.
        recording.set(true);
        recordingThread = new Thread(new RecordingRunnable(), "Recording Thread");
        recordingThread.start();
        startButton.setEnabled(false);
        stopButton.setEnabled(true);
    }

    private void stopRecording() {
        // Makes stopping a no-op when nothing is recording, for example on `onPause` without a
        // prior start or on a second Stop press.
        if (audioRecord == null) {
            return;
        }

        recording.set(false);
        // The thread may be inside a read; it ends before the recorder is stopped and released.
        try {
            recordingThread.join();
        } catch (InterruptedException ignored) {
        }
        audioRecord.stop();
        audioRecord.release();
        // Clearing the reference lets later calls return early at the null check.
        audioRecord = null;
        recordingThread = null;
        startButton.setEnabled(true);
        stopButton.setEnabled(false);
    }

    private class RecordingRunnable implements Runnable {
        /**
         * Turns a negative `AudioRecord` result into a readable name for the exception message,
         * and keeps the raw number for unknown codes.
         */
        private String errorCodeName(int errorCode) {
            switch (errorCode) {
                case AudioRecord.ERROR:
                    return "ERROR";

                case AudioRecord.ERROR_BAD_VALUE:
                    return "ERROR_BAD_VALUE";

                case AudioRecord.ERROR_INVALID_OPERATION:
                    return "ERROR_INVALID_OPERATION";

                case AudioRecord.ERROR_DEAD_OBJECT:
                    return "ERROR_DEAD_OBJECT";

                default:
                    return "Unknown (" + errorCode + ")";
            }
        }

        @Override
        public void run() {
            // `FileOutputStream` without append truncates the file, so each recording session
            // overwrites the previous one.
            final File file = new File(getExternalCacheDir(), "recording.pcm");
            final ByteBuffer buffer = ByteBuffer.allocateDirect(KfaSupportThreadActivity.bufferSize);
            try (final FileOutputStream outStream = new FileOutputStream(file)) {
                while (recording.get()) {
                    int result = audioRecord.read(buffer, KfaSupportThreadActivity.bufferSize);
                    // A negative read result is an error code. Throwing ends this thread, and
                    // try-with-resources still closes the file.
                    if (result < 0) {
                        throw new RuntimeException("Reading of audio buffer failed: " + errorCodeName(result));
                    }

                    // Writes the bytes read, through the channel: a direct buffer may have no backing array.
                    outStream.getChannel().write((ByteBuffer) buffer.limit(result));
                    // Resets the position and limit so the next read fills the buffer from the start.
                    buffer.clear();
                }
            } catch (IOException e) {
                throw new RuntimeException("Writing of recorded audio failed", e);
            }
        }
    }
}
