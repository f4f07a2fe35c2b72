/*
 * Stores the calendar's hour of day and minute as fragment arguments and builds a TimePickerDialog
 * from them. The dialog uses 24-hour or 12-hour display according to the device setting. The
 * picked time is posted on the Bus as a TimeSetEvent instead of returned, so the subscriber
 * registered at that moment receives it.
 */
package com.solvalia.android.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.solvalia.android.util.Bus;

import java.util.Calendar;

/**
 * Picks a time, starting at the calendar's, and posts it as a TimeSetEvent.
 */
public class TimePickerDialogFragment extends BaseDialogFragment implements TimePickerDialog.OnTimeSetListener {

    public static final String TAG = TimePickerDialogFragment.class.getName();

    public static TimePickerDialogFragment instance(Calendar calendar) {
        Bundle args = new Bundle();
        // HOUR_OF_DAY runs from 0 to 23, which TimePickerDialog expects whatever the display mode;
        // 3 pm is stored as 15.
        args.putInt("HourKey", calendar.get(Calendar.HOUR_OF_DAY));
        args.putInt("MinuteKey", calendar.get(Calendar.MINUTE));
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // is24HourFormat changes only how the picker shows the time; onTimeSet still reports hours
        // from 0 to 23.
        return new TimePickerDialog(getActivity(), this, args.getInt("HourKey"), args.getInt("MinuteKey"),
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Bus.post(new TimeSetEvent(hourOfDay, minute));
    }

    @Override
    String getFragmentTag() {
        return TAG;
    }

    /**
     * The hour is always on the 24-hour scale, so a subscriber can put it into
     * Calendar.HOUR_OF_DAY directly.
     */
    public static class TimeSetEvent {
        private final int hourOfDay, minute;

        public TimeSetEvent(int hourOfDay, int minute) {
            this.hourOfDay = hourOfDay;
            this.minute = minute;
        }

        public int getHourOfDay() {
            return hourOfDay;
        }

        public int getMinute() {
            return minute;
        }
    }
}
