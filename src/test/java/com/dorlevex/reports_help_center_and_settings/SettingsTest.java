/*
 * Tests the Settings fragment for a guest user, opened fresh by openSettings in each test.
 * Choosing a language from the popup must replace MainActivity with a new one in that locale,
 * still showing Settings with drawer item 7 selected. Picked units must be stored and shown by
 * other screens. Export and import must both lead a guest to GuestProfile with the
 * must_register_for_this toast.
 */
package com.dorlevex.reports_help_center_and_settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevex.AppRunner;
import com.dorlevex.Drawer;
import com.dorlevex.Fresh;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.profile.GuestProfile;
import com.dorlevex.quick_add.BloodGlucose;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final AppRunner app = new AppRunner(false);
    /**
     * These fields are set only by openSettings, which each test must call first.
     */
    private Activity a;
    private Settings settings;

    private void openSettings() {
        a = Fresh.guest();
        settings = (Settings) Drawer.start(app, 7);
    }

    @Test
    public void aNewLanguageRestartsTheAppOnSettings() {
        openSettings();
        MainActivity before = (MainActivity) app.current();
        settings.getView().findViewById(R.id.app_language).performClick();
        // choose asserts that row 3 reads de before tapping it, so a reordered list fails here
        // rather than later.
        choose(3, a.getString(R.string.de));
        // Waits up to 5000 ms because the restart creates a new activity, and assertNotSame shows
        // it is not the old one.
        MainActivity after = app.waitFor(MainActivity.class, 5000);
        assertNotSame(before, after);
        assertEquals("de", Storage.getLanguage(a));
        assertEquals("de", after.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(after.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Settings);
        assertEquals(7, after.getNavigationDrawer().getSelectedItem());
    }

    @Test
    public void unitsAreStoredAndShownByTheOtherScreens() {
        openSettings();
        pick(R.id.weigh, 1, R.string.lbs);
        pick(R.id.height, 1, R.string.feet);
        pick(R.id.glucose, 1, R.string.mg_dl);
        // The three units are joined into one string so a single failure shows all three stored
        // values.
        assertEquals("lbs feet mg_dl", Storage.getWeighUnit(a) + " " + Storage.getHeightUnit(a) + " " + Storage.getGlucoseUnit(a));

        BloodGlucose glucose = (BloodGlucose) app.start(BloodGlucose.class, new Intent());
        assertEquals("mg/dL", unit(glucose.getSupportFragmentManager().findFragmentById(R.id.glucose)));
    }

    @Test
    public void aGuestMustRegisterToExportOrImport() {
        openSettings();
        for (int button : new int[] {R.id.export_your_data, R.id.import_your_data}) {
            settings.getView().findViewById(button).performClick();
            app.run(300);
            assertEquals(a.getString(R.string.must_register_for_this), ShadowToast.getTextOfLatestToast());
            assertTrue(((MainActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.container) instanceof GuestProfile);
            // The container now holds GuestProfile, so the drawer reopens entry 7 and the loop's
            // second button is tapped on that new Settings.
            settings = (Settings) Drawer.open(app, 7);
        }
    }

    /** Taps a unit field of Settings and row index of its popup, which shows text. */
    private void pick(int field, int index, int text) {
        // Unit fields are child fragments of Settings, and clicking their root view opens the
        // popup.
        settings.getChildFragmentManager().findFragmentById(field).getView().performClick();
        choose(index, a.getString(text));
        assertEquals(a.getString(text), ((TextView) settings.getChildFragmentManager().findFragmentById(field)
                .getView().findViewById(R.id.editText)).getText().toString());
    }

    private void choose(int index, String text) {
        // The 200 ms lets the popup appear before getLatestDialog reads it, and the 300 ms after
        // the tap lets the choice take effect.
        app.run(200);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(text, items.getAdapter().getItem(index));
        items.performItemClick(null, index, index);
        app.run(300);
    }

    private static String unit(Fragment input) {
        return ((TextView) input.getView().findViewById(R.id.unit)).getText().toString();
    }
}
