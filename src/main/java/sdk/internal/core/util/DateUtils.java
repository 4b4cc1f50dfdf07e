/*
 * Computes ages in whole years and prints dates as year-month-day text with a fixed US locale.
 */
package sdk.internal.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Whole years from the birthday to today; negative for a birthday in the future.
     */
    public static int getAge(Date birthday) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Moving the birthday into the current year tells whether it has passed yet. Born
        // 1990-06-15, on 2024-03-01 the year gap of 34 drops to 33.
        birth.set(Calendar.YEAR, now.get(Calendar.YEAR));
        if (now.before(birth)) {
            age--;
        }
        return age;
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
