/*
 * Converts dates between the Jalali and Gregorian calendars with integer arithmetic, returning the
 * numeric parts and a display string built with a Persian month name. Each direction turns its
 * input into a day of the year and picks two boundary offsets from a rough leap-cycle position and
 * the year modulo 4. It then moves the day across the boundary into the other calendar's year and
 * splits it into month and day. Neither converter checks its input.
 */
package ir.belvivio.rabit.mobile.utils;

public class Jtg {
    public static class RetClass {
        public int year = 0;
        public int month = 0;
        public int day = 0;
        public String date = "";

        public RetClass(int y, int m, int d, String dt) {
            year = y;
            month = m;
            day = d;
            date = dt;
        }
    }

    /**
     * Converts a Jalali date. jm is expected in 1..12 and jd within that month, with no checks.
     * separator goes between day, month name and year.
     */
    public static RetClass JalaliToGregorian(int jy, int jm, int jd, String separator) {
        int gy;
        int gm;
        int gd;
        int jLeap = (jy + 1) % 4;
        int dayOfYear;

        // The first six months have 31 days and the rest have 30, so 186 days come before month 7;
        // month 8, day 10 gives 30 + 10 + 186 = 226.
        if (jm < 7)
            dayOfYear = (jm - 1) * 31 + jd;

        else
            dayOfYear = ((jm - 7) * 30) + jd + 186;

        // approximate position inside the 132 year leap cycle
        int cycle = (int) ((jy - 55) % 132 * 0.0305);

        // Jalali day of year that falls on the last day of the Gregorian year
        int jalaliDaysToJanuary;
        // For jy = 1402: (1402 - 55) % 132 = 27, and 27 * 0.0305 truncates to cycle 0. jLeap =
        // 1403 % 4 = 3, so this test fails and gives 286, and the test below gives 79.
        if (cycle != 3 && jLeap <= cycle)
            jalaliDaysToJanuary = 287;
        else
            jalaliDaysToJanuary = 286;

        // Gregorian days before the first day of the Jalali year
        int gregorianDaysBeforeNowruz;
        if (cycle != 1 && cycle != 2 || cycle != jLeap && jLeap != 1) {
            if (cycle == 3 && jLeap == 0)
                gregorianDaysBeforeNowruz = 80;
            else
                gregorianDaysBeforeNowruz = 79;
        } else
            gregorianDaysBeforeNowruz = 78;

        // By integer division this holds for jy from 1279 to 1341, and it shifts the two offsets
        // by one day in opposite directions.
        if ((jy - 19) / 63 == 20) {
            jalaliDaysToJanuary--;
            gregorianDaysBeforeNowruz++;
        }

        // For 1402/1/1, dayOfYear 1 is within 286, so gy = 2023 and gd = 1 + 79 = 80; days past
        // the boundary restart from 1 in the next Gregorian year.
        if (dayOfYear <= jalaliDaysToJanuary) {
            gy = jy + 621;
            gd = dayOfYear + gregorianDaysBeforeNowruz;
        } else {
            gy = jy + 622;
            gd = dayOfYear - jalaliDaysToJanuary;
        }
        // The leading 0 lets the loop's first pass raise gm to 1 without changing gd; gd = 80 in
        // 2023 then loses 31 and 28, ending at March 21.
        int[] monthLengths= {0,31,((gy % 4==0) ? 29 : 28),31,30,31,30,31,31,30, 31,30,31};
        gm = 0;
        for (int v : monthLengths) {
            if(gd <= v)
                break;
            gd -= v;
            gm++;
        }
        String name = gregorian_month_name(gm);
        // Formatted as day, separator, month name, separator, year.
        return new RetClass(gy, gm, gd, gd  + separator + name + separator + gy);
    }

