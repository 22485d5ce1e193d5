/*
 * A time-of-day picker for an InputFragment field that reports the chosen hour and minute in a
 * calendar to a listener. The calendar starts at the current moment and the dialog opens at its
 * hour and minute. onTimeSet writes the picked values into that same calendar before passing it
 * on.
 */
package com.dorlevex.common.dialogs_and_pickers;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.dorlevex.quick_add.common.InputFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private TimePickerDialog timeDialog;
    /**
     * The date part stays on the day newInstance ran. Seconds and milliseconds keep their
     * creation-time values, since only hour and minute are set.
     */
    private GregorianCalendar c;

    private OnSetListener listener;
    private InputFragment target;

    public static TimeFragment newInstance(InputFragment fragment) {
        TimeFragment dateTimeFragment = new TimeFragment();
        dateTimeFragment.target = fragment;
        dateTimeFragment.c = new GregorianCalendar();
        dateTimeFragment.c.setTimeInMillis(System.currentTimeMillis());

        return dateTimeFragment;
    }

    public void setOnSetListener(OnSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        timeDialog = new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
        return timeDialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);

        if (listener != null) {
            // The listener receives the fragment's own calendar, not a copy, and is called only on
            // confirm; cancelling sends nothing.
            listener.onTimeSet(target, c);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Ignores a second show while this instance is already added.
        if(!isAdded()) {
            super.show(manager, tag);
        }
    }

    public interface OnSetListener {
        void onTimeSet(InputFragment target, GregorianCalendar calendar);
    }
}
