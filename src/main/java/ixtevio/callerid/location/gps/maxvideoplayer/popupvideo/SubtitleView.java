package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the subtitle of an .srt file that belongs at the position of its player, checked every 100
 * ms while a player is set.
 */
public class SubtitleView extends TextView implements Runnable {

    private static final int UPDATE_INTERVAL = 100;
    private static final Pattern TIMING = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})");

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<int[]> mCueTimes = new ArrayList<>();
    private final List<String> mCueTexts = new ArrayList<>();
    private MediaPlayer mPlayer;

    public SubtitleView(Context context) {
        super(context);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Follows this player from now on; null stops following.
     */
    public void setPlayer(MediaPlayer player) {
        mPlayer = player;
        mHandler.removeCallbacks(this);
        if (player != null) {
            mHandler.post(this);
        }
    }

    /**
     * Loads the cues of a SubRip file; a null path, or a file that cannot be read, leaves none.
     */
    public void setSubSource(String path, String mimeType) {
        mCueTimes.clear();
        mCueTexts.clear();
        if (path != null) {
            try {
                readSubRip(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setText("");
    }

    private void readSubRip(String path) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            StringBuilder text = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.replace("\uFEFF", "").trim();
                Matcher matcher = TIMING.matcher(line);
                if (matcher.find()) {
                    mCueTimes.add(new int[]{toMillis(matcher, 1), toMillis(matcher, 5)});
                    text = new StringBuilder();
                    mCueTexts.add("");
                } else if (line.isEmpty()) {
                    text = null;
                } else if (text != null) {
                    text.append(text.length() > 0 ? "\n" : "").append(line);
                    mCueTexts.set(mCueTexts.size() - 1, text.toString());
                }
            }
        } finally {
            reader.close();
        }
    }

    private static int toMillis(Matcher matcher, int group) {
        return ((Integer.parseInt(matcher.group(group)) * 60 + Integer.parseInt(matcher.group(group + 1))) * 60
                + Integer.parseInt(matcher.group(group + 2))) * 1000 + Integer.parseInt(matcher.group(group + 3));
    }

    /**
     * @return the text of the cue shown at this position, from its start up to its end, or "".
     */
    private String textAt(int position) {
        for (int i = 0; i < mCueTimes.size(); i++) {
            if (position >= mCueTimes.get(i)[0] && position < mCueTimes.get(i)[1]) {
                return mCueTexts.get(i);
            }
        }
        return "";
    }

    @Override
    public void run() {
        if (mPlayer == null) {
            return;
        }
        try {
            String text = textAt(mPlayer.getCurrentPosition());
            if (!text.contentEquals(getText())) {
                setText(text);
            }
        } catch (IllegalStateException e) {
            // The player is being reset or released; the next round reads it again.
        }
        mHandler.postDelayed(this, UPDATE_INTERVAL);
    }
}
