/*
 * Works out when a repeating message fires next and translates frequencies between three forms:
 * the user-facing display strings, the internal names in INTERNAL_FREQUENCIES, and string resource
 * ids. Internal names are the shared key. getInternalFrequency maps a display string to one by
 * position, getFrequencyResId maps one to a resource id, and getRepeatTime maps one to a step in
 * milliseconds. getNextScheduleDate uses that step to move a message's stored date forward.
 */
package com.solvalia.android.util;

import android.app.AlarmManager;

import com.solvalia.android.io.model.Message;
import com.solvalia.android.titanmessage.R;

public final class AlarmUtils {

    /**
     * The order is part of the contract. Entry i here pairs with entry i of the display array
     * given to getInternalFrequency and with position i in the *By(int) lookups.
     */
    private static final String[] INTERNAL_FREQUENCIES = {"Once", "Hourly",
            "Daily", "Weekly", "Monthly", "Yearly"};

    /**
     * Adds whole steps until the date is no longer before now. Example: Hourly with prevDate 2.5
     * hours ago adds three hours, giving a time 30 minutes ahead. A date already in the future
     * comes back unchanged.
     */
    private static long calculateNextAlarm(long prevDate, String frequency) {
        long nextAlarm = prevDate;
        long freqTimeConstant = getRepeatTime(frequency);
        long currTime = System.currentTimeMillis();

        // A non-repeating frequency has no step, so the date cannot be advanced
        while (freqTimeConstant > 0 && nextAlarm < currTime) {
            nextAlarm += freqTimeConstant;
        }

        return nextAlarm;
    }

    public static long getNextScheduleDate(Message message) {
        long oldDate = message.getDate();
        String frequency = message.getFrequency();

        return calculateNextAlarm(oldDate, frequency);
    }

    /**
     * Monthly and Yearly are fixed spans of 28 and 364 days, not calendar months or years. "Once"
     * and any unknown string give 0, and a null frequency throws NullPointerException.
     */
    public static long getRepeatTime(String frequency) {
        return frequency.equals("Hourly") ? AlarmManager.INTERVAL_HOUR :
                frequency.equals("Daily") ? AlarmManager.INTERVAL_DAY :
                        frequency.equals("Weekly") ? AlarmManager.INTERVAL_DAY * 7 :
                                frequency.equals("Monthly") ? AlarmManager.INTERVAL_DAY * 28 :
                                        frequency.equals("Yearly") ? AlarmManager.INTERVAL_DAY * 364 : 0;
    }

    /**
     * Returns 0 when the name is none of the six internal names.
     */
    public static int getFrequencyResId(String internalFrequency) {
        return internalFrequency.equals(INTERNAL_FREQUENCIES[0]) ? R.string.frequency_once :
                internalFrequency.equals(INTERNAL_FREQUENCIES[1]) ? R.string.frequency_hourly :
                        internalFrequency.equals(INTERNAL_FREQUENCIES[2]) ? R.string.frequency_daily :
                                internalFrequency.equals(INTERNAL_FREQUENCIES[3]) ? R.string.frequency_weekly :
                                        internalFrequency.equals(INTERNAL_FREQUENCIES[4]) ? R.string.frequency_monthly :
                                                internalFrequency.equals(INTERNAL_FREQUENCIES[5]) ? R.string.frequency_yearly : 0;
    }

    /**
     * displayFrequencies must hold at least six entries in INTERNAL_FREQUENCIES order. A string
     * matching none of them gives "".
     */
    public static String getInternalFrequency(String frequency, String[] displayFrequencies) {
        return frequency.equals(displayFrequencies[0]) ? INTERNAL_FREQUENCIES[0] :
                frequency.equals(displayFrequencies[1]) ? INTERNAL_FREQUENCIES[1] :
                        frequency.equals(displayFrequencies[2]) ? INTERNAL_FREQUENCIES[2] :
                                frequency.equals(displayFrequencies[3]) ? INTERNAL_FREQUENCIES[3] :
                                        frequency.equals(displayFrequencies[4]) ? INTERNAL_FREQUENCIES[4] :
                                                frequency.equals(displayFrequencies[5]) ? INTERNAL_FREQUENCIES[5] : "";
    }

    /**
     * position must be 0 to 5, or the array lookup throws ArrayIndexOutOfBoundsException.
     */
    public static int getFrequencyResIdBy(int position) {
        return getFrequencyResId(INTERNAL_FREQUENCIES[position]);
    }

    public static String getInternalFrequencyBy(int position) {
        return INTERNAL_FREQUENCIES[position];
    }
}
