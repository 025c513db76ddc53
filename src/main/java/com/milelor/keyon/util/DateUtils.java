/*
 * Builds dates from a year, a zero-based month and a day, formats them as month/day/year text, and
 * counts whole days between two dates. The month passed in follows the Calendar convention of
 * January as 0, and the formatting adds one to it.
 */
package com.milelor.keyon.util;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static final String TAG = "DateUtils";

    /**
     * Pads to at least two digits, so 3 becomes "03" and 12 stays "12".
     */
    private static DecimalFormat mDecimalFormat = new DecimalFormat("00");
    private static String FORMAT_DURATION = "%s/%s/%s";

    /**
     * Only year, month and day are set, so the hour, minute, second and millisecond stay those of
     * the current moment; getDateDiff rounds for that reason.
     */
    public static Date getDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar cl = Calendar.getInstance();
        cl.set(Calendar.YEAR, year);
        cl.set(Calendar.MONTH, monthOfYear);
        cl.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return cl.getTime();
    }

    public static String getDateString(int year, int monthOfYear, int dayOfMonth) {
        // Calendar months start at 0, so month index 0 and day 5 give "01/05/" followed by the
        // unpadded year.
        return String.format(FORMAT_DURATION, mDecimalFormat.format(monthOfYear + 1), mDecimalFormat.format(dayOfMonth), year);
    }

    public static String getDateString(Date myDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(myDate);
        return getDateString(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
    }

    /**
     * Counts days, rounded to the nearest, so the times of day the dates carry don't change the
     * count; a negative result means endDate is earlier.
     */
    public static int getDateDiff(Date startDate, Date endDate) {
        long diff = endDate.getTime() - startDate.getTime();

        return (int) Math.round(diff / (1000.0 * 60 * 60 * 24));
    }
}
