package org.dorvitor.calendar.utils;

/**
 * Utility class for converting Julian day <-> Persian date
 *
 */
public class PersianCalendarUtils {

    /**
     * Converts Persian date to Julian day
     * @param year 	Year of Persian date
     * @param month Month of Persian date (0 = Farwardin, 11 = Esfand)
     * @param day 	Day of Persian date
     * @return 		Julian day
     */
    public static long persianToJulian(long year, int month, int day) {
        // Month is zero-based: months 0-5 have 31 days and later ones 30, so month 7 starts after
        // 6*31+30 = 216 days.
        return 365L * (ceil(year - 474, 2820.0) + 474 - 1) + (long) Math.floor(((ceil(year - 474, 2820.0) + 474) * 682 - 110) / 2816.0)
                + PERSIAN_JULIAN_EPOCH_DAY + DAYS_PER_CYCLE * (long) Math.floor((year - 474) / 2820.0) + (month < 7 ? 31 * month : 30 * month + 6) + day;
    }



    /**
     * Decides if a date is Persian leap year or not
     * @param year 	input Persian year
     * @return 		true if the year is leap, false otherwise
     */
    public static boolean isPersianLeapYear(int year) {
        return ceil((ceil(year - 474, 2820) + 474 + 38) * 682, 2816) < 682;
    }

    /**
     * Converts Julian day to Persian date
     * @param julian 	Julian day
     * @return 			date encoded as &lt;&lt;&nbsp;(year&nbsp;&lt;&lt;&nbsp;16)&nbsp;|&nbsp;(month&nbsp;&lt;&lt;&nbsp;8)&nbsp;|&nbsp;day&nbsp;&gt;&gt;
     */
    public static long julianToPersian(long julian) {
        long absdate = julian;
        long ydate = (absdate - persianToJulian(475, 0, 1));
        long cyear = ceil(ydate, DAYS_PER_CYCLE);
        long ycycle = (cyear != LAST_DAY_OF_CYCLE) ?
                (long) Math.floor((cyear * 2816.0 + 1031337) / 1028522.0) :
                YEARS_PER_CYCLE;
        long year = YEARS_PER_CYCLE * (long) Math.floor(ydate / (double) DAYS_PER_CYCLE) + 474 + ycycle;
        long yday = absdate + 1 - persianToJulian(year, 0, 1);
        // yday is 1-based, and the first 186 days fall in six 31-day months, e.g. yday 187 gives
        // month 6.
        int month = (int) (Math.ceil(yday > 186 ? (yday - 6) / 30.0 : yday / 31.0) - 1);
        int day = (int) (absdate - (persianToJulian(year, month, 1) - 1));
        // Day uses the low 8 bits, month the next 8, and year the rest.
        return (year << 16) | (month << 8) | day;
    }

    // floored modulo of x by y
    public static long ceil(double x, double y) {
        return (long) (x - y * Math.floor(x / y));
    }

    private static final long PERSIAN_JULIAN_EPOCH_DAY = 1948320;
    private static final long DAYS_PER_CYCLE = 1029983L;
    private static final long LAST_DAY_OF_CYCLE = DAYS_PER_CYCLE - 1;
    private static final long YEARS_PER_CYCLE = 2820;
}
