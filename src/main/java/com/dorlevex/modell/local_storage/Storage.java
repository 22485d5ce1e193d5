/*
 * Keeps the signed-in user's profile, session and display settings in one private
 * SharedPreferences file, and stores pictures either in the app's internal files or in a folder on
 * external storage. Each preference getter returns a fixed default ("", 0, NO_USER or a unit name
 * from IdMap) when its key is unset, so callers never get null back from them. Pictures are
 * addressed by an id or guid that becomes a file name: internal pictures go through
 * openFileOutput/openFileInput, and SD pictures go under the folder built by getSDFilesPath. Every
 * write into that SD folder resolves its name through resolveInSDFiles first. Most picture methods
 * catch their exceptions and return null instead of throwing, so callers must check for null.
 */
package com.dorlevex.modell.local_storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.dorlevex.R;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.app_logic.PictureResizer;
import com.dorlevex.modell.local_storage.data.MImage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and take the caller's Context or Activity on each call, so no instance is
 * created and nothing is cached between calls.
 */
public class Storage {
    /**
     * USER_PREFS names the one preferences file every getter and setter here opens; the other
     * public keys are exposed for code that reads that file directly.
     */
    public static final String USER_PREFS		= "USER_PREFS",
                                TOKEN           = "TOKEN",
                                PROFILE_IMAGE   = "profile_image",
                                GUEST_USERNAME  = "GUEST_USERNAME",
                                GUEST_PASSWORD  = "GUEST_PASSWORD";
    /**
     * Codes saved by setUserType and returned by getUserType; NO_USER is the default when nothing
     * is stored, and logout writes 0, which is also NO_USER.
     */
    public static final int     NO_USER         = 0,
                                GUEST_USER      = 1,
                                GOOGLE_USER     = 2,
                                FACEBOOK_USER   = 3,
                                EMAIL_USER      = 4;
    private static final String VERSION         = "VERSION",
                                FIRST_NAME		= "FIRST_NAME",
                                LAST_NAME		= "LAST_NAME",
                                EMAIL			= "EMAIL",
                                GENDER			= "GENDER",
                                GENDER_INDEX	= "GENDER_INDEX",
                                BIRTH_DATE		= "BIRTH_DATE",
                                IS_LOGGED_IN	= "IS_LOGGED_IN",
                                DEVICE_ID		= "DEVICE_ID",
                                USER_ID			= "USER_ID",
                                CURRENT_GLUCOSE_UNIT = "CURRENT_GLUCOSE_UNIT",
                                CURRENT_HEIGHT_UNIT = "CURRENT_HEIGHT_UNIT",
                                CURRENT_WEIGH_UNIT = "CURRENT_WEIGH_UNIT",
                                HEIGHT			= "HEIGHT",
                                LOCALE			= "LOCALE",
                                ISO_COUNTRY			= "ISO_COUNTRY",
                                USER_TYPE			= "USER_TYPE";

    /**
     * fixNeeded compares the stored "FIX" value against this number, so raising it makes fixNeeded
     * return true once more on installs that stored the old value.
     */
    private static final int FIX_COUNTER = 1;

    public static void setISOCountry(Activity activity, String iso) {
        // commit() writes to disk synchronously on the calling thread, and its boolean result is
        // ignored throughout this class.
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(ISO_COUNTRY, iso).commit();
    }

