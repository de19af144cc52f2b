// Stand-in for the Persian date picker library (ir.hamsaa.persiandatepicker), which no registry
// here serves: a Persian (Jalali) date, today's unless set; months count from 1.
package ir.hamsaa.persiandatepicker.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PersianCalendar {

    /** Days from 1970-01-01 to 2000-03-20, which was 1 Farvardin 1379. */
    private static final long FARVARDIN_1_1379 = 11036;

    private int persianYear;
    private int persianMonth;
    private int persianDay;

    public PersianCalendar() {
        Calendar now = Calendar.getInstance();
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        long days = utc.getTimeInMillis() / 86400000L - FARVARDIN_1_1379;
        int year = 1379;
        while (days < 0) days += yearLength(--year);
        while (days >= yearLength(year)) days -= yearLength(year++);
        int month = 1;
        while (days >= monthLength(year, month)) days -= monthLength(year, month++);
        setPersianDate(year, month, (int) days + 1);
    }

    public void setPersianDate(int persianYear, int persianMonth, int persianDay) {
        this.persianYear = persianYear;
        this.persianMonth = persianMonth;
        this.persianDay = persianDay;
    }

    public int getPersianYear() {
        return persianYear;
    }

    public int getPersianMonth() {
        return persianMonth;
    }

    public int getPersianDay() {
        return persianDay;
    }

    /** The leap years of the 33-year cycle (1399 and 1403 are, 1400 isn't). */
    public static boolean isLeapYear(int year) {
        return Math.floorMod(25 * year + 11, 33) < 8;
    }

    public static int monthLength(int year, int month) {
        if (month <= 6) return 31;
        if (month <= 11) return 30;
        return isLeapYear(year) ? 30 : 29;
    }

    private static int yearLength(int year) {
        return isLeapYear(year) ? 366 : 365;
    }
}
