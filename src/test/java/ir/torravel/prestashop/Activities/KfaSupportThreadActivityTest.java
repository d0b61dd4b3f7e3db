/*
 * Drives the support screen's microphone recorder through one record-and-stop cycle, after opening
 * the screen from the account menu through ModuleJobs. The test grants the microphone permission
 * before tapping start. It then waits until the cache file has bytes and taps stop. Along the way
 * it checks that the start and stop buttons swap their enabled state.
 */
package ir.torravel.prestashop.Activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.ui.TestShop;

/** Job E17: support, a microphone recorder reached from the account menu. */
@RunWith(RobolectricTestRunner.class)
public class KfaSupportThreadActivityTest {
    private KfaSupportThreadActivity support;

    @Before
    public void setUp() {
        TestShop.start();
        support = ModuleJobs.open("module-kfasupport", KfaSupportThreadActivity.class);
    }

    @Test
    public void theRecorderRecordsToItsFileAndStops() {
        File recording = new File(support.getExternalCacheDir(), "recording.pcm");
        shadowOf(support).grantPermissions(Manifest.permission.RECORD_AUDIO);
        support.findViewById(R.id.kfaSupportThreadRecordingStart).performClick();

        // Start is already disabled right after the tap, before any bytes need to have reached the
        // file.
        assertFalse(support.findViewById(R.id.kfaSupportThreadRecordingStart).isEnabled());
        // Polls until at least one byte has been written, so stop is tapped only once recording
        // has really produced output.
        TestShop.waitFor(() -> recording.length() > 0);
        support.findViewById(R.id.kfaSupportThreadRecordingStop).performClick();
        assertTrue(support.findViewById(R.id.kfaSupportThreadRecordingStart).isEnabled());
        assertFalse(support.findViewById(R.id.kfaSupportThreadRecordingStop).isEnabled());
    }
}
