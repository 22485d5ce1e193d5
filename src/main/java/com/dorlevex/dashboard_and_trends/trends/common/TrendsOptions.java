/*
 * Wraps a radio group that lets the user choose the trends period (day, week, month, year or all)
 * and reports the choice to a listener as the matching string resource id. The choice is kept in
 * selected. Hosts read it through getSelectedItem, and onResume uses it to check the matching
 * button again. The day button can be hidden through setDaysEnabled if that is called before the
 * fragment resumes.
 */
package com.dorlevex.dashboard_and_trends.trends.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dorlevex.R;

public class TrendsOptions extends Fragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * String resource id of the current period; 0 means no period has been chosen yet.
     */
    private int selected = 0;
    private RadioGroup group;
    private boolean daysEnabled = true;
    private OnTrendsOptionSelectedListener listener;

    public void setOnTrendsOptionSelectedListener(OnTrendsOptionSelectedListener listener) {
        this.listener = listener;
    }

    public void setDaysEnabled(boolean enabled) {
        daysEnabled = enabled;
    }

    public TrendsOptions() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        group = (RadioGroup) inflater.inflate(
                R.layout.fragment_trends_options,
                container,
                false);
        group.setOnCheckedChangeListener(this);
        return group;
    }

    public void setItemSelected(int itemTextId) {
        selected = itemTextId;
    }

    public int getSelectedItem() {
        return selected;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each button id to its string resource id. For all, the listener is notified once
        // inside the case and again after the switch, so it receives R.string.all twice. An
        // unknown id leaves selected as it was and still notifies the listener with it.
        switch (checkedId) {
            case R.id.day:
                selected = R.string.day;
                break;
            case R.id.week:
                selected = R.string.week;
                break;
            case R.id.month:
                selected = R.string.month;
                break;
            case R.id.year:
                selected = R.string.year;
                break;
            case R.id.all:
                notifyListener(R.string.all);
                selected = R.string.all;
                break;
        }
        notifyListener(selected);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checks the saved choice again after the view is recreated. RadioGroup.check fires
        // onCheckedChanged when the checked button changes, so the listener is notified again.
        if (selected != 0) {

            switch (selected) {
                case R.string.day:
                    group.check(R.id.day);
                    break;
                case R.string.week:
                    group.check(R.id.week);
                    break;
                case R.string.month:
                    group.check(R.id.month);
                    break;
                case R.string.year:
                    group.check(R.id.year);
                    break;
                case R.string.all:
                    group.check(R.id.all);
                    break;
            }
        }

        if (!daysEnabled) {
            group.findViewById(R.id.day).setVisibility(View.GONE);
            group.findViewById(R.id.day_separator).setVisibility(View.GONE);
        }
    }

    private void notifyListener(int option) {
        if (listener != null) {
            listener.onTrendsOptionSelected(option);
        }
    }

    public interface OnTrendsOptionSelectedListener {
        void onTrendsOptionSelected(int option);
    }
}
