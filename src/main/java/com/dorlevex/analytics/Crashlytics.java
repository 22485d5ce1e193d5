/*
 * Reports login and sign-up attempts to the Answers analytics service, one event per call, with
 * the method name, a success flag, and user id and email attributes. On success the id and email
 * are taken from the passed JSON through CommChannel. On failure fixed values are sent and the
 * JSON is not read.
 */
package com.dorlevex.analytics;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.dorlevex.modell.cloud_storage.CommChannel;

import org.json.JSONObject;

public class Crashlytics {

    public final static String Email = "Email";
    public static final String UserId = "User id";
    public static final String REMINDER = "REMINDER";
    public static final String REMINDER_NOT_FOUND = "REMINDER_NOT_FOUND";
    public static final String REMINDER_WAS_SHOWN = "REMINDER_WAS_SHOWN";

    public static void login(boolean succes,String method,JSONObject content){

        // A failed login records -1 as the user id and a blank email, so content may be null in
        // that case.
        if(succes==true){
            Answers.getInstance().logLogin(new LoginEvent()
                    .putMethod(method)
                    .putSuccess(true)
                    .putCustomAttribute(UserId, CommChannel.getUserId(content))
                    .putCustomAttribute(Email, CommChannel.getEmail(content)));


        }else{
            Answers.getInstance().logLogin(new LoginEvent()
                    .putMethod(method)
                    .putSuccess(false)
                    .putCustomAttribute(UserId, -1)
                    .putCustomAttribute(Email, ""));


        }

    }

    public static final String EmailLoggedIn = "Email login";
    /**
     * Same event shape as login, but sent as a SignUpEvent; the success flag decides whether
     * content is read at all.
     */
    public static void signUp(boolean succes,String method,JSONObject content){
        if(succes==true) {
            Answers.getInstance().logSignUp(new SignUpEvent()
                    .putMethod(method)
                    .putSuccess(true)
                    .putCustomAttribute(UserId, CommChannel.getUserId(content))
                    .putCustomAttribute(Email, CommChannel.getEmail(content))
            );

        }else{
            Answers.getInstance().logSignUp(new SignUpEvent()
                    .putMethod(method)
                    .putSuccess(false)
                    .putCustomAttribute(UserId, -1)
                    .putCustomAttribute(Email, ""));

        }
    }
}
