/*
 * Robolectric tests that drive MainActivity through AppRunner, starting from accounts made by
 * Fresh against a local server it launches. They check that a guest signs in from the guest
 * screen, that logout clears the stored login and scheduled alarms and then signs in a new guest,
 * and that a start reports the country and app version. serverUser reads and writes the server's
 * user records by reflection, so tests can check what reached the server.
 */
package com.dorlevex;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dorlevex.login_and_registration.WelcomeScreen;
import com.dorlevex.medication_and_reminders.OriginalAlarmReceiver;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.MAlarm;
import com.dorlevex.modell.local_storage.data.MReminder;
import com.dorlevex.profile.Profile;
import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs of MainActivity: Facebook sign-in, logout, and the country and version report. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAccountTest {

    /**
     * false: screens are recorded but not printed.
     */
    private final AppRunner app = new AppRunner(false);

    @Test
    public void aGuestSignsInWithFacebookFromTheGuestProfile() {
        // The guest is stored before the start, so MainActivity opens already signed in as that
        // guest.
        String guestId = Storage.getUserId(Fresh.guest());
        app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // For this guest, drawer row 0 opens a separate screen; the loop below waits up to 20
        // seconds for it to be left.
        Activity guest = app.drawerRow(0);
        guest.findViewById(R.id.facebook).performClick();
        long end = System.currentTimeMillis() + 20000;
        while (app.current() == guest && System.currentTimeMillis() < end) {
            app.run(100);
        }
        MainActivity main = (MainActivity) app.current();
        assertTrue(Storage.isLoggedIn(main));
        // A different user id shows that sign-in switched to another account instead of keeping
        // the guest's.
        assertNotEquals(guestId, Storage.getUserId(main));
        app.drawerRow(0);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.PROFILE) instanceof Profile);
    }

    @Test
    public void logoutInSettingsAfterTheGuestSignedUpSignsInAGuestAgain() {
        final Activity guest = Fresh.guest();
        String guestId = Storage.getUserId(guest);
        // nanoTime keeps the address unique, since the server and its accounts last for the whole
        // test JVM.
        final String email = "logout" + System.nanoTime() + "@example.com";
        // The signup uses the guest's token, so the account keeps the guest's user id, as checked
        // further down.
        JSONObject account = Fresh.reply(c -> c.signupWithEmailGuest(email, "secret1", Storage.getToken(guest)));
        final String token = CommChannel.getToken(account);
        Storage.setToken(guest, token);
        Storage.setUserId(guest, CommChannel.getUserId(account));
        Storage.setEmail(guest, email);
        Storage.setUserType(guest, 4);
        // A current access token is set so that logout can be seen to clear it.
        AccessToken.setCurrentAccessToken(new AccessToken("facebook-test-token-" + email));
        // One reminder with one alarm at 08:30 is stored and armed, giving exactly one scheduled
        // alarm that logout must cancel.
        MReminder reminder = new MReminder(guest);
        reminder.setUser(CommChannel.getUserId(account));
        DBHandler.getInstance(guest).updateReminders(reminder);
        MAlarm alarm = new MAlarm(guest);
        alarm.setReminderGuid(reminder.getGuid());
        alarm.setTime(LabCalc.parseCalendarFromTime("08:30"));
        DBHandler.getInstance(guest).updateAlarms(alarm);
        new OriginalAlarmReceiver().setAlarm(guest.getApplicationContext());
        ShadowAlarmManager alarms = shadowOf(guest.getApplicationContext().getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());

        app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // Drawer row 7 shows the settings section with the logout button.
        app.drawerRow(7).findViewById(R.id.logout).performClick();
        app.waitFor(WelcomeScreen.class, 2000);
        assertEquals("", Storage.getEmail(guest));
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(0, alarms.getScheduledAlarms().size());
        MainActivity main = app.waitFor(MainActivity.class, 20000);
        // The account kept the guest's id, so the id compared next belongs to the newly made
        // guest.
        assertEquals(guestId, CommChannel.getUserId(account));
        assertNotEquals(guestId, Storage.getUserId(main));
        // 1 is the user type Fresh.guest stores for a guest.
        assertEquals(1, Storage.getUserType(main));
        // The old token is sent to the server after logout; the reply is expected to carry code 7.
        assertEquals(7, Fresh.reply(c -> c.pull(token, "")).optInt("code"));
    }

    /** A field of what the stand-in server keeps of a user (server.Accounts.User); value null reads it. */
    private static String serverUser(String id, String field, String value) throws Exception {
        // The server is loaded with the system class loader because it runs outside Robolectric's
        // sandbox; its static "running" field holds the live instance.
        Object server = field(ClassLoader.getSystemClassLoader().loadClass("server.StandInServer"), null, "running");
        Object accounts = field(server.getClass(), server, "accounts");
        // The users map is keyed by user id, so an unknown id gives null here.
        Object user = ((Map<?, ?>) field(accounts.getClass(), accounts, "users")).get(id);
        Field f = user.getClass().getDeclaredField(field);
        f.setAccessible(true);
        // A non-null value is written first, and the field is then read back.
        if (value != null) {
            f.set(user, value);
        }
        return (String) f.get(user);
    }

    /**
     * Passing null for of reads a static field.
     */
    private static Object field(Class<?> type, Object of, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    @Test
    public void aStartReportsTheCountryAndVersionOnlyWhenTheyChanged() throws Exception {
        Activity activity = Fresh.registered("country" + System.nanoTime() + "@example.com");
        String id = Storage.getUserId(activity);
        // The SIM country is set before the start so the report made on start picks it up.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("hu");
        app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        app.run(2000);
        assertEquals("hu", Storage.getISOCountry(activity));
        assertEquals("hu", serverUser(id, "country", null));
        assertEquals("1.0", serverUser(id, "version", null));

        // The server's copy is overwritten, and a second start with the same stored country and
        // version must leave it as "-".
        serverUser(id, "country", "-");
        app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        app.run(2000);
        assertEquals("-", serverUser(id, "country", null));
    }

    @Test
    public void withoutASimTheNetworkCountryIsSentWhenTheVersionIsNew() throws Exception {
        Activity activity = Fresh.registered("network" + System.nanoTime() + "@example.com");
        String id = Storage.getUserId(activity);
        // The stored country already matches the network country, but version 0.9 is old, so a
        // report is due on start.
        Storage.setISOCountry(activity, "at");
        Storage.setVersion(activity, "0.9");
        // Built without create, so the network country is set on the telephony shadow before
        // onCreate runs.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        shadowOf(start.get().getSystemService(TelephonyManager.class)).setNetworkCountryIso("at");
        start.create();
        long end = System.currentTimeMillis() + 5000;
        // Runs the main looper and polls the server for up to five seconds until the version
        // arrives.
        while (!"1.0".equals(serverUser(id, "version", null)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("1.0", serverUser(id, "version", null));
        assertEquals("at", serverUser(id, "country", null));
    }
}
