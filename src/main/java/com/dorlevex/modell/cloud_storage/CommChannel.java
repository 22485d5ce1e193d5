/*
 * Sends the app's account, profile, sync, report and info box requests to one server as background
 * POST tasks, and passes each reply to the registered observers. Each public request method picks
 * an endpoint, lays out its arguments as alternating keys and values, and starts an ApiRequest or
 * an ApiRequestForImages. When that task finishes, onPostExecute calls notifyController, which
 * marks this Observable as changed and hands the parsed JSONObject to the observers. Replies
 * arrive as tasks complete, not necessarily in call order, and nothing tags which request a reply
 * belongs to. The static getters and getStatus read fields back out of such a reply.
 */
package com.dorlevex.modell.cloud_storage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.dorlevex.R;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.Storage;

import java.io.FileInputStream;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observers receive two payload types: a JSONObject from every API request, and a Bitmap from
 * getProfilePicture.
 */
public class CommChannel extends Observable {
    private static final String tag = "CommChannel";
    /**
     * getStatus returns this value when a reply's status is "success".
     */
    public static final int STATUS_OK = 0;
    /* Server */
    public static final String dev = "http://api.dev.service.example/api/";
    public static final String real = "https://api.service.example/api/";
    /**
     * Every endpoint constant below is built from host when the class loads, so switching servers
     * means setting the system property dorlevex.api before that.
     */
    public static final String host = System.getProperty("dorlevex.api", real);
    /* Login or register */
    private static final String login = host+"login";
    private static final String logout = host+"logout";
    private static final String register = host+"register";
    private static final String forgot = host+"lost-password";
    private static final String guest = host+"register-guest";
    /* Profile */
    private static final String save = host+"me/save";
    private static final String saveProfilePicture = host+"me/update-picture";
    private static final String deleteProfilePicture = host+"me/remove-picture";
    private static final String setCountry = host+"me/country";
    /* Data */
    private static final String pull = host+"sync/pull";
    private static final String push = host+"sync/push";
    private static final String pullMedicine = host+"sync/medicine";
    /* Reports and Data */
    private static final String report = host+"report/email";
    private static final String exportData = host+"export";
    private static final String importData = host+"import";
    /* Help Center */
    private static final String helpCenter = host+"help-center";
    /* Info Box */
    private static final String infoBox = host+"infobox/online";
    private static final String infoBoxOffline = host+"infobox/offline";
    private static final String readIt = host+"infobox/readit";
    /* Status */
    public static final String SUCCESS = "success";
    public static final String ERROR = "error";
    public static final String E_COMMUNICATION = "COMMUNICATION";

    /* ApiRequest / Response Functions */
    private class ApiRequest extends Post {
        /**
         * onPostExecute runs on the main thread once doInBackground has produced the JSONObject,
         * so observers are notified on that thread.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            notifyController(result);
        }
    }
    /**
     * Same hand-off as ApiRequest, but the body goes out as multipart so that a file stream can
     * travel with the string fields.
     */
    private class ApiRequestForImages extends PostImage {
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            notifyController(result);
        }
    }

