/*
 * Drives the Settings screen of a registered user through both mail forms and checks each mail
 * that Outbox reads back from the outbox folder. Export is addressed to the user's own address
 * with the default export subject. Import goes from the user to support with the subject typed
 * into the form. After each mail, send_new_message must return to MainActivity before the next
 * button is tapped, so the two halves run in this order.
 */
package com.dorlevex.reports_help_center_and_settings;

import android.app.Activity;

import com.dorlevex.AppRunner;
import com.dorlevex.Drawer;
import com.dorlevex.Fresh;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.quick_add.common.InputFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EmailFormTest {

    @Test
    public void exportAndImportAreSentFromSettings() throws Exception {
        // System.nanoTime makes the address differ on every run, so each run registers a new
        // address.
        String email = "export" + System.nanoTime() + "@example.com";
        Activity a = Fresh.registered(email);
        AppRunner app = new AppRunner(false);
        Settings settings = (Settings) Drawer.start(app, 7);

        settings.getView().findViewById(R.id.export_your_data).performClick();
        ExportEmailForm export = app.waitFor(ExportEmailForm.class, 2000);
        // Outbox.send types the message, notes the newest mail number, taps done, runs 2000 ms and
        // fails unless exactly one newer mail named NNNN-export.txt appeared.
        String mail = Outbox.send(app, export, "All of it", "export");
        assertTrue(mail, mail.startsWith("From: stand-in server\nTo: " + email + "\nSubject: "
                + a.getString(R.string.default_export_subject) + "\n\nAll of it\n\nAll records of "));
        export.findViewById(R.id.send_new_message).performClick();
        app.waitFor(MainActivity.class, 2000);

        settings.getView().findViewById(R.id.import_your_data).performClick();
        ImportEmailForm form = app.waitFor(ImportEmailForm.class, 2000);
        ((InputFragment) form.getSupportFragmentManager().findFragmentById(R.id.subject)).setText("My old diary");
        // With a subject but no message yet, done is expected to show the invalid_email toast
        // instead of sending.
        form.findViewById(R.id.done).performClick();
        assertEquals(a.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        mail = Outbox.send(app, form, "Two years of glucose values", "import");
        assertTrue(mail, mail.startsWith("From: " + email + "\nTo: support\nSubject: My old diary\n\nTwo years of glucose values\n"));
        form.findViewById(R.id.send_new_message).performClick();
        app.waitFor(MainActivity.class, 2000);
    }
}
