/*
 * Robolectric tests of e-mail login against the server. The first test registers an account beside
 * the install's guest and uploads a profile and a small PNG with the account's token. It then logs
 * in from the guest's drawer row and checks that the stored type, id, new token, profile fields
 * and picture come from that account. The second test checks that a malformed address, a password
 * with spaces and a wrong password are refused while the guest stays stored.
 */
package com.dorlevex.login_and_registration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.dorlevex.AppRunner;
import com.dorlevex.Fresh;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.profile.Profile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    /** A new e-mail account, password "secret1", made beside the guest of this install: the server's reply. */
    static JSONObject account(final Activity guest, final String email) {
        // The same password is typed back by the tests, so both must stay equal.
        return Fresh.reply(c -> c.registerWithEmail(LabCalc.getDeviceId(guest), email, "secret1"));
    }

    /**
     * Fills both fields and taps login without waiting; callers run the app or wait for the next
     * screen themselves.
     */
    static void type(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.login).performClick();
    }

    @Test
    public void aGuestLogsInToItsAccountFromTheGuestProfile() throws Exception {
        final Activity guest = Fresh.guest();
        // nanoTime makes the address unique, so repeated runs against the server never hit an
        // existing account.
        final String email = "login" + System.nanoTime() + "@example.com";
        JSONObject account = account(guest, email);
        // The account's token authorises the profile and picture uploads that follow.
        final String token = CommChannel.getToken(account);
        Fresh.reply(c -> c.save(token, "Anna", "Kiss", email, "1980", 1));
        final File picture = new File(guest.getCacheDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A 4x4 ARGB bitmap compressed to PNG at quality 100 gives a real, tiny image file to
        // upload.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Fresh.reply(c -> c.saveProfilePicture(token, open(picture)));

        AppRunner app = new AppRunner(false);
        app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        app.drawerRow(0).findViewById(R.id.login).performClick();
        type(app.waitFor(EmailLogin.class, 2000), email, "secret1");
        // The 20 s wait leaves time for the server round trip of the login.
        MainActivity main = app.waitFor(MainActivity.class, 20000);

        // After login the stored type is 4, unlike the 1 a refused login leaves in the second
        // test.
        assertEquals(4, Storage.getUserType(main));
        assertEquals(CommChannel.getUserId(account), Storage.getUserId(main));
        // Login stores a new 32-character token, not the one used for the uploads.
        assertNotEquals(token, Storage.getToken(main));
        assertEquals(32, Storage.getToken(main).length());
        assertEquals("Anna Kiss " + email + " 1980", Storage.getFirstName(main) + " " + Storage.getLastName(main)
                + " " + Storage.getEmail(main) + " " + Storage.getBirthDate(main));
        assertEquals(1, Storage.getGenderIndex(main));
        assertNotNull(Storage.getProfilePicture(main));
        // Opening drawer row 0 again must now show the account's Profile fragment.
        app.drawerRow(0);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.PROFILE) instanceof Profile);
    }

    /**
     * FileInputStream throws a checked exception that the upload lambda cannot; it is rethrown as
     * AssertionError so a missing file fails the test.
     */
    private static FileInputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aWrongPasswordOrAnInvalidInputIsRefused() {
        Activity guest = Fresh.guest();
        String email = "refused" + System.nanoTime() + "@example.com";
        account(guest, email);
        AppRunner app = new AppRunner(false);
        EmailLogin login = (EmailLogin) app.start(EmailLogin.class, new Intent());

        // The malformed address is refused locally with the invalid-input toast.
        type(login, "not an e-mail", "secret1");
        assertEquals(guest.getString(R.string.invalid_email_pass), ShadowToast.getTextOfLatestToast());
        // A password with spaces is refused without the screen leaving STATE_DEFAULT.
        type(login, email, " abc1 ");
        assertEquals(EmailLogin.STATE_DEFAULT, login.currentState);

        type(login, email, "secret2");
        // A wrong password needs the server reply; run(2000) lets it arrive before the toast is
        // read.
        app.run(2000);
        assertEquals(guest.getString(R.string.wrong_user_or_pass_server), ShadowToast.getTextOfLatestToast());
        assertEquals(login, app.current());
        // The refused login leaves the screen in place and the guest's type 1 stored.
        assertEquals(1, Storage.getUserType(login));
    }
}
