/*
 * Date and time arithmetic on java.util.Date through Calendar in the default time zone: truncating
 * seconds or the time of day, clamping a day of month, finding the next monthly or weekly
 * occurrence, differences in seconds, minutes and days, and adding days or minutes. nextDate and
 * previousDate rely on getDayNumberFromCalendarWeekDay's 0-6 numbering with Sunday first, and on
 * addDaysToDate; fetchDateFromDay builds on fetchValidDayInDate.
 */
package com.jallazo.android.spo2.common;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateLib {

    public static int fetchSecondsBeforeNextMinute(){
        Date currentDate = new Date();
        // Truncating to the minute and adding 60 seconds gives the next minute boundary; e.g. at
        // 10:15:42.300 that is 10:16:00, 17.7 seconds away, truncated to 17, so 19 is returned.
        Date zeroSecondDate = DateLib.zeroSeconds(currentDate);

        Calendar cal = Calendar.getInstance();
        cal.setTime(zeroSecondDate);
        cal.add(Calendar.SECOND, 60);

        return DateLib.secondsInBetweenDate(cal.getTime(), currentDate) + 2;
    }

    public static int fetchValidDayInDate(int day, Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Clamps to the length of the date's month: day 31 in a 30-day month gives 30, and smaller
        // days come back unchanged.
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        return maxDay < day ? maxDay : day;
    }

    /**
     * Returns the next date on the given day of month that is strictly later than date, keeping
     * its time of day; e.g. called on the 20th with day 15, this month's 15th is earlier, so the
     * 15th of next month is returned.
     */
    public static Date fetchDateFromDay(int day, Date date){
        int validDay = fetchValidDayInDate(day, date);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DATE, validDay);
        Date new_date = calendar.getTime();

        int compareValue = new_date.compareTo(date);

        // Equal counts as not later, so asking for the current day of month moves to next month.
        if(compareValue <= 0){
            // December wraps to January of the next year.
            if(calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
            }else{
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
            }
            // Day 1 is set before the clamp so the old day can't spill into the following month;
            // from the 31st into a 30-day month, the clamp then gives 30.
            calendar.set(Calendar.DATE, 1);

            calendar.set(Calendar.DATE, fetchValidDayInDate(day, calendar.getTime()));

            new_date = calendar.getTime();
        }

        return new_date;
    }

    public static Date fetchDateFromDayToSave(int day, Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DATE, day);

        // January has 31 days, so the chosen day is kept as it is.
        calendar.set(Calendar.MONTH, Calendar.JANUARY);

        return calendar.getTime();
    }

    public static Date zeroSeconds(Date date){
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }

    public static int secondsInBetweenDate(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);

        // The difference is absolute and truncated to whole seconds, so the order of the two dates
        // doesn't matter.
        long diffInSec = Math.abs(c1.getTimeInMillis() - c2.getTimeInMillis()) / 1000;

        return (int)diffInSec;
    }

    public static int minutesInBetweenDate(Date d1, Date d2, boolean absoluteValue){
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);

        long diffInMillis = c1.getTimeInMillis() - c2.getTimeInMillis();
        diffInMillis = absoluteValue ? Math.abs(diffInMillis) : diffInMillis;

        // Without absoluteValue the sign is kept, and the division truncates toward zero: -150
        // seconds gives -2.
        return (int) (diffInMillis / (60 * 1000));
    }

    public static int daysInBetweenDate(Date d1, Date d2, boolean absoluteValue){
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);

        long diffInMillis = c1.getTimeInMillis() - c2.getTimeInMillis();
        diffInMillis = absoluteValue ? Math.abs(diffInMillis) : diffInMillis;

        // toDays counts whole 24-hour spans and truncates, so 47 hours is 1 day, and a day
        // shortened by a clock change counts as 0.
        long days = TimeUnit.MILLISECONDS.toDays(diffInMillis);

        return (int)days;
    }

    public static Date addDaysToDate(Date original_date, int days_to_add){
        Calendar c = Calendar.getInstance();
        c.setTime(original_date);
        // Adding calendar days keeps the local clock time across daylight-saving changes, while
        // addMinutesToDate adds raw milliseconds.
        c.add(Calendar.DATE, days_to_add);

        return c.getTime();
    }

    public static Date addMinutesToDate(Date d, int minutes) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        long t= c.getTimeInMillis();
        Date afterAddingMins=new Date(t + (minutes * 60000));
        return afterAddingMins;
    }

    public static Date nextDate(Date currentDate, int dayToFind, boolean returnSameDay){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);

        int calendarDay = calendar.get(Calendar.DAY_OF_WEEK);

        // converting to 0-6 format (0 is for sunday, and 6 for sat)
        int currentDayOfWeek = getDayNumberFromCalendarWeekDay(calendarDay);

        // For a different day the offset is 1 + (6 - current + target) % 7, always 1 to 6: from
        // Wednesday (3) to Monday (1) is 5 days, to Friday (5) is 2. The time of day is kept.
        if(dayToFind == currentDayOfWeek && returnSameDay){
            // return current date
            return currentDate;
        }else if(dayToFind == currentDayOfWeek){
            // return a week later
            return addDaysToDate(currentDate, 7);
        }else{
            // return next date;
            return addDaysToDate(currentDate, (1 + ((6 - currentDayOfWeek + dayToFind) % 7 )));
        }
    }

    public static Date previousDate(Date currentDate, int dayToFind, boolean returnSameDay){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);

        int calendarDay = calendar.get(Calendar.DAY_OF_WEEK);

        // converting to 0-6 format (0 is for sunday, and 6 for sat)
        int currentDayOfWeek = getDayNumberFromCalendarWeekDay(calendarDay);

        // For a different day the offset back is (7 + current - target) % 7, 1 to 6: from
        // Wednesday (3) back to Monday (1) is 2 days, back to Friday (5) is 5.
        if(dayToFind == currentDayOfWeek && returnSameDay){
            // return current date
            return currentDate;
        }else if(dayToFind == currentDayOfWeek){
            // return a week earlier
            return addDaysToDate(currentDate, -7);
        }else{
            // return previous date;
            return addDaysToDate(currentDate, -((7 + (currentDayOfWeek - dayToFind)) % 7));
        }
    }

    public static int getDayNumberFromCalendarWeekDay(int calendarDay){
        int dayNumber = 0;
        // Calendar numbers Sunday 1 to Saturday 7, so each case is one less; any other input falls
        // back to 0, the same as Sunday.
        switch(calendarDay){
            case Calendar.SUNDAY:
                dayNumber = 0;
                break;

            case Calendar.MONDAY:
                dayNumber = 1;
                break;

            case Calendar.TUESDAY:
                dayNumber = 2;
                break;

            case Calendar.WEDNESDAY:
                dayNumber = 3;
                break;

            case Calendar.THURSDAY:
                dayNumber = 4;
                break;

            case Calendar.FRIDAY:
                dayNumber = 5;
                break;

            case Calendar.SATURDAY:
                dayNumber = 6;
                break;
        }

        return dayNumber;
    }

    public static Date roundToNearestHour(Date currentDate, int decreaseTimeInHours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);

        // This always moves to the next whole hour, adding a full 60 minutes when the minute is
        // already 0; e.g. 10:20:35 with a decrease of 2 becomes 11:00:35, then 9:00:35, then
        // 9:00:00. Milliseconds are left as they were.
        calendar.add(Calendar.MINUTE, 60 - calendar.get(Calendar.MINUTE));
        // reduce so that time goes back to pre specified hour
        calendar.add(Calendar.HOUR_OF_DAY, -decreaseTimeInHours);
        // zero minutes and seconds
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTime();
    }

    public static int[] fetchHoursAndMinutesFromMinutes(int minutes){
        int[] hoursAndMinutes = new int[2];
        // Flooring positive and ceiling negative values truncates toward zero, and Java's % keeps
        // the dividend's sign, so 135 gives [2, 15] and -135 gives [-2, -15].
        double floorHours = minutes >= 0 ? Math.floor(minutes/60d) : Math.ceil(minutes/60d);

        hoursAndMinutes[0] = (int) floorHours;
        hoursAndMinutes[1] = minutes % 60;

        return hoursAndMinutes;
    }

    public static Date removeTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        // HOUR_OF_DAY rather than HOUR, so the result is local midnight whichever half of the day
        // the input is in.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }
}
