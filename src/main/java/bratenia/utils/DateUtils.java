package bratenia.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZoneId;

/** Various utility methods for working with dates held as milliseconds since January 1, 1970 */
public final class DateUtils {

    private DateUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * @param ms    A time in milliseconds since the epoch
     * @return      The start (midnight, local time zone) of the day containing that time
     */
    public static long truncateToDay(long ms) {
        final ZoneId zone = ZoneId.systemDefault();
        return Instant.ofEpochMilli(ms).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
    }

    /**
     * Finds the next day, after today, that falls on the given month and day of month.
     *
     * @param month         Month, 1 (January) to 12 (December)
     * @param dayOfMonth    Day of the month, 1 to 31
     * @return              The start (midnight, local time zone) of that day
     */
    public static long nextDate(int month, int dayOfMonth) {
        final ZoneId zone = ZoneId.systemDefault();
        final LocalDate today = LocalDate.now(zone);
        final MonthDay target = MonthDay.of(month, dayOfMonth);
        LocalDate next = target.atYear(today.getYear());
        if (!next.isAfter(today)) {
            next = target.atYear(today.getYear() + 1);
        }
        return next.atStartOfDay(zone).toInstant().toEpochMilli();
    }
}
