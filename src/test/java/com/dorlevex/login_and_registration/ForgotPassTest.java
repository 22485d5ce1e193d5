/*
 * Robolectric tests of the forgotten-password flow. mailTo reads the mail files Fresh.OUTBOX
 * collects and finds the lost-password mail for an address. One test carries an address typed on
 * the login screen into ForgotPass, sends, and expects a reset link in the mail. The other expects
 * an unknown address to show the server error, keep the screen and write no mail.
 */
package com.dorlevex.login_and_registration;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorlevex.AppRunner;
import com.dorlevex.Fresh;
import com.dorlevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgotPassTest {

    private static String mailTo(String email) throws Exception {
        File[] mails = Fresh.OUTBOX.listFiles();
        for (File mail : mails == null ? new File[0] : mails) {
            String text = new String(Files.readAllBytes(mail.toPath()), "UTF-8");
            if (mail.getName().endsWith("-lost-password.txt") && text.contains("\nTo: " + email + "\n")) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void theResetMailGoesToTheEmailTypedOnTheLoginScreen() throws Exception {
        Activity guest = Fresh.guest();
        String email = "forgot" + System.nanoTime() + "@example.com";
        EmailLoginTest.account(guest, email);
        AppRunner app = new AppRunner(false);
        EmailLogin login = (EmailLogin) app.start(EmailLogin.class, new Intent());
        ((EditText) login.findViewById(R.id.email)).setText(email);
        login.findViewById(R.id.forgot).performClick();
        ForgotPass forgot = app.waitFor(ForgotPass.class, 2000);
        assertEquals(email, ((EditText) forgot.findViewById(R.id.email)).getText().toString());

        forgot.findViewById(R.id.send).performClick();
        // After sending, the flow returns to EmailLogin; 10 s allows for the server request.
        app.waitFor(EmailLogin.class, 10000);
        assertTrue(mailTo(email).contains("reset-password/"));
    }

    @Test
    public void anUnknownEmailShowsTheErrorAndStays() throws Exception {
        Fresh.guest();
        String email = "nobody" + System.nanoTime() + "@example.com";
        AppRunner app = new AppRunner(false);
        // Started directly with the address in the EmailLogin.EMAIL extra.
        Activity forgot = app.start(ForgotPass.class, new Intent().putExtra(EmailLogin.EMAIL, email));
        forgot.findViewById(R.id.send).performClick();
        app.run(2000);
        assertEquals(forgot.getString(R.string.wrong_user_or_pass_server), ShadowToast.getTextOfLatestToast());
        assertEquals(forgot, app.current());
        // No mail file may exist for the unknown address.
        assertEquals(null, mailTo(email));
    }
}
