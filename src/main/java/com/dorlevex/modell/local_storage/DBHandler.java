/*
 * Local SQLite store for a health diary: blood pressure, blood glucose and body measurements, lab
 * results, medicine reminders with their alarm times and intake diaries, doctor visits and
 * attached pictures, plus the JSON exchange that syncs them with a server. Screens write through
 * the update and add methods and read through the get, sum and search methods; one shared instance
 * comes from getInstance. Every table except users has a status column that drives sync: 2 marks a
 * soft-deleted row that reads skip, 1 a row already sent or received from the server, 0 a row
 * waiting to be sent, and 4 an image still to download. push gathers unsent rows into JSON,
 * setStatusOK then marks them sent, and pull applies server rows with status 1 and stores the
 * server date through setLastSync. Lab names, units and stock medicine names come from separate
 * bundled databases opened through StaticDBHandler.
 */
package com.dorlevex.modell.local_storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.dorlevex.R;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.data.ImageContainer;
import com.dorlevex.modell.local_storage.data.MAlarm;
import com.dorlevex.modell.local_storage.data.MBloodGlucose;
import com.dorlevex.modell.local_storage.data.MBloodPressure;
import com.dorlevex.modell.local_storage.data.MImage;
import com.dorlevex.modell.local_storage.data.MLabResultType;
import com.dorlevex.modell.local_storage.data.MLabResultValue;
import com.dorlevex.modell.local_storage.data.MReminder;
import com.dorlevex.modell.local_storage.data.MReminderAction;
import com.dorlevex.modell.local_storage.data.MReminderDiary;
import com.dorlevex.modell.local_storage.data.MVisit;
import com.dorlevex.modell.local_storage.data.MWeigh;
import com.dorlevex.modell.local_storage.data.Measurement;
import com.dorlevex.modell.local_storage.data.Medicine;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHandler extends SQLiteOpenHelper{

	/**
	 * Used for Storage lookups such as the current user id, LabCalc unit conversions, model
	 * constructors and image files; through getInstance it is the context of the first caller and
	 * is kept for the life of the shared instance.
	 */
	private Context context;
	private static DBHandler instance;
	
	public static final int ERROR_ILLEGAL_STATE 	= 0x01;
	public static final int SUCCESS 				= 0x00;
	public static final int RC_GET_BLOOD_GLUCOSE  = 0x00;
	
	/**
	 * Appended straight after a column name by sumBloodPressure, so "high_value" + BP_HIGH reads
	 * "high_value > 140"; together the two fragments split every non-null systolic value without
	 * overlap, e.g. 140 counts as normal and 141 as high.
	 */
	public static final String BP_HIGH    = " > 140";
	public static final String BP_NORMAL  = " <= 140";
	
	/**
	 * Glucose buckets in the stored default unit: 8 and above is high, 3 up to but below 8 is
	 * normal (BG_NORMAL repeats the column name to close the range), below 3 is low; e.g. 7.9
	 * falls in normal and 8.0 in high.
	 */
	public static final String BG_HIGH    = " >= 8";
	public static final String BG_NORMAL  = " < 8 AND blood_sugar>= 3 ";
	public static final String BG_LOW     =" < 3";
	
	/**
	 * Synchronized so two threads calling at once cannot each build a helper; later calls return
	 * the first instance and ignore the context they pass.
	 */
	public static synchronized DBHandler getInstance(Context context)
	{
		if (instance == null)
			instance = new DBHandler(context);
		return instance;
	}
	
	/**
	 * Keys and tags of the sync JSON. reminder, visit, blood_pressure, blood_sugar, body_stat,
	 * medicine_diary, recall and lab_result are both the section names push writes and the "for"
	 * values that decideWhatToDo dispatches on; save and delete name the arrays inside each
	 * section, and add with type file marks a picture entry.
	 */
	private static final String delete              = "delete";
	public static final String reminder			   	  = "reminder";
	public static final String visit 	= "visit";
	public static final String blood_pressure       = "blood-pressure";
	public static final String blood_sugar          = "blood-sugar";
	private static final String medicine_diary	   	= "medicine-diary";
	public static final String body_stat          = "body-stat";
	private static final String recall              = "recall";
	private static final String labresults          = "labresults";
	private static final String lab_result          = "lab-result";
	private static final String reminder_medicine   = "reminder-medicine";
	private static final String medicine            = "medicine";
	private static final String measure				= "measure";
    private static final String file				= "file";
    private static final String save				= "save";
    private static final String sync				= "sync";
    private static final String action				= "action";
    private static final String time				= "time";
    private static final String date				= "date";
    private static final String FOR					= "for";
    private static final String unit				= "unit";
    private static final String values				= "values";
    private static final String data				= "data";
    private static final String type				= "type";
	private static final String add					= "add";
	private static final String tag					= "DBHandler";
	
	/**
	 * SQL pieces padded with spaces so they join directly with bare table and column names; SQLite
	 * treats == as =, and select keeps only a trailing space because it always starts the
	 * statement.
	 */
	private static final String equals 		= " == ";
	private static final String notEquals 	= " <> ";
	private static final String notNull 	= " IS NOT NULL ";
	private static final String desc 		= " DESC ";
	private static final String and 		= " AND ";
	private static final String inner_join 	= " INNER JOIN ";
	private static final String join 		= " JOIN ";
	private static final String from 		= " FROM ";
	private static final String on 	        = " ON ";
	private static final String orderBy	 	= " ORDER BY ";
	private static final String where 		= " WHERE ";
	private static final String or          = " OR ";
	private static final String as          = " AS ";
	private static final String select      = "SELECT ";
	private static final String selectAll      = "SELECT * FROM ";
	private static final String dropTableIfExists = "DROP TABLE IF EXISTS ";
	private static final String distinct           = " distinct ";

	
	public DBHandler(Context context) {
		// Name and version come from DBStructure; SQLiteOpenHelper runs onCreate or onUpgrade on
		// the first database open, not in this constructor.
		super(context, DBStructure.DATABASE_NAME, null, DBStructure.DATABASE_VERSION);
		
		this.context = context;
	}
	
	/**
	 * Renders one cell as text for the log dump: strings as is, integers and reals through their
	 * Java toString, and "" for NULL, blobs or any read error, so one bad column never stops the
	 * dump.
	 */
	private String get(Cursor c, int position) {
		String value = "";
		try {
			if(c.getType(position) == Cursor.FIELD_TYPE_STRING) value = c.getString(position);
			else if(c.getType(position) == Cursor.FIELD_TYPE_INTEGER) value = Integer.toString(c.getInt(position));
			else if(c.getType(position) == Cursor.FIELD_TYPE_FLOAT) value = Double.toString(c.getDouble(position));
		} catch (Exception e) { }
		return value;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Twelve tables are created. Each measurement, reminder and visit table is keyed by a guid
		// text and carries user_id or user, recorded_at as sortable text and a status for sync;
		// measurement values are kept in the default unit after LabCalc conversion.
		String create_measure_blood_pressure = "CREATE TABLE measure_blood_pressure("
				+ "guid TEXT PRIMARY KEY,"
				+ "user_id TEXT,"
				+ "high_value INTEGER,"
				+ "low_value INTEGER,"
				+ "pulse INTEGER,"
				+ "comment TEXT,"
				+ "recorded_at TEXT,"
				+ "status INTEGER"
				+ ")";
		String create_measure_blood_sugar = "CREATE TABLE measure_blood_sugar("
				+ "guid TEXT PRIMARY KEY,"
				+ "user_id TEXT,"
				+ "used INTEGER,"
				+ "blood_sugar DOUBLE,"
				+ "insulin INTEGER,"
				+ "insulin_type TEXT,"
				+ "carb INTEGER,"
                + "photo1 TEXT,"
                + "photo2 TEXT,"
                + "photo3 TEXT,"
				+ "comment TEXT,"
				+ "recorded_at TEXT,"
				+ "status INTEGER"
				+ ")";
		String create_measure_body_stat = "CREATE TABLE measure_body_stat("
				+ "guid TEXT PRIMARY KEY,"
				+ "user_id TEXT,"
				+ "height DOUBLE,"
				+ "weight DOUBLE,"
				+ "bmi DOUBLE,"
				+ "calorie INTEGER,"
                + "photo1 TEXT,"
                + "photo2 TEXT,"
                + "photo3 TEXT,"
				+ "comment TEXT,"
				+ "recorded_at TEXT,"
				+ "status INTEGER"
				+ ")";
		// One row per user holding the server date from the last successful pull; it has no status
		// column, so sync code never touches it.
		String create_users = "CREATE TABLE users("
				+ "user_id TEXT PRIMARY KEY,"
				+ "last_sync TEXT)";
		// measurement_guid links a picture to its owning measurement or, for server pictures, to a
		// reminder; target_table names the measurement table; url is set only for pictures
		// announced by the server.
		String create_images = "CREATE TABLE images(" +
				"guid TEXT PRIMARY KEY," +
				"measurement_guid TEXT," +
				"url TEXT," +
				"status INTEGER," +
				"target_table TEXT" +
				")";
		String create_reminder_medicine = "CREATE TABLE reminder_medicine(" +
				"guid TEXT PRIMARY KEY," +
				"name TEXT," +
				"user_id TEXT," +
		        "language TEXT," +
				"status INTEGER" +
				")";
		// One row per period during which a medicine is taken: frequency is the count per day that
		// sumMedicine multiplies by whole days, and ended_at stays empty while the period is open.
		String create_reminder_diary = "CREATE TABLE reminder_diary(" +
				"guid TEXT PRIMARY KEY," +
				"user TEXT," +
				"item_guid TEXT," +
				"started_at TEXT, " +
				"ended_at TEXT, " +
				"frequency DOUBLE," +
				"comment TEXT," +
				"type INTEGER," +
				"status INTEGER" +
				")";
		// One row per answer to an alarm; action 1 is what sumMedicine counts as a dose taken, and
		// time_guid points at the reminder_time row that fired.
		String create_reminder_action = "CREATE TABLE reminder_action(" +
				"guid TEXT PRIMARY KEY," +
				"item_guid TEXT," +
				"time_guid TEXT," +
				"user TEXT," +
				"action INTEGER," +
				"created_at TEXT," +
				"status INTEGER" +
				")";
		String create_reminder = "CREATE TABLE reminder(" +
				"guid TEXT PRIMARY KEY," +
				"item_guid TEXT," +
				"user TEXT," +
				"comment TEXT," +
				"type INTEGER," +
				"active INTEGER," +
				"recorded_at TEXT," +
				"status INTEGER" +
				")";
		// recall_at holds only a time of day, written by LabCalc.getTimestampTimeOnly, so alarms
		// sort and compare as strings within one day in getAlarms and getNextAlarm.
		String create_reminder_time = "CREATE TABLE reminder_time(" +
				"guid TEXT PRIMARY KEY," +
				"reminder_guid TEXT," +
				"recall_at TEXT," +
				"repeat INTEGER," +
				"status INTEGER" +
				")";
		// Unlike the other tables, guid is not the key here: one lab entry stores one row per lab
		// type, all sharing the guid, and the integer id keeps them apart; addLabResult and
		// generateLabJSON rely on that guid grouping.
		String create_lab_results = "CREATE TABLE measure_lab_results(" +
				"id INTEGER PRIMARY KEY," +
				"guid TEXT," +
				"user_id TEXT," +
				"lab_id INTEGER," +
				"unit_id INTEGER," +
				"value DOUBLE," +
				"recorded_at TEXT," +
				"status INTEGER" +
				")";
        String create_visit = "CREATE TABLE visit_diary(" +
                "guid TEXT PRIMARY KEY," +
                "user_id TEXT," +
                "comment TEXT," +
                "visit_type INTEGER," +
                "visit_date TEXT," +
                "reminder_date TEXT," +
                "recorded_at TEXT," +
                "status INTEGER" +
                ")";
		db.execSQL(create_measure_blood_pressure);
		db.execSQL(create_measure_blood_sugar);
		db.execSQL(create_measure_body_stat);
		db.execSQL(create_users);
		db.execSQL(create_images);
		db.execSQL(create_reminder_medicine);
		db.execSQL(create_reminder_diary);
		db.execSQL(create_reminder_action);
		db.execSQL(create_reminder);
		db.execSQL(create_reminder_time);
		db.execSQL(create_lab_results);
        db.execSQL(create_visit);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs when the stored version predates the version that introduced it, so a
        // device several versions behind gets every missing table in one upgrade; any table added
        // to onCreate needs a matching step here or upgraded installs will lack it.
        if(oldVersion < DBStructure.V_REMINDER_MEDICINE_FIX) {
            String create_reminder_medicine = "CREATE TABLE reminder_medicine(" +
                    "guid TEXT PRIMARY KEY," +
                    "name TEXT," +
                    "user_id TEXT," +
                    "language TEXT," +
                    "status INTEGER" +
                    ")";
            db.execSQL(create_reminder_medicine);
        }
        if(oldVersion < DBStructure.V_VISIT_MODUL) {
            String create_visit = "CREATE TABLE visit_diary(" +
                    "guid TEXT PRIMARY KEY," +
                    "user_id TEXT," +
                    "comment TEXT," +
                    "visit_type INTEGER," +
                    "visit_date TEXT," +
                    "reminder_date TEXT," +
                    "recorded_at TEXT," +
                    "status INTEGER" +
                    ")";
            db.execSQL(create_visit);
        }
	}

	/**
	 * Writes only images whose status is set and differs from status_ok, so untouched pictures
	 * cost no database work; the bitmap is saved to storage under the image guid, the same name
	 * getImages reads it back by.
	 */
	public void updateImages(String target_table, ImageContainer images, String guid) {
		for(int i = 0; i < images.size(); i++) {
			if(images.getStatus(i) == null || images.getStatus(i) == ImageContainer.status_ok) continue;
			ContentValues content_values = new ContentValues();
			content_values.put("status", images.getStatus(i));
			content_values.put("guid", images.getGuid(i));
			content_values.put("measurement_guid", guid);
			content_values.put("target_table", target_table);
			Bitmap image = images.getImage(i);
			insertOrUpdate(images.getGuid(i), content_values, "images");
			if(image != null) Storage.saveImage(context, image, images.getGuid(i));
		}
	}

	/**
	 * Newly attached guids get status 0, which getPicturesToUpload selects; removed guids get
	 * status 2, which getPicturesToRemove selects, and their local file is deleted at once while
	 * the row waits for removePicturePermanently.
	 */
	public void updateImages(String target_table, String guid, ArrayList<String> add, ArrayList<String> delete) {
		for(int i = 0; i < add.size(); i++) {
			ContentValues content_values = new ContentValues();
			content_values.put("status", 0);
			content_values.put("guid", add.get(i));
			content_values.put("measurement_guid", guid);
			content_values.put("target_table", target_table);
			insertOrUpdate(add.get(i), content_values, "images");
		}
		for(int i = 0; i < delete.size(); i++) {
			ContentValues content_values = new ContentValues();
			content_values.put("status", 2);
			content_values.put("guid", delete.get(i));
			content_values.put("measurement_guid", guid);
			content_values.put("target_table", target_table);
			insertOrUpdate(delete.get(i), content_values, "images");
			Storage.deleteFile(context, delete.get(i));
		}
	}

    /**
     * The soft-delete filter shared by every read that must hide removed rows; rows with a NULL
     * status are hidden too, since SQL comparisons with NULL are not true.
     */
    private String notDeleted() {
        return "status" + notEquals + "2";
    }

    /**
     * Quotes a value for inline SQL: sqlEscapeString wraps it in single quotes and doubles any
     * quote inside, e.g. O'Neil becomes 'O''Neil'; a null value passes through String.valueOf and
     * becomes the text 'null'.
     */
    private static String literal(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

	/**
	 * Loads every non-deleted picture of one measurement from storage into a container, slot by
	 * slot in query order.
	 */
	public ImageContainer getImages(String measurement_guid) {
		ImageContainer images = new ImageContainer();
		SQLiteDatabase db = this.getReadableDatabase();
		String select_images = select + "guid"
				+ from + "images"
				+ where + "measurement_guid" + equals + literal(measurement_guid)
                + and + notDeleted();

		Cursor c = db.rawQuery(select_images, null);

		if(c.moveToFirst()) {
			// The slot index advances even when loading a picture throws, so a failed picture
			// leaves its slot empty instead of shifting the later ones down.
			int i = 0;
			do {
				try {
					images.setImage(i, Storage.getPicture(context, c.getString(0)), c.getString(0));
				} catch (Exception e) {
					Log.e(tag, e.getMessage());
				}
				i++;
			} while (c.moveToNext());
		}

		c.close();
		return images;
	}

    /**
     * Same query as getImages, but returns only the guids without touching storage.
     */
    public ArrayList<String> getImageGuids(String measurement_guid) {
        ArrayList<String> images = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String select_images = select + "guid"
                + from + "images"
                + where + "measurement_guid" + equals + literal(measurement_guid)
                + and + notDeleted();

        Cursor c = db.rawQuery(select_images, null);

        if(c.moveToFirst()) {
            int i = 0;
            do {
                try {
                    images.add(c.getString(0));
                } catch (Exception e) {
                    Log.e(tag, e.getMessage());
                }
                i++;
            } while (c.moveToNext());
        }

        c.close();
        return images;
    }
	
	public void updateBloodPressure(MBloodPressure m) {
		ContentValues values = new ContentValues();
		// The owner is always the current user from Storage, whatever user the model object
		// carries.
		values.put("user_id", Storage.getUserId(context));
		values.put("status", m.getStatus());
		values.put("guid", m.getGuid());
		values.put("recorded_at", LabCalc.getTimestamp(m.getRecordedAtCalendar()));
		// Blank fields are left out of the values, so on update the column keeps its old value and
		// on insert it stays NULL.
		putIfNotEmpty(values, "high_value", m.getHighValue());
		putIfNotEmpty(values, "low_value", m.getLowValue());
		putIfNotEmpty(values, "pulse", m.getPulse());
		putIfNotEmpty(values, "comment", m.getComment());
		insertOrUpdate(m.getGuid(), values, "measure_blood_pressure");
	}
	
	public void updateBloodGlucose(MBloodGlucose m) {
		ContentValues values = new ContentValues();
		values.put("user_id", Storage.getUserId(context));
		values.put("status", m.getStatus());
		values.put("guid", m.getGuid());
		values.put("recorded_at", LabCalc.getTimestamp(m.getRecordedAtCalendar()));
		values.put("used", m.getUsed());
		// Converted to the default unit before storing, so the BG_ thresholds, averages and maxima
		// all work in one unit regardless of the unit the user entered.
		values.put("blood_sugar", LabCalc.convert(context, m.getBloodSugarDouble(), LabCalc.UNIT_BLOOD_GLUCOSE, LabCalc.CONVERT_TO_DEFAULT, -1));
		putIfNotEmpty(values, "insulin", m.getInsulin());
		putIfNotEmpty(values, "insulin_type", m.getInsulinType());
		putIfNotEmpty(values, "carb", m.getCarb());
		putIfNotEmpty(values, "comment", m.getComment());
		insertOrUpdate(m.getGuid(), values, "measure_blood_sugar");
	}
	
	public void updateBodyStat(MWeigh m) {
		ContentValues values = new ContentValues();
		values.put("user_id", Storage.getUserId(context));
		values.put("status", m.getStatus());
		values.put("guid", m.getGuid());
		values.put("recorded_at", LabCalc.getTimestamp(m.getRecordedAtCalendar()));
		// Height and weight are converted to their default units as glucose is; bmi and calorie
		// are stored as given.
		values.put("height", LabCalc.convert(context, m.getHeightDouble(), LabCalc.UNIT_HEIGHT, LabCalc.CONVERT_TO_DEFAULT, -1));
		values.put("weight", LabCalc.convert(context, m.getWeighDouble(), LabCalc.UNIT_WEIGH, LabCalc.CONVERT_TO_DEFAULT, -1));
		putIfNotEmpty(values, "bmi", m.getBMI());
		putIfNotEmpty(values, "calorie", m.getCalories());
		putIfNotEmpty(values, "comment", m.getComment());
		insertOrUpdate(m.getGuid(), values, "measure_body_stat");
	}
	
	public void updateReminders(MReminder reminder) {
		ContentValues values = new ContentValues();
		values.put("guid", reminder.getGuid());
		values.put("user", reminder.getUser());
		values.put("active", reminder.getAcive());
		values.put("type", reminder.getType());
		values.put("comment", reminder.getComment());
		values.put("status", reminder.getStatus());
		values.put("recorded_at", LabCalc.getTimestamp(reminder.getRecordedAtCalendar()));
		values.put("item_guid", reminder.getItemGuid());
		insertOrUpdate(reminder.getGuid(), values, "reminder");
	}

	public void updateAlarms(MAlarm alarm) {
		ContentValues values = new ContentValues();
		values.put("guid", alarm.getGuid());
		values.put("reminder_guid", alarm.getReminderGuid());
		// Only the time of day is stored; the date part of the alarm's calendar is dropped.
		values.put("recall_at", LabCalc.getTimestampTimeOnly(alarm.getTime()));
		values.put("repeat", alarm.getRepeat());
		values.put("status", alarm.getStatus());
		insertOrUpdate(alarm.getGuid(), values, "reminder_time");
	}

    public void updateVisit(MVisit visit) {
        ContentValues values = new ContentValues();
        values.put("guid", visit.getGuid());
        values.put("user_id", Storage.getUserId(context));
        values.put("visit_type", visit.getVisitType());
        values.put("visit_date", LabCalc.getTimestamp(visit.getVisitDate()));
        GregorianCalendar reminder = visit.getReminderDate();
        // Without a reminder date the column is left out, so an update keeps any reminder date
        // stored before.
        if(reminder != null) values.put("reminder_date", LabCalc.getTimestamp(reminder));
        values.put("comment", visit.getComment());
        values.put("recorded_at", LabCalc.getTimestamp(visit.getRecordedAtCalendar()));
        values.put("status", visit.getStatus());
        insertOrUpdate(visit.getGuid(), values, "visit_diary");
    }
	
	/**
	 * Checks for a row with this guid and then updates or inserts; the check and the write are
	 * separate statements, so two writers for the same new guid could both insert. For
	 * measure_lab_results, where guid is shared, an update would hit every row of that guid.
	 */
	private void insertOrUpdate(String guid, ContentValues values, String tablename) {

		SQLiteDatabase db = this.getWritableDatabase();
		
		String select_values = selectAll +tablename 
				+ where + "guid" + equals + "?";
		// String.valueOf turns a null guid into the text "null", so a null guid matches only a row
		// stored with that text.
		String[] guid_args = new String[] { String.valueOf(guid) };
		
		Cursor c = db.rawQuery(select_values, guid_args);
		
		if(c.moveToFirst()) {
			// update
			db.update(tablename, values, "guid" + equals + "?", guid_args);
		}
		else {
			db.insert(tablename, null, values);
		}
		
		c.close();
		
	}
	
	/**
	 * The user id is inserted as is, without quotes, so it compares as a number or column name
	 * depending on what Storage returns.
	 */
	private String filterByUserId() {
		return " user_id == " + Storage.getUserId(context)+" ";
	}
	
	/**
	 * Both ends are inclusive and compared as text, which orders correctly only when both bounds
	 * use the same sortable format as the stored recorded_at values.
	 */
	private String filterByTimeStamp(String begin_timestamp, String end_timestamp) {
		return " recorded_at>='"+ begin_timestamp +"' AND recorded_at<='"+end_timestamp+"' ";
	}
	
	/**
	 * Change of a field over a period: the first non-zero value in time minus the last, e.g.
	 * weights 80.0, 79.2 and 78.5 give 78.5 - 80.0 = -1.5 and return "-1.5"; with no rows both
	 * ends stay 0 and the result is "0.0".
	 */
	public String getDelta(String fieldname, String tablename, String begin_timestamp, String end_timestamp) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		double last = 0, first = 0;

		String select_value = select + fieldname +from + tablename
				+ where + filterByUserId()
				+ and + fieldname + notEquals + Integer.toString(0)
				+ and + filterByTimeStamp(begin_timestamp, end_timestamp)
                + and + notDeleted()
				+ orderBy + "recorded_at";
		
		Cursor c = db.rawQuery(select_value, null);
		
		if(c.moveToFirst()) {
			first = c.getDouble(0);
		}
		
		c.close();
		
		// Reuses the same query with DESC after ORDER BY recorded_at, so the first row is now the
		// latest reading.
		select_value += desc;
		
		c = db.rawQuery(select_value, null);
		
		if(c.moveToFirst()) {
			last = c.getDouble(0);
		}
		
		c.close();
		
		return Double.toString(LabCalc.round(last - first, 2)); 
	}
	
	private String avg(String fieldname) {
		return "AVG("+fieldname+")";
	}
	
	private String max(String fieldname) {
		return "MAX("+fieldname+")";
	}
	
	/**
	 * Average of non-null, non-zero values for the current user within the period, excluding
	 * deleted rows.
	 */
	public String getAverage(String fieldname, String tablename, String begin_timestamp, String end_timestamp, int round_to) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String value;
		
		String select_value = select + avg(fieldname)
				+from + tablename
				+ where + fieldname + notNull + and + fieldname + notEquals + Integer.toString(0)
				+ and + filterByUserId() + and + filterByTimeStamp(begin_timestamp, end_timestamp)
                + and + notDeleted();
		
		Cursor c = db.rawQuery(select_value, null);
		
		
		if(c.moveToFirst()) {
			// With round_to 0 the rounded value is cast to int so it prints without a fraction,
			// e.g. 73.0 becomes "73" instead of "73.0".
			if(round_to == 0) value = Integer.toString((int)LabCalc.round(c.getDouble(0), 0));
			else value = Double.toString(LabCalc.round(c.getDouble(0), round_to)); 
		}
		else {
			value = "0";
		}
		
		c.close();
		
		return value;
	}
	
	/**
	 * Row with the highest systolic value in the period; among equal maxima SQLite picks any one.
	 */
	public MBloodPressure getMaxBloodPressure(String begin_timestamp, String end_timestamp) {
		SQLiteDatabase db = this.getReadableDatabase();
		MBloodPressure bp = null;
		
		String select_value = selectAll + "measure_blood_pressure"
				+ where + "high_value" + notNull + and + filterByUserId()
				+ and + filterByTimeStamp(begin_timestamp, end_timestamp)
                + and + notDeleted()
				+ orderBy + "high_value" + desc
				+ " LIMIT 1";
		
		Cursor c = db.rawQuery(select_value, null);
		
		if(c.moveToFirst()) {
			bp = loadBloodPressure(c);
		}
		
		c.close();
		
		return bp;
	}
	
	/**
	 * Row with the highest stored glucose in the period, in the default unit.
	 */
	public MBloodGlucose getMaxBloodGlucose(String begin_timestamp, String end_timestamp) {
		SQLiteDatabase db = this.getReadableDatabase();
		MBloodGlucose bg = null;
		
		String select_value = selectAll + "measure_blood_sugar"
				+ where + "blood_sugar" + notNull + and + filterByUserId()
				+ and + filterByTimeStamp(begin_timestamp, end_timestamp)
                + and + notDeleted()
				+ orderBy + "blood_sugar" + desc
				+ " LIMIT 1";
		
		Cursor c = db.rawQuery(select_value, null);
		
		if(c.moveToFirst()) {
			bg = loadGlucose(c);
		}
		
		c.close();
		
		return bg;
	}
	
	public MBloodGlucose getLastGlucose(String begin_timestamp, String end_timestamp) {
		SQLiteDatabase db = this.getReadableDatabase();
		MBloodGlucose bg = null;
		
		// Only blood_sugar is selected, so the returned object has only its glucose value set;
		// guid, time and the other fields keep the model's defaults.
		String select_value = select + "blood_sugar"
				+from + "measure_blood_sugar"
				+ where + "blood_sugar" + notNull + and + filterByUserId()
				+ and + filterByTimeStamp(begin_timestamp, end_timestamp)
                + and + notDeleted()
				+ orderBy + "recorded_at" + desc
				+ " LIMIT 1";
		
		Cursor c = db.rawQuery(select_value, null);
		
		if(c.moveToFirst()) {
			bg = loadGlucose(c);
		}
		
		c.close();
		
		return bg;
	}

	/**
	 * Latest non-zero weight in the period in the default unit, or 0 when there is none.
	 */
	public double getLastWeigh(String begin_timestamp, String end_timestamp) {
		SQLiteDatabase db = this.getReadableDatabase();
		double weigh = 0;

		String select_value = select + "weight"
				+from + "measure_body_stat"
				+ where + "weight" + notNull + and + "weight" + notEquals + Integer.toString(0) + and + filterByUserId()
				+ and + filterByTimeStamp(begin_timestamp, end_timestamp)
                + and + notDeleted()
				+ orderBy + "recorded_at" + desc
				+ " LIMIT 1";

		Cursor c = db.rawQuery(select_value, null);

		if(c.moveToFirst()) {
			weigh = c.getDouble(0);
		}

		c.close();

		return weigh;
	}
	
	/**
	 * Latest reading with the given insulin type over all time, not limited to a period.
	 */
	public MBloodGlucose getLastBloodGlucose(int insulin_type) {
		SQLiteDatabase db = this.getReadableDatabase();
		MBloodGlucose bg = null;
		
		String select_value = selectAll + "measure_blood_sugar"
				+ where + "insulin_type" + notNull + and + filterByUserId()
				+ and + "insulin_type" + equals + Integer.toString(insulin_type)
                + and + notDeleted()
				+ orderBy + "recorded_at" + desc
				+ " LIMIT 1";
		
		Cursor c = db.rawQuery(select_value, null);
		
		if(c.moveToFirst()) {
			bg = loadGlucose(c);
		}
		
		c.close();
		
		return bg;
	}
	
	public String getAverageBloodGlucose(int optionSelected, String begin_timestamp, String end_timestamp) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String value;
		
		String select_value = select + avg("blood_sugar")
				+from + "measure_blood_sugar"
				+ where + "blood_sugar" + notNull + and + "blood_sugar" + notEquals + Integer.toString(0) + and + filterByUserId()
				+ and + filterByTimeStamp(begin_timestamp, end_timestamp) + filterByUsed(optionSelected)
                + and + notDeleted();
		
		Cursor c = db.rawQuery(select_value, null);
		
		
		if(c.moveToFirst()) {
			value = Double.toString(LabCalc.round(c.getDouble(0), 2)); 
		}
		else {
			value = "0";
		}
		
		c.close();
		
		return value;
	}
	
	/**
	 * All non-deleted blood pressure rows of the user in the period, oldest first.
	 */
	public ArrayList<MBloodPressure> getBloodPressure(String begin_timestamp, String end_timestamp) {
		SQLiteDatabase db = this.getReadableDatabase();

		String select_all = selectAll + "measure_blood_pressure"
				+ where + filterByUserId()
				+ and + filterByTimeStamp(begin_timestamp, end_timestamp)
                + and + notDeleted()
				+ orderBy + "recorded_at";

		Cursor c = db.rawQuery(select_all, null);
		
		ArrayList<MBloodPressure> entries = new ArrayList<MBloodPressure>();
		if(c.moveToFirst()) {
			do {
				entries.add(loadBloodPressure(c));
			} while (c.moveToNext());
		}
		
		c.close();
		
		return entries;
	}
	
	public ArrayList<MWeigh> getWeigh(String begin_timestamp, String end_timestamp) {
		SQLiteDatabase db = this.getReadableDatabase();
		String select_all = selectAll + "measure_body_stat"
				+ where + filterByUserId()
				+ and + filterByTimeStamp(begin_timestamp, end_timestamp)
                + and + notDeleted()
				+ orderBy + "recorded_at";
		
		Cursor c = db.rawQuery(select_all, null);
		
		ArrayList<MWeigh> entries = new ArrayList<MWeigh>();
		if(c.moveToFirst()) {
			do {
				entries.add(loadWeigh(c));
			} while (c.moveToNext());
		}
		
		c.close();
		
		return entries;
	}
	
	/**
	 * Glucose rows in the period, oldest first, narrowed by used only when optionSelected is 1 to
	 * 4.
	 */
	public ArrayList<MBloodGlucose> getBloodGlucose(int optionSelected, String begin_timestamp, String end_timestamp) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String select_all = selectAll + "measure_blood_sugar"
				+ where + filterByUserId()
				+ and + filterByTimeStamp(begin_timestamp, end_timestamp) + filterByUsed(optionSelected)
                + and + notDeleted();
		
		select_all += orderBy + "recorded_at";
		
		Cursor c = db.rawQuery(select_all, null);
		
		ArrayList<MBloodGlucose> entries = new ArrayList<MBloodGlucose>();
		if(c.moveToFirst()) {
			do {
				entries.add(loadGlucose(c));
			} while (c.moveToNext());
		}
		
		c.close();
		
		return entries;
	}
	
	/**
	 * Values of one lab type for the user in the period, oldest first; id is compared as a number
	 * against lab_id.
	 */
	public ArrayList<MLabResultValue> getLabResults(int id, String begin_timestamp, String end_timestamp) {
		SQLiteDatabase db = this.getReadableDatabase();

		String select_all = selectAll + "measure_lab_results"
				+ where + filterByUserId()
                + and + "lab_id" + equals + id
				+ and + filterByTimeStamp(begin_timestamp, end_timestamp)
                + and + notDeleted()
				+ orderBy + "recorded_at";

		Cursor c = db.rawQuery(select_all, null);

		ArrayList<MLabResultValue> entries = new ArrayList<>();
		if(c.moveToFirst()) {
			do {
				entries.add(loadLabResultValue(c));
			} while (c.moveToNext());
		}

		c.close();

		return entries;
	}

	/**
	 * Maps the display name of each lab type the user has results for to its id, in the order
	 * SQLite returns the distinct ids.
	 */
	public LinkedHashMap<String, Integer> getLabNameIdPairs() {
		SQLiteDatabase db = this.getReadableDatabase();

		String select_all = select + distinct + "lab_id"
				+ from + "measure_lab_results" +
                where + filterByUserId()
				+ and + notDeleted();

		Cursor c = db.rawQuery(select_all, null);

		LinkedHashMap<String, Integer> entries = new LinkedHashMap<>();
		if(c.moveToFirst()) {
			do {
				// Keys are names, so two ids with the same name, or ids missing from the lab
				// database and therefore named "", collapse into one entry holding the later id at
				// the first one's position.
				entries.put(getNameOfLab(c.getInt(0)), c.getInt(0));
			} while (c.moveToNext());
		}

		c.close();

		return entries;
	}

	/**
	 * Reads the name column of the current language from the bundled lab database; returns "" when
	 * the id is not listed.
	 */
	private String getNameOfLab(int id) {
		SQLiteDatabase db = new StaticDBHandler(context, "labresult").openDataBase();

		String select_one = select+ getLabLanguage()
				+ from + labresults + where + "id" + equals + id;


		Cursor c = db.rawQuery(select_one, null);

		String lab = "";
		if(c.moveToFirst()) {
			lab = c.getString(0);
		}

		c.close();

		return lab;
	}

	/**
	 * Picks the name column of the bundled lab tables: lab_hu when IdMap maps the stored language
	 * to R.string.hu, lab_en for every other language.
	 */
	private String getLabLanguage() {
		String lang = Storage.getLanguage(context);
		switch(IdMap.getId(lang)) {
			case R.string.hu:
				return "lab_hu";
			default:
				return "lab_en";
		}
	}
	
	/**
	 * Returns each non-deleted reminder of the user, oldest first, with its number of non-deleted
	 * alarm times.
	 */
	public LinkedHashMap<MReminder, Integer> getReminders() {
		SQLiteDatabase db = this.getWritableDatabase();
		
		String select_all = selectAll+ reminder
				+ where + "user" + equals + Storage.getUserId(context)
                + and + notDeleted();

		select_all += orderBy + "recorded_at";
		
		Cursor c = db.rawQuery(select_all, null);
		
		LinkedHashMap<MReminder, Integer> entries = new LinkedHashMap<MReminder, Integer>();
		if(c.moveToFirst()) {
			do {
				MReminder reminder = loadReminder(c);
				int alarms = 0;
				// Inactive reminders report 0 alarms without querying reminder_time, even when
				// times are stored for them.
				if(reminder.getAcive() == MReminder.ACITVE) {
					String select_alarms = select + "reminder_guid"
											+ from + "reminder_time"
				                            + where + "reminder_guid" + equals + literal(reminder.getGuid())
                                            + and + notDeleted();
					Cursor c2 = db.rawQuery(select_alarms, null);
					
					if(c2.moveToFirst()) {
						alarms = c2.getCount();
					}
					
					c2.close();
				}
				entries.put(reminder, alarms);
			} while (c.moveToNext());
		}
		
		c.close();
		
		return entries;
	}
	
	/**
	 * Two-step lookup from an alarm guid to its reminder; returns null when either row is missing,
	 * and does not hide deleted rows.
	 */
	public MReminder getReminderForAlarm(String alarm_guid) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		String select_reminder_guid = select + "reminder_guid"
				+ from + "reminder_time"
				+ where + "guid" + equals + literal(alarm_guid);
		
		Cursor c = db.rawQuery(select_reminder_guid, null);
		
		MReminder reminder = null;
		
		if(c.moveToFirst()) {
			String reminder_guid = c.getString(0);
			
			String select_reminder = selectAll + "reminder"
					+ where + "guid" + equals + literal(reminder_guid);
			
			Cursor c2 = db.rawQuery(select_reminder, null);
			
			if(c2.moveToFirst()) {
				reminder = loadReminder(c2);
			}
			
			c2.close();
		}
		
		c.close();
		
		return reminder;
		
	}
	
	public ArrayList<MAlarm> getAlarms() {
		ArrayList<MAlarm> alarms = new ArrayList<MAlarm>();
		SQLiteDatabase db = this.getWritableDatabase();
		// SELECT * over the join lists reminder_time's five columns first and then reminder's,
		// which is why loadAlarm reads only the leading columns; both tables have guid and status,
		// so reading further would overwrite them with reminder values.
		String select_all = selectAll + "reminder_time"
				+ join + "reminder"
				+ on + "reminder.guid" + equals + "reminder_time.reminder_guid"
				+ where + "reminder.user" + equals + Storage.getUserId(context)
				+ and + "reminder.active" + equals + 1
                + and + "reminder_time.status" + notEquals + 2
				+ orderBy + "reminder_time.recall_at";
		
		Cursor c = db.rawQuery(select_all, null);
		
		if(c.moveToFirst()) {
			do {
				alarms.add(loadAlarm(c));
			} while (c.moveToNext());
		}
		
		c.close();
		
		return alarms;
	}

    /**
     * Visits of the current user, newest appointment first; a negative visit_type returns every
     * type.
     */
    public ArrayList<MVisit> getVisits(int visit_type, boolean active) {
        SQLiteDatabase db = this.getWritableDatabase();

        String select_all = selectAll + "visit_diary"
				+ where + "user_id" + equals + Storage.getUserId(context)
                + and + notDeleted();

        if(visit_type >= 0) {
            select_all += and + "visit_type" + equals + visit_type;
        }

        // With active set, only appointments later than now are kept, compared as timestamp text.
        if(active) {
            select_all += and + "visit_date" + ">" + "'" + LabCalc.getCurrentTimestamp() + "'";
        }

        select_all += orderBy + "visit_date" + desc + " ";

        Cursor c = db.rawQuery(select_all, null);

        ArrayList<MVisit> entries = new ArrayList<MVisit>();
		if(c.moveToFirst()) {
			do {
				MVisit v = loadVisit(c);
				entries.add(v);
			} while (c.moveToNext());
		}

        c.close();

		return entries;
	}
	
	public MAlarm getNextAlarm() {
		SQLiteDatabase db = this.getWritableDatabase();
		
		String select_first = selectAll + "reminder_time"
				+ join + "reminder"
				+ on + "reminder.guid" + equals + "reminder_time.reminder_guid"
				+ where + "reminder.user" + equals + Storage.getUserId(context)
				+ and + "reminder.active" + equals + 1
                + and + "reminder_time.status" + notEquals + 2
				+ orderBy + "reminder_time.recall_at";
		
		Cursor c = db.rawQuery(select_first, null);

		// now is a time-of-day string in the same format as recall_at, so the comparison ignores
		// dates.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(System.currentTimeMillis());
		String now = LabCalc.getTimestampTimeOnly(cal);
		
		MAlarm next_alarm = null;
		if(c.moveToFirst()) {
			do {				
				next_alarm = loadAlarm(c);
				String next_alarm_to = LabCalc.getTimestampTimeOnly(next_alarm.getTime());
				// The first alarm strictly later than now wins; e.g. with alarms at 08:00, 12:00
				// and 20:00, at 13:30 the loop stops on 20:00, at 12:00 exactly it also picks
				// 20:00, and at 21:00 it runs past the end. With no alarms the method returns
				// null.
				if(next_alarm_to.compareTo(now) > 0) break;
			} while (c.moveToNext());
			// no later alarm today: wrap around to the first one
			if(c.isAfterLast()) {
				c.moveToFirst();
				next_alarm = loadAlarm(c);
			}
			
		}
		
		c.close();
		
		return next_alarm;
	}
	
	/**
	 * Returns an SQL fragment that starts with " AND", so callers append it directly after a
	 * condition; e.g. 2 gives " AND used == 2", and 0 or 5 gives "" which means no filter.
	 */
	public static String filterByUsed(int optionSelected) {
		if(optionSelected >= 1 && optionSelected <= 4) return " AND used == "+optionSelected;
		else return "";
	}
	
	/**
	 * Single non-deleted glucose row by guid, or null.
	 */
	public MBloodGlucose getBloodGlucose(String guid) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String select_measurement = selectAll + "measure_blood_sugar"
				+ where + "guid" + equals + literal(guid)
                + and + notDeleted();
		
		Cursor c = db.rawQuery(select_measurement, null);
		
		MBloodGlucose bg = null;
		if(c.moveToFirst()) {
			bg = loadGlucose(c);
		}
		
		c.close();
		
		return bg;
	}
	
	/**
	 * Single non-deleted blood pressure row by guid, or null.
	 */
	public MBloodPressure getBloodPressure(String guid) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String select_measurement = selectAll + "measure_blood_pressure"
				+ where + "guid" + equals + literal(guid)
                + and + notDeleted();
		
		Cursor c = db.rawQuery(select_measurement, null);
		
		MBloodPressure bp = null;
		if(c.moveToFirst()) {
			bp = loadBloodPressure(c);
		}
		
		c.close();
		
		return bp;
	}
	
	/**
	 * Single non-deleted body stat row by guid, or null.
	 */
	public MWeigh getWeigh(String guid) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String select_measurement = selectAll + "measure_body_stat"
				+ where + "guid" + equals + literal(guid)
                + and + notDeleted();
		
		Cursor c = db.rawQuery(select_measurement, null);
		
		MWeigh weigh = null;
		if(c.moveToFirst()) {
			weigh = loadWeigh(c);
		}
		
		c.close();
		
		return weigh;
	}
	
	/**
	 * Single non-deleted reminder by guid, or null.
	 */
	public MReminder getReminder(String guid) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String select_measurement = selectAll + "reminder"
				+ where + "guid" + equals + literal(guid)
                + and + notDeleted();
		
		Cursor c = db.rawQuery(select_measurement, null);
		
		MReminder reminder = null;
		if(c.moveToFirst()) {
			reminder = loadReminder(c);
		}
		
		c.close();
		
		return reminder;
	}
	
	/**
	 * Non-deleted alarm times of one reminder in storage order; generateReminderJSON uses it to
	 * list the times of each reminder.
	 */
	public ArrayList<MAlarm> getAlarmsForReminder(String reminder_guid) {
		ArrayList<MAlarm> alarms = new ArrayList<MAlarm>();
		SQLiteDatabase db = this.getReadableDatabase();
		
		String select_alarms = selectAll + "reminder_time"
				+ where + "reminder_guid" + equals + literal(reminder_guid)
                + and + notDeleted();
		
		Cursor c = db.rawQuery(select_alarms, null);
		
		if(c.moveToFirst()) {
			do {
				alarms.add(loadAlarm(c));
			} while(c.moveToNext());
		}
		
		c.close();
		
		return alarms;
	}

    /**
     * Single non-deleted visit by guid, or null.
     */
    public MVisit getVisit(String guid) {
        SQLiteDatabase db = this.getReadableDatabase();

        String select_measurement = selectAll + "visit_diary"
				+ where + "guid" + equals + literal(guid)
                + and + notDeleted();

        Cursor c = db.rawQuery(select_measurement, null);

        MVisit visit = null;
		if(c.moveToFirst()) {
			visit = loadVisit(c);
		}

        c.close();

		return visit;
	}
	
	// only the first five columns belong to reminder_time when joined with reminder
	private MAlarm loadAlarm(Cursor c) {
		MAlarm b = new MAlarm(context);
		for(int i = 0; i < 5; i++) {
			if(c.isNull(i)) continue;
			switch(c.getColumnName(i)) {
				case "guid":
					b.setGuid(c.getString(i));
					break;
				case "reminder_guid":
					b.setReminderGuid(c.getString(i));
					break;
				case "recall_at":
					// recall_at holds only a time, so the parsed calendar carries a time of day
					// and whatever date LabCalc gives it.
					b.setTime(LabCalc.parseCalendarFromTime(c.getString(i)));
					break;
				case "repeat":
					b.setRepeat(c.getInt(i));
					break;
                case "status":
                    b.setStatus(c.getInt(i));
                    break;
			}
		}
		return b;
	}
	
	/**
	 * Like every loader here, it maps columns by name and skips NULL cells, so model defaults stay
	 * in place and the same loader serves SELECT * and partial selects alike; columns it does not
	 * know are ignored.
	 */
	private MReminder loadReminder(Cursor c) {
		MReminder b = new MReminder(context);
		for(int i = 0; i < c.getColumnCount(); i++) {
			if(c.isNull(i)) continue;
			switch(c.getColumnName(i)) {
				case "guid":
					b.setGuid(c.getString(i));
					break;
				case "status":
					b.setStatus(c.getInt(i));
					break;
				case "recorded_at":
					b.setRecordedAt(LabCalc.parseCalendar(c.getString(i)));
					break;
				case "user":
					b.setUser(c.getString(i));
					break;
				case "type":
					b.setType(c.getInt(i));
					break;
				case "active":
					b.setAcive(c.getInt(i));
					break;
				case "comment":
					b.setComment(c.getString(i));
					break;
				case "item_guid":
					b.setItemGuid(c.getString(i));
					break;
			}
		}
		return b;
	}
	
	/**
	 * The three readings are integer columns turned back into strings because the blood pressure
	 * model keeps them as text.
	 */
	private MBloodPressure loadBloodPressure(Cursor c) {

		MBloodPressure b = new MBloodPressure(context);
		for(int i = 0; i < c.getColumnCount(); i++) {
			if(c.isNull(i)) continue;
			switch(c.getColumnName(i)) {
				case "guid":
					b.setGuid(c.getString(i));
					break;
				case "status":
					b.setStatus(c.getInt(i));
					break;
				case "recorded_at":
					b.setRecordedAt(LabCalc.parseCalendar(c.getString(i)));
					break;
				case "high_value":
					b.setHighValue(Integer.toString(c.getInt(i)));
					break;
				case "low_value":
					b.setLowValue(Integer.toString(c.getInt(i)));
					break;
				case "pulse":
					b.setPulse(Integer.toString(c.getInt(i)));
					break;
				case "comment":
					b.setComment(c.getString(i));
					break;
			}
		}
		return b;
	
	}
	
	/**
	 * Weight and height come back in the default unit they were stored in; bmi is returned as text
	 * and calorie through LabCalc.integerToString.
	 */
	private MWeigh loadWeigh(Cursor c) {
		MWeigh b = new MWeigh(context);
		for(int i = 0; i < c.getColumnCount(); i++) {
			if(c.isNull(i)) continue;
			switch(c.getColumnName(i)) {
				case "guid":
					b.setGuid(c.getString(i));
					break;
				case "status":
					b.setStatus(c.getInt(i));
					break;
				case "recorded_at":
					b.setRecordedAt(LabCalc.parseCalendar(c.getString(i)));
					break;
				case "weight":
					b.setWeigh(c.getDouble(i));
					break;
				case "height":
					b.setHeight(c.getDouble(i));
					break;
				case "bmi":
					b.setBMI(Double.toString(c.getDouble(i)));
					break;
				case "calorie":
					b.setCalories(LabCalc.integerToString(c.getInt(i)));
					break;
				case "comment":
					b.setComment(c.getString(i));
					break;
			}
		}
		return b;
	
	}
	
	/**
	 * Fills a glucose model from any column subset, which lets getLastGlucose select only
	 * blood_sugar.
	 */
	private MBloodGlucose loadGlucose(Cursor c) {

		MBloodGlucose b = new MBloodGlucose(context);
		
		for(int i = 0; i < c.getColumnCount(); i++) {
			if(c.isNull(i)) continue;
			switch(c.getColumnName(i)) {
				case "guid":
					b.setGuid(c.getString(i));
					break;
				case "status":
					b.setStatus(c.getInt(i));
					break;
				case "recorded_at":
					b.setRecordedAt(LabCalc.parseCalendar(c.getString(i)));
					break;
				case "used":
					b.setUsed(c.getInt(i));
					break;
				case "blood_sugar":
					b.setBloodSugar(c.getDouble(i));
					break;
				case "insulin":
					b.setInsulin(Integer.toString(c.getInt(i)));
					break;
				case "insulin_type":
					b.setInsulinType(c.getString(i));
					break;
				case "carb":
					b.setCarb(Integer.toString(c.getInt(i)));
					break;
				case "comment":
					b.setComment(c.getString(i));
					break;
			}
		}
		return b;
	
	}

	/**
	 * Maps one measure_lab_results row; the integer id column has no case and is ignored.
	 */
	private MLabResultValue loadLabResultValue(Cursor c) {

		MLabResultValue b = new MLabResultValue(context);

		for(int i = 0; i < c.getColumnCount(); i++) {
			if(c.isNull(i)) continue;
			switch(c.getColumnName(i)) {
				case "guid":
					b.setGuid(c.getString(i));
					break;
				case "status":
					b.setStatus(c.getInt(i));
					break;
				case "recorded_at":
					b.setRecordedAt(LabCalc.parseCalendar(c.getString(i)));
					break;
				case "user_id": 
					b.setUser(c.getString(i));
					break;
				case "lab_id":
					b.setLab_id(c.getInt(i));
					break;
				case "unit_id":
					b.setUnit_id(c.getInt(i));
					break;
				case "value":
					b.setValue(c.getDouble(i));
					break;

			}
		}
		return b;

	}

    /**
     * Fills a visit from visit_diary columns; visit, reminder and recorded dates are parsed with
     * LabCalc.parseCalendar.
     */
    private MVisit loadVisit(Cursor c) {

        MVisit b = new MVisit(context);

        for(int i = 0; i < c.getColumnCount(); i++) {
            if(c.isNull(i)) continue;
            switch(c.getColumnName(i)) {
                case "guid":
                    b.setGuid(c.getString(i));
                    break;
                case "comment":
                    b.setComment(c.getString(i));
                    break;
                case "visit_type":
                    b.setVisitType(c.getInt(i));
                    break;
                case "visit_date":
                    b.setVisitDate(LabCalc.parseCalendar(c.getString(i)));
                    break;
                case "reminder_date":
                    b.setReminderDate(LabCalc.parseCalendar(c.getString(i)));
                    break;
                case "recorded_at":
                    b.setRecordedAt(LabCalc.parseCalendar(c.getString(i)));
                case "status":
                    b.setStatus(c.getInt(i));
                    break;
            }
        }
        return b;

    }
	
	/**
	 * Counts (not sums) the readings above 140 and at or below 140 in the period, keyed by the
	 * string resource ids of the labels, high first.
	 */
	public LinkedHashMap<Integer, Integer> sumBloodPressure(String begin_timestamp, String end_timestamp) {
		
		LinkedHashMap<Integer, Integer> sum_values = new LinkedHashMap<Integer, Integer>();

		// sum already drops NULL and zero values, so a reading with no systolic value falls in
		// neither bucket.
		int sum_high = sum("high_value", "measure_blood_pressure", "high_value" + BP_HIGH, begin_timestamp, end_timestamp);
		int sum_normal = sum("high_value", "measure_blood_pressure", "high_value" + BP_NORMAL, begin_timestamp, end_timestamp);
		
		sum_values.put(R.string.high, sum_high);
		sum_values.put(R.string.normal, sum_normal);
		
		return sum_values;
	}
	
	/**
	 * Counts readings in the high, normal and low glucose buckets for the period, keyed by label
	 * resource ids in that order, with the same used filter as the glucose lists.
	 */
	public LinkedHashMap<Integer, Integer> sumBloodGlucose(int optionSelected, String begin_timestamp, String end_timestamp) {

		LinkedHashMap<Integer, Integer> sum_values = new LinkedHashMap<Integer, Integer>();
		
		// The used filter is appended inside the condition, which sum adds after its own filters;
		// a zero reading is dropped by sum and falls in no bucket.
		int sum_high = sum("blood_sugar", "measure_blood_sugar", "blood_sugar" + BG_HIGH + filterByUsed(optionSelected), begin_timestamp, end_timestamp);
		int sum_normal = sum("blood_sugar", "measure_blood_sugar", "blood_sugar" + BG_NORMAL + filterByUsed(optionSelected), begin_timestamp, end_timestamp);
		int sum_low = sum("blood_sugar", "measure_blood_sugar", "blood_sugar" + BG_LOW + filterByUsed(optionSelected), begin_timestamp, end_timestamp);
		
		sum_values.put(R.string.high, sum_high);
		sum_values.put(R.string.normal, sum_normal);
		sum_values.put(R.string.low, sum_low);
		
		return sum_values;
		
	}
	
	/**
	 * Compares doses taken with doses expected for one medicine, or for all medicines when guid is
	 * null, and returns the taken count and the skipped count keyed by label resource ids.
	 */
	public LinkedHashMap<Integer, Integer> sumMedicine(String guid, String begin_timestamp, String end_timestamp) {

		LinkedHashMap<Integer, Integer> sum_values = new LinkedHashMap<Integer, Integer>();
		SQLiteDatabase db = this.getReadableDatabase();

		// Taken doses are reminder_action rows with action 1 created inside the period, both ends
		// inclusive.
		String select_qry_taken = select + count("item_guid") + from + "reminder_action"
                +	where + "created_at" + ">='" + begin_timestamp + "'"
                + and + "created_at" + "<='" + end_timestamp + "' "
				+ and + "user" + equals + Storage.getUserId(context)
				+ and + "action" + equals + 1;
        	
		if(guid != null) select_qry_taken += and + "item_guid" + equals + literal(guid);
		
		int taken = 0;
		
		Cursor c = db.rawQuery(select_qry_taken, null);

		if(c.moveToFirst()) {
			taken = c.getInt(0);
		}
		
		sum_values.put(R.string.taken, taken);
		
		// Expected doses come from every non-deleted diary of type 1 for the user, whatever period
		// it covers.
		String select_qry_diary = selectAll + "reminder_diary"
				+ where + "user" + equals + Storage.getUserId(context)
                + and + "status" + notEquals + 2
				+ and + "type" + equals + 1;

		if(guid != null) select_qry_diary += and + "item_guid" + equals + literal(guid);
		
		Cursor c2 = db.rawQuery(select_qry_diary, null);
		
		if(c2.moveToFirst()) {
			
			int should_taken = 0;
			
			do {
				
				MReminderDiary diary = loadReminderDiary(c2);
				
				// An open diary is counted up to end_timestamp; the start is the diary's own
				// start, not begin_timestamp.
				GregorianCalendar start = diary.getStartedAt();
				GregorianCalendar end;
                if(diary.getEndedAt() != null) end = diary.getEndedAt();
                else end = LabCalc.parseCalendar(end_timestamp);
				Long diff = end.getTimeInMillis() - start.getTimeInMillis();
				// Only whole days count and the daily frequency is truncated to an int; e.g.
				// frequency 2 over 3 days and 10 hours expects 2 * 3 = 6 doses, and frequency 1.5
				// counts as 1 per day.
				Long days = TimeUnit.MILLISECONDS.toDays(diff);
                Integer days2 = days.intValue();
				if(days2 > 0) should_taken += (int)(diary.getFrequency())*days2;
				 
			} while (c2.moveToNext());
			
			// Skipped never goes negative: taking 7 against 6 expected reports 0 skipped, taking 4
			// reports 2.
			if(taken > should_taken) {				
				sum_values.put(R.string.skipped, 0);	
			}
			else {
				sum_values.put(R.string.skipped, should_taken - taken);
			}
		}
		else {
			sum_values.put(R.string.skipped, 0);
		}
		
		c.close();
		c2.close();
		
		return sum_values;		
	}
	
	private String count(String field_name) {
		return "COUNT(" + field_name + ")";
	}
	
	/**
	 * Despite its name it returns a COUNT of rows whose field is set and non-zero for the current
	 * user in the period, excluding deleted rows, with an optional extra condition appended.
	 */
	public int sum(String field_name, String table_name, String condition, String begin_timestamp, String end_timestamp) {
		
		int sum = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		String select_value = select + count(field_name)
				+	from + table_name
				+ where + field_name + notNull
				+	and + field_name + notEquals + Integer.toString(0)
                + and + notDeleted()
				+	and + filterByUserId()
				+ and + filterByTimeStamp(begin_timestamp, end_timestamp);
				
		if(condition != null) select_value += and + condition;
		
		Cursor c = db.rawQuery(select_value, null);
		
		if(c.moveToFirst()) {
			sum = c.getInt(0);
		}
		
		c.close();
		
		return sum;
	}
	
	/**
	 * Prefix search for medicine names, first among the user's own medicines and then in the
	 * bundled list, up to five hits from each, user entries first.
	 */
	public ArrayList<Medicine> searchMedicine(String keyword) {

		String sql_escaped = DatabaseUtils.sqlEscapeString(keyword);
		// The escaped literal is stripped of its outer quotes so the spaces can become wildcards
		// and a trailing % added, e.g. "aspirin c" becomes 'aspirin%c%'; doubled quotes from the
		// escape stay in place.
		String sql = "'" + sql_escaped.substring(1, sql_escaped.length()-1).replaceAll(" ", "%") + "%'";

		ArrayList<Medicine> medication = new ArrayList<Medicine>();
		
		// The pattern is upper-cased but name is not; SQLite's LIKE ignores case for ASCII
		// letters, so mixed-case ASCII names still match.
		String select_search = selectAll + "reminder_medicine"
				+ where + "name" + " LIKE " + (""+sql).toUpperCase()
				+ orderBy + "name" + " LIMIT 5";


		// The local query runs on the helper's own database, which is closed right after; the next
		// getReadableDatabase or getWritableDatabase call opens it again.
		SQLiteDatabase db1 = this.getWritableDatabase();
		Cursor c1 = db1.rawQuery(select_search, null);

		if(c1.moveToFirst()) {
			do {
				medication.add(loadMedicine(c1));
			} while (c1.moveToNext());
		}

		c1.close();
		db1.close();

		// The same statement runs against the bundled static_db, which therefore needs a
		// reminder_medicine table with a name column.
		SQLiteDatabase db = new StaticDBHandler(context, "static_db").openDataBase();
		Cursor c = db.rawQuery(select_search, null);
		
		if(c.moveToFirst()) {
			do {
				medication.add(loadMedicine(c));
			} while (c.moveToNext());
		}
		
		c.close();
		
		return medication;
	}

	/**
	 * Saves a medicine as unsent with status 0; a null language falls back to the device locale's
	 * three-letter code.
	 */
	public void addMedicine(String guid, String name, String language) {
		ContentValues values = new ContentValues();
		values.put("guid", guid);
		values.put("name", name);
		values.put("language", language == null? Locale.getDefault().getISO3Language(): language);
		values.put("user_id", Storage.getUserId(context));
		values.put("status", 0);
		this.insertOrUpdate(guid, values, "reminder_medicine");
	}

	/**
	 * Builds an empty entry form: one lab result per lab type in the bundled database, keyed by
	 * lab id and prefilled with its default unit.
	 */
	public LinkedHashMap<Integer, MLabResultValue> getLabResults() {
		SQLiteDatabase db = new StaticDBHandler(context, "labresult").openDataBase();

		getLabLanguage();
				
		String select_all = select + "id" + " ,"
                                   + "unitId_lnk"
				+ from + labresults;

		Cursor c = db.rawQuery(select_all, null);

		LinkedHashMap<Integer, MLabResultValue> results = new LinkedHashMap<Integer, MLabResultValue>();
		if(c.moveToFirst()) {
			// Every entry shares one timestamp and one new guid, which is how updateLabResults and
			// generateLabJSON keep the values of one entry together.
			GregorianCalendar timestamp = LabCalc.parseCalendar(LabCalc.getCurrentTimestamp());
			String guid = LabCalc.genarateGuid(context);
			do {
				MLabResultValue labresult = new MLabResultValue(context);

				labresult.setGuid(guid);
				labresult.setRecordedAt(timestamp);
				labresult.setLab_id(c.getInt(0));
				labresult.setUnit_id(c.getInt(1));
				labresult.setUser(Storage.getUserId(context));
				labresult.setStatus(Measurement.status_ok);

				results.put(c.getInt(0), labresult);

			} while (c.moveToNext());
		}

		c.close();

		return results;
	}
	
	/**
	 * Spaces around the call keep it separate from the pieces it is joined with.
	 */
	private String upper(String field_name) {
		return " UPPER(" + field_name + ") ";
	}
	
	/**
	 * Contains search over lab names in the current language, matching every word in order; each
	 * hit carries id, name and default unit id.
	 */
	public ArrayList<MLabResultType> searchLabResult(String keyword) {
		
		String sql_escaped = DatabaseUtils.sqlEscapeString(keyword);
		// Wildcards go on both sides and between words, e.g. "blood sug" becomes '%BLOOD%SUG%'
		// once upper-cased, and the column is upper-cased too so case is ignored.
		String sql = "'%"+sql_escaped.substring(1, sql_escaped.length()-1).replaceAll(" ", "%")+"%'";

		SQLiteDatabase db = new StaticDBHandler(context, "labresult").openDataBase();
		
		String lang_col = getLabLanguage();

		String select_search = select + "id" 
						+ " ," + lang_col
						+ " ," + "unitId_lnk"
						+ from + labresults
						+ where +  upper(lang_col) + " LIKE " + (""+sql).toUpperCase()
						+ orderBy + lang_col;
		
		Cursor c = db.rawQuery(select_search, null);
		
		ArrayList<MLabResultType> results = new ArrayList<MLabResultType>();
		if(c.moveToFirst()) {
			do {
				MLabResultType labresult = new MLabResultType();
				
				labresult.setId(c.getInt(0));
				labresult.setName(c.getString(1));
				labresult.setUnit(c.getInt(2));
				
				results.add(labresult);
				
			} while (c.moveToNext());
		}

		c.close();
		
		return results;
	}
	
	/**
	 * Unit text for a unit id from the bundled lab database, or "" when the id is not listed.
	 */
	public String getLabUnit(int unitId) {
		SQLiteDatabase db = new StaticDBHandler(context, "labresult").openDataBase();
		
		String select_unit_name = select + "unit"
								  + from + "units"
								  + where + "unitId" + equals + unitId;
		
		Cursor c = db.rawQuery(select_unit_name, null);
		String unit = "";
		if(c.moveToFirst()) {
			unit = c.getString(0);
		}
		
		c.close();
		
		return unit;		
	}
	
	/**
	 * All diaries of type 1 for the user ordered by comment, including deleted ones, since no
	 * status filter is applied.
	 */
	public ArrayList<MReminderDiary> getReminderDiaryMedicines() {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String select_all = selectAll + "reminder_diary"
				+ where + "user" + equals + Storage.getUserId(context)
				+ and + "type" + equals + 1
				+ orderBy + "comment";
		
		Cursor c = db.rawQuery(select_all, null);
		
		ArrayList<MReminderDiary> entries = new ArrayList<MReminderDiary>();
		if(c.moveToFirst()) {
			do {
				entries.add(loadReminderDiary(c));
			} while (c.moveToNext());
		}
		
		c.close();
		
		return entries;
		
	}

	/**
	 * Maps a reminder_diary row; started_at and ended_at are parsed with LabCalc.parseCalendar.
	 */
	public MReminderDiary loadReminderDiary(Cursor c) {

		MReminderDiary b = new MReminderDiary(context);

		for(int i = 0; i < c.getColumnCount(); i++) {
			if(c.isNull(i)) continue;
			switch(c.getColumnName(i)) {
				case "guid":
					b.setGuid(c.getString(i));
					break;
				case "user":
					b.setUser(c.getString(i));
					break;
				case "item_guid":
					b.setItemGuid(c.getString(i));
					break;
				case "started_at":
					b.setStartedAt(LabCalc.parseCalendar(c.getString(i)));
					break;
				case "ended_at":
					b.setEndedAt(LabCalc.parseCalendar(c.getString(i)));
					break;
				case "frequency":
					b.setFrequency(c.getDouble(i));
					break;
				case "comment":
					b.setComment(c.getString(i));
					break;
				case "type":
					b.setType(c.getInt(i));
					break;
				case "status":
					b.setStatus(c.getInt(i));
					break;
			}
		}
		return b;

	}

	/**
	 * Maps a reminder_action row; created_at becomes the recorded time and action the response
	 * code.
	 */
	public MReminderAction loadReminderAction(Cursor c) {

		MReminderAction b = new MReminderAction(context);

		for(int i = 0; i < c.getColumnCount(); i++) {
			if(c.isNull(i)) continue;
			switch(c.getColumnName(i)) {
				case "guid":
					b.setGuid(c.getString(i));
					break;
				case "user":
					b.setUser(c.getString(i));
					break;
				case "item_guid":
					b.setItemGuid(c.getString(i));
					break;
				case "time_guid":
					b.setTimeGuid(c.getString(i));
					break;
				case "created_at":
					b.setRecordedAt(LabCalc.parseCalendar(c.getString(i)));
					break;
				case "action":
					b.setAction(c.getInt(i));
					break;
				case "status":
					b.setStatus(c.getInt(i));
					break;
			}
		}
		return b;

	}
	
	/**
	 * Maps a medicine row from the user's table or the bundled one; columns missing in either are
	 * simply left unset.
	 */
	public Medicine loadMedicine(Cursor c) {
		Medicine m = new Medicine(context);
		
		for(int i = 0; i < c.getColumnCount(); i++) {
			if(c.isNull(i)) continue;
			switch(c.getColumnName(i)) {
				case "guid":
					m.setGuid(c.getString(i));
					break;
				case "name":
					m.setName(c.getString(i));
					break;
				case "language":
					m.setLanguage(c.getString(i));
					break;
				case "user_id":
					m.setUser(c.getString(i));
					break;
				case "status":
					m.setStatus(c.getInt(i));
					break;
			}
		}
		
		return m;
	}

	/**
	 * Static because it needs no context; getImagesToDownload selects only guid and url, so only
	 * those two are filled there.
	 */
	public static MImage loadImage(Cursor cursor) {
		MImage m = new MImage();

		for(int i = 0; i < cursor.getColumnCount(); i++) {
			if(cursor.isNull(i)) continue;
			switch(cursor.getColumnName(i)) {
				case "guid":
					m.setGuid(cursor.getString(i));
					break;
				case "measurement_guid":
					m.setMeasurementGuid(cursor.getString(i));
					break;
				case "url":
					m.setUrl(cursor.getString(i));
					break;
				case "status":
					m.setStatus(cursor.getInt(i));
					break;
				case "target_table":
					m.setTargetTable(cursor.getString(i));
					break;
			}
		}

		return m;

	}

	/**
	 * Keeps one diary per medicine by item_guid, looking at the latest one. A diary started today
	 * is rewritten in place with the new comment and count. An open diary from an earlier day is
	 * closed as of today with its own comment and count, and one that already has an end date is
	 * left alone. With no diary, a new one starting today is inserted.
	 */
	public void updateReminderDiary(MReminder reminder, double count) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		// The latest diary for this medicine comes first; the lookup goes by item_guid only, not
		// by user.
		String select_diary = select + "started_at"
                             + ", " + "ended_at"
                             + ", " + "guid"
				+ from + "reminder_diary"
				+ where + "item_guid" + equals + literal(reminder.getItemGuid())
				+ orderBy + "started_at" + desc;

		Cursor c = db.rawQuery(select_diary, null);
		// These four values serve the branches below: as is for the same-day rewrite, reduced for
		// the closing update, and extended for a first diary.
		ContentValues values = new ContentValues();
		values.put("item_guid", reminder.getItemGuid());
		values.put("comment", reminder.getComment());
		values.put("frequency", count);
		values.put("status", 0);

		String guid = "";

		if(c.moveToFirst()) {
			String started_at = c.getString(0);
			guid = c.getString(2);
			// Works only when started_at was stored in the same date-only format this call
			// compares against.
			if(started_at.equals(LabCalc.getCurrentTimestampDateOnly())) {
				db.update("reminder_diary", values, "guid" + equals + "?", new String[] { String.valueOf(guid) });
			}
			else {
				// ended_at NULL means the diary is still open; an already closed diary makes the
				// call write nothing.
				if(c.isNull(1)) {
					// Comment and frequency are removed so the closed diary keeps its own values,
					// and started_at is written back unchanged.
					values.remove("comment");
					values.remove("frequency");
					values.put("started_at", started_at);
					values.put("ended_at", LabCalc.getCurrentTimestampDateOnly());
					db.update("reminder_diary", values, "guid" + equals + "?", new String[] { String.valueOf(guid) });

					// The follow-up diary starts today with the new comment and count, so the old
					// and new counts cover separate days in sumMedicine.
					ContentValues new_values = new ContentValues();
					new_values.put("guid", LabCalc.genarateGuid(context));
					new_values.put("started_at", LabCalc.getCurrentTimestampDateOnly());
					new_values.put("user", Storage.getUserId(context));
					new_values.put("type", reminder.getType());
					new_values.put("item_guid", reminder.getItemGuid());
					new_values.put("comment", reminder.getComment());
					new_values.put("frequency", count);
					new_values.put("status", 0);

					db.insert("reminder_diary", null, new_values);
				}
			}
		}
		else {
			// A first diary for the medicine starts today and takes the user and type only here.
			values.put("user", Storage.getUserId(context));
			values.put("guid", LabCalc.genarateGuid(context));
			values.put("started_at", LabCalc.getCurrentTimestampDateOnly());
			values.put("type", reminder.getType());
			db.insert("reminder_diary", null, values);
		}
		
		c.close();
		
	}

	/**
	 * Ends every open diary of a medicine now and sets status 0 so the change is pushed again.
	 */
	public void closeReminderDiary(String item_guid) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("ended_at", LabCalc.getCurrentTimestamp());
		values.put("status", 0);

		try {
			// Open means ended_at is NULL, empty or the text "null", which pulled diaries can
			// carry because addReminderDiary stores getString results as they come; unlike
			// updateReminderDiary, a full timestamp is written here, not a date.
			db.update("reminder_diary", values, "item_guid" + equals + "?" + " AND (" + "ended_at" + " IS NULL "
					+ " OR " + "ended_at" + " == '" + "" + "'"
					+ " OR " + "ended_at" + " == '" + "null" + "'" + ")", new String[] { String.valueOf(item_guid) });
		}
		catch(Exception e) {}
	}

	/**
	 * Records one answer to an alarm as a new unsent row with a fresh guid; repeated calls add
	 * repeated rows.
	 */
	public void updateReminderAction(String item_guid, String time_guid, int status) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("guid", LabCalc.genarateGuid(context));
		values.put("item_guid", item_guid);
		values.put("time_guid", time_guid);
		values.put("user", Storage.getUserId(context));
		values.put("action", status);
		values.put("created_at", LabCalc.getCurrentTimestamp());
		values.put("status", 0);

		db.insert("reminder_action", null, values);
	}

	/**
	 * Inserts every value whose status is status_changed with status 0, all under the one given
	 * timestamp; existing rows are never updated from here.
	 */
	public void updateLabResults(LinkedHashMap<Integer, MLabResultValue> input_values, GregorianCalendar timestamp) {
		SQLiteDatabase db = this.getWritableDatabase();
				
		for(MLabResultValue value: input_values.values()) {
			ContentValues values = new ContentValues();
			values.put("guid", value.getGuid());
			values.put("user_id", value.getUser());
			values.put("lab_id", value.getLab_id());
			values.put("unit_id", value.getUnit_id());
			values.put("value", value.getValue());
			values.put("recorded_at", LabCalc.getTimestamp(timestamp));
			if(value.getStatus() == Measurement.status_changed) {
				values.put("status", 0);
				db.insert("measure_lab_results", null, values);
			}
		}
	}
	
	/**
	 * Builds the upload body as {"data": {section: {"save": [...], "delete": [...]}}}; a section
	 * is missing when its table is empty or its JSON failed, because every JSONException is
	 * dropped silently.
	 */
	public JSONObject push() {
		SQLiteDatabase db = this.getReadableDatabase();

		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();

		// The measurement queries filter only by user, so the generators see every status and pick
		// the rows to send themselves.
		String select_qry_diabetes = selectAll + "measure_blood_sugar" + where + filterByUserId();
		String select_qry_blood_pressure = selectAll + "measure_blood_pressure" + where + filterByUserId();
		String select_qry_body_stat = selectAll + "measure_body_stat" + where + filterByUserId();
		
		Cursor c = db.rawQuery(select_qry_blood_pressure, null);
		
		try {
			// The generators use do-while loops and rely on the cursor already standing on its
			// first row.
			if(c.moveToFirst()) {
				data.put(blood_pressure, generateBloodPressureJSON(c));
			}
		} catch (JSONException e) {}
		c.close();
		
		c = db.rawQuery(select_qry_body_stat, null);
		
		try {
			if(c.moveToFirst()) {
				data.put(body_stat, generateBodyStatJSON(c));
			}
		} catch (JSONException e) {}
		c.close();
		
		c = db.rawQuery(select_qry_diabetes, null);
		
		try {
			if(c.moveToFirst()) {
				data.put(blood_sugar, generateDiabetesJSON(c));
			}
		} catch (JSONException e) {}
		c.close();
		
		// These sections query their own tables and skip rows with status 1 in SQL.
		try {
			data.put(reminder, generateReminderJSON());
		} catch (JSONException e) {}
		try {
			data.put(medicine_diary, generateMedicineDiaryJSON());
		} catch (JSONException e) {}
		try {
			data.put(recall, generateRecallJSON());
		} catch (JSONException e) {}
		try {
			data.put(lab_result, generateLabJSON());
		} catch (JSONException e) {}
        try {
            data.put(visit, generateVisitJSON());
        } catch (JSONException e) {}
		try {
			json.put(DBHandler.data, data);
		} catch (JSONException e) {}

		return json;
		
	}
	
	/**
	 * Marks every pending row in the synced tables as sent once a push has gone through.
	 */
	public void setStatusOK() throws IllegalStateException {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		// 1 is also the status pull gives to server rows, so after this call sent and received
		// rows look alike and neither is pushed again.
		values.put("status", 1);

		// Every table is flipped to 1 inside one transaction, so a push is marked done everywhere
		// or nowhere. Rows in status 2 stay 2, so they are listed under delete again on each later
		// push. images are not touched here.
		db.beginTransaction();
		
		String where_clause = "status" + notEquals + 2;
		
		db.update("measure_blood_sugar", values, where_clause, null);
		db.update("measure_blood_pressure", values, where_clause, null);
		db.update("measure_body_stat", values, where_clause, null);
		db.update("reminder", values, where_clause, null);
		db.update("reminder_diary", values, where_clause, null);
		db.update("reminder_action", values, where_clause, null);
		db.update("measure_lab_results", values, where_clause, null);
		db.update("visit_diary", values, where_clause, null);

		db.setTransactionSuccessful();
		db.endTransaction();
		
	}
	
	/**
	 * Sorts the rows into delete, for status_deleted, and save, for status_changed; rows with any
	 * other status are built and then dropped.
	 */
	private JSONObject generateBloodPressureJSON(Cursor c) {
		
		JSONObject blood_pressure = new JSONObject();
		JSONArray s = new JSONArray();
		JSONArray d = new JSONArray();
		
		// A JSONException on one row drops only that row; the loop goes on.
		do {
			try {
				MBloodPressure bp = loadBloodPressure(c);
                if(bp.getStatus() == Measurement.status_deleted) {
					d.put(bp.getGuid());
                }
                else {
					JSONObject json = new JSONObject();
					json.put("guid", bp.getGuid());
					json.put("recorded_at", LabCalc.getTimestamp(bp.getRecordedAtCalendar()));
					JSONObject values = new JSONObject();
					values.put("high_value", bp.getHighValue());
					values.put("low_value", bp.getLowValue());
					values.put("pulse", bp.getPulse());
					values.put("comment", bp.getComment());
					json.put(DBHandler.values, values);

					// The values object mirrors the column names, which is what add expects when
					// such a row comes back in a pull.
					if(bp.getStatus() == Measurement.status_changed) s.put(json);
                }
			} catch (JSONException e) {}
		} while (c.moveToNext());
		
		try {
			blood_pressure.put(save, s);
			blood_pressure.put(delete, d);
		} catch (JSONException e) {
			blood_pressure = null;
		}
		return blood_pressure;
	}
	
	/**
	 * Same save and delete split as blood pressure, sending weight and height in their stored
	 * default units.
	 */
	private JSONObject generateBodyStatJSON(Cursor c) {
		
		JSONObject body_stat = new JSONObject();
		JSONArray s = new JSONArray();
		JSONArray d = new JSONArray();
		
		do {
			try {
				MWeigh b = loadWeigh(c);
				if(b.getStatus() == Measurement.status_deleted) {
					d.put(b.getGuid());
				}
				else {
					JSONObject json = new JSONObject();
					json.put("guid", b.getGuid());
					json.put("recorded_at", LabCalc.getTimestamp(b.getRecordedAtCalendar()));
					JSONObject values = new JSONObject();
					values.put("weight", b.getWeigh());
					values.put("height", b.getHeight());
					values.put("bmi", b.getBMI());
					values.put("calorie", b.getCalories());
					values.put("comment", b.getComment());
					json.put(DBHandler.values, values);

					if(b.getStatus() == Measurement.status_changed) s.put(json);
				}
				
			} catch (JSONException e) {}
		} while (c.moveToNext());
		
		try {
			body_stat.put(save, s);
			body_stat.put(delete, d);
		} catch (JSONException e) {
			body_stat = null;
		}
		return body_stat;
		
	}
	
	/**
	 * Same split, sending glucose in the stored default unit together with used, insulin, carb and
	 * comment.
	 */
	private JSONObject generateDiabetesJSON(Cursor c) {
		
		JSONObject blood_sugar = new JSONObject();
		JSONArray s = new JSONArray();
		JSONArray d = new JSONArray();
		
		do {
			try {
				MBloodGlucose bs = loadGlucose(c);
				if(bs.getStatus() == Measurement.status_deleted) {
					d.put(bs.getGuid());
				}
				else {
					JSONObject json = new JSONObject();
					json.put("guid", bs.getGuid());
					json.put("recorded_at", LabCalc.getTimestamp(bs.getRecordedAtCalendar()));
					JSONObject values = new JSONObject();
					values.put("used", bs.getUsed());
					values.put("blood_sugar", bs.getBloodSugar());
					values.put("insulin", bs.getInsulin());
					values.put("insulin_type", bs.getInsulinType());
					values.put("carb", bs.getCarb());
					values.put("comment", bs.getComment());
					json.put(DBHandler.values, values);

					if(bs.getStatus() == Measurement.status_changed) s.put(json);
				}
			} catch (JSONException e) {}
		} while (c.moveToNext());
		
		try {
			blood_sugar.put(save, s);
			blood_sugar.put(delete, d);
		} catch (JSONException e) {
			blood_sugar = null;
		}
		return blood_sugar;
	}
	
	/**
	 * Sends each unsent reminder with its medicine, type, comment, active flag and alarm times;
	 * deleted reminders go to delete as bare guids.
	 */
	private JSONObject generateReminderJSON() {
		
		JSONObject reminder = new JSONObject();
		JSONArray s = new JSONArray();
		JSONArray d = new JSONArray();
		
		SQLiteDatabase db = this.getReadableDatabase();
        
        // Rows with status 1 were already sent or came from the server; every other status is
        // sent.
        String select_qry_reminder = selectAll+ DBHandler.reminder 
        		+ where + "user" + equals + Storage.getUserId(context)
				+ and + "status" + notEquals + 1;
        
        Cursor c = db.rawQuery(select_qry_reminder, null);
        
        if(c.moveToFirst()) {
        	do {
        		JSONObject json = new JSONObject();
        		MReminder m = loadReminder(c);
				if(m.getStatus() == Measurement.status_deleted) {
					d.put(m.getGuid());
				}
				else {
					// Deleted alarm times are left out, so the server receives only the times
					// still in use.
					ArrayList<MAlarm> alarms = getAlarmsForReminder(m.getGuid());
					try {
						json.put("guid", m.getGuid());

						JSONArray medicine = new JSONArray();
						String select_medicine = selectAll + "reminder_medicine" +
								where + "guid" + equals + literal(m.getItemGuid());

						// A locally known medicine is embedded with guid, name and language;
						// otherwise only the bare item guid is sent inside the array.
						Cursor c3 = db.rawQuery(select_medicine, null);
						if (c3.moveToFirst()) {
							Medicine mdc = loadMedicine(c3);
							JSONObject object = new JSONObject();
							object.put("guid", mdc.getGuid());
							object.put("name", mdc.getName());
							object.put("language", mdc.getLanguage());
							medicine.put(object);
						} else medicine.put(m.getItemGuid());
						c3.close();

						json.put("medicine", medicine);
						json.put("type", m.getType());
						json.put("comment", m.getComment());
						json.put("active", m.getAcive());
						json.put("recorded_at", LabCalc.getTimestamp(m.getRecordedAtCalendar()));
						JSONArray times = new JSONArray();

						for (int i = 0; i < alarms.size(); i++) {
							JSONObject time = new JSONObject();
							time.put("guid", alarms.get(i).getGuid());
							time.put("time", LabCalc.getTimestampTimeOnly(alarms.get(i).getTime()));
							times.put(time);
						}

						// The key is the constant "time", and each element pairs an alarm guid
						// with its time of day, the same guid that addReminder reads back as a
						// key.
						json.put(time, times);

						s.put(json);
					} catch (JSONException e) { e.printStackTrace(); }
				}
        	} while(c.moveToNext());
        }
        
        c.close();
        
        try {
			reminder.put(save, s);
			reminder.put(delete, d);
		} catch (JSONException e) {
			reminder = null;
		}
		
		return reminder;
		
	}
	
	/**
	 * Sends each unsent diary with medicine, comment, daily pill count and start, plus the end
	 * date only when set; deleted diaries go to delete.
	 */
	public JSONObject generateMedicineDiaryJSON() {
		
		JSONObject medicine_diary = new JSONObject();
		JSONArray s = new JSONArray();
		JSONArray d = new JSONArray();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		String select_qry_medicine_diary = selectAll + "reminder_diary"
				+ where + "user" + equals + Storage.getUserId(context)
				+ and + "status" + notEquals + 1;
				
		Cursor c = db.rawQuery(select_qry_medicine_diary, null);
		
		if(c.moveToFirst()) {
        	do {
        		JSONObject json = new JSONObject();
				MReminderDiary m = loadReminderDiary(c);
				if(m.getStatus() == Measurement.status_deleted) {
					d.put(m.getGuid());
				}
				else {
					try {
						json.put("guid", m.getGuid());
						// Local types start at 1 and the server's at 0, so 1 is sent as 0;
						// addReminderDiary adds the 1 back on pull.
						json.put("type", m.getType() - 1);
						json.put("medicine", m.getItemGuid());
						json.put("comment", m.getComment());
						json.put("pill_count", m.getFrequency());
						json.put("started_at", LabCalc.getTimestamp(m.getStartedAt()));
						GregorianCalendar end = m.getEndedAt();
						if(end != null) json.put("ended_at", LabCalc.getTimestamp(end));
						s.put(json);
					} catch (JSONException e) { e.printStackTrace(); }
				}
        	} while(c.moveToNext());
        }
        
        c.close();
        
        try {
			medicine_diary.put(save, s);
			medicine_diary.put(delete, d);
		} catch (JSONException e) {
			medicine_diary = null;
		}
		
		return medicine_diary;
		
	}
	
	/**
	 * Sends every unsent alarm answer as a recall with its time guid, medicine, time and action
	 * code; the delete array is always empty.
	 */
	public JSONObject generateRecallJSON() {
		
		JSONObject recall = new JSONObject();
		JSONArray s = new JSONArray();
		JSONArray d = new JSONArray();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		String select_qry_record = selectAll + "reminder_action"
				+ where + "user" + equals + Storage.getUserId(context)
                + and + "status" + notEquals + 1;
				
		Cursor c = db.rawQuery(select_qry_record, null);
		
		if(c.moveToFirst()) {
			do {
        		JSONObject json = new JSONObject();
				MReminderAction m = loadReminderAction(c);
                try {
					json.put("guid", m.getGuid());
                    json.put("time", m.getTimeGuid());
                    json.put("medicine", m.getItemGuid());
                    json.put("recalled_at", LabCalc.getTimestamp(m.getRecordedAtCalendar()));
                    json.put("status", m.getAction().intValue());
                    s.put(json);
                } catch (JSONException e) { e.printStackTrace(); }
        	} while(c.moveToNext());
        }
        
        c.close();
        
        try {
			recall.put(save, s);
			recall.put(delete, d);
		} catch (JSONException e) {
			recall = null;
		}
		
		return recall;
		
	}
	
	/**
	 * Groups unsent lab rows by guid into one object per entry, with no delete array.
	 */
	public JSONObject generateLabJSON() {
		
		JSONObject lab_result = new JSONObject();
		JSONArray s = new JSONArray();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Distinct guids give one JSON object per entry; its rows are then read by guid.
		String select_qry_measurement = select + distinct + "guid"
                             + from + "measure_lab_results"
                             + where + filterByUserId()
                             + and + "status" + notEquals + 1;
		
		Cursor c = db.rawQuery(select_qry_measurement, null);
		
		if(c.moveToFirst()) {
			do {
				String select_qry_record = selectAll + "measure_lab_results"
                                + where + filterByUserId()
                                + and + "guid" + equals + literal(c.getString(0))
                                + and + "status" + notEquals + 1;

				Cursor c2 = db.rawQuery(select_qry_record, null);

				try {
					JSONObject json = new JSONObject();
					json.put("guid", c.getString(0));
					JSONObject values = new JSONObject();
					// Every row adds lab_id -> {unit_id: value} and recorded_at is overwritten by
					// each row, so the last row's time wins; e.g. rows (3, 7, 5.2) and (4, 2, 1.1)
					// give "values": {"3": {"7": 5.2}, "4": {"2": 1.1}}.
					if(c2.moveToFirst()) {
						do {
							MLabResultValue m = loadLabResultValue(c2);
							json.put("recorded_at", LabCalc.getTimestamp(m.getRecordedAtCalendar()));
							JSONObject norbi = new JSONObject();
							norbi.put(Integer.toString(m.getUnit_id()), m.getValue());
							values.put(Integer.toString(m.getLab_id()), norbi);
							json.put(DBHandler.values, values);
						} while (c2.moveToNext());
					}
					s.put(json);
				} catch (JSONException e) { e.printStackTrace(); }
				c2.close();
			} while(c.moveToNext());
        }
        
        c.close();
        
        try {
			lab_result.put(save, s);
		} catch (JSONException e) {
			lab_result = null;
		}
		
		return lab_result;
		
	}

    /**
     * Sends each unsent visit with type, appointment date, optional reminder date and comment;
     * only status_changed visits go to save.
     */
    private JSONObject generateVisitJSON() {

        JSONObject visit = new JSONObject();
        JSONArray s = new JSONArray();
        JSONArray d = new JSONArray();

        SQLiteDatabase db = this.getReadableDatabase();

        String select_qry_record = selectAll + "visit_diary"
				+ where + "user_id" +equals + Storage.getUserId(context)
                + and + "status" + notEquals + 1;

        Cursor c = db.rawQuery(select_qry_record, null);

        if(c.moveToFirst()) {
            do {
                try {
                    MVisit m = loadVisit(c);
					if(m.getStatus() == Measurement.status_deleted) {
						d.put(m.getGuid());
					}
					else {
						JSONObject json = new JSONObject();
						json.put("guid", m.getGuid());
						json.put("recorded_at", LabCalc.getTimestamp(m.getRecordedAtCalendar()));
						json.put("type", m.getVisitType());
						// visit_date travels as "appointment" and reminder_date as "reminder_at",
						// the same keys addVisit reads on pull.
						json.put("appointment", LabCalc.getTimestamp(m.getVisitDate()));
						GregorianCalendar reminder = m.getReminderDate();
						if(reminder != null) json.put("reminder_at", LabCalc.getTimestamp(reminder));
						json.put("comment", m.getComment());
						if(m.getStatus() == Measurement.status_changed) s.put(json);
					}
                } catch (JSONException e) { }
            } while(c.moveToNext());
        }

        c.close();

        try {
			visit.put(save, s);
			visit.put(delete, d);
		} catch (JSONException e) {
			visit = null;
		}

		return visit;

	}
	
	/**
	 * Applies a server answer shaped as {"data": {"sync": [...], "date": "..."}} and stores the
	 * date as the user's last sync time.
	 */
	public void pull(JSONObject json) {
		boolean changes_occured = false;
		try {
			// A missing or malformed sync array aborts the loop and leaves the last sync date
			// unchanged; failures inside single entries are swallowed in decideWhatToDo and do not
			// stop the rest.
			JSONArray sync = json.getJSONObject(DBHandler.data).getJSONArray(DBHandler.sync);
			
			for(int i = 0; i < sync.length(); i++) {
				decideWhatToDo(sync.getJSONObject(i));
			}
			// Set only after every entry was handed over, so the date is stored only when the
			// whole list was walked.
			changes_occured = true;
			
		} catch (Exception e) {}
		
		try {
			String date = json.getJSONObject(DBHandler.data).getString(DBHandler.date);
			// The date is written for the current user from Storage.
			if(changes_occured) setLastSync(Storage.getUserId(context), date);
		} catch (Exception e) {}
		
	}
	
	/**
	 * Routes one sync entry by its action: save entries go to the handler of the table named by
	 * "for", add entries with type file become image rows; entries with unknown tags are ignored.
	 */
	private void decideWhatToDo(JSONObject j) {
		try {
			
			if(j.getString(action).equals(DBHandler.save)) {
				if(j.getString(FOR).equals(blood_pressure)) add(j, "measure_blood_pressure");
				else if(j.getString(FOR).equals(blood_sugar)) add(j, "measure_blood_sugar");
				else if(j.getString(FOR).equals(body_stat)) add(j, "measure_body_stat");
				else if(j.get(FOR).equals(reminder)) addReminder(j);
				else if(j.get(FOR).equals(recall)) addReminderAction(j);
				else if(j.get(FOR).equals(medicine_diary)) addReminderDiary(j);
				else if(j.get(FOR).equals(lab_result)) addLabResult(j);
				else if(j.get(FOR).equals(medicine)) addMedicine(j.getString("guid"), j.getString("name"), j.getString("language"));
				else if(j.get(FOR).equals(visit)) addVisit(j);
			}
			else if(j.getString(action).equals(DBHandler.add)) {
				// Reminder pictures carry a single file url, measurement pictures an object of
				// several.
				if(j.getString(type).equals(file)) {
					if(j.getString(FOR).equals(reminder)) addReminderPicture(j);
					else addPicture(j);
				}
			}

		} catch (Exception e) {}
	}

    /**
     * Stores a server visit with status 1 so it is not pushed back; a missing key drops the whole
     * visit.
     */
    private void addVisit(JSONObject j) {
        ContentValues values = new ContentValues();
        try {
            String guid = j.getString("guid");
            values.put("guid", guid);
            values.put("user_id", Storage.getUserId(context));
            String comment = j.getString("comment");
            // The text "null" is how getString renders a JSON null, so those values are left out.
            if(!comment.equals("null")) values.put("comment", comment);
            // visit_type arrives as text; the INTEGER column affinity stores numeric text as an
            // integer.
            values.put("visit_type", j.getString("visit_type"));
            values.put("visit_date", j.getString("appointment"));
            String reminder_date = j.getString("reminder_at");
            if(!reminder_date.equals("null")) values.put("reminder_date", reminder_date);
            values.put("status", 1);
            values.put("recorded_at", j.getString("recorded_at"));
            insertOrUpdate(guid, values, "visit_diary");
        } catch (JSONException e) {}
    }

	/**
	 * Stores a server lab entry, read as values {"lab_id": {"value": x, "unit": u}}, as one row
	 * per lab type sharing the entry guid, with status 1.
	 */
	private void addLabResult(JSONObject j) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		try {
			
			ContentValues values = new ContentValues();
			String guid = j.getString("guid");
			values.put("guid", guid);
			values.put("user_id", Storage.getUserId(context));
			values.put("recorded_at", j.getString("recorded_at"));
			values.put("status", 1);

			JSONObject lab_type_values = j.getJSONObject(DBHandler.values);
			JSONArray ids = lab_type_values.names();

			// values is reused, so each pass overwrites lab_id, value and unit_id while keeping
			// guid, user, time and status.
			for(int i = 0; i < ids.length(); i++) {

				JSONObject unit_values = lab_type_values.getJSONObject(ids.getString(i));
				int lab_type = ids.getInt(i);
				values.put("lab_id", lab_type);
				values.put("value", unit_values.getDouble("value"));
				values.put("unit_id", unit_values.getInt(unit));

				String select_exists = selectAll + "measure_lab_results"
                                + where + "guid" + equals + "?"
                                + and + "lab_id" + equals + lab_type;

				Cursor c = db.rawQuery(select_exists, new String[] { guid });

				// A lab type already stored under this guid is kept as is, so pulling the same
				// entry twice adds nothing and never updates a value.
				if(!c.moveToFirst()) {
					db.insert("measure_lab_results", null, values);
				}

				c.close();
			}
		} catch(Exception e) { }
		
	}
	
	/**
	 * Generic save for the three measurement tables: the keys of "values" are used verbatim as
	 * column names, so a key that is not a column makes the write fail and the entry is lost.
	 */
	private void add(JSONObject j, String table) {
		try {
			JSONObject values_obj = j.getJSONObject(values);
			JSONArray values_ids = values_obj.names();
			
			ContentValues values = new ContentValues();
			values.put("status", 1);
			values.put("user_id", Storage.getUserId(context));
			
			values.put("guid", j.getString("guid"));
			
			values.put("recorded_at", j.getString("recorded_at"));
			
			// Values are stored as received, so glucose, weight and height must already be in the
			// default unit; "null" texts are left out and keep existing columns unchanged on
			// update.
			for(int i = 0; i < values_ids.length(); i++) {
				String val_id = values_ids.getString(i);
				String val = values_obj.getString(val_id);
				if(!val.equals("null")) values.put(val_id, val);
			}
			
			insertOrUpdate(j.getString("guid"), values, table);
			
		} catch (Exception e) {}
	}
	
	/**
	 * Registers a reminder picture for download: status 4 puts it in getImagesToDownload, and its
	 * measurement_guid is the reminder guid.
	 */
	public void addReminderPicture(JSONObject j) {
		ContentValues values = new ContentValues();
		values.put("status", 4);
		try {
			String measurement_guid = j.getString("reminder");
			String files = j.getString(file);
			String guid = j.getString("guid");
			values.put("measurement_guid", measurement_guid);
			values.put("guid", guid);
			values.put("url", files);
			insertOrUpdate(guid, values, "images");

		} catch (JSONException e) { }
	}

	/**
	 * Registers each picture of a measurement for download; "file" maps image guid to url, one
	 * images row per entry.
	 */
	public void addPicture(JSONObject j) {
		ContentValues values = new ContentValues();
		values.put("status", 4);
		try {
			String measurement_guid = j.getString("guid");
			values.put("measurement_guid", measurement_guid);
			JSONObject files = j.getJSONObject(file);
			JSONArray ids = files.names();

			for(int i = 0; i < ids.length(); i++) {
				String url_guid = ids.getString(i);
				values.put("guid", url_guid);
				values.put("url", files.getString(url_guid));
				insertOrUpdate(url_guid, values, "images");
			}

		} catch (JSONException e) { }
	}

	/**
	 * Lists images waiting for upload, status 0, with every column sent as text under its column
	 * name.
	 */
	public JSONArray getPicturesToUpload() {
		SQLiteDatabase db = this.getReadableDatabase();
		String select_images = selectAll + "images"
				+ where + "status" + equals + 0;

		Cursor c = db.rawQuery(select_images, null);
		JSONArray images = new JSONArray();
		if(c.moveToFirst()) {
			do {
				JSONObject jsonImage = new JSONObject();
				int status = -1;
				for(int i = 0; i < c.getColumnCount(); i++) {
					if(c.getColumnName(i).equals("status")) status = c.getInt(i);
					try {
						jsonImage.put(c.getColumnName(i), c.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(status == 0) images.put(jsonImage);
			} while (c.moveToNext());
		}
		c.close();
		return images;
	}

	/**
	 * Lists images marked for removal, status 2, in the same shape as the upload list.
	 */
	public JSONArray getPicturesToRemove() {
		SQLiteDatabase db = this.getReadableDatabase();
		String select_images = selectAll + "images"
				+ where + "status" + equals + 2;

		Cursor c = db.rawQuery(select_images, null);
		JSONArray images = new JSONArray();
		if(c.moveToFirst()) {
			do {
				JSONObject jsonImage = new JSONObject();
				int status = -1;
				for(int i = 0; i < c.getColumnCount(); i++) {
					if(c.getColumnName(i).equals("status")) status = c.getInt(i);
					try {
						jsonImage.put(c.getColumnName(i), c.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(status == 2) images.put(jsonImage);
			} while (c.moveToNext());
		}
		c.close();
		return images;
	}

	/**
	 * Deletes the image row for good, the last step for pictures in the removal list.
	 */
	public void removePicturePermanently(String guid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("images", "guid" + equals + "?", new String[] { String.valueOf(guid) });
	}

	/**
	 * Status 1 takes an image out of the upload, removal and download lists alike.
	 */
	public void setPictureStatusOK(String guid) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("status", 1);
		db.update("images", cv, "guid" + equals + "?", new String[] { String.valueOf(guid) });
	}

	/**
	 * Images announced by the server and still to fetch, status 4, with only guid and url filled.
	 */
	public ArrayList<MImage> getImagesToDownload() {
		SQLiteDatabase db = this.getReadableDatabase();
		String select_images = select + "guid" + ", " + "url"
				+ from + "images"
				+ where + "status" + equals + 4;

		Cursor c = db.rawQuery(select_images, null);
		ArrayList<MImage> images = new ArrayList<>();
		if(c.moveToFirst()) {
			do {
				images.add(loadImage(c));
			} while (c.moveToNext());
		}
		c.close();
		return images;
	}

	/**
	 * Stores a server reminder and its alarm times with status 1; each field is read on its own,
	 * so a missing field is only left out instead of dropping the reminder.
	 */
	public void addReminder(JSONObject j) {
		
		ContentValues values = new ContentValues();
		values.put("status", 1);
		values.put("user", Storage.getUserId(context));
		
		try { values.put("guid", j.getString("guid")); } catch (Exception e) {}
		// The server sends medicines as an array; only its first element is kept as item_guid.
		try { values.put("item_guid", j.getJSONArray("medicine").getString(0)); } catch (Exception e) {}
		try { values.put("comment", j.getString("comment")); } catch (Exception e) {}
		try { values.put("type", j.getInt("tp")); } catch (Exception e) {}
		try { values.put("active", j.getInt("active")); } catch (Exception e) {}
		try { values.put("recorded_at", j.getString("recorded_at")); } catch (Exception e) {}

		try { insertOrUpdate(j.getString("guid"), values, "reminder"); } catch (JSONException e) {}

		// save the times
		try {
			// "time" maps each alarm guid to its time of day; every alarm is stored as repeating,
			// and a missing guid on the reminder makes this step fail.
			JSONObject times = j.getJSONObject(time);
			JSONArray names = times.names();
			for(int i = 0; i < names.length(); i++) {
				ContentValues time_values = new ContentValues();
				time_values.put("guid", names.getString(i));
				time_values.put("status", 1);
				time_values.put("reminder_guid", j.getString("guid"));
				time_values.put("recall_at", times.getString(names.getString(i)));
				time_values.put("repeat", 1);
				insertOrUpdate(names.getString(i), time_values, "reminder_time");
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Stores a server diary with status 1; each field is read on its own and left out when
	 * missing.
	 */
	public void addReminderDiary(JSONObject j) {
		
		ContentValues values = new ContentValues();
		values.put("status", 1);
		values.put("user", Storage.getUserId(context));
		
		try { values.put("guid", j.getString("guid")); } catch (Exception e) {}
		try { values.put("item_guid", j.getString("medicine")); } catch (Exception e) {}
		try { values.put("comment", j.getString("comment")); } catch (Exception e) {}
		// Server types start at 0 and local ones at 1, the reverse of the shift in
		// generateMedicineDiaryJSON.
		try { values.put("type", j.getInt("tp") + 1); } catch (Exception e) {}
		try { values.put("frequency", j.getDouble("pill_count")); } catch (Exception e) {}
		try { values.put("started_at", j.getString("start")); } catch (Exception e) {}
		try { values.put("ended_at", j.getString("end")); } catch (Exception e) {}

		try { insertOrUpdate(j.getString("guid"), values, "reminder_diary"); } catch (JSONException e) {}
		
	}
	
	/**
	 * Stores a server recall, merging it with a local answer to the same alarm later that day
	 * instead of adding a second row.
	 */
	public void addReminderAction(JSONObject j) {

		ContentValues values = new ContentValues();
		values.put("status", 1);
		values.put("user", Storage.getUserId(context));
		
		// A fresh guid is made on every call; when an existing row is updated, its guid is
		// replaced with this one too.
		String guid = LabCalc.genarateGuid(context);
		values.put("guid", guid);
		SQLiteDatabase db = this.getWritableDatabase();
		
		try {

			String item_guid = j.getString("medicine");
			String time_guid = j.getString("time");
			int status = j.getInt("status");
			String created_at = j.getString("recalled_at");
			// The match window runs from the recall time itself to 23:59:59 of that day, e.g. a
			// recall at 14:05 matches rows created from 14:05 up to, but excluding, 23:59:59.
			GregorianCalendar end_of_day = LabCalc.parseCalendar(created_at);
			end_of_day.set(GregorianCalendar.HOUR_OF_DAY, 23);
			end_of_day.set(GregorianCalendar.MINUTE, 59);
			end_of_day.set(GregorianCalendar.SECOND, 59);
			
			values.put("item_guid", item_guid);
			values.put("time_guid", time_guid);
			values.put("action", status);
			values.put("created_at", created_at);
			
			String select_exists = select + "guid" + from + "reminder_action" 
					+ where + "item_guid" + equals + "?"
					+ and + "time_guid" + equals + "?"
					+ and + "created_at" + ">=" + "?"
					+ and + "created_at" + "<" + "?";
			
			Cursor c = db.rawQuery(select_exists, new String[] { item_guid, time_guid, created_at, LabCalc.getTimestamp(end_of_day) });
			
			if(c.moveToFirst()) {
				db.update("reminder_action", values, "guid" + equals + "?", new String[] { String.valueOf(c.getString(0)) });
			}
			else {
				db.insert("reminder_action", null, values);
			}
			
			c.close();
			
		} catch(Exception e) { }
		
	}

	/**
	 * Writes the last sync time for userId, inserting the users row the first time; the existence
	 * check uses the current user from Storage while the write uses userId, so both should be the
	 * same user.
	 */
	private void setLastSync(String userId, String timestamp) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		String select_last_sync = select + "user_id" + from + "users"
				+ where + "user_id" + equals + Storage.getUserId(context);
		
		Cursor c = db.rawQuery(select_last_sync, null);
		
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("last_sync", timestamp);
		
		if(c.getCount() == 0) db.insert("users", null, values);
		else db.update("users", values, "user_id" + " == " + userId, null);
		
		c.close();
		
	}
	
	/**
	 * Last stored sync time of a user, or LabCalc.getCenturyTimestamp when the user has never
	 * synced.
	 */
	public String getLastSync(String userId) {
		String last_sync = LabCalc.getCenturyTimestamp();
		SQLiteDatabase db = this.getReadableDatabase();
		
		String select_last_sync = select + "last_sync"
				+ from + "users"
				+ where + "user_id" + equals + userId;
		
		Cursor c = db.rawQuery(select_last_sync, null);
		
		if(c.moveToFirst()) last_sync = c.getString(0);
		
		c.close();
		
		return last_sync;
	}
	
	/**
	 * Dumps every row of a table to the info log from a background task, one line per row
	 * formatted as column(value); with values rendered by get.
	 */
	public void log(final String tablename) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				SQLiteDatabase db = DBHandler.this.getWritableDatabase();
				
				String select = selectAll+ tablename;
				Cursor c = db.rawQuery(select, null);
				
				if(c.moveToFirst()) {
					do {
						String s = "";
						for(int i = 0; i < c.getColumnCount(); i++) {
							s += c.getColumnName(i) + "(" + DBHandler.this.get(c, i) + "); ";
						}
						Log.i(tag, s);
					} while (c.moveToNext());
				}
				
				c.close();
				return null;
			}
		}.execute();
	}
	
	
	/**
	 * The value must not be null, since trim is called on it; blank or whitespace-only text counts
	 * as empty and is skipped.
	 */
	private void putIfNotEmpty(ContentValues values, String key, String value) {
		if(!value.trim().equals("")) values.put(key, value);
	}
	
	/**
	 * Sets status 0 on every blood pressure row, of any user, recorded inside one fixed time
	 * window, so those rows count as pending again until setStatusOK marks them sent.
	 */
	public void fixBloodPressure() {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("status", 0);
		
		db.update("measure_blood_pressure", values, "recorded_at" + ">='2015-09-28 10:10:00' AND " + "recorded_at" + "<='2015-09-29 12:15:00'", null);
		
	}
}
