/*
 * Holds the fixed strings used to label analytics data: a screen-log event name and its
 * screen-name key, an action and a category, a name for each app screen, and labels for the four
 * info-box kinds. The class has only constants and no behaviour. Most texts repeat MixPanel's
 * constants as separate literals, so editing a string here does not change the matching one there.
 */
package com.dorlevex.analytics;

public class AnalyticsNames {


    /**
     * Same texts as the private event name and property key that MixPanel.screenEvent sends.
     */
    public static final String SCREEN_LOG="Screen log";
    public static final String SCREEN_NAME="Screen name";

    public static final String ACTION_OPEN = "Open";

    public static final String CATEGORY_INFOBOX = "Infobox";

    //Screens
    public static final String WELCOME = "Welcome screen";
    public static final String INTRO = "Intro screen";
    public static final String LOGIN = "Login screen";
    public static final String FORGETPASS = "Password reset screen";
    public static final String DASHBOARD = "Dashboard screen";
    public static final String ALLMEASUREMENTS = "All measurements screen";
    public static final String HELPCENTER ="Help center screen";
    public static final String REPORT = "Report screen";
    public static final String REPORTDATA = "Report message data screen";
    public static final String ADDLABRESULTSDATA  = "Add labresults value screen";
    public static final String PROFILE = "Profile screen";
    public static final String GUESTPROFILE ="Guest profile screen";
    public static final String ADDBLOODPRESSURE = "Add blood pressure screen";
    public static final String ADDDIABETES = "Add diabetes screen";
    public static final String ADDLABRESULTS = "Add labresults screen";
    public static final String ADDWEIGHT = "Add weight screen";
    public static final String TRENDSBLOODPRESSURE = "Trends blood pressure screen";
    public static final String TRENDSDIABETES = "Trends diabetes screen";
    public static final String TRENDSLABRESULTS = "Trends labresults screen";
    public static final String TRENDSMEDICATIONS = "Trends medications screen";
    public static final String TRENDSWEIGHT = "Trends weight screen";
    public static final String SETTINGS = "Settings screen";
	public static final String QUICKADD = "Quick add screen";
	public static final String REMINDERS = "Reminders screen";

    public static final String REMINDERSADDPILL = "New pill reminder screen";
    public static final String REMINDERSACTIVITY = "New activity reminder screen";
	
    /**
     * Differs from MixPanel.VISITS, which holds "MedRecords screen", so the two classes name this
     * screen differently.
     */
    public static final String VISITS = "Visits screen";
    public static final String VISIT_ADD = "Add visit screen";

    //infobox
    public static final String LABEL_NOTIFICATION = "System box";
    /**
     * Info-box labels carry the same texts as MixPanel's INFOBOX_SCREEN_* constants, which
     * infoBoxEvent sends as the screen name property.
     */
    public static final String LABEL_BLOG = "Blog box";
    public static final String LABEL_PROMO = "Promo box";
    public static final String LABEL_FEED = "RSS box";
}
