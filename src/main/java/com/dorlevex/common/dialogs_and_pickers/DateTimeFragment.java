/*
 * A two-step picker: a date dialog followed by a time dialog, whose combined result goes to a
 * listener along with the input field it was opened for. onCreateDialog returns the date dialog
 * and prepares the time dialog. onDateSet writes the date into the shared calendar c and shows the
 * time dialog, and onTimeSet writes hour and minute with seconds zeroed. The time dialog's dismiss
 * handler then sends a UTC copy of c, while canBeFuture decides whether the date dialog is capped
 * at the current moment.
 */
package com.dorlevex.common.dialogs_and_pickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dorlevex.quick_add.common.InputFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTimeFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {
    private TimePickerDialog timeDialog;
    /**
     * Holds the picked values in the device's default time zone and starts at the moment
     * newInstance ran.
     */
    private GregorianCalendar c;

    private OnSetListener listener;
    private InputFragment target;
    /**
     * The cap applies to the date picker only; the time picker has no limit.
     */
    private boolean canBeFuture;

    public static DateTimeFragment newInstance(InputFragment fragment, boolean canBeFuture) {
        DateTimeFragment dateTimeFragment = new DateTimeFragment();
        dateTimeFragment.target = fragment;
        // Also the target, so a picker that the system recreates finds the field again.
        dateTimeFragment.setTargetFragment(fragment, 0);
        dateTimeFragment.c = new GregorianCalendar();
        dateTimeFragment.canBeFuture = canBeFuture;

        return dateTimeFragment;
    }

    public void setOnSetListener(OnSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A picker the system recreates (e.g. on rotation) gets its calendar, flag, field and
        // listener back; the screens that open it are its listeners.
        if (savedInstanceState != null) {
            c = (GregorianCalendar) savedInstanceState.getSerializable("c");
            canBeFuture = savedInstanceState.getBoolean("canBeFuture");
            target = (InputFragment) getTargetFragment();
            listener = (OnSetListener) getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("c", c);
        outState.putBoolean("canBeFuture", canBeFuture);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        timeDialog = new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));

        // The result is sent on dismissal rather than from onTimeSet, so cancelling the time
        // dialog still reports c with the new date and the earlier time of day. Cancelling the
        // date dialog reports nothing, because the time dialog never opens.
        timeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The copy holds the same instant but reads its fields in UTC and is detached from
                // c; 14:30 picked in UTC+2 reads as 12:30 in the copy.
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                cal.setTime(c.getTime());

                if (listener != null) {
                    listener.onDateTimeSet(target, cal);
                }
            }
        });

        // Use the current date as the default date in the picker
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        if(!canBeFuture){
            // The cap is the moment the dialog is built.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);

        // Relies on timeDialog having been built in onCreateDialog; it opens on top once the date
        // is confirmed.
        timeDialog.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        // Seconds are zeroed, while milliseconds keep whatever c already held.
        c.set(Calendar.SECOND, 0);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Ignores a second show while this instance is already added, for example after a double
        // tap on the field.
        if(!isAdded()) {
            super.show(manager, tag);
        }
    }

    public interface OnSetListener {
        void onDateTimeSet(InputFragment target, GregorianCalendar calendar);
    }
}
