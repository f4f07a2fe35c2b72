/*
 * Copies the calendar's year, month and day into fragment arguments, which survive the fragment
 * being recreated, and builds the DatePickerDialog from them. The chosen date goes out on the Bus
 * rather than through a callback, so whichever subscriber is registered when the user confirms
 * receives it.
 */
package com.solvalia.android.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.solvalia.android.util.Bus;

import java.util.Calendar;

/**
 * Picks a date, starting at the calendar's, and posts it as a DateSetEvent; the month counts from
 * 0, as Calendar's does.
 */
public class DatePickerDialogFragment extends BaseDialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String TAG = DatePickerDialogFragment.class.getName();

    /**
     * Reads the calendar once, so later changes to it don't reach the dialog. For 15 March the
     * arguments hold the calendar's year, month 2 and day 15.
     */
    public static DatePickerDialogFragment instance(Calendar calendar) {
        Bundle args = new Bundle();
        args.putInt("YearKey", calendar.get(Calendar.YEAR));
        args.putInt("MonthKey", calendar.get(Calendar.MONTH));
        args.putInt("DayKey", calendar.get(Calendar.DAY_OF_MONTH));
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new DatePickerDialog(getActivity(), this, args.getInt("YearKey"), args.getInt("MonthKey"),
                args.getInt("DayKey"));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is passed on as the picker gives it, counting from 0, so a subscriber can
        // put it straight back into Calendar.set.
        Bus.post(new DateSetEvent(year, monthOfYear, dayOfMonth));
    }

    @Override
    String getFragmentTag() {
        return TAG;
    }

    public static class DateSetEvent {
        private final int year, monthOfYear, dayOfMonth;

        public DateSetEvent(int year, int monthOfYear, int dayOfMonth) {
            this.year = year;
            this.monthOfYear = monthOfYear;
            this.dayOfMonth = dayOfMonth;
        }

        public int getYear() {
            return year;
        }

        public int getMonthOfYear() {
            return monthOfYear;
        }

        public int getDayOfMonth() {
            return dayOfMonth;
        }
    }
}