    /**
     * Post pairs the arguments that follow the URL: this call sends easy=1, token and date as
     * three form fields.
     */
    public void pull(String token, String date){
        new ApiRequest().execute(pull, "easy", "1", "token", token, "date", date);
    }
    public void push(String token, JSONObject object){
        // The whole object is serialized into a single form field named json.
        new ApiRequest().execute(push, "token", token, "json", object.toString());
    }
    public void pullMedicine(String token, String date){
        new ApiRequest().execute(pullMedicine, "token", token, "date", date);
    }
    public void setCountry(String token, String country, String language, String version){
        new ApiRequest().execute(setCountry, "token", token, "country", country, "language", language,
                "deviceType", "android", "version", version);
    }
    /**
     * The form gender is one above the caller's index, so index 0 goes out as "1"; getGenderIndex
     * subtracts the same one on the way back.
     */
    public void save(String token, String firstName, String lastName, String email, String birthDate, int gender){
        new ApiRequest().execute(save, "token", token, "firstname", firstName, "lastname", lastName,
                "email", email, "birthdate", birthDate, "gender", Integer.toString(gender+1));
    }
    /**
     * PostImage expects the stream as the last argument and its field name just before it, here
     * "picture".
     */
    public void saveProfilePicture(String token, FileInputStream is){
        new ApiRequestForImages().execute(saveProfilePicture, "token", token, "picture", is);
    }
    public void deleteProfilePicture(String token){
        new ApiRequest().execute(deleteProfilePicture, "token", token);
    }
    public void login(String device, String email, String password){
        new ApiRequest().execute(login, "device", device, "username", email, "password", password);
    }
    public void loginWihtGuest(String device, String email, String password){
        // Uses the same login endpoint as login, with oauth_provider set to guest.
        new ApiRequest().execute(login, "device", device, "oauth_provider", "guest",  "username", email, "password", password);
    }
    public void registerWithEmail(String device, String email, String password){
        new ApiRequest().execute(register, "device", device, "username", email, "password", password); // username for email (login)
    }
    /**
     * Also posts to the login endpoint, but sends the provider's access token in place of a
     * password.
     */
    public void signUpOrSignIn(String device, String oauth_provider, String access_token){
        new ApiRequest().execute(login, "device", device, "oauth_provider", oauth_provider, "access_token", access_token);
    }
    public void forgotPassword(String email){
        new ApiRequest().execute(forgot, "username", email); // username for email (login)
    }
    public void logout(String token){
        new ApiRequest().execute(logout, "token", token);
    }
    public void addGuest(String device, String hash_for_guest){
        new ApiRequest().execute(guest, "device", device, "hash", hash_for_guest);
    }
    public void addPictureFor(String category, String token, String guid, String file_guid, FileInputStream is){
        // The URL is built on each call from category, so category "abc" posts to host +
        // "abc/picture/add"; the stream must stay last for PostImage.
        new ApiRequestForImages().execute(CommChannel.host+category+"/picture/add", "token", token, "guid", guid, "file_guid", file_guid, "file", is);
    }
    public void deletePictureFrom(String category, String token, String guid, String file_guid){
        new ApiRequest().execute(CommChannel.host+category+"/picture/delete", "token", token, "guid", guid, "file_guid", file_guid);
    }
    /* Register a guest via an OAuth provider */
    public void signupGuest(String oauth, String accessToken, String guenstId){
        new ApiRequest().execute(guest, "oauth_provider", oauth, "access_token", accessToken, "token", guenstId);
    }
    /* Register with email and password */
    public void signupWithEmailGuest(String email, String password, String guesId){
        new ApiRequest().execute(register, "username", email, "password", password, "token", guesId); // username for email (login)
    }
    /* Report and Data */
    public void helpCenter(String token, String email, String message, String subject){
        // The message argument is sent under the "subject" key and the subject argument under
        // "message".
        new ApiRequest().execute(helpCenter, "token", token, "email", email, "subject", message, "message", subject);
    }
    /**
     * Builds one JSON body holding the email fields, the optional date ranges for each data
     * section, the unit settings, the language and the timezone, and sends it as the json form
     * field.
     */
    public void report(Context context, String token, String email, String subject, String message, String begin, String end, String begin2, String end2, String begin3, String end3, String begin4, String end4, String begin5, String end5){
        JSONObject json = new JSONObject();
        JSONObject jEmail = new JSONObject();
        JSONObject get = new JSONObject();
        JSONObject jSugar = new JSONObject();
        JSONObject jPressure = new JSONObject();
        JSONObject jStat = new JSONObject();
        JSONObject jMedication = new JSONObject();
        JSONObject jLabResults = new JSONObject();
        try {
            json.put("token", token);
            jEmail.put("to", email);
            jEmail.put("subject", subject);
            jEmail.put("message", message);
            json.put("email", jEmail);

            // A section is included only when its begin value is non-null; the matching end value
            // is not checked and is put as given.
            if(begin != null){
                jSugar.put("from", begin);
                jSugar.put("to", end);
                get.put("blood-sugar", jSugar);
            }
            if(begin2 != null){
                jPressure.put("from", begin2);
                jPressure.put("to", end2);
                get.put("blood-pressure", jPressure);
            }
            if(begin3 != null){
                jStat.put("from", begin3);
                jStat.put("to", end3);
                get.put("body-stat", jStat);
            }
            if(begin4 != null){
                jMedication.put("from", begin4);
                jMedication.put("to", end4);
                get.put("medication", jMedication);
            }
            if(begin5 != null){
                jLabResults.put("from", begin5);
                jLabResults.put("to", end5);
                get.put("lab-results", jLabResults);
            }
            // If every begin value is null, get is still sent, as an empty object.
            json.put("get", get);

            JSONObject jSetting = new JSONObject();
            // Each unit is sent as 2 when the stored unit string equals the named alternative unit
            // (mmol/l, lbs, feet) and as 1 for any other value.
            if(Storage.getGlucoseUnit(context).equals(IdMap.getName(R.string.mmol_l)) == true) jSetting.put("metricGlucose", 2);
            else jSetting.put("metricGlucose", 1);
            if(Storage.getWeighUnit(context).equals(IdMap.getName(R.string.lbs)) == true) jSetting.put("metricWeight", 2);
            else jSetting.put("metricWeight", 1);
            if(Storage.getHeightUnit(context).equals(IdMap.getName(R.string.feet)) == true) jSetting.put("metricHeight", 2);
            else jSetting.put("metricHeight", 1);
            json.put("settings", jSetting);
            json.put("lang", Storage.getLanguage(context));
            json.put("timezone", LabCalc.getDifferenceBetweenGMT());

        } catch (JSONException e) {
            // The request below is still sent after a JSONException, carrying whatever fields were
            // put before the failure.
            e.printStackTrace();
        }
        new ApiRequest().execute(report, "json", json.toString());
    }

