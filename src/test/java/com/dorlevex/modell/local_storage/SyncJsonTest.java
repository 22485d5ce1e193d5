/*
 * Checks the JSON that DBHandler.push builds from pending rows, and how DBHandler.pull writes a
 * server reply back into the tables. push groups rows by category, each with a save array and, for
 * rows at status 2, a delete array of guids. setStatusOK marks what was pushed, so a second push
 * no longer sends it. pull reads every kind of entry in data.sync and keeps data.date as the
 * user's last sync time.
 */
package com.dorlevex.modell.local_storage;

import android.app.Activity;
import android.database.Cursor;

import com.dorlevex.Fresh;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.data.MAlarm;
import com.dorlevex.modell.local_storage.data.MBloodGlucose;
import com.dorlevex.modell.local_storage.data.MBloodPressure;
import com.dorlevex.modell.local_storage.data.MReminder;
import com.dorlevex.modell.local_storage.data.MVisit;
import com.dorlevex.modell.local_storage.data.MWeigh;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncJsonTest {

    private Activity activity;
    private DBHandler db;

    @Before
    public void setUp() {
        activity = Fresh.activity();
        IdMap.create(activity.getResources());
        Storage.setUserId(activity, "42");
        db = DBHandler.getInstance(activity);
    }

    @Test
    public void pushSendsPendingRowsOfEachTypeAndDeletions() throws Exception {
        MBloodPressure bp = new MBloodPressure(activity);
        bp.setHighValue("120");
        bp.setLowValue("80");
        bp.setPulse("70");
        db.updateBloodPressure(bp);
        MBloodPressure gone = new MBloodPressure(activity);
        gone.setHighValue("110");
        gone.setLowValue("70");
        // Status 2 puts the row into the delete list, not into save.
        gone.setStatus(2);
        db.updateBloodPressure(gone);
        MBloodGlucose bg = new MBloodGlucose(activity);
        bg.setBloodSugar("5.5");
        // used is sent as it is, inside values.
        bg.setUsed(2);
        db.updateBloodGlucose(bg);
        MWeigh w = new MWeigh(activity);
        w.setHeight("180");
        w.setWeigh("81");
        db.updateBodyStat(w);
        MReminder r = new MReminder(activity);
        r.setUser("42");
        r.setItemGuid("med-aspirin-100-mg");
        db.updateReminders(r);
        MAlarm alarm = new MAlarm(activity);
        alarm.setReminderGuid(r.getGuid());
        alarm.setTime(LabCalc.parseCalendarFromTime("08:30"));
        db.updateAlarms(alarm);
        // A diary with a pill count of 2, and action 1 at the alarm's time.
        db.updateReminderDiary(r, 2);
        db.updateReminderAction(r.getItemGuid(), alarm.getGuid(), 1);
        MVisit v = new MVisit(activity);
        v.setVisitType(12);
        v.setVisitDate(LabCalc.parseCalendar("2026-12-20 10:00:00"));
        db.updateVisit(v);

        // One push carries every category at once.
        JSONObject data = db.push().getJSONObject("data");

        JSONObject pressure = data.getJSONObject("blood-pressure");
        JSONObject bpSave = pressure.getJSONArray("save").getJSONObject(0);
        assertEquals(1, pressure.getJSONArray("save").length());
        assertEquals(bp.getGuid(), bpSave.getString("guid"));
        assertEquals("120", bpSave.getJSONObject("values").getString("high_value"));
        // Deletions are sent as bare guids.
        assertEquals(gone.getGuid(), pressure.getJSONArray("delete").getString(0));
        JSONObject sugar = data.getJSONObject("blood-sugar").getJSONArray("save").getJSONObject(0).getJSONObject("values");
        assertEquals(5.5, sugar.getDouble("blood_sugar"), 0.001);
        assertEquals(2, sugar.getInt("used"));
        assertEquals(81.0, data.getJSONObject("body-stat").getJSONArray("save").getJSONObject(0)
                .getJSONObject("values").getDouble("weight"), 0.001);
        JSONObject reminder = data.getJSONObject("reminder").getJSONArray("save").getJSONObject(0);
        // A reminder lists its medicines and its times, each time with the alarm's guid and its
        // hh:mm.
        assertEquals("med-aspirin-100-mg", reminder.getJSONArray("medicine").getString(0));
        JSONObject time = reminder.getJSONArray("time").getJSONObject(0);
        assertEquals(alarm.getGuid(), time.getString("guid"));
        assertEquals("08:30", time.getString("time"));
        JSONObject diary = data.getJSONObject("medicine-diary").getJSONArray("save").getJSONObject(0);
        // An open period is sent with type 0, a pill count of 2 and no ended_at key.
        assertEquals(0, diary.getInt("type"));
        assertEquals(2.0, diary.getDouble("pill_count"), 0.001);
        assertFalse(diary.has("ended_at"));
        JSONObject recall = data.getJSONObject("recall").getJSONArray("save").getJSONObject(0);
        // A recall refers to the alarm by its guid under time, with the action as status.
        assertEquals(alarm.getGuid(), recall.getString("time"));
        assertEquals(1, recall.getInt("status"));
        assertEquals(12, data.getJSONObject("visit").getJSONArray("save").getJSONObject(0).getInt("type"));

        // Once rows are marked as sent, nothing of blood pressure is pushed again.
        db.setStatusOK();
        assertEquals(0, db.push().getJSONObject("data").getJSONObject("blood-pressure").getJSONArray("save").length());
    }

    @Test
    public void aDiaryChangedOnALaterDayIsClosedAndFollowedByANewPeriod() throws Exception {
        MReminder r = new MReminder(activity);
        r.setItemGuid("med-1");
        // The first period is back-dated and set to status 1, so the next change falls on a later
        // day. A count of 3 then closes that period and opens a new one, and 4 on the same day
        // only replaces the new period's count.
        db.updateReminderDiary(r, 2);
        // There is no WHERE clause; it touches the only diary row there is.
        db.getWritableDatabase().execSQL("UPDATE reminder_diary SET started_at = '2026-01-05 00:00:00', status = 1");
        db.updateReminderDiary(r, 3);
        db.updateReminderDiary(r, 4);

        JSONArray diaries = db.push().getJSONObject("data").getJSONObject("medicine-diary").getJSONArray("save");
        assertEquals(2, diaries.length());
        assertTrue(diaries.getJSONObject(0).has("ended_at"));
        assertEquals(2.0, diaries.getJSONObject(0).getDouble("pill_count"), 0.001);
        assertFalse(diaries.getJSONObject(1).has("ended_at"));
        assertEquals(4.0, diaries.getJSONObject(1).getDouble("pill_count"), 0.001);
    }

    @Test
    public void pullWritesEachEntryInStepAndKeepsTheServerDate() throws Exception {
        // Eight entries: one of each kind, a file to fetch for the visit, and a blood pressure
        // entry with no values.
        JSONArray sync = new JSONArray()
                .put(new JSONObject("{action:save,for:'blood-pressure',guid:bp1,recorded_at:'2026-12-01 08:00:00',"
                        + "values:{high_value:'135',low_value:'85',pulse:'66',comment:'x'}}"))
                .put(new JSONObject("{action:save,for:reminder,guid:r1,medicine:['m1'],tp:1,active:1,"
                        + "recorded_at:'2026-12-01 08:00:00',time:{t1:'07:15',t2:'19:15'}}"))
                .put(new JSONObject("{action:save,for:'medicine-diary',guid:d1,medicine:m1,tp:0,pill_count:2,"
                        + "start:'2026-12-01 00:00:00',end:null}"))
                .put(new JSONObject("{action:save,for:recall,medicine:m1,time:t1,status:3,recalled_at:'2026-12-01 07:20:00'}"))
                .put(new JSONObject("{action:save,for:'lab-result',guid:l1,recorded_at:'2026-12-01 08:00:00',"
                        + "values:{'1':{value:5.4,unit:1},'2':{value:6.1,unit:2}}}"))
                .put(new JSONObject("{action:save,for:visit,guid:v1,comment:null,visit_type:7,"
                        + "appointment:'2026-12-20 10:00:00',reminder_at:null,recorded_at:'2026-12-01 08:00:00'}"))
                .put(new JSONObject("{action:add,type:file,for:visit,guid:v1,file:{i1:'http://127.0.0.1/i1'}}"))
                .put(new JSONObject("{action:save,for:'blood-pressure',guid:broken}"));
        // pull reads both data.sync and data.date.
        db.pull(new JSONObject().put("data", new JSONObject().put("sync", sync).put("date", "2026-12-02 09:00:00")));

        assertEquals("135", db.getBloodPressure("bp1").getHighValue());
        // The two times t1 and t2 give two alarms.
        assertEquals(2, db.getAlarmsForReminder("r1").size());
        assertEquals(1, db.getReminderDiaryMedicines().size());
        assertEquals(7, db.getVisit("v1").getVisitType());
        // The file entry is only queued for download.
        assertEquals(1, db.getImagesToDownload().size());
        // The recall becomes an action 3 row that is already at status 1.
        assertEquals(1, count("SELECT * FROM reminder_action WHERE action == 3 AND status == 1"));
        // Two lab values under one guid become two rows.
        assertEquals(2, count("SELECT * FROM measure_lab_results WHERE guid == 'l1' AND status == 1"));
        // Pulled rows are stored at status 1, and the entry with no values leaves no row at
        // another status.
        assertEquals(0, count("SELECT * FROM measure_blood_pressure WHERE status <> 1"));
        // The server's date, not the device clock, becomes the last sync time.
        assertEquals("2026-12-02 09:00:00", db.getLastSync("42"));
    }

    private int count(String sql) {
        Cursor c = db.getReadableDatabase().rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
