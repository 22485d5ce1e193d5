/*
 * Runs real syncs of one account between two installs and checks that what one pushes, the other
 * pulls: measurements, lab values, visits, medicines, reminders with alarms and actions, diaries,
 * deletions and pictures, plus a sync that fails on the network. sync() starts
 * SyncBackgroundService and drains the AsyncTask executor and the main looper until three rounds
 * in a row are quiet. swapInstall() trades the running database, files and USER_PREFS for the
 * set-aside ones, so a first swap needs logIn() before sync() can fetch anything. pending() counts
 * status 0 rows across TABLES to show what still waits to be pushed.
 */
package com.dorlevex.modell.cloud_storage;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;

import com.dorlevex.Fresh;
import com.dorlevex.medication_and_reminders.OriginalAlarmReceiver;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.ImageContainer;
import com.dorlevex.modell.local_storage.data.MAlarm;
import com.dorlevex.modell.local_storage.data.MBloodGlucose;
import com.dorlevex.modell.local_storage.data.MBloodPressure;
import com.dorlevex.modell.local_storage.data.MLabResultValue;
import com.dorlevex.modell.local_storage.data.MReminder;
import com.dorlevex.modell.local_storage.data.MVisit;
import com.dorlevex.modell.local_storage.data.MWeigh;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Sync as the app runs it, against the stand-in server. Two installs of one account are one app
 * whose database, files and USER_PREFS are swapped (swapInstall).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Every table that pending() scans for rows still at status 0.
     */
    private static final String[] TABLES = { "measure_blood_pressure", "measure_blood_sugar", "measure_body_stat",
            "measure_lab_results", "visit_diary", "reminder", "reminder_diary", "reminder_action" };
    /**
     * USER_PREFS of the install set aside. It starts empty, so the first swap leaves the running
     * app with cleared preferences, as on a new install.
     */
    private Map<String, ?> asidePrefs = new HashMap<>();

    @Test
    public void recordsOfEveryTypeMadeOnOneInstallReachTheOther() throws Exception {
        // nanoTime makes the address new on every run, so registration creates a fresh account.
        String email = "sync" + System.nanoTime() + "@example.com";
        Activity app = Fresh.registered(email);
        IdMap.create(app.getResources());
        DBHandler db = DBHandler.getInstance(app);
        // Both pressures go up in the first sync. The second is then marked status 2, so its
        // deletion must travel as well.
        MBloodPressure bp = pressure(app, "120"), gone = pressure(app, "150");
        MBloodGlucose bg = new MBloodGlucose(app);
        bg.setBloodSugar("5.5");
        db.updateBloodGlucose(bg);
        MWeigh w = new MWeigh(app);
        w.setWeigh("81");
        db.updateBodyStat(w);
        LinkedHashMap<Integer, MLabResultValue> labs = db.getLabResults();
        // Catalogue results 1 and 2 get values and status 0. Saved with one recorded-at time, they
        // become two rows under one guid, and the other install must receive both.
        labs.get(1).setValue(5.4);
        labs.get(1).setStatus(0);
        labs.get(2).setValue(6.1);
        labs.get(2).setStatus(0);
        db.updateLabResults(labs, labs.get(1).getRecordedAtCalendar());
        MVisit v = new MVisit(app);
        v.setVisitType(12);
        v.setVisitDate(LabCalc.parseCalendar("2030-12-20 10:00:00"));
        db.updateVisit(v);
        // A medicine of the user's own, so the reminder can point at it and the other install must
        // find it by search.
        db.addMedicine("med-" + System.nanoTime(), "Aspirin 100 mg", "eng");
        MReminder r = new MReminder(app);
        r.setUser(Storage.getUserId(app));
        r.setItemGuid(db.searchMedicine("aspirin 100").get(0).getGuid());
        db.updateReminders(r);
        MAlarm[] alarm = new MAlarm[3];
        // Three alarms at 8:30, 14:30 and 20:30 (8 + 6i). Each gets its own action 1, 2 or 3, and
        // each is checked after the swap.
        for (int i = 0; i < 3; i++) {
            alarm[i] = new MAlarm(app);
            alarm[i].setReminderGuid(r.getGuid());
            alarm[i].setTime(LabCalc.parseCalendarFromTime((8 + 6 * i) + ":30"));
            db.updateAlarms(alarm[i]);
            db.updateReminderAction(r.getItemGuid(), alarm[i].getGuid(), i + 1);
        }
        // Opens a diary period for the medicine with a pill count of 2.
        db.updateReminderDiary(r, 2);

        // First push of everything; no row may be left at status 0 afterwards.
        sync(app);
        assertEquals(0, pending(app));
        // The deletion and the diary closing come only after a first sync, so they are changes to
        // records the server already has.
        gone.setStatus(2);
        db.updateBloodPressure(gone);
        db.closeReminderDiary(r.getItemGuid());
        sync(app);

        // Moves to an empty second install. The swap cancelled the alarms, so none may be
        // scheduled until the pull brings the reminders in.
        swapInstall(app);
        logIn(app, email);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        sync(app);
        // A new handler is needed because the swap closed and forgot the one used before.
        db = DBHandler.getInstance(app);
        assertEquals("120", db.getBloodPressure(bp.getGuid()).getHighValue());
        // The pressure marked status 2 must not come back.
        assertNull(db.getBloodPressure(gone.getGuid()));
        assertEquals(5.5, db.getBloodGlucose(bg.getGuid()).getBloodSugarDouble(), 0.001);
        assertEquals(81.0, db.getWeigh(w.getGuid()).getWeighDouble(), 0.001);
        assertEquals(2, rows(app, "measure_lab_results WHERE guid == '" + labs.get(1).getGuid() + "'"));
        assertEquals(12, db.getVisit(v.getGuid()).getVisitType());
        assertEquals(r.getItemGuid(), db.getReminder(r.getGuid()).getItemGuid());
        assertEquals(3, db.getAlarmsForReminder(r.getGuid()).size());
        assertEquals("Aspirin 100 mg", db.searchMedicine("aspirin 100").get(0).getName());
        for (int i = 0; i < 3; i++) {
            assertEquals(1, rows(app, "reminder_action WHERE time_guid == '" + alarm[i].getGuid() + "' AND action == " + (i + 1)));
        }
        // Only the diary closed before the swap has an ended_at other than the text 'null'.
        assertEquals(1, rows(app, "reminder_diary WHERE ended_at <> 'null'"));
        // Pulled reminders must schedule an alarm on this install.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        // A record made on the second install has to travel back the other way.
        MBloodPressure later = pressure(app, "140");
        sync(app);
        // Returns to the first install. Its USER_PREFS, login included, come back with it, so it
        // can sync without logging in again.
        swapInstall(app);
        sync(app);
        assertEquals("140", DBHandler.getInstance(app).getBloodPressure(later.getGuid()).getHighValue());
    }

    @Test
    public void picturesGoUpUnderTheirCategoryAndComeDownOnTheOtherInstall() throws Exception {
        String email = "pictures" + System.nanoTime() + "@example.com";
        Activity app = Fresh.registered(email);
        DBHandler db = DBHandler.getInstance(app);
        MBloodGlucose bg = new MBloodGlucose(app);
        bg.setBloodSugar("6.1");
        ImageContainer pictures = new ImageContainer();
        // The two pictures have different shapes, 30×20 and 20×30, so the one left after the
        // deletion can be told apart by its width.
        pictures.setImage(app, 0, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        pictures.setImage(app, 1, Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888));
        db.updateBloodGlucose(bg);
        db.updateImages("blood-sugar", pictures, bg.getGuid());
        sync(app);
        pictures = db.getImages(bg.getGuid());
        // Deletes picture 1 after it was uploaded, so the server must drop it.
        pictures.deleteImage(1);
        db.updateImages("blood-sugar", pictures, bg.getGuid());
        sync(app);

        swapInstall(app);
        logIn(app, email);
        // Asks the server directly for every entry since the century timestamp, using the token of
        // the install just logged in.
        JSONArray entries = Fresh.reply(c -> c.pull(Storage.getToken(app), LabCalc.getCenturyTimestamp()))
                .getJSONObject("data").getJSONArray("sync");
        // Two entries are expected. The one at index 1 is the remaining file, filed under
        // blood-sugar and keyed by the guid of picture 0.
        assertEquals(2, entries.length());
        assertEquals("blood-sugar", entries.getJSONObject(1).getString("for"));
        assertEquals(pictures.getGuid(0), entries.getJSONObject(1).getJSONObject("file").names().getString(0));
        sync(app);
        ImageContainer shown = DBHandler.getInstance(app).getImages(bg.getGuid());
        // Picture 0 arrives with its width of 30, and slot 1 stays empty.
        assertEquals(30, shown.getImage(0).getWidth());
        assertNull(shown.getGuid(1));
    }

    @Test
    @Config(shadows = ServerDown.class)
    public void aSyncWhileTheServerCannotBeReachedLeavesThePendingRecordsForTheNextOne() throws Exception {
        Activity app = Fresh.registered("offline" + System.nanoTime() + "@example.com");
        pressure(app, "130");

        // From here on, every connection made through PlainSocketFactory is refused.
        ServerDown.down = true;
        // The listener is still told at least once. The record stays pending, and the last sync
        // time does not move from the century timestamp.
        assertTrue(sync(app) > 0);
        assertEquals(1, pending(app));
        assertEquals(LabCalc.getCenturyTimestamp(), DBHandler.getInstance(app).getLastSync(Storage.getUserId(app)));

        // With connections allowed again, the same record goes up on the next sync.
        ServerDown.down = false;
        sync(app);
        assertEquals(0, pending(app));
    }

    /** While down is set, every connection fails as one to a host that is down (a test with it runs in a sandbox of its own). */
    @Implements(PlainSocketFactory.class)
    public static class ServerDown {
        /**
         * Shared by the shadow and the test, which sets it back to false before it ends.
         */
        static boolean down;
        @RealObject PlainSocketFactory real;

        @Implementation
        public Socket connectSocket(Socket socket, InetSocketAddress to, InetSocketAddress from, HttpParams params)
                throws IOException {
            // Thrown before any connection is tried, as a refused connection would be.
            if (down) throw new ConnectException("Connection refused");
            // Otherwise calls PlainSocketFactory's own connectSocket through the reflector, so
            // this shadow is bypassed.
            return reflector(Real.class, real).connectSocket(socket, to, from, params);
        }

        @ForType(PlainSocketFactory.class)
        interface Real {
            @Direct
            Socket connectSocket(Socket socket, InetSocketAddress to, InetSocketAddress from, HttpParams params)
                    throws IOException;
        }
    }

    /** Runs one sync as the app does and waits for it and the work it starts; answers how often the listener was told. */
    private static int sync(Context context) throws InterruptedException {
        // An array, so the listener lambda can count into it.
        final int[] told = { 0 };
        SyncBackgroundService sync = new SyncBackgroundService();
        sync.setSyncListener(() -> told[0]++);
        sync.start(context);
        // AsyncTasks run one at a time: a mark queued behind them runs once those before it have,
        // and each of those has posted its result to the main looper by then. Three rounds with
        // nothing ahead of the mark and nothing on the main looper: all is done.
        for (int quiet = 0; quiet < 3; ) {
            // A new latch each round, opened when the serial executor reaches it.
            CountDownLatch mark = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(mark::countDown);
            // Work already waiting on the main looper before the mark counts as activity.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            // Tasks ahead of the mark may need the main looper, so the looper is run every 10 ms
            // until the mark gets through.
            while (!mark.await(10, TimeUnit.MILLISECONDS)) {
                busy = true;
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Results posted while the mark ran also count. Any activity resets the count of quiet
            // rounds to zero.
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
        }
        return told[0];
    }

    /** Sets the running install aside (database, files, USER_PREFS, alarms) and brings back the one set aside before, if any. */
    private void swapInstall(Context c) {
        // The running install's alarms are cancelled before its files move away.
        new OriginalAlarmReceiver().cancelAlarm(c); // it closes the database too
        // This makes the next DBHandler.getInstance open the database in the folder swapped in.
        Fresh.forgetDatabase();
        // Each of the database folder and the files folder rotates: running goes to -swap, -aside
        // goes to running, and -swap goes to -aside.
        for (File dir : new File[] { c.getDatabasePath("laboromdev").getParentFile(), c.getFilesDir() }) {
            File aside = new File(dir.getPath() + "-aside"), swap = new File(dir.getPath() + "-swap");
            // On the first swap there is no -aside folder, so the second rename fails. The running
            // folder is then absent, and the old one ends up as -aside.
            dir.renameTo(swap);
            aside.renameTo(dir);
            swap.renameTo(aside);
        }
        SharedPreferences prefs = c.getSharedPreferences(Storage.USER_PREFS, 0);
        // Copied before clear(), so the running values survive to be set aside.
        Map<String, ?> running = new HashMap<>(prefs.getAll());
        SharedPreferences.Editor edit = prefs.edit().clear();
        for (Map.Entry<String, ?> e : asidePrefs.entrySet()) {
            Object value = e.getValue();
            if (value instanceof String) edit.putString(e.getKey(), (String) value);
            else if (value instanceof Boolean) edit.putBoolean(e.getKey(), (Boolean) value);
            else if (value instanceof Integer) edit.putInt(e.getKey(), (Integer) value);
            else if (value instanceof Long) edit.putLong(e.getKey(), (Long) value);
            else if (value instanceof Float) edit.putFloat(e.getKey(), (Float) value);
        }
        // commit() writes at once, so the next read of USER_PREFS sees the swapped values.
        edit.commit();
        asidePrefs = running;
    }

    /** Logs the app in to the e-mail account and stores it as EmailLogin does (what a sync reads of it). */
    private static void logIn(Activity app, String email) {
        Fresh.signedIn(app, Fresh.reply(c -> c.login(LabCalc.getDeviceId(app), email, "secret1")));
    }

    private static MBloodPressure pressure(Context c, String high) {
        MBloodPressure m = new MBloodPressure(c);
        m.setHighValue(high);
        m.setLowValue("80");
        DBHandler.getInstance(c).updateBloodPressure(m);
        return m;
    }

    private static int rows(Context c, String tableWhere) {
        // tableWhere is a table name that may carry a WHERE clause, as pending() and the checks
        // pass it.
        Cursor cursor = DBHandler.getInstance(c).getReadableDatabase().rawQuery("SELECT * FROM " + tableWhere, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /** Rows waiting to be pushed, in every synced table. */
    private static int pending(Context c) {
        int n = 0;
        for (String table : TABLES) n += rows(c, table + " WHERE status == 0");
        return n;
    }
}
