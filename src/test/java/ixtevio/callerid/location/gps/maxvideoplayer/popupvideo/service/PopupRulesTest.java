/*
 * Tests two popup helpers on their own. The first writes a SubRip file and points a SubtitleView
 * at it and at a player whose position the test sets. It then reads the shown text after running
 * the main looper for 100 ms. The second checks Utilities' time formatting and its seek-bar
 * percentage conversions against fixed numbers.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.service;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.SubtitleView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupRulesTest {

    /**
     * A one-element array so that the anonymous player can return a position the test changes
     * between checks.
     */
    private final int[] position = {0};

    private String textAt(SubtitleView view, int millis) {
        position[0] = millis;
        // 100 ms of looper time lets the view pick up the new position and update its text before
        // the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return view.getText().toString();
    }

    @Test
    public void subRipCuesShowFromTheirStartUntilTheirEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File srt = new File(app.getFilesDir(), "clip.srt");
        // Starts with a byte-order mark. The first cue uses CRLF and a comma before the
        // milliseconds; the second uses LF and a dot. The parser must therefore accept both forms,
        // and the second cue, past one hour, exercises the hours field.
        Files.write(srt.toPath(), ("\uFEFF1\r\n00:00:01,000 --> 00:00:02,500\r\nTwo\r\nlines\r\n\r\n"
                + "2\n01:00:00.000 --> 01:00:01.000\nLate\n").getBytes(StandardCharsets.UTF_8));
        SubtitleView view = new SubtitleView(app);
        view.setSubSource(srt.getPath(), "application/x-subrip");
        view.setPlayer(new MediaPlayer() {
            @Override
            public int getCurrentPosition() {
                return position[0];
            }
        });
        assertEquals("", textAt(view, 999));
        assertEquals("Two\nlines", textAt(view, 1000));
        // The end is exclusive: at exactly 2500 ms the first cue is already gone.
        assertEquals("", textAt(view, 2500));
        assertEquals("Late", textAt(view, 3600000));

        // A missing file, and later a null player, must both leave the text empty rather than
        // fail.
        view.setSubSource(new File(app.getFilesDir(), "missing.srt").getPath(), "application/x-subrip");
        assertEquals("", textAt(view, 1000));
        view.setSubSource(srt.getPath(), "application/x-subrip");
        view.setPlayer(null);
        assertEquals("", textAt(view, 1000));
    }

    @Test
    public void timesAndSeekBarProgressConvert() {
        Utilities utilities = new Utilities();
        assertEquals("0:00", utilities.milliSecondsToTimer(999));
        assertEquals("1:05", utilities.milliSecondsToTimer(65000));
        // Hours and minutes are not zero-padded: 3725000 ms is 1 h 2 min 5 s, which shows as
        // 1:2:05.
        assertEquals("1:2:05", utilities.milliSecondsToTimer(3725000));
        // 62000 of 125500 is 49.4 percent, which truncates to 49.
        assertEquals(49, utilities.getProgressPercentage(62000, 125500));
        assertEquals(0, utilities.getProgressPercentage(0, 500));
        // The conversion works in whole seconds: 125500 ms is 125 s, half of that is 62 s, giving
        // 62000; 999 ms is 0 s, so even 100 gives 0.
        assertEquals(62000, utilities.progressToTimer(50, 125500));
        assertEquals(0, utilities.progressToTimer(100, 999));
    }
}
