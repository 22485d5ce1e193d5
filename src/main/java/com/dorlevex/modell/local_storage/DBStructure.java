/*
 * Holds the local SQLite schema as constants: the database name and version, table and column
 * names, and the CREATE TABLE strings built from them, plus two lookups that turn stored integer
 * codes into Android string resource ids. Each CREATE string is concatenated from the shared name
 * constants, so one column constant such as status or recorded_at feeds several tables at once.
 * The statements only take effect once a database executes them. The class keeps no mutable state,
 * only static finals and two static methods.
 */
package com.dorlevex.modell.local_storage;

import com.dorlevex.R;
import com.dorlevex.modell.local_storage.data.MBloodGlucose;

public class DBStructure {

    public static final String DATABASE_NAME = "laboromdev";
    /**
     * DATABASE_VERSION equals V_VISIT_MODUL, the highest of the version markers that follow, which
     * is why each CREATE string asks to check these numbers before it is edited.
     */
    public static final int DATABASE_VERSION = 3;

    // Database Version
    public static final int V_LAUNCH = 1;
    public static final int V_REMINDER_MEDICINE_FIX = 2; //reminder_medicine fix
    public static final int V_VISIT_MODUL = 3; //visit diary new table

    // Table Names
    public static final String reminder_action = "reminder_action";
    public static final String reminder_time = "reminder_time";
    public static final String reminder_diary = "reminder_diary";
    public static final String reminder = "reminder";
    public static final String reminder_medicine = "reminder_medicine";
    public static final String measure_blood_sugar = "measure_blood_sugar";
    public static final String measure_blood_presssure = "measure_blood_pressure";
    public static final String measure_body_stat = "measure_body_stat";
    public static final String measure_lab_results = "measure_lab_results";
    public static final String visit_diary = "visit_diary";
    public static final String users = "users";
    public static final String images = "images";


    //Common columns
    public static final String guid = "guid";
    /**
     * status appears in every table below except users, so changing this string renames the column
     * in eleven tables at once.
     */
    public static final String status = "status";
    public static final String recorded_at = "recorded_at";
    public static final String created_at = "created_at";
    public static final String user_id = "user_id";
    public static final String id = "id";
    public static final String comment = "comment";
    public static final String started_at = "started_at";
    public static final String ended_at = "ended_at";
    public static final String active = "active";
    public static final String type = "type";
    public static final String reminder_date = "reminder_date";
    public static final String file = "file";

    //columns for images
    public static final String measurement_guid = "measurement_guid";
    public static final String url = "url";
    public static final String target_table = "target_table";

    //columns for users
    public static final String last_sync = "last_sync";

    //columns for reminder
    public static final String item_guid = "item_guid";
    /**
     * reminder_action, reminder_diary and reminder use this user column, while reminder_medicine,
     * the measure tables, visit_diary and users use user_id, so a query must pick the right column
     * for each table.
     */
    public static final String user = "user";

    //columns for reminder_action
    public static final String time_guid = "time_guid";
    public static final String action = "action";

    //columns for reminder_diary
    public static final String frequency = "frequency";

    //columns for reminder_time
    public static final String reminder_guid = "reminder_guid";
    public static final String recall_at = "recall_at";
    public static final String repeat = "repeat";

    //columns for reminder_medicine
    public static final String name = "name";
    public static final String language = "language";


    //columns for measure_blood_sugar
    public static final String used = "used";
    public static final String insulin_type = "insulin_type";
    public static final String carb = "carb";
    public static final String insulin = "insulin";
    public static final String blood_sugar = "blood_sugar";
    public static final String photo1 = "photo1";
    public static final String photo2 = "photo2";
    public static final String photo3 = "photo3";

    //columns for measure_blood_pressure
    public static final String high_value = "high_value";
    public static final String low_value = "low_value";
    public static final String pulse = "pulse";

    //columns for measure_body_stat
    public static final String height = "height";
    public static final String weight = "weight";
    public static final String bmi = "bmi";
    public static final String calorie = "calorie";

    //columns for measure_lab_results
    public static final String lab_id = "lab_id";
    public static final String unit_id = "unit_id";
    public static final String value = "value";

