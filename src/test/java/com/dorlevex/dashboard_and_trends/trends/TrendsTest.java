/*
 * Stores records of known age through the same model classes and DBHandler calls the input screens
 * use. It then opens Trends from the drawer, moves its slider to a page and reads that page's
 * texts, pie values and chart data sets. Touching a chart point must open a details dialog, and
 * the dialog's controls lead to the record's input screen carrying its guid. Each test stores its
 * records first and opens the page after, so the page is built from what is already in the
 * database.
 */
package com.dorlevex.dashboard_and_trends.trends;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorlevex.AppRunner;
import com.dorlevex.Drawer;
import com.dorlevex.R;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.ImageContainer;
import com.dorlevex.modell.local_storage.data.MBloodGlucose;
import com.dorlevex.modell.local_storage.data.MBloodPressure;
import com.dorlevex.modell.local_storage.data.MLabResultValue;
import com.dorlevex.modell.local_storage.data.MWeigh;
import com.dorlevex.modell.local_storage.data.Measurement;
import com.dorlevex.quick_add.BloodGlucose;
import com.dorlevex.quick_add.BloodPressure;
import com.dorlevex.quick_add.Form;
import com.dorlevex.quick_add.Weigh;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each trends page shows the records stored in its range: texts, pie slices and chart data. */
public class TrendsTest extends Form {

    /** A record made hoursAgo, as the input screens make it. */
    static <T extends Measurement> T at(T m, int hoursAgo) {
        // Calendar.HOUR moves the time back across day boundaries, so 26 lands one day and two
        // hours earlier.
        m.getRecordedAtCalendar().add(Calendar.HOUR, -hoursAgo);
        return m;
    }

    static MBloodPressure bp(Activity user, String sys, String dia, String pulse, int hoursAgo, String note) {
        // Values are passed as strings, and each call stores one new reading at once.
        MBloodPressure m = at(new MBloodPressure(user), hoursAgo);
        m.setHighValue(sys);
        m.setLowValue(dia);
        m.setPulse(pulse);
        m.setComment(note);
        DBHandler.getInstance(user).updateBloodPressure(m);
        return m;
    }

    private MBloodGlucose glucose(double value, int used, int hoursAgo, String insulin, String note) {
        MBloodGlucose m = at(new MBloodGlucose(user), hoursAgo);
        m.setBloodSugar(value);
        m.setUsed(used);
        m.setInsulin(insulin);
        m.setComment(note);
        DBHandler.getInstance(user).updateBloodGlucose(m);
        return m;
    }

    private MWeigh weigh(String kg, String bmi, int hoursAgo) {
        MWeigh m = at(new MWeigh(user), hoursAgo);
        m.setHeight("180");
        m.setWeigh(kg);
        m.setBMI(bmi);
        m.setComment("");
        DBHandler.getInstance(user).updateBodyStat(m);
        return m;
    }

