/*
 * Static helpers for the rest of the app. They cover parsing and formatting that tolerate null,
 * BMI, rounding, and unit conversion driven by the unit the user chose in Storage, with IdMap
 * supplying the unit names. They also build UTC timestamps in DATE_FORMAT, localized date labels
 * and "time ago" text, and generate the device id and guids. Conversion multiplies user units into
 * centimetres, kilograms or the non-mg/dL glucose unit, and divides to go back. convert depends on
 * IdMap.create having run; if it has not, the exception is caught and the value comes back
 * unconverted.
 */
package com.dorlevex.modell.app_logic;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.dorlevex.R;
import com.dorlevex.modell.local_storage.Storage;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LabCalc {
	private static final String tag = "LabCalc";

	/**
	 * Selects which stored unit preference convert checks.
	 */
	public static final int UNIT_HEIGHT = 0;
	public static final int UNIT_WEIGH = 1;
	public static final int UNIT_BLOOD_GLUCOSE = 2;
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT_DATE_ONLY = "yyyy-MM-dd";
	public static final String TIME_FORMAT = "HH:mm";
	/**
	 * CONVERT_TO_DEFAULT multiplies by the unit factor, for example feet × 30.48 gives
	 * centimetres. CONVERT_TO_CURRENT divides by the same factor.
	 */
	public static final int CONVERT_TO_DEFAULT = 0;
	public static final int CONVERT_TO_CURRENT = 1;
	
	public static final double METERS_PER_CENTIMETER = 0.01;
	public static final double CENTIMETERS_PER_FOOT = 30.48;
	public static final double KILOGRAMS_PER_POUND = 0.45359237;
	public static final double MG_P_DL_TO_MMOL_P_LITER = 0.05555555;
	
	/**
	 * Day counts passed to getBeginTimeStamp. all (0) selects the 1900 start date instead of a
	 * span.
	 */
	public static final int all = 0;
	public static final int day = 1;
	public static final int week = 7;
	public static final int month = 30;
	public static final int year = 365;
	
	/**
	 * Gives null instead of throwing for null or text that is not a number, so callers must check
	 * for null before unboxing.
	 */
	public static Double parseDouble(String input){
		Double output = null;
		try{
			output = Double.parseDouble(input);
		}catch(Exception e){
			// Android cannot parse a double
		}
		return output;
	}
	public static Integer parseInteger(String input){
		Integer output = null;
		try{
			output = Integer.parseInt(input);
		}catch(Exception e){
			// Android cannot parse an integer
		}
		return output;
	}
	/**
	 * A null input fails when unboxed and yields "".
	 */
	public static String doubleToString(Double input){
		String output = "";
		try{
			output = Double.toString(input);
		}catch(Exception e){
			// Input was null
		}
		return output;
	}
	public static String integerToString(Integer input){
		String output = "";
		try{
			output = Integer.toString(input);
		}catch(Exception e){
			// Input was null
		}
		return output;
	}
	
	public static Float doubleToFloat(Double input){
		Float output = null;
		if(input != null){
			output = input.floatValue();
		}
		return output;
	}

	/**
	 * Returns 0 if either string is not a number. The strings are read in the user's current
	 * units.
	 */
	public static double getBMI(Context context, String weigh, String height) {
		double bmi = 0;
		try {
			double h = Double.parseDouble(height);
			double w = Double.parseDouble(weigh);
			bmi = getBMI(context, w, h);
		} catch (NumberFormatException e) {
			// Not a number
		}
		return bmi;
	}

	public static double getBMI(Context context, double weigh, double height) {
		// Height is converted to centimetres, rounded to two places, then scaled to metres. For
		// example, 5.9 ft gives 179.832, rounded to 179.83 cm, then 1.7983 m. With 70 kg, the BMI
		// is 70 / 3.2339 = 21.65.
		height = convert(context, height, UNIT_HEIGHT, CONVERT_TO_DEFAULT, 2) * METERS_PER_CENTIMETER;
		weigh = convert(context, weigh, UNIT_WEIGH, CONVERT_TO_DEFAULT, 2);

		double bmi = 0;
		// A zero height or weight gives 0 instead of dividing by zero.
		if (height != 0 && weigh != 0) {
			bmi = weigh / (height * height);
			bmi = round(bmi, 2);
		}
		return bmi;
	}

	/**
	 * Negative places throw, and NaN or infinity give 0.0 because BigDecimal cannot hold them. new
	 * BigDecimal(double) uses the exact binary value, so HALF_UP acts on that value: 2.675, stored
	 * slightly below, becomes 2.67.
	 */
	public static double round(double value, int places) {
		if (places < 0) {
			throw new IllegalArgumentException();
		}

		double output;
		if (Double.isInfinite(value) || Double.isNaN(value)) {
			output = 0.0;
		} else {
			BigDecimal bd = new BigDecimal(value);
			bd = bd.setScale(places, RoundingMode.HALF_UP);
			output = bd.doubleValue();
		}
		return output;
	}

	public static String getTimestamp(GregorianCalendar c) {
		SimpleDateFormat outputFmt = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
		// Always formats in UTC whatever the calendar's own zone is, and parseCalendar reads the
		// same pattern back as UTC.
		outputFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		return outputFmt.format(c.getTime());
	}

	public static String getTimestampTimeOnly(GregorianCalendar c) {
		SimpleDateFormat outputFmt = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);
		// Unlike getTimestamp, this and the date-only format use the device's default zone.
		return outputFmt.format(c.getTime());
	}

	public static String getTimestampDateOnly(GregorianCalendar c) {
		SimpleDateFormat outputFmt = new SimpleDateFormat(DATE_FORMAT_DATE_ONLY, Locale.ENGLISH);
		return outputFmt.format(c.getTime());
	}

	public static GregorianCalendar parseCalendar(String timestamp) {
		GregorianCalendar calendar = new GregorianCalendar();
		SimpleDateFormat inputFmt = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
		inputFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// If parsing fails, the calendar still holds the current time and is returned as is.
			Date date = inputFmt.parse(timestamp);
			calendar.setTime(date);
		} catch (ParseException e) {
			// invalid timestamp, ignore
		}
		return calendar;
	}

	/**
	 * Returns the next time the given "HH:mm" comes round: today if it is still ahead, otherwise
	 * tomorrow. Seconds and milliseconds keep the current clock's values.
	 */
	public static GregorianCalendar parseCalendarFromTime(String time) {
		GregorianCalendar output = new GregorianCalendar();
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);
		try {
			Date date = format.parse(time);
			GregorianCalendar input = new GregorianCalendar();
			input.setTime(date);
			output.setTimeInMillis(System.currentTimeMillis());
			
			// An earlier hour, or the same hour with a minute up to the current one, moves the
			// date to tomorrow. For example, at 14:30 the input "14:30" becomes tomorrow and
			// "15:00" stays today.
			if(input.get(GregorianCalendar.HOUR_OF_DAY) <= output.get(GregorianCalendar.HOUR_OF_DAY)){
				if(input.get(GregorianCalendar.HOUR_OF_DAY) == output.get(GregorianCalendar.HOUR_OF_DAY)){
					if(input.get(GregorianCalendar.MINUTE) <=  output.get(GregorianCalendar.MINUTE)){
						output.add(GregorianCalendar.DATE, 1);
					}
				}else{
					output.add(GregorianCalendar.DATE, 1);
				}
			}
			
			output.set(GregorianCalendar.HOUR_OF_DAY, input.get(GregorianCalendar.HOUR_OF_DAY));
			output.set(GregorianCalendar.MINUTE, input.get(GregorianCalendar.MINUTE));
		} catch (ParseException e) {
			// If parsing fails, the error is logged and the current time is returned.
			Log.e(tag, e.getMessage());
		}
		return output;
	}

	public static float cmToMeters(String centimeters) {
		float meters = 0;
		try {
			double cm = Double.parseDouble(centimeters);
			// For example, "175" becomes 1.75f. Text that is not a number leaves 0.
			meters = (float) round(cm * METERS_PER_CENTIMETER, 2);
		} catch (Exception e) {
			// not a number
		}
		return meters;
	}

	/**
	 * Converts only when the stored unit is feet, lbs or mg/dL. Otherwise the value is just
	 * copied. A negative roundingPlaces skips rounding. If anything throws, such as unboxing a
	 * null value, the value is returned unconverted, so null in gives null out. Example: with
	 * mg/dL chosen, 180 to default gives 180 × 0.05555555 = 9.999999, which rounds to 10.0 at one
	 * or two places.
	 */
	public static Double convert(Context context, Double value, int unit, int conversionDirection, int roundingPlaces) {
		
		Double output = null;
		try{
			output = new Double(value);

			switch (unit) {
			case LabCalc.UNIT_HEIGHT:
				if (Storage.getHeightUnit(context).equals(IdMap.getName(R.string.feet))) {
					output = multiplyOrDivide(value, CENTIMETERS_PER_FOOT, conversionDirection);
				}
				break;
			case LabCalc.UNIT_WEIGH:
				if (Storage.getWeighUnit(context).equals(IdMap.getName(R.string.lbs))) {
					output = multiplyOrDivide(value, KILOGRAMS_PER_POUND, conversionDirection);
				}
				break;
			case LabCalc.UNIT_BLOOD_GLUCOSE:
				if (Storage.getGlucoseUnit(context).equals(IdMap.getName(R.string.mg_dl))) {
					output = multiplyOrDivide(value, MG_P_DL_TO_MMOL_P_LITER, conversionDirection);
				}
			}

			if (roundingPlaces >= 0) {
				output = round(output, roundingPlaces);
			}
		}catch(Exception e){
			// fall back to the unconverted value
			output = value;
		}
		return output;
	}

	/**
	 * An unrecognised direction returns the value unchanged.
	 */
	private static Double multiplyOrDivide(Double value, Double multiplier, int conversionDirection) {
		Double converted = new Double(value);
		switch (conversionDirection) {
		case CONVERT_TO_DEFAULT:
			converted = new Double(value * multiplier);
			break;
		case CONVERT_TO_CURRENT:
			converted = new Double(value / multiplier);
			break;
		}
		return converted;
	}

	public static String formatDateTime(GregorianCalendar calendar) {
		// Uses the device's default locale and time zone, in SHORT style, unlike the fixed UTC
		// timestamps above.
		DateFormat outputFmt = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

		return outputFmt.format(calendar.getTime());
	}

	public static String formatDate(GregorianCalendar calendar) {
		DateFormat outputFmt = DateFormat.getDateInstance(DateFormat.SHORT);

		return outputFmt.format(calendar.getTime());
	}

	/**
	 * Get's the difference between the current time and the time when the
	 * measurement was made. The result is either x day(s), x hour(s) or x
	 * minute(s) ago.
	 */
	public static String getElapsedTime(Context context, GregorianCalendar since) {
		GregorianCalendar currentTime = new GregorianCalendar();
		currentTime.setTimeZone(TimeZone.getTimeZone("UTC"));
		currentTime.setTimeInMillis(System.currentTimeMillis());
		// Setting the zone to UTC does not change the epoch millis. TimeUnit truncates, so 59 min
		// 59 s shows as 59 minutes and 90 minutes shows as 1 hour. A moment in the future gives a
		// negative count, which falls into the minutes branch.
		long timeDifference = currentTime.getTimeInMillis() - since.getTimeInMillis();

		long minutesDifference = TimeUnit.MILLISECONDS.toMinutes(timeDifference);
		long hoursDifference = TimeUnit.MILLISECONDS.toHours(timeDifference);
		long daysDifference = TimeUnit.MILLISECONDS.toDays(timeDifference);

		String elapsedTime;

		if (minutesDifference < 60) {
			elapsedTime = context.getString(R.string.minutes_ago, minutesDifference);
		} else if (hoursDifference < 24) {
			elapsedTime = context.getString(R.string.hours_ago, hoursDifference);
		} else {
			elapsedTime = context.getString(R.string.days_ago, daysDifference);
		}

		return elapsedTime;
	}

	/**
	 * Get the GMT difference in seconds
	 * 
	 * @return GMT difference in seconds
	 */
	public static long getDifferenceBetweenGMT() {
		// Get current time zone
		TimeZone timezone = TimeZone.getDefault();

		// Difference to GMT in seconds
		long gmdifference = TimeUnit.MILLISECONDS.toSeconds(timezone.getOffset(System.currentTimeMillis()));

		// getOffset includes any daylight-saving shift in effect right now, so UTC+1 during summer
		// time gives 7200.
		return gmdifference;
	}

	public static String getCurrentTimestamp() {
		GregorianCalendar c = new GregorianCalendar();
		// The current instant as a UTC timestamp string in DATE_FORMAT.
		c.setTimeZone(TimeZone.getTimeZone("UTC"));
		return getTimestamp(c);
	}

	public static String getCurrentTimestampDateOnly() {
		GregorianCalendar c = new GregorianCalendar();
		c.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Gives today's midnight in UTC. Milliseconds are not cleared, but DATE_FORMAT does not
		// print them.
		c.set(GregorianCalendar.HOUR_OF_DAY, 0);
		c.set(GregorianCalendar.MINUTE, 0);
		c.set(GregorianCalendar.SECOND, 0);
		return getTimestamp(c);
	}

	public static String getBeginTimeStamp(int NumberOfDays) {
		GregorianCalendar c = new GregorianCalendar();
		c.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Zero or less, such as all, moves the date to 1 Jan 1900 but keeps the current time of
		// day. Otherwise the count is subtracted, so week gives the same moment seven days ago.
		if (NumberOfDays <= 0) {
			c.set(GregorianCalendar.YEAR, 1900);
			c.set(GregorianCalendar.MONTH, 0);
			c.set(GregorianCalendar.DATE, 1);
		} else {
			c.add(GregorianCalendar.DATE, -NumberOfDays);
		}
		return getTimestamp(c);
	}

	public static String getCenturyTimestamp() {
		// Same date as the zero-days branch of getBeginTimeStamp, but fixed at midnight.
		return "1900-01-01 00:00:00";
	}

	public static String getMonthOfTheYear(Context context, GregorianCalendar timestamp) {
		String month;
		switch (timestamp.get(GregorianCalendar.MONTH)) {
		case GregorianCalendar.JANUARY:
			month = context.getString(R.string.short_january);
			break;
		case GregorianCalendar.FEBRUARY:
			month = context.getString(R.string.short_february);
			break;
		case GregorianCalendar.MARCH:
			month = context.getString(R.string.short_march);
			break;
		case GregorianCalendar.APRIL:
			month = context.getString(R.string.short_april);
			break;
		case GregorianCalendar.MAY:
			month = context.getString(R.string.short_may);
			break;
		case GregorianCalendar.JUNE:
			month = context.getString(R.string.short_june);
			break;
		case GregorianCalendar.JULY:
			month = context.getString(R.string.short_july);
			break;
		case GregorianCalendar.AUGUST:
			month = context.getString(R.string.short_august);
			break;
		case GregorianCalendar.SEPTEMBER:
			month = context.getString(R.string.short_september);
			break;
		case GregorianCalendar.OCTOBER:
			month = context.getString(R.string.short_october);
			break;
		case GregorianCalendar.NOVEMBER:
			month = context.getString(R.string.short_november);
			break;
		case GregorianCalendar.DECEMBER:
		// Any unexpected month value falls through to the December label.
		default:
			month = context.getString(R.string.short_december);
			break;
		}
		return month;
	}

	public static String getDayOfTheMonth(GregorianCalendar timestamp) {
		// The day of the month followed by a dot, for example "5.".
		String day = timestamp.get(GregorianCalendar.DATE) + ".";
		return day;
	}
	
	public static String getDayOfTheWeek(Context context, GregorianCalendar timeStamp) {
		String day;
		switch (timeStamp.get(GregorianCalendar.DAY_OF_WEEK)) {
		case GregorianCalendar.SUNDAY:
			day = context.getString(R.string.short_sunday);
			break;
		case GregorianCalendar.MONDAY:
			day = context.getString(R.string.short_monday);
			break;
		case GregorianCalendar.TUESDAY:
			day = context.getString(R.string.short_tuesday);
			break;
		case GregorianCalendar.WEDNESDAY:
			day = context.getString(R.string.short_wednesday);
			break;
		case GregorianCalendar.THURSDAY:
			day = context.getString(R.string.short_thursday);
			break;
		case GregorianCalendar.FRIDAY:
			day = context.getString(R.string.short_friday);
			break;
		case GregorianCalendar.SATURDAY:
		// Any unexpected weekday value falls through to the Saturday label.
		default:
			day = context.getString(R.string.short_saturday);
			break;
		}
		return day;
	}

	public static String getTime(GregorianCalendar timeStamp) {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
		// A short, locale-dependent time in the device's default zone.
		return df.format(timeStamp.getTime());
	}

	/**
	 * Generates an almost unique identifier. The generated string consists of
	 * the device id string and a random UUID string.
	 * 
	 * @param context
	 *            for getting the device id.
	 * @return the id
	 */
	public static String genarateGuid(Context context) {
		// The length varies with the device id's form: a 36-character UUID or a timestamp plus a
		// UUID, followed by another 36-character random UUID.
		return getDeviceId(context) + UUID.randomUUID().toString();
	}

	/**
	 * Returns the stored device id. If none is stored yet, one is generated
	 * from the Android ID and the WLAN MAC address (or from the current
	 * timestamp and a random UUID if that fails) and stored.
	 */
	public static String getDeviceId(Context context) {
		String id = Storage.getDeviceId(context);

		// The id is generated only when the stored one is empty. It is stored afterwards, so later
		// calls return the same value.
		if (id.length() <= 0) {
			try {
				WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				String macAddr = wifiInf.getMacAddress();
				// Prefixing "" turns a null Android ID into the text "null" instead of throwing.
				String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				// The two 32-bit hashes become the UUID's high and low 64-bit halves, so the same
				// Android ID and MAC always give the same id.
				id = new UUID(androidId.hashCode(), macAddr.hashCode()).toString();

			} catch (Exception e) {
				// Used when anything above throws, for example a missing Wi-Fi service or a null
				// MAC address.
				id = getCurrentTimestamp() + UUID.randomUUID().toString();
			}
			Storage.setDeviceID(context, id);
		}
		return id;
	}
}
