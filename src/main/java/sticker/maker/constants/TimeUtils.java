package sticker.maker.constants;

import java.util.Locale;

public class TimeUtils {

    /**
     * Formats a duration in milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    public static String toFormattedTime(int time) {
        int seconds = time / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
