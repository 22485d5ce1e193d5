/*
 * Shows the begin and end dates of the current trends interval and lets the user step that
 * interval back or forward by one unit of the selected period. The host passes in the interval and
 * the period with update. A back or forward tap shifts both bounds, redraws the dates and reports
 * the new bounds to the registered listener as timestamps.
 */
package com.dorlevex.dashboard_and_trends.trends.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevex.R;
import com.dorlevex.modell.app_logic.LabCalc;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateIntervalSwitcher extends Fragment implements View.OnClickListener {

    private int selected = -1;
    private OnDateIntervalChanged listener;
    private TextView beginTextView;
    private TextView endTextView;
    private GregorianCalendar begin;
    private GregorianCalendar end;
    private int option;
    private int[] options;
    private ImageView back;
    private ImageView forward;

    public void setOnDateInterValChangedListener(OnDateIntervalChanged listener) {
        this.listener = listener;
    }

    /**
     * Must be called after onCreateView, since it writes to the date views. The parsed calendars
     * become the state that later back and forward taps shift.
     */
    public void update(int option, String begin, String end) {
        this.begin = LabCalc.parseCalendar(begin);
        this.end = LabCalc.parseCalendar(end);
        this.option = option;
        beginTextView.setText(LabCalc.formatDate(this.begin));
        endTextView.setText(LabCalc.formatDate(this.end));
    }

    public DateIntervalSwitcher() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_date_intervall_switcher, container, false);

        beginTextView = (TextView) view.findViewById(R.id.begin);
        endTextView = (TextView) view.findViewById(R.id.end);

        back = (ImageView) view.findViewById(R.id.back);
        forward = (ImageView) view.findViewById(R.id.forward);
        back.setOnClickListener(this);
        forward.setOnClickListener(this);

        return view;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onDateIntervalChanged(
                    LabCalc.getTimestamp(begin),
                    LabCalc.getTimestamp(end));
        }
    }

    /**
     * Both bounds move by the same amount of the period's unit, so the span keeps its length.
     * Example: with week and amount -1, a begin on a Monday and an end on the following Monday
     * each move back seven days. Any other option, such as all, leaves the bounds as they are, but
     * the dates are still redrawn.
     */
    private void changeInterval(int amount) {
        switch (option) {
            case R.string.day:
                if (begin != null) begin.add(Calendar.DATE, amount);
                if (end != null) end.add(Calendar.DATE, amount);
                break;
            case R.string.month:
                if (begin != null) begin.add(Calendar.MONTH, amount);
                if (end != null) end.add(Calendar.MONTH, amount);
                break;
            case R.string.week:
                if (begin != null) begin.add(Calendar.WEEK_OF_YEAR, amount);
                if (end != null) end.add(Calendar.WEEK_OF_YEAR, amount);
                break;
            case R.string.year:
                if (begin != null) begin.add(Calendar.YEAR, amount);
                if (end != null) end.add(Calendar.YEAR, amount);
                break;
        }
        beginTextView.setText(LabCalc.formatDate(begin));
        endTextView.setText(LabCalc.formatDate(end));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                changeInterval(-1);
                // The listener is told only after the bounds change, so it receives the shifted
                // interval; hosts then call update, which parses those same bounds again.
                notifyListener();
                break;
            case R.id.forward:
                changeInterval(1);
                notifyListener();
                break;
        }
    }

    public interface OnDateIntervalChanged {
        void onDateIntervalChanged(String begin, String end);
    }
}
