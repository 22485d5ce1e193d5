/*
 * Dashboard tile for medication reminders that shows last week's adherence and the medicine and
 * time of the next alarm. setUpView builds row 1 with an adherence cell and a next-pill cell and
 * hides row 2. update computes adherence from the database and, when an alarm exists, loadAlarm
 * fills the name and time from the alarm and the reminder it belongs to. add opens the reminder
 * screen, and trends hands navigation to InfoNotificationHelper.
 */
package com.dorlevex.dashboard_and_trends.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.dashboard_and_trends.dashboard.infobox.InfoNotificationHelper;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.data.MAlarm;
import com.dorlevex.modell.local_storage.data.MReminder;
import com.dorlevex.quick_add.Reminder;

import java.util.LinkedHashMap;

public class DashMedication extends DashboardFragment {

    /**
     * These views are created in setUpView; update and loadAlarm write to them afterwards.
     */
    private TextView time;
    private TextView lastWeekAdherence;
    private TextView medicineName;

    public static DashMedication newInstance(int title, int color, int icon) {
        DashMedication fragment = new DashMedication();
        fragment.setUp(title, color, icon);
        return fragment;
    }

    @Override
    public void add() {
        startActivity(new Intent(getActivity(), Reminder.class));
    }

    @Override
    public void trends() {
        InfoNotificationHelper.goTo((MainActivity) getActivity(), InfoNotificationHelper.REMINDER);
    }

    @Override
    public void setUpView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setTitleRow(1, R.string.last_week_adherence, R.string.next_pill_to_take);

        lastWeekAdherence = generateTextView(getActivity(), "0%", BIG_TEXT, android.R.color.black, true);
        TextView adherence = generateTextView(getActivity(), getString(R.string.adherence), SMALL_TEXT, android.R.color.black, true);

        LinearLayout cell1 = (LinearLayout) rootView.findViewById(R.id.cell_1_1);
        cell1.addView(lastWeekAdherence);
        cell1.addView(adherence);

        medicineName = generateTextView(getActivity(), "-", SMALL_TEXT, android.R.color.black, false);
        time = generateTextView(getActivity(), "", SMALL_TEXT, android.R.color.black, false);

        LinearLayout cell2 = (LinearLayout) rootView.findViewById(R.id.cell_1_2);
        cell2.addView(medicineName);
        cell2.addView(time);

        setTitleRow(2, View.GONE);
    }

    @Override
    public void update() {
        // The result holds counts keyed by the string resource IDs for taken and skipped.
        LinkedHashMap<Integer, Integer> intIntLinkedHashMap = db.sumMedicine(null, LabCalc.getBeginTimeStamp(LabCalc.week), LabCalc.getCurrentTimestamp());
        // Both keys are read and unboxed to double directly, so the map has to contain them.
        double taken = intIntLinkedHashMap.get(R.string.taken);
        double skipped = intIntLinkedHashMap.get(R.string.skipped);
        double sum = taken + skipped;
        // Adherence is taken over taken plus skipped: 6 taken and 2 skipped give 6 / 8 × 100 =
        // 75%.
        lastWeekAdherence.setText((int) LabCalc.round((taken / sum) * 100, 0) + "%");

        MAlarm dbAlarm = db.getNextAlarm();
        // Without an alarm the next-pill texts keep their earlier values, which start as "-" and
        // empty.
        if (dbAlarm != null) {
            loadAlarm(dbAlarm);
        }
    }

    /**
     * Shows the alarm's time, then finds the owning reminder by guid and uses its comment as the
     * medicine name.
     */
    private void loadAlarm(MAlarm dbAlarm) {

        time.setText(LabCalc.getTimestampTimeOnly(dbAlarm.getTime()));
        MReminder dbReminder = db.getReminder(dbAlarm.getReminderGuid());
        // If no reminder is found, only the time changes and the name keeps its earlier text.
        if (dbReminder != null) {
            // shorten long names to 14 characters
            String comment = dbReminder.getComment();
            // A comment of up to 14 characters is shown whole; a 20-character one becomes its
            // first 14 characters plus "...", 17 in all.
            if (comment.length() <= 14) {
                medicineName.setText(dbReminder.getComment().substring(0, comment.length()));
            } else {
                medicineName.setText(dbReminder.getComment().substring(0, 14) + "...");
            }
        }
    }
}
