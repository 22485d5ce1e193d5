/*
 * An inline pair of date pickers that lets the user choose a begin and end date, keeps the range
 * ordered and not in the future, and reports each change. onCreate sets a default range of one day
 * back to now in UTC calendars. onCreateView builds both DatePickerDialogs from those calendars,
 * wires the two buttons to show them and fills the labels. onDateSet updates the calendar that
 * belongs to the picker that fired, pulls begin back to end when needed and passes both calendars
 * to the listener. getBegin and getEnd return the live calendar objects, which later picks keep
 * changing.
 */
package com.dorlevex.common.dialogs_and_pickers;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dorlevex.R;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.modell.app_logic.LabCalc;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateIntervalFragment extends Fragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
    private DatePickerDialog dialogBegin, dialogEnd;
    private TextView textViewBegin, textViewEnd;
    /**
     * Both calendars are in UTC. Picks change only year, month and day, so the time of day stays
     * at the moment onCreate ran.
     */
    private GregorianCalendar begin, end;

    private OnDateIntervalChangeListener listener;

    public DateIntervalFragment() {
        // Required empty public constructor
    }

    public void setOnDateIntervalChangeListener(OnDateIntervalChangeListener listener) {
        this.listener = listener;
    }

    public static DateIntervalFragment newInstance() {
        return new DateIntervalFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        begin = new GregorianCalendar();
        begin.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Default begin is the same time one day earlier; created 10 March at 14:00 UTC, begin is
        // 9 March 14:00 and end is 10 March 14:00.
        begin.add(Calendar.DATE, -1);
        end = new GregorianCalendar();
        end.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_date_interval, container, false);

        // Calendar.MONTH is zero-based, like DatePickerDialog's month argument, so the values pass
        // through unchanged.
        dialogBegin = new DatePickerDialog(getActivity(), this, begin.get(GregorianCalendar.YEAR),
                begin.get(GregorianCalendar.MONTH), begin.get(GregorianCalendar.DATE));
        // Both pickers are capped at the moment the view was built, so no later date can be
        // picked.
        dialogBegin.getDatePicker().setMaxDate(System.currentTimeMillis());

        dialogEnd = new DatePickerDialog(getActivity(), this, end.get(GregorianCalendar.YEAR),
                end.get(GregorianCalendar.MONTH), end.get(GregorianCalendar.DATE));
        dialogEnd.getDatePicker().setMaxDate(System.currentTimeMillis());

        view.findViewById(R.id.button_begin).setOnClickListener(this);
        view.findViewById(R.id.button_end).setOnClickListener(this);
        textViewBegin = (TextView) view.findViewById(R.id.begin);
        textViewEnd = (TextView) view.findViewById(R.id.end);
        textViewBegin.setText(LabCalc.formatDate(begin));
        textViewEnd.setText(LabCalc.formatDate(end));

        ChangeFonts.start(getActivity(), view);

        return view;
    }

    public GregorianCalendar getBegin() {
        return begin;
    }

    public GregorianCalendar getEnd() {
        return end;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // This one listener serves both dialogs, so the pickers are told apart by identity.
        if(view == dialogBegin.getDatePicker()) {
            begin.set(GregorianCalendar.YEAR, year);
            begin.set(GregorianCalendar.MONTH, monthOfYear);
            begin.set(GregorianCalendar.DATE, dayOfMonth);
            textViewBegin.setText(LabCalc.formatDate(begin));
        }

        if(view == dialogEnd.getDatePicker()) {
            end.set(GregorianCalendar.YEAR, year);
            end.set(GregorianCalendar.MONTH, monthOfYear);
            end.set(GregorianCalendar.DATE, dayOfMonth);

            textViewEnd.setText(LabCalc.formatDate(end));

            // If end moves before begin, begin takes end's instant; with begin on 9 March, picking
            // 5 March as end puts both on 5 March.
            if(end.compareTo(begin) < 0) {
                begin.setTimeInMillis(end.getTimeInMillis());
                textViewBegin.setText(LabCalc.formatDate(begin));
            }

            // The begin picker can no longer go past end. The end picker has no minimum, so the
            // check above keeps the order from that side.
            dialogBegin.getDatePicker().setMaxDate(end.getTimeInMillis());
        }

        // Called after every pick, even when neither date moved.
        if(listener != null) listener.onDateIntervalChange(begin, end);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_begin:
                dialogBegin.show();
                break;
            case R.id.button_end:
                dialogEnd.show();
                break;
            default:
                break;
        }
    }

    public interface OnDateIntervalChangeListener {
        void onDateIntervalChange(GregorianCalendar begin, GregorianCalendar end);
    }
}
