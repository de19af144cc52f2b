package org.dorvitor.calendar;

import org.dorvitor.calendar.utils.PersianCalendarUtils;

import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A GregorianCalendar that also reads its date in the Persian calendar, through
 * PersianCalendarUtils. A new one holds the current time.
 */
public class PersianCalendar extends GregorianCalendar {

    private static final long JULIAN_DAY_OF_1970_01_01 = 2440588;
    private static final long MILLIS_OF_A_DAY = 86400000L;

    /**
     * Persian yyyy/MM/dd HH:mm:ss in this calendar's time zone, e.g. "1400/01/01 10:30:00".
     */
    public String getPersianDateTime() {
        long localMillis = getTimeInMillis() + get(ZONE_OFFSET) + get(DST_OFFSET);
        long persian = PersianCalendarUtils.julianToPersian((long) Math.floor(localMillis / (double) MILLIS_OF_A_DAY) + JULIAN_DAY_OF_1970_01_01);
        // year << 16 | month (0-based) << 8 | day
        return String.format(Locale.US, "%04d/%02d/%02d %02d:%02d:%02d", persian >> 16, ((persian >> 8) & 0xff) + 1,
                persian & 0xff, get(HOUR_OF_DAY), get(MINUTE), get(SECOND));
    }
}