    //columns for visit_diary
    //reminder_date and recorded_at are used here as well
    public static final String visit_type = "visit_type";
    public static final String visit_date = "visit_date";

    // values of the "used" column
    public static final int used_morning_fasting = 1;
    /**
     * The codes 1 to 4 are stored in the INTEGER used column of measure_blood_sugar; no constant
     * here covers any other value.
     */
    public static final int used_before_meal = 2;
    public static final int used_after_meal = 3;
    public static final int used_other = 4;

    /**
     * Maps a reminder frequency code to a string resource id: 1, 2 and 3 each pick their own
     * string, and every other value, including 0, negatives and 5, falls through to
     * four_times_a_day, so the result is never null. For example, 2 returns R.string.twice_a_day
     * and 7 returns R.string.four_times_a_day.
     */
    public static Integer getFrequency(int _frequency){
        switch(_frequency){
            case 1: return R.string.once_a_day;
            case 2: return R.string.twice_a_day;
            case 3: return R.string.three_times_a_day;
            default: return R.string.four_times_a_day;
        }
    }

    /**
     * Maps an insulin type code to a string resource id using the MBloodGlucose constants, which
     * must be distinct compile-time constants to serve as case labels. Any unmatched code returns
     * null, so a caller that unboxes the Integer into an int gets a NullPointerException for such
     * a code.
     */
    public static Integer getInsulinType(int type){
        switch(type){
            case MBloodGlucose.RAPID: return R.string.insulin_rapid;
            case MBloodGlucose.LONG: return R.string.insulin_long;
            case MBloodGlucose.MIXED: return R.string.insulin_mixed;
            default: return null;
        }
    }
    // Table Create Statements

    // Keep it here. Please look up the version code before changing this.
    public static final String CREATE_REMINDER_ACTION_TABLE = "CREATE TABLE "
            + reminder_action + "("
            + guid + " TEXT PRIMARY KEY,"
            + item_guid + " TEXT,"
            + time_guid + " TEXT,"
            + user + " TEXT,"
            + action + " INTEGER,"
            + created_at + " TEXT,"
            + status + " INTEGER" + ")";

    // Keep it here. Please look up the version code before changing this.
    public static final String CREATE_REMINDER_TIME_TABLE = "CREATE TABLE "
            + reminder_time + "("
            + guid + " TEXT PRIMARY KEY,"
            + reminder_guid + " TEXT,"
            + recall_at + " TEXT,"
            + repeat + " INTEGER,"
            + status + " INTEGER" + ")";

    // Keep it here. Please look up the version code before changing this.
    public static final String CREATE_REMINDER_DIARY_TABLE = "CREATE TABLE "
            + reminder_diary + "("
            + guid + " TEXT PRIMARY KEY,"
            + user + " TEXT,"
            + item_guid + " TEXT,"
            + started_at + " TEXT, "
            + ended_at + " TEXT, "
            + frequency + " DOUBLE,"
            + comment + " TEXT,"
            + type + " INTEGER,"
            + status + " INTEGER" + ")";

    // Keep it here. Please look up the version code before changing this.
    public static final String CREATE_REMINDER_TABLE = "CREATE TABLE "
            + reminder + "("
            + guid + " TEXT PRIMARY KEY,"
            + item_guid + " TEXT,"
            + user + " TEXT,"
            + comment + " TEXT,"
            + type + " INTEGER,"
            + active + " INTEGER,"
            + recorded_at + " TEXT,"
            + status + " INTEGER" + ")";


    // Keep it here. Please look up the version code before changing this.
    public static final String CREATE_MEDICINE_TABLE = "CREATE TABLE "
            + reminder_medicine + "("
            + guid + " TEXT PRIMARY KEY,"
            + name + " TEXT,"
            + user_id + " TEXT,"
            + language + " TEXT,"
            + status + " INTEGER" + ")";

