/*
 * Robolectric tests of WelcomeScreenOriginal, started directly with an empty intent. Trying
 * without registration must create a guest of type 1 and open MainActivity with SHOW_HELP set and
 * a dialog showing. Its links must open the terms URL outside the app, the e-mail login and the
 * e-mail sign-up.
 */
package com.dorlevex.login_and_registration;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorlevex.AppRunner;
import com.dorlevex.Fresh;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.modell.local_storage.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Nothing in the app starts WelcomeScreenOriginal: the tests start it as its intent would. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenOriginalTest {

    private final AppRunner app = new AppRunner(false);

    @Test
    public void tryWithoutRegistrationMakesTheGuestAndShowsTheHelp() {
        Fresh.activity();
        app.start(WelcomeScreenOriginal.class, new Intent()).findViewById(R.id.try_without_reg).performClick();
        MainActivity main = app.waitFor(MainActivity.class, 10000);
        assertEquals(1, Storage.getUserType(main));
        assertTrue(main.getIntent().getBooleanExtra(MainActivity.SHOW_HELP, false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void itsLinksOpenTheTermsLoginAndSignUp() {
        Fresh.activity();
        Activity welcome = app.start(WelcomeScreenOriginal.class, new Intent());
        welcome.findViewById(R.id.terms).performClick();
        // run(100) lets the click's intent go out before app.outside is read; index 0 is the first
        // intent that left the app.
        app.run(100);
        // The terms link opens the Uri parsed from the terms_of_service string.
        assertEquals(Uri.parse(welcome.getString(R.string.terms_of_service)), app.outside.get(0).getData());
        welcome.findViewById(R.id.login).performClick();
        app.waitFor(EmailLogin.class, 2000);
        // A new welcome screen is started for the sign-up link, since the login tap moved away
        // from the first.
        app.start(WelcomeScreenOriginal.class, new Intent()).findViewById(R.id.sign_up_with_email).performClick();
        app.waitFor(EmailRegistration.class, 2000);
    }
}