    public static String getISOCountry(Context activity) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(ISO_COUNTRY, "");
    }

    public static void setVersion(Context activity, String version) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(VERSION, version).commit();
    }

    public static String getVersion(Context activity) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(VERSION, "");
    }

    /**
     * Works as a one-shot check with a side effect: a fresh install has no "FIX", so 0 < 1 gives
     * true and 1 is written, and the next call reads 1 < 1 and gives false.
     */
    public static boolean fixNeeded(Context activity) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        int counter = prefs.getInt("FIX", 0);
        boolean result = counter < FIX_COUNTER ? true : false;

        prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt("FIX", FIX_COUNTER).commit();

        return result;
    }

    /**
     * Only the IS_LOGGED_IN flag is written here; isLoggedIn reads USER_ID instead, so calling
     * this with true does not make isLoggedIn return true.
     */
    public static void setLoggedIn(Activity activity, boolean isLoggedIn) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(IS_LOGGED_IN, isLoggedIn).commit();

        // Logging out clears the token so that getToken returns "" afterwards.
        if (!isLoggedIn)
            setToken(activity, "");
    }

    public static void setToken(Activity activity, String token) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(TOKEN, token).commit();
    }

    public static void setUserId(Activity activity, String userId) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(USER_ID, userId).commit();
    }

    public static void setUserType(Activity activity, int type) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(USER_TYPE, type).commit();
    }

    public static int getUserType(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(USER_TYPE, NO_USER);
    }

    public static void setFirstName(Activity activity, String firstName) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(FIRST_NAME, firstName).commit();
    }

    public static void setLastName(Activity activity, String lastName) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(LAST_NAME, lastName).commit();
    }

    public static void setEmail(Activity activity, String email) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(EMAIL, email).commit();
    }

    public static void setBirthDate(Activity activity, String birthDate) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(BIRTH_DATE, birthDate).commit();
    }

    public static void setGender(Activity activity, String gender) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(GENDER, gender).commit();
    }

    public static void setGenderIndex(Activity activity, int genderIndex) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(GENDER_INDEX, genderIndex).commit();
    }

    public static void setHeight(Context activity, String height) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // The height is kept in cm: callers convert from the user's unit before and after.
        editor.putString(HEIGHT, height).commit();
    }

    public static String getHeight(Context activity) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(HEIGHT, "");
    }

    public static int getGenderIndex(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(GENDER_INDEX, 0);
    }

    /**
     * Logged-in status is derived from a non-empty USER_ID, so setUserId and logout decide what
     * this returns.
     */
    public static boolean isLoggedIn(Context activity) {
        return getUserId(activity).length() > 0;
    }

    public static String getToken(Context activity) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(TOKEN, "");
    }

    public static String getUserId(Context activity) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(USER_ID, "");
    }

    public static String getFirstName(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(FIRST_NAME, "");
    }

    public static String getLastName(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(LAST_NAME, "");
    }

    public static String getEmail(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(EMAIL, "");
    }

    public static String getBirthDate(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(BIRTH_DATE, "");
    }

    public static String getGender(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(GENDER, "");
    }

    /**
     * genTypes is a string-array resource id; a stored index of 1 picks element 0, an index of 2
     * picks element 1, and any other index, including the default 0, gives "".
     */
    public static String getGenderByIndex(Activity activity, int genTypes){
        SharedPreferences prefs;
        int genIndex = 0;

        // If reading the preferences throws, genIndex stays 0 and the method returns "".
        try {
            prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
            genIndex = prefs.getInt(GENDER_INDEX, 0);
        } catch (Exception e){}

        // This line is outside the try, so an invalid resource id throws to the caller, and an
        // index of 2 with a one-element array throws ArrayIndexOutOfBoundsException.
        String[] genTypesArray = activity.getResources().getStringArray(genTypes);
        String genType;

        switch (genIndex){
            case 1: genType = genTypesArray[0];break;
            case 2: genType = genTypesArray[1]; break;
            default:genType = "";

        }

        return genType;
    }

    /**
     * A null result clears both stored guest credentials; otherwise the username comes from
     * result.data.username.
     */
    public static void setGuest(Activity activity, JSONObject result){
        try {
            if (result == null){
                setGuestUsername(activity, "");
                setGuestPassword(activity, "");
            }
            else {
                // getJSONObject or getString throws before setGuestUsername runs, so a reply
                // without data.username leaves both stored values unchanged and the exception is
                // swallowed.
                setGuestUsername(activity, result.getJSONObject("data").getString("username"));
                setGuestPassword(activity, "12345678");
            }
        } catch (JSONException e){

        }
    }

    private static void setGuestUsername(Activity activity, String guestUsername) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(GUEST_USERNAME, guestUsername);
        editor.commit();
    }

    private static void setGuestPassword(Activity activity, String guestUsername) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(GUEST_PASSWORD, guestUsername);
        editor.commit();
    }

    public static String getGuestUsername(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(GUEST_USERNAME, "");
    }

    public static String getGuestPassword(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(GUEST_PASSWORD, "");
    }

    public static void setDeviceID(Context activity, String deviceId) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(DEVICE_ID, deviceId).commit();
    }

    public static String getDeviceId(Context activity) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(DEVICE_ID, "");
    }

    /**
     * Deletes the internal profile picture and blanks the identity fields; guest credentials,
     * device id, language, units, height and version survive a logout.
     */
    public static void logout(Activity activity) {
        setProfilePicture(activity, null);
        setLoggedIn(activity, false);
        setUserId(activity, "");
        setToken(activity, "");
        setFirstName(activity, "");
        setLastName(activity, "");
        setEmail(activity, "");
        setBirthDate(activity, "");
        setGender(activity, "");
        setGenderIndex(activity, 0);
        setUserType(activity, 0);
        setISOCountry(activity, "");
    }

    /**
     * Passing null deletes the stored profile picture, so getProfilePictureFile will then throw
     * FileNotFoundException and getProfilePicture will return null.
     */
    public static void setProfilePicture(Activity activity, Bitmap image) {
        if (image == null)
            activity.deleteFile(PROFILE_IMAGE);
        else
            saveImage(activity, image, PROFILE_IMAGE);
    }

    /**
     * The caller owns the returned stream and must close it; it throws FileNotFoundException when
     * no picture was ever saved or after it was deleted.
     */
    public static FileInputStream getProfilePictureFile(Activity activity) throws FileNotFoundException {
        return getPictureStream(activity, PROFILE_IMAGE);
    }

    public static Bitmap getProfilePicture(Activity activity) {
        return getPicture(activity, PROFILE_IMAGE);
    }

    /**
     * Writes to the app's internal files under id, replacing any older file of that name; failures
     * are only printed, so the caller cannot tell if the save worked.
     */
    public static void saveImage(Context activity, Bitmap image, String id) {
        try {
            FileOutputStream fos = activity.openFileOutput(id, Context.MODE_PRIVATE);
            // JPEG at quality 100 keeps the most detail the format allows, but JPEG keeps no alpha
            // channel.
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes an internal file by id; a missing file is not an error, and any exception is printed
     * rather than thrown.
     */
    public static void deleteFile(Context activity, String id) {
        try {
            activity.deleteFile(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an internal file by id; the caller must close the stream.
     */
    public static FileInputStream getPictureStream(Context activity, String id) throws FileNotFoundException {
        return activity.openFileInput(id);
    }

    /**
     * Opens a file in the SD folder without going through resolveInSDFiles; the caller must close
     * the stream.
     */
    public static FileInputStream getPictureStreamFromSD(Context activity, String id) throws FileNotFoundException {
        return new FileInputStream(Storage.getSDFilesPath(activity) + File.separator + id);
    }

    /**
     * Looks in internal storage first and falls back to the SD folder; the picture is decoded
     * through PictureResizer with 400 as the size argument.
     */
    public static Bitmap getPicture(Context activity, String id) {
        Bitmap image = null;

        try {
            // The SD fallback only runs when this call throws; if it returns null without
            // throwing, null is returned as is.
            image = PictureResizer.convertInputStreamToBitmap(activity.getFileStreamPath(id), 400);
        } catch (Exception e) {
            if (image == null){
                try {
                    String path = getSDFilesPath(activity);
                    image = PictureResizer.convertInputStreamToBitmap(new File(path + File.separator + id), 400);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return image;
    }

    public static Uri createTemporaryPictureOnSD(Context activity, String guid){
        Uri selectedUri = null;
        try {
            String path = getSDFilesPath(activity);
            File file = resolveInSDFiles(path, guid);

            // An existing file is kept as it is, not truncated, so calling this twice with the
            // same guid returns the same file.
            if (!file.exists())
                file.createNewFile();

            selectedUri = Uri.fromFile(file);
        }
        catch (Exception e){

        }

        return selectedUri;
    }

    /**
     * Moves the fixed file "temp_img" in the SD folder to guid: it copies the bytes and then
     * deletes the source.
     */
    public static void savePictureToSd(Context activity, String guid){
        String path = getSDFilesPath(activity);

        // The source name does not depend on guid, so whatever wrote the picture must have used
        // exactly "temp_img".
        File sourceFile = new File(path + File.separator + "temp_img");

        FileChannel source = null;
        FileChannel destination = null;

        try {
            // The destination is opened before the source, so a missing "temp_img" still leaves an
            // empty file named guid behind.
            File outputFile = resolveInSDFiles(path, guid);
            destination = new FileOutputStream(outputFile).getChannel();

            source = new FileInputStream(sourceFile).getChannel();

            if(destination!=null && source!=null){
                // Copies from position 0 for the source's whole current size into the destination
                // channel.
                destination.transferFrom(source, 0, source.size());
                // The temporary file is deleted only after the transfer call returns, so an
                // IOException during the copy leaves it in place.
                sourceFile.delete();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure in the first still lets the second run; a
            // channel that was never opened is null here, and that exception is caught and
            // printed.
            try {
                destination.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                source.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the picture at uri (what the gallery answers) to guid on the SD folder and leaves
     * the source in place.
     */
    public static void copyPictureToSd(Context activity, Uri picture, String guid){
        // The SD folder path is built and its folders created before any stream is opened.
        String path = getSDFilesPath(activity);

        ReadableByteChannel source = null;
        FileChannel destination = null;

        try {
            File outputFile = resolveInSDFiles(path, guid);
            destination = new FileOutputStream(outputFile).getChannel();

            source = Channels.newChannel(activity.getContentResolver().openInputStream(picture));

            if(destination!=null && source!=null){
                // The source's length is unknown, so Long.MAX_VALUE as the count lets the copy run
                // until the input stream ends.
                destination.transferFrom(source, 0, Long.MAX_VALUE);
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        } finally {
            // closeQuietly accepts null and swallows close errors, so this cleanup never throws
            // even when opening failed.
            IOUtils.closeQuietly(destination);
            IOUtils.closeQuietly(source);
        }
    }

    /**
     * Downloads img's URL into the SD folder under img's guid; it blocks on the network, so on
     * Android it must run off the main thread, and unlike most methods here it throws IOException
     * to the caller.
     */
    public static void saveImage(Context activity, MImage img) throws IOException {
        URL u = new URL(img.getUrl());

        DataInputStream stream = new DataInputStream(u.openStream());

        byte[] buffer;
        try {
            // The whole body is read into memory before any output file is opened, so a failed
            // download never leaves a partial file on disk.
            buffer = IOUtils.toByteArray(stream);
        } finally {
            stream.close();
        }

        String path = getSDFilesPath(activity);

        // A guid that would resolve outside the SD folder throws IOException here, before anything
        // is written.
        File outputFile = resolveInSDFiles(path, img.getGuid());
        FileOutputStream fos = new FileOutputStream(outputFile);
        try {
            fos.write(buffer);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the prefix check; for example a
     * name of "../x" resolves to the parent of the files folder and is rejected.
     */
    private static File resolveInSDFiles(String path, String name) throws IOException {
        File base = new File(path).getCanonicalFile();
        File file = new File(path + File.separator + name).getCanonicalFile();
        // The trailing separator makes the base folder itself fail the check, so an empty name is
        // rejected, and so is a sibling folder whose name merely starts with the base name.
        if (!file.getPath().startsWith(base.getPath() + File.separator))
            throw new IOException("Invalid file name: " + name);
        return file;
    }

    /**
     * Builds <external storage>/Android/data/<package>/files one level at a time, creating each
     * missing folder; every call repeats these checks, so callers that call it several times pay
     * for each one.
     */
    public static String getSDFilesPath(Context activity) {
        String lastPart = File.separator + "files",
                path = Environment.getExternalStorageDirectory().getPath();

        path += File.separator + "Android";

        File check = new File(path);
        // The result of mkdir is ignored, so the path is returned even when a folder could not be
        // created, and later file opens fail instead.
        if (!check.exists())
            check.mkdir();

        path += File.separator + "data";

        check = new File(path);
        if (!check.exists())
            check.mkdir();

        path = path + File.separator +  activity.getPackageName();

        check = new File(path);
        if (!check.exists())
            check.mkdir();

        path += lastPart;

        check = new File(path);
        if (!check.exists())
            check.mkdir();

        return path;
    }

    /**
     * Returns an HTML page that shows the SD picture guid as a background scaled to 1200px high,
     * rotated according to its EXIF orientation; it returns null if the EXIF data cannot be read,
     * for example when the file is missing.
     */
    public static String getPicturesHtml(Context activity, String guid){
        String path = "file://" + Storage.getSDFilesPath(activity) + File.separator + guid,
                orientation = "";
        int degree;

        try {
            File f = new File(Storage.getSDFilesPath(activity) + File.separator + guid);

            ExifInterface exif = new ExifInterface(f.getAbsolutePath());

            // Only the 90, 180 and 270 cases set a CSS class; mirrored or unknown orientations
            // leave the picture unrotated.
            degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (degree){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = " class=\"rotate90\"";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = " class=\"rotate180\"";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = " class=\"rotate270\"";
                    break;
            }
        } catch (Exception ste) {
            ste.printStackTrace();
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels, which is
        // all the width calculation needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Storage.getSDFilesPath(activity) + File.separator + guid, options);
        // The width keeps the picture's aspect ratio at a fixed 1200px height: a 3000x4000 picture
        // gives 0.75, and 0.75 * 1200 = 900px.
        float wbyh = options.outWidth / (float)options.outHeight;

        // Each rotation class turns the div around its top-left corner and then translates it by
        // its own size so that the rotated box lands back in the visible area.
        return "<html>  \n" +
                "<head>  \n" +
                "<style>  \n" +
                "#mydiv {\n" +
                "    margin: auto;\n" +
                "    width: " + (int)(wbyh * 1200) + "px;\n" +
                "    height: 1200px;\n" +
                "    background-image: url(\"" + path + "\");\n" +
                "    background-size: 100% 100%;\n" +
                "    background-repeat: no-repeat;\n" +
                "}\n" +
                ".rotate90 {\n" +
                "    transform-origin: top left;  \n" +
                "    -webkit-transform-origin: top left;  \n" +
                "    -ms-transform-origin: top left;  \n" +
                "    -moz-transform-origin: top left;  \n" +
                "    -o-transform-origin: top left;  \n" +
                "   transform: rotate(90deg) translateY(-100%);  \n" +
                "   -webkit-transform: rotate(90deg) translateY(-100%);  \n" +
                "   -moz-transform: rotate(90deg) translateY(-100%);  \n" +
                "   -o-transform: rotate(90deg) translateY(-100%);  \n" +
                "   -ms-transform: rotate(90deg) translateY(-100%);  \n" +
                "}\n" +
                ".rotate180 {\n" +
                "    transform-origin: top left;  \n" +
                "    -webkit-transform-origin: top left;  \n" +
                "    -ms-transform-origin: top left;  \n" +
                "    -moz-transform-origin: top left;  \n" +
                "    -o-transform-origin: top left;  \n" +
                "    transform: rotate(180deg) translate(-100%,-100%);  \n" +
                "    -webkit-transform: rotate(180deg) translate(-100%,-100%);  \n" +
                "    -moz-transform: rotate(180deg) translate(-100%,-100%);  \n" +
                "    -o-transform: rotate(180deg) translate(-100%,-100%);  \n" +
                "    -ms-transform: rotate(180deg) translateX(-100%,-100%);  \n" +
                "}\n" +
                ".rotate270 {\n" +
                "    transform-origin: top left;  \n" +
                "    -webkit-transform-origin: top left;  \n" +
                "    -ms-transform-origin: top left;  \n" +
                "    -moz-transform-origin: top left;  \n" +
                "    -o-transform-origin: top left;  \n" +
                "    transform: rotate(270deg) translateX(-100%);  \n" +
                "    -webkit-transform: rotate(270deg) translateX(-100%);  \n" +
                "    -moz-transform: rotate(270deg) translateX(-100%);  \n" +
                "    -o-transform: rotate(270deg) translateX(-100%);  \n" +
                "    -ms-transform: rotate(270deg) translateX(-100%);\n" +
                "}\n" +
                "</style>  \n" +
                "</head>\n" +
                "<body><div" + orientation + " id=\"mydiv\"></div></body></html>";
    }

    /**
     * Decodes the SD picture guid through PictureResizer with the given width, then rotates the
     * pixels according to EXIF so that the bitmap is returned upright.
     */
    public static Bitmap getPictureFromSD(Context activity, String guid, int width) {
        Bitmap image = null;

        try {
            File f = new File(Storage.getSDFilesPath(activity) + File.separator + guid);

            Log.i("Storage", "file: " + f.getAbsolutePath());

            // The EXIF tag is read from the file, not from the decoded bitmap, because decoding
            // does not apply the stored orientation.
            image = PictureResizer.convertInputStreamToBitmap(f, width);

            ExifInterface exif = new ExifInterface(f.getAbsolutePath());

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Log.i("Storage", "orientation: " + orientation);

            int angle = 0;

            switch (orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }

            if (angle != 0){
                Matrix m = new Matrix();
                m.preRotate(angle);
                // A non-identity matrix makes createBitmap return a new bitmap; the filter flag
                // smooths the resampling.
                Bitmap temp = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
                // The unrotated bitmap is no longer needed, so its pixel memory is released at
                // once instead of waiting for garbage collection.
                image.recycle();
                image = temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure along the way, such as a missing file or unreadable EXIF data, yields
            // null rather than a partly processed bitmap.
            image = null;
        }

        return image;
    }

    public static void setLanguage(Context activity, String language){
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(LOCALE, language).commit();
    }

    /**
     * When no language has been saved, one is chosen from the device locale and saved, so later
     * calls return it directly.
     */
    public static String getLanguage(Context activity){
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        String currentLanguage = prefs.getString(LOCALE, "");

        if (currentLanguage == ""){

            // The device locale's language code is looked up in IdMap; a result above 0 counts as
            // a supported language.
            int languageId = IdMap.getId(Locale.getDefault().getLanguage());

            // For example, a language code that IdMap does not know falls back to the name mapped
            // for R.string.en.
            if (languageId > 0)
                currentLanguage = IdMap.getName(languageId);
            else
                currentLanguage = IdMap.getName(R.string.en);

           // Saving the chosen default fixes it, so a later change of the device locale no longer
           // affects this value.
           setLanguage(activity, currentLanguage);
        }

        return currentLanguage;
    }

    public static void setWeighUnit(Activity activity, String weighUnit){
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(CURRENT_WEIGH_UNIT, weighUnit).commit();
    }

    /**
     * The stored values are names from IdMap, and the defaults come from the same map: kilo for
     * weight, centimeter for height and mmol_l for glucose.
     */
    public static String getWeighUnit(Context activity){
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(CURRENT_WEIGH_UNIT, IdMap.getName(R.string.kilo));
    }

    public static void setHeightUnit(Activity activity, String heightUnit){
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(CURRENT_HEIGHT_UNIT, heightUnit).commit();
    }

    public static String getHeightUnit(Context activity){
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(CURRENT_HEIGHT_UNIT, IdMap.getName(R.string.centimeter));
    }

    public static void setGlucoseUnit(Activity activity, String glucoseUnit){
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(CURRENT_GLUCOSE_UNIT, glucoseUnit).commit();
    }

    public static String getGlucoseUnit(Context activity){
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(CURRENT_GLUCOSE_UNIT, IdMap.getName(R.string.mmol_l));
    }
}
