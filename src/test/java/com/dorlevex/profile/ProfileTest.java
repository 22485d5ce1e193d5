/*
 * Drives the Profile screen opened from the drawer of MainActivity. It checks both what Storage
 * keeps and what the server returns at login. Each test registers a new account and opens drawer
 * entry 0 as Profile. It then edits fields, taps menu items or list rows through choose(), and
 * lets the app run before checking. The picture test walks through camera, gallery, viewer and
 * removal in that order, and each step relies on the picture left by the step before.
 */
package com.dorlevex.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevex.AppRunner;
import com.dorlevex.Drawer;
import com.dorlevex.Fresh;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.login_and_registration.WelcomeScreen;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.quick_add.common.ViewPicture;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * New on every test, so registration creates a fresh account. Later logins use it with the
     * password secret1.
     */
    private final String email = "profile" + System.nanoTime() + "@example.com";
    private final AppRunner app = new AppRunner(false);
    private Activity a;
    private MainActivity main;
    private Profile profile;

    private void openProfile() {
        a = Fresh.registered(email);
        // Drawer entry 0 opens the Profile fragment, and the activity it runs in is MainActivity.
        profile = (Profile) Drawer.start(app, 0);
        main = (MainActivity) app.current();
    }

    @Test
    public void theProfileIsStoredAndSent() throws Exception {
        openProfile();
        String changed = "anna" + System.nanoTime() + "@example.com";
        ((EditText) view(R.id.firstName)).setText("Anna");
        ((EditText) view(R.id.lastName)).setText("Kovacs");
        // The display name follows the two name fields as they change.
        assertEquals("Anna Kovacs", ((TextView) view(R.id.displayName)).getText().toString());
        ((TextView) view(R.id.email)).setText(changed);
        view(R.id.birthDate).performClick();
        // The year list starts at the current year and counts back, so this index picks 1980.
        choose(Calendar.getInstance().get(Calendar.YEAR) - 1980);
        view(R.id.gender).performClick();
        // Row 1 is stored as gender index 1 and reaches the server as gender 2.
        choose(1);
        assertEquals("1980", Storage.getBirthDate(a));
        shadowOf(main).clickMenuItem(R.id.save);
        // Lets the save and its upload finish before checking.
        app.run(1500);

        // A login with the new address shows that the server took the change, along with the other
        // fields.
        JSONObject data = Fresh.reply(c -> c.login(LabCalc.getDeviceId(a), changed, "secret1")).getJSONObject("data");
        assertEquals("Anna Kovacs 1980 2", data.getString("firstname") + " " + data.getString("lastname") + " "
                + data.getString("birthdate") + " " + data.getInt("gender"));
        assertEquals(changed, Storage.getEmail(a));
        assertEquals(1, Storage.getGenderIndex(a));
    }

    @Test
    public void anInvalidEmailIsRefusedAndNothingIsSent() throws Exception {
        openProfile();
        ((EditText) view(R.id.firstName)).setText("Zed");
        ((TextView) view(R.id.email)).setText("not an address");
        shadowOf(main).clickMenuItem(R.id.save);
        app.run(1500);
        // The invalid_email toast is shown. The server's first name stays empty, and the stored
        // e-mail keeps the old address.
        assertEquals(a.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertEquals("", Fresh.reply(c -> c.login(LabCalc.getDeviceId(a), email, "secret1")).getJSONObject("data").getString("firstname"));
        assertEquals(email, Storage.getEmail(a));
    }

    @Test
    public void theLogoutButtonLogsOut() {
        openProfile();
        view(R.id.logout).performClick();
        // Logout leads to WelcomeScreen and clears the stored e-mail.
        app.waitFor(WelcomeScreen.class, 2000);
        assertEquals("", Storage.getEmail(a));
    }

    @Test
    public void thePictureComesFromTheCameraOrTheGalleryAndCanBeViewedAndDeleted() throws Exception {
        openProfile();
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the camera row has one to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ImageView shown = (ImageView) view(R.id.profile_picture);

        view(R.id.profile_picture).performClick();
        // Row 1 is the camera, and its result carries the bitmap under data.
        choose(1);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        shadowOf(main).receiveResult(app.lastOutside(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        app.run(1500);
        // The very same bitmap must show in the profile and in the drawer, be stored, and be
        // uploaded, which gives a picture URL.
        assertSame(photo, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        assertSame(photo, ((BitmapDrawable) drawerPicture()).getBitmap());
        assertNotNull(Storage.getProfilePicture(a));
        String uploaded = picture();
        assertNotEquals("", uploaded);

        view(R.id.profile_picture).performClick();
        // Row 2 is the gallery. The picked URI serves a 20×60 PNG, which is told apart from the
        // photo by its height.
        choose(2);
        Uri picked = Uri.parse("content://media/external/images/media/3");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(app.lastOutside(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(picked));
        app.run(1500);
        assertEquals(60, ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());
        // A new picture means a new URL on the server.
        assertNotEquals(uploaded, picture());

        view(R.id.profile_picture).performClick();
        // Row 0 opens ViewPicture with the current picture as SELECTED_IMAGE. Finishing it returns
        // to MainActivity.
        choose(0);
        assertEquals(60, ((Bitmap) app.waitFor(ViewPicture.class, 2000).getIntent().getParcelableExtra("SELECTED_IMAGE")).getHeight());
        app.current().finish();
        app.waitFor(MainActivity.class, 2000);

        view(R.id.profile_picture).performClick();
        // Row 3 removes the picture: a toast, the default image in both places, nothing stored and
        // an empty URL on the server.
        choose(3);
        app.run(1500);
        assertEquals(a.getString(R.string.picture_is_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.default_profile_picture, shadowOf(shown.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.default_profile_picture, shadowOf(drawerPicture()).getCreatedFromResId());
        assertNull(Storage.getProfilePicture(a));
        assertEquals("", picture());
    }

    private android.view.View view(int id) {
        return profile.getView().findViewById(id);
    }

    /** Taps row index of the list dialog shown. */
    private void choose(int index) {
        // Gives the dialog time to show, and afterwards gives the click time to act.
        app.run(200);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position and id are both the row index.
        items.performItemClick(null, index, index);
        app.run(200);
    }

    private Drawable drawerPicture() {
        // Builds row 0 of the drawer's list, which holds the picture.
        ListView rows = (ListView) main.getNavigationDrawer().getView();
        return ((ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.start_drawer_picture)).getDrawable();
    }

    /** The picture URL the server keeps for the account. */
    private String picture() throws Exception {
        return Fresh.reply(c -> c.login(LabCalc.getDeviceId(a), Storage.getEmail(a), "secret1")).getJSONObject("data").getString("picture");
    }
}
