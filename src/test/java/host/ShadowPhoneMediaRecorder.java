/*
 * Times each recording with the uptime clock. On stop, it registers the output path with
 * ShadowMediaPlayer as media of that length, so a MediaPlayer given the file can be prepared and
 * played.
 */
package host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part that Robolectric leaves out: the phone's decoder knows each file that the app
 * records, with the time it was recorded for, so that the app can play it.
 */
@Implements(MediaRecorder.class)
public class ShadowPhoneMediaRecorder extends ShadowMediaRecorder {
    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        // Under Robolectric the uptime clock moves only as the test advances it, so the test
        // decides the recording's length.
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        // The duration is the uptime elapsed since start, cut to int ms: a start at 1000 and a
        // stop at 4000 give 3000. The 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getOutputPath()),
                new ShadowMediaPlayer.MediaInfo((int) (SystemClock.uptimeMillis() - startedAt), 0));
    }
}
