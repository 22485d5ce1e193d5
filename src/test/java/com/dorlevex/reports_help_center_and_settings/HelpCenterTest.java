/*
 * Checks the help-center fragment of a registered user end to end. Sending is refused with the
 * invalid_email toast until a subject is chosen from a five-row popup and a message is typed. Then
 * exactly one help-center mail from the user to support must appear in the outbox. The container
 * switches to HelpCenterSuccess, and its send_new_message button puts back a new, empty
 * HelpCenter.
 */
package com.dorlevex.reports_help_center_and_settings;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.dorlevex.AppRunner;
import com.dorlevex.Drawer;
import com.dorlevex.Fresh;
import com.dorlevex.MainActivity;
import com.dorlevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {

    private final AppRunner app = new AppRunner(false);

    @Test
    public void aQuestionIsSentAndANewOneCanFollow() throws Exception {
        String email = "help" + System.nanoTime() + "@example.com";
        Activity a = Fresh.registered(email);
        HelpCenter help = (HelpCenter) Drawer.start(app, 6);
        MainActivity main = (MainActivity) app.current();
        // The newest mail number is taken before any tap, so Outbox.since fails later unless
        // exactly one mail was written after it.
        int last = Outbox.last();
        help.getView().findViewById(R.id.send).performClick();
        assertEquals(a.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());

        help.getChildFragmentManager().findFragmentById(R.id.subject).getView().performClick();
        app.run(200);
        ListView subjects = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(5, subjects.getAdapter().getCount());
        // Row index 1 is chosen, and the subject assertion below expects it to read
        // technical_issue.
        subjects.performItemClick(null, 1, 1);
        // Clearing the toasts makes the next assertion prove a new toast, not the one left over
        // from the first tap.
        ShadowToast.reset();
        help.getView().findViewById(R.id.send).performClick();
        assertEquals(a.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        ((EditText) help.getView().findViewById(R.id.message)).setText("The chart stays empty");
        help.getView().findViewById(R.id.send).performClick();
        // Gives the send time to write its mail file before the outbox is read.
        app.run(2000);
        assertTrue(Outbox.since(last, "help-center").startsWith("From: " + email + "\nTo: support\nSubject: "
                + a.getString(R.string.technical_issue) + "\n\nThe chart stays empty\n"));

        Fragment success = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(success instanceof HelpCenterSuccess);
        success.getView().findViewById(R.id.send_new_message).performClick();
        app.run(300);
        Fragment again = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(again instanceof HelpCenter);
        // It must be a new instance with an empty message, not the filled-in fragment brought
        // back.
        assertNotSame(help, again);
        assertEquals("", ((EditText) again.getView().findViewById(R.id.message)).getText().toString());
    }
}