    /**
     * Sends the same email and unit settings as report, but with no date ranges and no language.
     */
    public void exportData(Context context, String token, String email, String subject, String message){

        JSONObject json = new JSONObject();
        JSONObject jEmail = new JSONObject();
        JSONObject jSetting;
        try {
            json.put("token", token);

            jEmail.put("to", email);
            jEmail.put("subject", subject);
            jEmail.put("message", message);
            json.put("email", jEmail);

            jSetting = new JSONObject();
            if(Storage.getGlucoseUnit(context).equals(IdMap.getName(R.string.mmol_l)) == true) jSetting.put("metricGlucose", 2);
            else jSetting.put("metricGlucose", 1);
            if(Storage.getWeighUnit(context).equals(IdMap.getName(R.string.lbs)) == true) jSetting.put("metricWeight", 2);
            else jSetting.put("metricWeight", 1);
            if(Storage.getHeightUnit(context).equals(IdMap.getName(R.string.feet)) == true) jSetting.put("metricHeight", 2);
            else jSetting.put("metricHeight", 1);
            json.put("settings", jSetting);

            json.put("timezone", LabCalc.getDifferenceBetweenGMT());

            // Because execute sits inside the try, a JSONException means no request is sent and
            // observers get no reply.
            new ApiRequest().execute(exportData, "json", json.toString());
        } catch (JSONException e) {}
    }
    public void importData(String token, String email, String message, String subject){
        // As in helpCenter, the message argument goes under "subject" and the subject argument
        // under "message".
        new ApiRequest().execute(importData, "token", token, "email", email, "subject", message, "message", subject);
    }
    public void infoBox(String language, String token){
        // The deviceType here is "1", whereas setCountry sends "android".
        new ApiRequest().execute(infoBox, "token", token, "language", language, "deviceType", "1");
    }
    public void infoBoxOffline(String language, String token){
        new ApiRequest().execute(infoBoxOffline, "token", token, "language", language);
    }
    public void readIt(String token, String id, String type){
        new ApiRequest().execute(readIt, "token", token, "id", id, "type", type);
    }
    public void getProfilePicture(String url){
        // The downloaded Bitmap goes to the same observers as the API replies; setChanged must
        // come first, or notifyObservers does nothing.
        new ImageLoader() {
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                setChanged();
                notifyObservers(result);
            }
        }.execute(url);
    }
    /**
     * This getter and the ones below read one field of the reply's data object and return an empty
     * string when data or that field is absent.
     */
    public static String getUserId(JSONObject jsonObject){
        String idUser = "";
        try{
            JSONObject jsonData = jsonObject.getJSONObject("data");
            idUser = jsonData.getString("id");
        } catch (JSONException e) {}
        return idUser;
    }
    public static String getToken(JSONObject jsonObject){
        String token = "";
        try{
            JSONObject jsonData = jsonObject.getJSONObject("data");
            token = jsonData.getString("token");
        } catch (JSONException e) {}
        return token;
    }
    public static String getFirstName(JSONObject jsonObject){
        String name = "";
        try{
            JSONObject jsonData = jsonObject.getJSONObject("data");
            name = jsonData.getString("firstname");
        } catch (JSONException e) {}
        return name;
    }
    public static String getLastName(JSONObject jsonObject){
        String name = "";
        try{
            JSONObject jsonData = jsonObject.getJSONObject("data");
            name = jsonData.getString("lastname");
        } catch (JSONException e) {}
        return name;
    }
    public static String getEmail(JSONObject jsonObject){
        String email = "";
        try{
            JSONObject jsonData = jsonObject.getJSONObject("data");
            email = jsonData.getString("email");
        } catch (JSONException e) {}
        return email;
    }
    public static String getBirthDate(JSONObject jsonObject){
        String birthdate = "";
        try{
            JSONObject jsonData = jsonObject.getJSONObject("data");
            birthdate = jsonData.getString("birthdate");
        } catch (JSONException e) {}
        return birthdate;
    }
    /**
     * Maps server gender 1 to the first entry of the gender array and 2 to the second; 3, any
     * other number, or a missing field gives an empty string.
     */
    public static String getGender(Activity activity, JSONObject jsonObject){
        String gender = "";
        try{
            String[] genderValues = activity.getResources().getStringArray(R.array.gender);
            JSONObject jsonData = jsonObject.getJSONObject("data");

            int genderID = jsonData.getInt("gender");
            switch (genderID){
                case 1: gender = genderValues[0];
                    break;
                case 2: gender = genderValues[1];
                    break;
                case 3: gender = "";
                    break;
                default: gender = "";
            }
        } catch (JSONException e) {}
        return gender;
    }
    /**
     * Server gender 2 gives index 1. Any exception, including a missing field, leaves the index at
     * 0, the same value that gender 1 produces.
     */
    public static int getGenderIndex(Activity activity, JSONObject jsonObject){
        int index = 0;
        try{
            JSONObject jsonData = jsonObject.getJSONObject("data");
            index = jsonData.getInt("gender") - 1;
        } catch (Exception e) {}
        return index;
    }
    public static String getImage(JSONObject jsonObject){
        String picture = "";
        try{
            JSONObject jsonData = jsonObject.getJSONObject("data");
            picture = jsonData.getString("picture");
        } catch (JSONException e) {}
        return picture;
    }
    public static String getLastLogin(JSONObject jsonObject){
        String lastLogin = "";
        try{
            JSONObject jsonData = jsonObject.getJSONObject("data");
            lastLogin = jsonData.getString("lastlogin");
        } catch (JSONException e) {}
        return lastLogin;
    }
    /**
     * "success" gives STATUS_OK, "error" gives the reply's numeric code, and any other text gives
     * -1. A missing status or code, or the empty object Post returns on failure, also gives -1.
     */
    public static int getStatus(JSONObject jsonObject){
        int status;
        try {
            String statusMessage = jsonObject.getString("status");
            switch (statusMessage){
                case SUCCESS: status = STATUS_OK;
                    break;
                case ERROR: status = jsonObject.getInt("code");
                    break;
                default: status = -1;
            }
        } catch (Exception e) {
            status = -1;
        }
        return status;
    }

    /**
     * Synchronized so that setChanged and notifyObservers run as one step; without setChanged,
     * notifyObservers would not reach any observer.
     */
    private synchronized void notifyController (JSONObject jsonObject){
        setChanged();
        notifyObservers(jsonObject);
    }
}
