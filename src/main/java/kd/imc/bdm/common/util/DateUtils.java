/*
 * Formats dates and finds the start of a date's day, both in the JVM's default time zone.
 */
package kd.imc.bdm.common.util;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.Date;

public class DateUtils {
    public static String format(Date date, String pattern) {
        // A new formatter is built each call because SimpleDateFormat instances are not
        // thread-safe; a null date gives null.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Midnight at the start of the date's day.
     */
    public static Date getDayStart(Date date) {
        // The server's default zone decides both the calendar day and its midnight.
        ZoneId zone = ZoneId.systemDefault();
        return Date.from(date.toInstant().atZone(zone).toLocalDate().atStartOfDay(zone).toInstant());
    }
}
