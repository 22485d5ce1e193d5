/*
 * Gives ListDialogFragment a computed list of year strings, newest first, instead of a
 * string-array resource; the inherited dialog, click and dismiss handling work unchanged.
 */
package com.dorlevex.common.dialogs_and_pickers;

import android.widget.TextView;

import java.util.Calendar;

/**
 * A ListDialogFragment of the years from this year back YEARS - 1 years; the chosen year goes
 * into textView.
 */
public class YearDialogFragment extends ListDialogFragment {
    private static final int YEARS = 120;

    public static YearDialogFragment newInstance(OnListDialogClickedListener listener, TextView textView) {
        // items stays unset, which works because the overriding getItems never reads it.
        YearDialogFragment yearDialogFragment = new YearDialogFragment();
        yearDialogFragment.listener = listener;
        yearDialogFragment.textView = textView;

        return yearDialogFragment;
    }

    @Override
    String[] getItems() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // With YEARS at 120, a current year Y gives the entries Y, Y - 1, and so on down to Y -
        // 119.
        String[] years = new String[YEARS];
        for(int i = 0; i < YEARS; i++) {
            years[i] = String.valueOf(year - i);
        }
        return years;
    }

    public interface OnListDialogClickedListener extends ListDialogFragment.OnListDialogClickedListener {
    }
}