    /**
     * DOUBLE is not a native SQLite type name, but under SQLite's affinity rules it gives
     * blood_sugar REAL affinity. The columns photo1 to photo3 hold up to three TEXT values per
     * row, separately from the images table.
     */
    public static final String CREATE_BLOOD_GLUCOSE_TABLE = "CREATE TABLE "
            + measure_blood_sugar + "("
            + guid + " TEXT PRIMARY KEY,"
            + user_id + " TEXT,"
            + used + " INTEGER,"
            + blood_sugar + " DOUBLE,"
            + insulin + " INTEGER,"
            + insulin_type + " TEXT,"
            + carb + " INTEGER,"
            + photo1 + " TEXT,"
            + photo2 + " TEXT,"
            + photo3 + " TEXT,"
            + comment + " TEXT,"
            + recorded_at + " TEXT,"
            + status + " INTEGER" + ")";

    /**
     * The INTEGER affinity of high_value, low_value and pulse stores a value like 120.0 as the
     * integer 120 but keeps 120.5 as REAL, so these columns can still hold fractions.
     */
    public static final String CREATE_BLOOD_PRESSURE_TABLE = "CREATE TABLE "
            + measure_blood_presssure + "("
            + guid + " TEXT PRIMARY KEY,"
            + user_id + " TEXT,"
            + high_value + " INTEGER,"
            + low_value + " INTEGER,"
            + pulse + " INTEGER,"
            + comment + " TEXT,"
            + recorded_at + " TEXT,"
            + status + " INTEGER" + ")";

    /**
     * bmi is its own column and is not computed from height and weight by this schema, so it holds
     * whatever value the insert supplies.
     */
    public static final String CREATE_WEIGH_TABLE = "CREATE TABLE "
            + measure_body_stat + "("
            + guid + " TEXT PRIMARY KEY,"
            + user_id + " TEXT,"
            + height + " DOUBLE,"
            + weight + " DOUBLE,"
            + bmi + " DOUBLE,"
            + calorie + " INTEGER,"
            + photo1 + " TEXT,"
            + photo2 + " TEXT,"
            + photo3 + " TEXT,"
            + comment + " TEXT,"
            + recorded_at + " TEXT,"
            + status + " INTEGER" + ")";

    /**
     * Only this table uses an INTEGER PRIMARY KEY id, which in SQLite aliases the rowid and is
     * assigned automatically when an insert leaves it null. Here guid is a plain TEXT column with
     * no uniqueness, so two rows may share a guid.
     */
    public static final String CREATE_MEASURE_LAB_RESULTS_TABLE = "CREATE TABLE "
            + measure_lab_results + "("
            + id + " INTEGER PRIMARY KEY,"
            + guid + " TEXT,"
            + user_id + " TEXT,"
            + lab_id + " INTEGER,"
            + unit_id + " INTEGER,"
            + value + " DOUBLE,"
            + recorded_at + " TEXT,"
            + status + " INTEGER" + ")";

    /**
     * visit_date and reminder_date are TEXT like every other time column in this schema, so
     * ordering by them follows string comparison, which matches time order only for a fixed-width
     * format.
     */
    public static final String CREATE_VISIT_DIARY_TABLE = "CREATE TABLE "
            + visit_diary + "("
            + guid + " TEXT PRIMARY KEY,"
            + user_id + " TEXT,"
            + comment + " TEXT,"
            + visit_type + " INTEGER,"
            + visit_date + " TEXT,"
            + reminder_date + " TEXT,"
            + recorded_at + " TEXT,"
            + status + " INTEGER" + ")";

    /**
     * There is one row per user_id, since it is the primary key; last_sync is the only other
     * column, and this is the only table without a status column.
     */
    public static final String CREATE_USER_TABLE = "CREATE TABLE "
            + users + "("
            + user_id + " TEXT PRIMARY KEY,"
            + last_sync + " TEXT" + ")";

    /**
     * Rows are keyed by their own guid, so several image rows may carry the same measurement_guid.
     */
    public static final String CREATE_IMAGES_TABLE = "CREATE TABLE "
            + images + "("
            + guid + " TEXT PRIMARY KEY,"
            + measurement_guid + " TEXT,"
            + url + " TEXT,"
            + status + " INTEGER,"
            + target_table + " TEXT" + ")";
}