    /**
     * gm must be 1..12 to index daysBeforeMonth, and a leap day is added after February when gy is
     * divisible by 4.
     */
    public static  RetClass GregorianToJalali(int gy, int gm, int gd, String separator) {
        int jy;
        int jm;
        int jd;
        int days;

        int gLeap = gy % 4;
        int[] daysBeforeMonth={0,0,31,59,90,120,151,181,212,243,273,304,334};
        int dayOfYear = daysBeforeMonth[gm] + gd;

        if (gLeap == 0 && gm > 2)
            dayOfYear++;

        // approximate position inside the 132 year leap cycle
        int cycle = (int) ((gy - 16) % 132 * 0.0305);

        // Jalali days from the start of the Jalali year to the end of the previous Gregorian year
        int jalaliDaysBeforeJanuary;
        // For 2023-03-21, dayOfYear is 80, and (2023 - 16) % 132 = 27 gives cycle 0 with gLeap =
        // 3. This test fails because 0 >= 2 is false, giving 286, and the next test gives 79.
        if (cycle != 3 && cycle >= gLeap - 1 && gLeap != 0)
            jalaliDaysBeforeJanuary = 287;
        else
            jalaliDaysBeforeJanuary = 286;

        // Gregorian days before the first day of the Jalali year
        int gregorianDaysBeforeNowruz;
        if (cycle != 1 && cycle != 2 || cycle != gLeap && gLeap != 1) {
            if (cycle == 3 && gLeap == 0)
                gregorianDaysBeforeNowruz = 80;
            else
                gregorianDaysBeforeNowruz = 79;
        } else
            gregorianDaysBeforeNowruz = 78;

        // By integer division this holds for gy from 1900 to 1962.
        if ((gy - 10) / 63 == 30) {
            jalaliDaysBeforeJanuary--;
            gregorianDaysBeforeNowruz++;
        }

        // Continuing the example, 80 exceeds 79, so jy = 1402 and days = 1, which the split below
        // makes month 1, day 1.
        if (dayOfYear > gregorianDaysBeforeNowruz) {
            jy = gy - 621;
            days = dayOfYear - gregorianDaysBeforeNowruz;
        } else {
            jy = gy - 622;
            days = dayOfYear + jalaliDaysBeforeJanuary;
        }

        // Days 1..186 fill six 31-day months, so 186 gives monthIndex 5, month 6, day 31. From 187
        // on the months have 30 days, so 187 becomes month 7, day 1.
        if(days < 187) {
            int monthIndex = (days - 1) / 31;
            jm = monthIndex + 1;
            jd = days - monthIndex * 31;
        } else {
            int monthIndex = (days - 187) / 30;
            days -= 186;
            jd = days - monthIndex * 30;
            jm = monthIndex + 7;
        }
        String name = jalali_month_name(jm);
        return new RetClass(jy, jm, jd, jd + separator + name + separator + (jy));
    }

    /**
     * Any m outside 1..12 yields the empty string, which then appears as-is in the date string;
     * jalali_month_name behaves the same way.
     */
    public static String gregorian_month_name(int m) {
        String name = "";
        switch (m) {
            case 1: name = "ژانویه" ; break;
            case 2: name = "فوریه" ; break;
            case 3: name = "مارس" ; break;
            case 4: name = "آوریل" ; break;
            case 5: name = "مه" ; break;
            case 6: name = "ژوئن" ; break;
            case 7: name = "ژوئیه" ; break;
            case 8: name = "اوت" ; break;
            case 9: name = "سپتامبر" ; break;
            case 10: name = "اکتبر" ; break;
            case 11: name = "نوامبر" ; break;
            case 12: name = "دسامبر" ; break;
        }
        return name;
    }

    public static String jalali_month_name(int m) {
        String name = "";
        switch (m) {
            case 1: name = "فروردین" ; break;
            case 2: name = "اردیبهشت" ; break;
            case 3: name = "خرداد" ; break;
            case 4: name = "تیر" ; break;
            case 5: name = "مرداد" ; break;
            case 6: name = "شهریور" ; break;
            case 7: name = "مهر" ; break;
            case 8: name = "آبان" ; break;
            case 9: name = "آذر" ; break;
            case 10: name = "دی" ; break;
            case 11: name = "بهمن" ; break;
            case 12: name = "اسفند" ; break;

        }
        return name;
    }
}
