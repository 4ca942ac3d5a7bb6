/*
 * Formats dates with a given pattern and turns a count of seconds into an hours:minutes:seconds
 * string.
 */
package com.dradania.dvideo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Seconds as HH:mm:ss. For example, 65 gives "00:01:05".
     */
    public static String formatSeconds(int seconds) {
        // Hours do not wrap at 24, so 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
