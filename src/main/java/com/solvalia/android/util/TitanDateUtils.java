/*
 * Formats timestamps for list rows, the widget and summaries using shared static SimpleDateFormat
 * instances. prettyRowFormat uses Time to choose a "today", "tomorrow", this-year or full-date
 * label. getDisplayDate splits the widget date string into parts. SimpleDateFormat is not
 * thread-safe, so these shared instances should be used from one thread at a time.
 */
package com.solvalia.android.util;

import android.content.Context;
import android.text.format.Time;

import com.solvalia.android.titanmessage.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class TitanDateUtils {

    /**
     * The patterns use the default locale, so names of days and months follow the device language.
     * getDisplayDate depends on widgetDateFormat producing exactly two ", " separators.
     */
    private static SimpleDateFormat yearDateFormat = new SimpleDateFormat(
            "h:mm a EEEE MMM. d"), todayDateFormat = new SimpleDateFormat(
            "h:mm a"), widgetDateFormat = new SimpleDateFormat(
            "EEEE, MMM d, yyyy"), widgetTimeFormat = new SimpleDateFormat(
            "h:mm a"), prettyFormat = new SimpleDateFormat(
            "h:mm a, EEE MMM d, yyyy");

    public static String prettyTimeFormat(Calendar calendar) {
        return widgetTimeFormat.format(calendar.getTime());
    }

    public static String prettyDateFormat(Calendar calendar) {
        return widgetDateFormat.format(calendar.getTime());
    }

    public static String prettyDateFormat(long time) {
        return prettyFormat.format(time);
    }

    /**
     * Checks cases in order: today, then tomorrow, then this year, then anything else. Example: a
     * time of 9:00 tomorrow gives the tomorrow_at string followed by "9:00 AM".
     */
    public static String prettyRowFormat(long when, Context context) {
        String prettyTime;
        Time time = new Time();
        time.set(when);

        int year = time.year;
        int month = time.month;
        int monthDay = time.monthDay;

        // The same Time object is reused for "now", so the date fields of when are read out first.
        time.set(System.currentTimeMillis());

        boolean isThisYear = year == time.year;
        boolean isToday = isThisYear && month == time.month
                && monthDay == time.monthDay;
        // Tomorrow's date is compared whole, so the last day of a month or year is covered.
        time.monthDay++;
        // Example: the 31st of January plus one day normalizes to the 1st of February.
        time.normalize(true);
        boolean isTomorrow = year == time.year && month == time.month
                && monthDay == time.monthDay;

        if (isToday) {
            prettyTime = context.getString(R.string.today_at)
                    + todayDateFormat.format(when);
        } else if (isTomorrow) {
            prettyTime = context.getString(R.string.tomorrow_at)
                    + todayDateFormat.format(when);
        } else if (isThisYear) {
            prettyTime = yearDateFormat.format(when);
        } else {
            prettyTime = prettyFormat.format(when);
        }
        return prettyTime;
    }

    public static DisplayDate getDisplayDate(Calendar calendar) {
        // "EEEE, MMM d, yyyy" splits on ", " into day name, "month day" and year. The middle part
        // is then split on its single space.
        String[] splitDate = prettyDateFormat(calendar).split(", ");// day name,
        // month and day, year
        String[] monthAndNumOfDay = splitDate[1].split(" ");// month, day
        return new DisplayDate(monthAndNumOfDay[0], monthAndNumOfDay[1],
                splitDate[0], splitDate[2]);
    }

    /**
     * Holds the four string pieces of a widget date. None of them are parsed as numbers.
     */
    public static class DisplayDate {
        private String monthName, numberOfDay, dayName, numberOfYear;

        public DisplayDate(String monthName, String numberOfDay,
                           String dayName, String numberOfYear) {
            this.monthName = monthName;
            this.numberOfDay = numberOfDay;
            this.dayName = dayName;
            this.numberOfYear = numberOfYear;
        }

        public String getMonthName() {
            return monthName;
        }

        public String getNumberOfDay() {
            return numberOfDay;
        }

        public String getDayName() {
            return dayName;
        }

        public String getNumberOfYear() {
            return numberOfYear;
        }
    }
}
