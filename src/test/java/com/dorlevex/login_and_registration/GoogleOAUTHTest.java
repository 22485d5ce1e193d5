/*
 * Tests Google sign-in from the guest profile, by tapping the Google button and by handing an
 * activity result to MainActivity. guestProfile records the fresh guest's id and opens the
 * profile. signedIn then polls until the guest screen is replaced and requires a logged-in
 * MainActivity under another id and a non-guest type.
 */
package com.dorlevex.login_and_registration;

import android.app.Activity;
import android.content.Intent;

import com.dorlevex.AppRunner;
import com.dorlevex.Fresh;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.modell.local_storage.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoogleOAUTHTest {

    private String guestId;
    private final AppRunner app = new AppRunner(false);

    /**
     * Stores the guest id in the field that signedIn compares against, so it must run first.
     */
    private MainActivity guestProfile() {
        guestId = Storage.getUserId(Fresh.guest());
        app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        return (MainActivity) app.drawerRow(0);
    }

    /**
     * Runs the app in 100 ms steps for up to 20 s while the guest screen is current; on timeout
     * the assertions below fail instead of hanging.
     */
    private void signedIn(MainActivity guest) {
        long end = System.currentTimeMillis() + 20000;
        while (app.current() == guest && System.currentTimeMillis() < end) {
            app.run(100);
        }
        Activity main = app.current();
        assertTrue(main instanceof MainActivity);
        assertTrue(Storage.isLoggedIn(main));
        assertNotEquals(guestId, Storage.getUserId(main));
        assertNotEquals(1, Storage.getUserType(main));
    }

    @Test
    public void aTapOnTheGoogleButtonSignsTheGuestIn() {
        MainActivity guest = guestProfile();
        // The button is a child fragment of the guest profile fragment, found by the id button2.
        GoogleOAUTH google = (GoogleOAUTH) guest.getSupportFragmentManager().findFragmentByTag(MainActivity.GUEST_PROFILE)
                .getChildFragmentManager().findFragmentById(R.id.button2);
        google.getView().performClick();
        signedIn(guest);
    }

    @Test
    public void aResolutionResultReachesTheButtonThroughTheActivityResultBus() {
        MainActivity guest = guestProfile();
        // Request code 0, RESULT_OK and no data are delivered straight to the activity; the
        // sign-in must still complete.
        guest.onActivityResult(0, Activity.RESULT_OK, null);
        signedIn(guest);
    }
}
