package ixtevio.callerid.location.gps.maxvideoplayer.utils;

import java.util.Locale;

public class TimeUtil {

    /**
     * Joins two times as "progress/duration", e.g. 65000 and 3725000 give "01:05/1:02:05".
     */
    public static String jointVideoProgressAndDuration(int progress, int duration) {
        return formatTimeByColon(progress) + "/" + formatTimeByColon(duration);
    }

    /**
     * Formats milliseconds as mm:ss, with the hours in front only when there are any: 65000 gives
     * "01:05" and 3725000 gives "1:02:05".
     */
    public static String formatTimeByColon(int milliseconds) {
        int seconds = milliseconds / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds %= 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
