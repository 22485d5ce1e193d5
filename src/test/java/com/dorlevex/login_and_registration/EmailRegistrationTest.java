/*
 * Robolectric tests of e-mail sign-up from a guest. Signing up from the guest's drawer row must
 * keep the guest's user id and store the new e-mail with type 4. It must also set SHOW_HELP and
 * show the Profile fragment. An address that already has an account is refused with the server's
 * toast, and the screen and the guest's type 1 stay.
 */
package com.dorlevex.login_and_registration;

import android.app.Activity;
import android.content.Intent;

import com.dorlevex.AppRunner;
import com.dorlevex.Fresh;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.profile.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EmailRegistrationTest {

    @Test
    public void theGuestBecomesTheNewAccountAndKeepsItsId() {
        Activity guest = Fresh.guest();
        String guestId = Storage.getUserId(guest);
        String email = "signup" + System.nanoTime() + "@example.com";
        AppRunner app = new AppRunner(false);
        app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // Drawer row 0 is the guest's profile, which holds the sign-up button.
        app.drawerRow(0).findViewById(R.id.sign_up_with_email).performClick();
        EmailLoginTest.type(app.waitFor(EmailRegistration.class, 2000), email, "secret1");
        MainActivity main = app.waitFor(MainActivity.class, 20000);

        // The account takes over the guest's id instead of receiving a new one.
        assertEquals(guestId, Storage.getUserId(main));
        assertEquals(email, Storage.getEmail(main));
        assertEquals(4, Storage.getUserType(main));
        assertTrue(main.getIntent().getBooleanExtra(MainActivity.SHOW_HELP, false));
        app.drawerRow(0);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.PROFILE) instanceof Profile);
    }

    @Test
    public void anEmailThatHasAnAccountIsRefused() {
        Activity guest = Fresh.guest();
        String email = "taken" + System.nanoTime() + "@example.com";
        // Registers the address first so the sign-up below collides with it.
        EmailLoginTest.account(guest, email);
        AppRunner app = new AppRunner(false);
        // The screen is started directly and given the guest's token in the TOKEN extra.
        Activity signUp = app.start(EmailRegistration.class, new Intent().putExtra("TOKEN", Storage.getToken(guest)));
        EmailLoginTest.type(signUp, email, "secret1");
        // The refusal comes from the server, so the app runs 2 s before the toast is read.
        app.run(2000);
        assertEquals(guest.getString(R.string.existing_registered_user), ShadowToast.getTextOfLatestToast());
        assertEquals(signUp, app.current());
        assertEquals(1, Storage.getUserType(signUp));
    }
}
