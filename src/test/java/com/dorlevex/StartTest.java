/*
 * Exercises start-up from the launcher in three cases. A new install becomes a guest on the
 * dashboard with a help dialog that leads to QuickAdd. Leaving the welcome screen and coming back
 * opens MainActivity only once. A later start logs the stored guest back in without help. Each
 * test forgets the database first and drives the app through its own AppRunner.
 */
package com.dorlevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dorlevex.dashboard_and_trends.dashboard.Dashboard;
import com.dorlevex.login_and_registration.WelcomeScreen;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.quick_add.QuickAdd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppRunner app;

    @Before
    public void setUp() {
        // @Before runs this before every test, so each test starts from a forgotten database and a
        // new runner.
        Fresh.forgetDatabase();
        app = new AppRunner(false);
    }

    @Test
    public void aNewInstallMakesAGuestAndOpensTheDashboardWithItsHelp() {
        app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // The first screen recorded is WelcomeScreen, although MainActivity is the class that was
        // started.
        assertTrue(app.screens.get(0).startsWith("== WelcomeScreen"));

        MainActivity main = app.waitFor(MainActivity.class, 20000);
        // The test expects the guest made on first start to have user type 1 and an id of digits
        // only.
        assertEquals(1, Storage.getUserType(main));
        assertTrue(Storage.getUserId(main).matches("\\d+"));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.DASHBOARD) instanceof Dashboard);
        assertEquals(1, main.getNavigationDrawer().getSelectedItem());

        // The help is expected to be the latest dialog, and clicking its target view must reach
        // QuickAdd within two seconds.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.target).performClick();
        app.waitFor(QuickAdd.class, 2000);
    }

    @Test
    public void leavingTheSplashScreenAndComingBackOpensTheMainScreenOnce() {
        Storage.logout(Fresh.guest());
        app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity welcome = app.current();
        assertTrue(welcome instanceof WelcomeScreen);
        app.leaveAndReturn();
        MainActivity main = app.waitFor(MainActivity.class, 20000);
        app.run(2000);
        // The same instance and a single '== MainActivity' entry show that returning to the
        // welcome screen did not open the main screen a second time.
        assertSame(main, app.current());
        assertEquals(1, app.screens.stream().filter(s -> s.startsWith("== MainActivity")).count());
    }

    @Test
    public void theNextStartLogsTheStoredGuestIn() {
        app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity main = app.waitFor(MainActivity.class, 20000);
        String guest = Storage.getUserId(main);
        Storage.logout(main);
        main.finish();
        app.run(200);

        // A second runner stands for the next start after logout; it still passes through
        // WelcomeScreen before MainActivity.
        AppRunner again = new AppRunner(false);
        again.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(again.current() instanceof WelcomeScreen);
        main = again.waitFor(MainActivity.class, 20000);
        assertEquals(guest, Storage.getUserId(main));
        // Only the first start is expected to ask for help, so SHOW_HELP must be absent or false
        // here.
        assertFalse(main.getIntent().getBooleanExtra("SHOW_HELP", false));
    }
}
