/*
 * Date helpers in the device's default time zone and calendar: a whole-year age from a birthday,
 * and a fixed text rendering.
 */
package sdk.internal.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private DateUtils() {
    }

    /**
     * Age in whole years on today's date: 0 for a birthday today, negative for one after today.
     */
    public static int calculateAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Month index times 100 plus day orders dates within a year: zero-based month 5, day 15
        // gives 515, and day 14 of that month gives 514, which lowers the age by one.
        int nowDay = now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH);
        // A leap-day birthday (month index 1, day 29, key 129) is only reached in the next month
        // in other years, because the last day of that month gives 128.
        int birthDay = birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH);
        // The year is not complete until the birthday's month and day are reached.
        if (nowDay < birthDay) {
            age--;
        }
        return age;
    }

    /**
     * @return the date as yyyy-MM-dd
     */
    public static String format(Date date) {
        // Creates a new SimpleDateFormat per call because the class is not thread-safe; Locale.US
        // keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