    private void picture(String table, Measurement m) {
        ImageContainer images = new ImageContainer();
        // A blank 40 by 30 bitmap is enough to give the record a picture, which the details dialog
        // then shows in its image view.
        images.setImage(user, 0, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        DBHandler.getInstance(user).updateImages(table, images, m.getGuid());
    }

    /** Opens Trends from the drawer, swipes its slider to page `index` and answers that page's view. */
    static View page(AppRunner app, int index) {
        // Drawer row 2 is Trends; the pager under R.id.options is the slider that picks the page,
        // and shown then checks that the main pager followed.
        Fragment trends = Drawer.start(app, 2);
        ((ViewPager) trends.getChildFragmentManager().findFragmentById(R.id.options).getView().findViewById(R.id.pager)).setCurrentItem(index);
        app.run(300);
        return shown(trends, index);
    }

    /** The view of page `index`, which Trends shows. */
    private static View shown(Fragment trends, int index) {
        ViewPager pages = (ViewPager) trends.getView().findViewById(R.id.viewPager);
        // Fails when the main pager is not on the requested page.
        assertEquals(index, pages.getCurrentItem());
        return ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(index).getView();
    }

    private void tap(View v, int id) {
        v.findViewById(id).performClick();
        app.run(300);
    }

    private static String text(View page, int group, int id) {
        return ((TextView) page.findViewById(group).findViewById(id)).getText().toString();
    }

    private static CombinedChart chart(View page) {
        return (CombinedChart) page.findViewById(R.id.chart).findViewById(R.id.chart1);
    }

    /** The values of data set `set` of a chart's data. */
    private static List<Float> values(ChartData<?> data, int set) {
        List<Float> out = new ArrayList<Float>();
        // Values keep the data set's entry order; the tests compare them with lists written oldest
        // reading first.
        for (Entry e : ((DataSet<?>) data.getDataSets().get(set)).getYVals()) {
            out.add(e.getVal());
        }
        return out;
    }

    private static List<Float> pie(View page) {
        // Only data set 0 of the pie is read: the slice values.
        return values(((PieChart) page.findViewById(R.id.pieChart).findViewById(R.id.chart1)).getData(), 0);
    }

    private static List<Float> floats(double... v) {
        List<Float> out = new ArrayList<Float>();
        for (double d : v) {
            out.add((float) d);
        }
        return out;
    }

    /** Taps the chart over x slot `index` of `count` and answers the details shown. */
    private Dialog touch(CombinedChart chart, int index, int count) {
        // Aims at the middle of slot index when the width is split into count equal slots; index 1
        // of 2 on a 400 px chart gives x = 400 × 1.5 / 2 = 300.
        float x = chart.getWidth() * (index + 0.5f) / count;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and place make a tap near the top of the chart.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
        app.run(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void diabetesPageShowsTheWeekInTheUsersUnitItsFilterKeepsOneMeasurementTimeAndAPointOpensItsRecord() {
        Storage.setGlucoseUnit(user, IdMap.getName(R.string.mg_dl));
        // The note, insulin and picture on this reading make the details dialog show them; the 216
        // reading at 240 hours lies outside the week.
        MBloodGlucose noted = glucose(90, 1, 1, "4", "after run");
        picture("blood-sugar", noted);
        glucose(108, 3, 26, "", "");
        glucose(162, 2, 50, "2", "");
        glucose(36, 1, 98, "", "");
        glucose(216, 1, 240, "", "");
        View page = page(app, 0);
        // The mean of the week's four readings is (90 + 108 + 162 + 36) / 4 = 99.0.
        assertEquals("99.0 mg/dL 5", text(page, R.id.display, R.id.left_value) + " " + text(page, R.id.display, R.id.left_unit) + " " + text(page, R.id.display, R.id.right_value));
        // The pie holds 1, 2 and 1 of the four readings, and the display shows the shares 50, 25
        // and 25 percent.
        assertEquals("50.0 25.0 25.0", text(page, R.id.pie_display, R.id.left_value) + " " + text(page, R.id.pie_display, R.id.center_value) + " " + text(page, R.id.pie_display, R.id.right_value));
        assertEquals(floats(1, 2, 1), pie(page));
        CombinedData data = chart(page).getData();
        // Four slots for the week's four readings; slot 3, the newest, is labelled with its
        // weekday as %ta formats it in English.
        assertEquals(4, data.getXValCount());
        assertEquals(String.format(Locale.ENGLISH, "%ta", noted.getRecordedAtCalendar().getTime()), data.getXVals().get(3));
        // Set 1 holds only the two readings with insulin, 2 at 50 hours and 4 at 1 hour; the 108
        // reading has none.
        assertEquals(floats(36, 162, 108, 90), values(data, 0));
        assertEquals(floats(2, 4), values(data, 1));
        // The second insulin bar sits at slot 3, on the reading of an hour ago.
        assertEquals(3, data.getBarData().getDataSets().get(0).getYVals().get(1).getXIndex());

        // The filter keeps only readings with used 1 in the week, 36 and 90, so the mean is (36 +
        // 90) / 2 = 63.0.
        tap(page.findViewById(R.id.diabetes_options), R.id.forward);
        assertEquals("63.0 0.0 50.0", text(page, R.id.display, R.id.left_value) + " " + text(page, R.id.pie_display, R.id.center_value) + " " + text(page, R.id.pie_display, R.id.right_value));
        assertEquals(floats(36, 90), values(chart(page).getData(), 0));

        // Slot 1 of 2 is now the 90 reading, which has both a note and a picture.
        Dialog details = touch(chart(page), 1, 2);
        assertTrue(((TextView) details.findViewById(R.id.message)).getText().toString().endsWith("Blood glucose: 90.0"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.note).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.image).getVisibility());
        // Tapping the message must open BloodGlucose on that reading's guid.
        details.findViewById(R.id.message).performClick();
        assertEquals(noted.getGuid(), app.waitFor(BloodGlucose.class, 2000).getIntent().getStringExtra("guid"));
    }

    @Test
    public void bloodPressurePageShowsTheRangeOfEachOptionAndTheSwitcherMovesIt() {
        // Ages in hours: 1, 60 and 100 are in the week, 240 is ten days, 2400 is a hundred days,
        // and 19200 is eight hundred days.
        MBloodPressure high = bp(user, "150", "95", "80", 1, "dizzy");
        bp(user, "130", "85", "70", 60, "");
        bp(user, "120", "75", "60", 100, "");
        bp(user, "118", "80", "60", 240, "");
        bp(user, "145", "90", "90", 2400, "");
        bp(user, "125", "75", "65", 19200, "");
        View page = page(app, 1);
        // The week's mean is (150 + 130 + 120) / 3 ≈ 133 over (95 + 85 + 75) / 3 = 85, with pulse
        // 70; pie counts 2 and 1 of 3 give 66.7 and 33.3.
        assertEquals("133/85 70 66.7 33.3", text(page, R.id.display, R.id.left_value) + " " + text(page, R.id.display, R.id.right_value)
                + " " + text(page, R.id.pie_display, R.id.left_value) + " " + text(page, R.id.pie_display, R.id.right_value));
        assertEquals(floats(1, 2), pie(page));
        CombinedData data = chart(page).getData();
        // Sets 0, 1 and 2 are systole, diastole and pulse.
        assertEquals(Arrays.asList(floats(120, 130, 150), floats(75, 85, 95), floats(60, 70, 80)), Arrays.asList(values(data, 0), values(data, 1), values(data, 2)));

        View options = page.findViewById(R.id.options);
        int[] ranges = {R.id.day, R.id.month, R.id.year, R.id.all, R.id.week};
        // Each count follows from the ages: day 1, month 4 (adds 240 h), year 5 (adds 2400 h), all
        // 6, and back to the week 3.
        int[] counts = {1, 4, 5, 6, 3};
        for (int i = 0; i < ranges.length; i++) {
            tap(options, ranges[i]);
            assertEquals(counts[i], chart(page).getData().getXValCount());
        }
        String weekBegin = text(page, R.id.date_interval, R.id.begin);
        // Back moves to the week before, whose end is the old begin, and only the 240-hour reading
        // of 118 falls in it.
        tap(page.findViewById(R.id.date_interval), R.id.back);
        assertEquals(weekBegin, text(page, R.id.date_interval, R.id.end));
        assertEquals(floats(118), values(chart(page).getData(), 0));
        tap(page.findViewById(R.id.date_interval), R.id.forward);
        assertEquals(weekBegin, text(page, R.id.date_interval, R.id.begin));
        assertEquals(floats(120, 130, 150), values(chart(page).getData(), 0));

        // Slot 2 of 3 is the newest reading, 150/95 with pulse 80.
        Dialog details = touch(chart(page), 2, 3);
        assertTrue(((TextView) details.findViewById(R.id.message)).getText().toString().endsWith("BP: 150/95\nPulse: 80"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.note).getVisibility());
        details.findViewById(R.id.button).performClick();
        assertEquals(high.getGuid(), app.waitFor(BloodPressure.class, 2000).getIntent().getStringExtra("guid"));
    }

    @Test
    public void weightPageShowsTheChangesTheIdealBmiLinesAndAPointWithItsPicture() {
        Storage.setHeight(user, "180");
        MWeigh last = weigh("78.5", "24.23", 1);
        picture("body-stat", last);
        weigh("80", "24.69", 72);
        weigh("83", "25.62", 480);
        View page = page(app, 2);
        // 78.5 − 80 = -1.5 kg and 24.23 − 24.69 = -0.46; the 480-hour reading lies outside the
        // week and is not charted.
        assertEquals("-1.5 kg -0.46", text(page, R.id.display, R.id.left_value) + " " + text(page, R.id.display, R.id.left_unit) + " " + text(page, R.id.display, R.id.right_value));
        CombinedChart chart = chart(page);
        assertEquals(floats(80, 78.5), values(chart.getData(), 0));
        List<Float> lines = new ArrayList<Float>();
        for (LimitLine l : chart.getAxisLeft().getLimitLines()) {
            lines.add(l.getLimit());
        }
        // At 1.8 m the lines sit at 18.5 × 3.24 = 59.94 kg and 25 × 3.24 = 81 kg.
        assertEquals(59.94, lines.get(0), 0.001);
        assertEquals(81, lines.get(1), 0.001);
        Dialog details = touch(chart, 1, 2);
        assertTrue(((TextView) details.findViewById(R.id.message)).getText().toString().endsWith("Weight: 78.5\nBMI: 24.23"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.image).getVisibility());
        details.findViewById(R.id.image).performClick();
        assertEquals(last.getGuid(), app.waitFor(Weigh.class, 2000).getIntent().getStringExtra("guid"));
    }

    @Test
    public void medicationPageShowsTheAdherenceOfTheChosenMedicine() throws Exception {
        DBHandler db = DBHandler.getInstance(user);
        // Two medicines from the same start, two pills and one pill a day, with four taken actions
        // for m1 only.
        db.addReminderDiary(new JSONObject().put("guid", "d1").put("medicine", "m1").put("comment", "Aspirin").put("tp", 0).put("pill_count", 2).put("start", LabCalc.getBeginTimeStamp(3)));
        db.addReminderDiary(new JSONObject().put("guid", "d2").put("medicine", "m2").put("comment", "Vitamin").put("tp", 0).put("pill_count", 1).put("start", LabCalc.getBeginTimeStamp(3)));
        for (int i = 0; i < 4; i++) {
            db.updateReminderAction("m1", "t1", 1);
        }
        View page = page(app, 3);
        // The figures fit six Aspirin and three Vitamin doses due: 4 of 9 is 44 overall, 4 of 6 is
        // 67 for Aspirin, and the pie holds 4 taken and 2 missed.
        assertEquals("44", text(page, R.id.display, R.id.value));
        tap(page, R.id.medicine);
        choose(0);
        assertEquals("Aspirin 67", ((TextView) page.findViewById(R.id.medicine)).getText() + " " + text(page, R.id.display, R.id.value));
        assertEquals(floats(4, 2), pie(page));

        // Trends opened again from the dashboard starts with no medicine chosen.
        app.drawerRow(1);
        Fragment trends = Drawer.open(app, 2);
        app.run(1000);
        // Trends is expected to reopen on page 3, the medication page.
        page = shown(trends, 3);
        assertEquals("Choose a medicine 44", ((TextView) page.findViewById(R.id.medicine)).getText() + " " + text(page, R.id.display, R.id.value));
    }

    @Test
    public void labPageChartsTheChosenTest() {
        double[] values = {7.0, 5.2, 6.4};
        // The 960-hour value is forty days old and stays out of the chart, which holds only 5.2
        // and 6.4.
        int[] hoursAgo = {960, 48, 1};
        for (int i = 0; i < values.length; i++) {
            MLabResultValue v = new MLabResultValue(user);
            v.setUser(Storage.getUserId(user));
            v.setLab_id(1);
            v.setUnit_id(1);
            v.setValue(values[i]);
            LinkedHashMap<Integer, MLabResultValue> results = new LinkedHashMap<Integer, MLabResultValue>();
            results.put(1, v);
            // Each value is stored as its own one-entry map under key 1, timed by the calendar
            // that at() moved back.
            DBHandler.getInstance(user).updateLabResults(results, at(v, hoursAgo[i]).getRecordedAtCalendar());
        }
        View page = page(app, 4);
        tap(page, R.id.lab_result);
        choose(0);
        // Row 0 of the chooser is expected to be Glucose.
        assertEquals("Glucose", ((TextView) page.findViewById(R.id.lab_result)).getText().toString());
        assertEquals(floats(5.2, 6.4), values(chart(page).getData(), 0));
    }
}
