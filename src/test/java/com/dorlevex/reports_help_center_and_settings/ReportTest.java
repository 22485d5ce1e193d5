/*
 * Tests the report screen and its mail form. The first test stores two glucose values and one
 * blood pressure for a registered user and switches glucose to mg/dL. It ticks the diabetes
 * section with a begin date five days back, plus the blood-pressure section. The mailed report
 * must then hold only what lies in range, in the user's units. The second test starts the form
 * directly and checks that a bad address or a blank subject shows the invalid_email toast and
 * leaves the outbox unchanged.
 */
package com.dorlevex.reports_help_center_and_settings;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;

import com.dorlevex.AppRunner;
import com.dorlevex.Drawer;
import com.dorlevex.Fresh;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.MBloodGlucose;
import com.dorlevex.modell.local_storage.data.MBloodPressure;
import com.dorlevex.quick_add.common.InputFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private final AppRunner app = new AppRunner(false);

    @Test
    public void theCheckedSectionsAreMailedInTheUsersUnits() throws Exception {
        String email = "report" + System.nanoTime() + "@example.com";
        Activity a = Fresh.registered(email);
        DBHandler db = DBHandler.getInstance(a);
        // These are 3 and 10 days back, and only the first falls after the begin date chosen
        // below.
        db.updateBloodGlucose(glucose(a, 5.5, -3));
        db.updateBloodGlucose(glucose(a, 7.0, -10));
        MBloodPressure pressure = new MBloodPressure(a);
        pressure.setHighValue("121");
        pressure.setLowValue("79");
        db.updateBloodPressure(pressure);
        Fresh.reply(c -> c.push(Storage.getToken(a), db.push()));
        // The unit is set after the values were stored in mmol/L, so the mg/dL figures in the mail
        // show conversion when the report is built.
        Storage.setGlucoseUnit(a, "mg_dl");

        View report = Drawer.start(app, 5).getView();
        View diabetes = report.findViewById(R.id.diabetes);
        diabetes.findViewById(R.id.check).performClick();
        assertEquals(View.VISIBLE, diabetes.findViewById(R.id.content).getVisibility());
        diabetes.findViewById(R.id.button_begin).performClick();
        DatePickerDialog begin = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // day(-5) is in UTC, like the glucose dates, so -3 days lies inside the range and -10
        // outside.
        GregorianCalendar from = day(-5);
        begin.updateDate(from.get(GregorianCalendar.YEAR), from.get(GregorianCalendar.MONTH), from.get(GregorianCalendar.DATE));
        begin.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's callback set the begin date before the next tap.
        app.run(200);
        report.findViewById(R.id.blood_pressure).findViewById(R.id.check).performClick();
        report.findViewById(R.id.send_report).performClick();

        ReportEmailForm form = app.waitFor(ReportEmailForm.class, 2000);
        String mail = Outbox.send(app, form, "For my doctor", "report");
        assertTrue(mail, mail.startsWith("From: stand-in server\nTo: " + email + "\nSubject: "
                + a.getString(R.string.default_report_subject) + "\n\nFor my doctor\n"));
        assertTrue(mail, mail.contains("Blood glucose, from " + LabCalc.getTimestampDateOnly(from) + " to "
                + LabCalc.getTimestampDateOnly(day(0)) + "\n"));
        // 5.5 mmol/L × 18 = 99 mg/dL is in range; 7.0 × 18 = 126 belongs to the value from 10 days
        // back, before the begin date.
        assertTrue(mail, mail.contains(" 99 mg/dL"));
        assertFalse(mail, mail.contains(" 126 mg/dL"));
        assertTrue(mail, mail.contains("121/79 mmHg"));
        // Weight was never ticked, so its section must be absent.
        assertFalse(mail, mail.contains("Weight"));

        form.findViewById(R.id.send_new_message).performClick();
        app.waitFor(MainActivity.class, 2000);
    }

    @Test
    public void anInvalidEmailOrAnEmptySubjectSendsNothing() throws Exception {
        Activity a = Fresh.registered("report" + System.nanoTime() + "@example.com");
        // Started from an empty Intent, without the report screen, so only the form's own checks
        // run.
        ReportEmailForm form = (ReportEmailForm) app.start(ReportEmailForm.class, new Intent());
        InputFragment email = (InputFragment) form.getSupportFragmentManager().findFragmentById(R.id.email);
        InputFragment subject = (InputFragment) form.getSupportFragmentManager().findFragmentById(R.id.subject);
        int last = Outbox.last();
        email.setText("nobody@");
        form.findViewById(R.id.done).performClick();
        assertEquals(a.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        email.setText("nobody@example.com");
        // A subject of only blanks must be rejected like an empty one, and it shows the same
        // invalid_email toast.
        subject.setText("  ");
        ShadowToast.reset();
        form.findViewById(R.id.done).performClick();
        assertEquals(a.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        // Waits 1000 ms so any mail sent in the background would be written before the newest
        // number is compared.
        app.run(1000);
        assertEquals(last, Outbox.last());
    }

    /**
     * Builds an unsaved glucose record of mmol, dated that many days from now in UTC.
     */
    private static MBloodGlucose glucose(Activity a, double mmol, int days) {
        MBloodGlucose g = new MBloodGlucose(a);
        g.setBloodSugar(mmol);
        g.setRecordedAt(day(days));
        return g;
    }

    private static GregorianCalendar day(int days) {
        GregorianCalendar day = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        day.add(GregorianCalendar.DATE, days);
        return day;
    }
}
