package ir.belvivio.rabit.mobile.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts: the server's CreatedDate format (yyyy-MM-dd'T'HH:mm:ss, sortable as text) and the
 * Persian (Jalali) dates shown to the user, converted by Jtg.
 */
public class DateUtil {
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String PERSIAN_DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm";
    /**
     * Read in this order; parse(String, ParsePosition) ignores what follows a match (millis, zone).
     */
    private static final String[] PARSE_FORMATS = {DATE_TIME_FORMAT, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    public static String getDateTimeString() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Null when the text is null or in none of the known formats.
     */
    public static Date parse(String date) {
        if (date == null)
            return null;
        for (String format : PARSE_FORMATS) {
            Date result = new SimpleDateFormat(format, Locale.US).parse(date, new ParsePosition(0));
            if (result != null)
                return result;
        }
        return null;
    }

    public static String getPersianDateTimeString() {
        return getPersianDateTimeString(new Date());
    }

    /**
     * Persian yyyy/MM/dd HH:mm, e.g. "1400/01/01 10:30"; null for a null date.
     */
    public static String getPersianDateTimeString(Date date) {
        if (date == null)
            return null;
        return format(date, PERSIAN_DATE_TIME_FORMAT);
    }

    public static String getTimeString() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    /**
     * Today in the given SimpleDateFormat pattern, with yyyy, MM and dd taken from the Persian
     * date, e.g. "yyyy/MM/dd" gives "1400/01/01" on 2021-03-21.
     */
    public static String getDateString(String format) {
        return format(new Date(), format);
    }

    private static String format(Date date, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Jtg.RetClass persian = Jtg.GregorianToJalali(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), "/");
        String pattern = format.replace("yyyy", String.format(Locale.US, "'%04d'", persian.year))
                .replace("MM", String.format(Locale.US, "'%02d'", persian.month))
                .replace("dd", String.format(Locale.US, "'%02d'", persian.day));
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
