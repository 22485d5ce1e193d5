/*
 * Writes text to the Android log, splitting strings longer than 4000 characters into numbered
 * parts; other objects are logged through their toString.
 */
package com.dorlevex.analytics;

import android.util.Log;

public class Logger {
    private static boolean debug = true;
    public static void debug(String tag,Object content){
        // debug logs only while the static flag is set; the flag starts true and no shown code
        // changes it.
        if(debug) {
            if (content == null)
                log(tag, "null");
            else if (content instanceof String)
                log(tag, content);
            else {
                try {
                    log(tag, content.toString());
                } catch (Exception e) {
                    log(tag, "could not convert to string");
                }
            }
        }
    }

    public static void log(String tag,Object content){
        int maxLogSize = 4000;
        if(content == null)
            Log.e(tag,"null");
        else if(content instanceof String){
            String strContent =  (String) content;
            if(strContent.length() > maxLogSize ) {
                Log.i(tag,"Result length = " + strContent.length());
                // Example: 9000 characters gives parts 0 to 2, each labelled "of 2", covering
                // 0-4000, 4000-8000 and the last 1000 characters from 8000.
                for(int i = 0; i <= strContent.length() / maxLogSize; i++) {
                    int start = i * maxLogSize;
                    int end = (i+1) * maxLogSize;
                    end = end > strContent.length() ? strContent.length() : end;
                    int max = strContent.length() / maxLogSize;
                    if(end<strContent.length())
                        Log.i(tag,"part "+i+" of " +max+":"+ strContent.substring(start, end));
                    else
                        Log.i(tag, "part "+i+" of " +max+":"+strContent.substring(start));
                }
            }
            else
                Log.i(tag,strContent);
        }else{
            try {
                // The converted string re-enters log and takes the String branch, so long toString
                // output is split too.
                log(tag, content.toString());
            }catch (Exception e){
                Log.e(tag, "could not convert to string");
            }

        }
    }

}
