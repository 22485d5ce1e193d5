/*
 * Sends screen views and info-box views to Mixpanel as tracked events. Each call reads the project
 * token from the mix_panel_token string resource, gets the MixpanelAPI instance for it, builds a
 * JSONObject of properties and tracks one event. That event is either "Screen log" with the screen
 * name, or "Info Box log" with the screen name, the article id and an optional title and URL. The
 * public constants are the screen and info-box names callers pass in, and they mostly repeat
 * AnalyticsNames as separate literals.
 */
package com.dorlevex.analytics;

import android.content.Context;

import com.dorlevex.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanel {

    /**
     * Property key sent with both event kinds; its text matches AnalyticsNames.SCREEN_NAME.
     */
    private final static String SCREEN_NAME = "Screen name";

    private final static String SCREEN_LOG = "Screen log";

    /**
     * Event name and property keys used only by infoBoxEvent.
     */
    private final static String INFOBOXLOG = "Info Box log";
    private final static String INFOBOXID = "Info box article id";
    private final static String TITLE = "Title";
    private final static String URL = "Url";
    //screens

    public final static String WELCOME = "Welcome screen";
    public final static String INTRO = "Intro screen";
    public final static String  LOGIN ="Login screen";
    public final static String  FORGETPASS = "Password reset screen";
    public final static String  DASHBOARD = "Dashboard screen";
    public final static String  ALLMEASUREMENTS = "All measurements screen";
    public final static String  HELPCENTER = "Help center screen";
    public final static String  REPORT = "Report screen";
    public final static String  REPORTDATA = "Report message data screen";
    public final static String  ADDLABRESULTSDATA = "Add labresults value screen";
    public final static String  PROFILE = "Profile screen";
    public final static String  GUESTPROFILE = "Guest profile screen";
    public final static String  ADDBLOODPRESSURE = "Add blood pressure screen";
    public final static String  ADDDIABETES = "Add diabetes screen";
    public final static String  ADDLABRESULTS = "Add labresults screen";
    public final static String  ADDWEIGHT = "Add weight screen";
    public final static String  TRENDSBLOODPRESSURE = "Trends blood pressure screen";
    public final static String  TRENDSDIABETES = "Trends diabetes screen";
    public final static String  TRENDSLABRESULTS = "Trends labresults screen";
    public final static String  TRENDSMEDICATIONS = "Trends medications screen";
    public final static String  TRENDSWEIGHT = "Trends weight screen";
    public final static String  SETTINGS = "Settings screen";
    public static final String QUICKADD = "Quick add screen";
    public static final String  REMINDERS = "Reminders screen";
	
    /**
     * Holds "MedRecords screen", not the "Visits screen" text of AnalyticsNames.VISITS.
     */
    public final static String  VISITS = "MedRecords screen";
    public static final String  VISIT_ADD = "Add visit screen";

    public static final String REMINDERSACTIVITY = "New activity reminder screen";
    public static final String REMINDERSADDPILL = "New pill reminder screen";


    /**
     * Screen names with no counterpart in AnalyticsNames.
     */
    public static final String ADD_FIRST_MEASUREMENT_SCREEN = "Add first measurement screen";
    public static final String IMPORT = "Import screen";
    public static final String EXPORT = "Export screen";



    //Add new item
    public static final String NEW_MEDICAL_RECORD = "New medical record";
    public static final String NEW_APPOINTMENT = "New appointment";



    //Infobox screens
    public static final String INFOBOX_SCREEN_NOTIFICATION = "System box";
    /**
     * Values for the infoBoxScreenName argument of infoBoxEvent; they match the AnalyticsNames
     * LABEL_* texts.
     */
    public static final String INFOBOX_SCREEN_BLOG = "Blog box";
    public static final String INFOBOX_SCREEN_PROMO = "Promo box";
    public static final String INFOBOX_SCREEN_FEED = "RSS box";


    public static void screenEvent(Context context, String screenName) {
        // A Context is needed to read the token, and the token resource selects which Mixpanel
        // project receives the event.
        String projectToken = context.getString(R.string.mix_panel_token);
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, projectToken);
        JSONObject props = new JSONObject();
        try {
            props.put(SCREEN_NAME, screenName);


            // track runs only if every put succeeded; on JSONException the stack trace is printed
            // and no event is sent.
            mixpanel.track(SCREEN_LOG, props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    public static void infoBoxEvent(Context context, String infoBoxScreenName, String title, String articleId, String url) {

        // Views without an article id, null or empty, are dropped before any Mixpanel work.
        if (articleId == null || articleId.equals(""))
            return;

        String projectToken = context.getString(R.string.mix_panel_token);
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, projectToken);
        JSONObject props = new JSONObject();
        try {
            props.put(SCREEN_NAME, infoBoxScreenName);

            // Title and URL are optional: a null or empty value leaves its key out of the
            // properties rather than sending a blank.
            if (title != null && !title.equals("")) {
                props.put(TITLE, title);
            }
            if (url != null && !url.equals("")) {
                props.put(URL, url);
            }


            props.put(INFOBOXID, articleId);


            mixpanel.track(INFOBOXLOG, props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
