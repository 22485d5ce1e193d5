/*
 * Sends one multipart HTTP POST made of string fields and a single JPEG stream on a background
 * thread, and parses the reply into a JSONObject. The first argument is the URL, the last is the
 * FileInputStream and the one before it is that file's field name; the arguments in between are
 * key and value pairs. No timeouts are set, so the client's defaults apply. Failures end as an
 * empty JSONObject, just as in Post.
 */
package com.dorlevex.modell.cloud_storage;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PostImage extends AsyncTask<Object, Void, JSONObject> {
    private static final String tag = "PostImage";

    /**
     * Send the Url and the NameValuePairs to the Parent Mothod doInBackground
     * @param param = url and NameValuePairs
     */
    @Override
    protected JSONObject doInBackground(Object... param) {
        BufferedReader inBuffer = null;
        String page;

        try {
            // A wrong argument type here or in the casts below throws a ClassCastException, which
            // the catch turns into an empty reply.
            String url = (String) param[0];
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            // Building post parameters
            // key and value pair
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            // BROWSER_COMPATIBLE writes the part headers the way web browsers do.
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Each value sits at an even index and its key just before it. With nine arguments, i
            // takes 2, 4 and 6 and stops before the file's key at index 7; with five, only i = 2
            // runs. Any value that is not a String is skipped.
            for(int i = 2; i < param.length-2; i = i+2){
                if(param[i] instanceof String){
                    multipartEntityBuilder.addPart((String) param[i-1], new StringBody((String) param[i]));
                }
            }
            // File
            InputStreamBody isb = new InputStreamBody((FileInputStream) param[param.length-1], "image/jpeg", "image.jpg");
            multipartEntityBuilder.addPart((String) param[param.length-2], isb);
            // Making HTTP Request
            httpPost.setEntity(multipartEntityBuilder.build());
            HttpResponse response = httpClient.execute(httpPost);

            inBuffer = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = inBuffer.readLine()) != null) {
                sb.append(line + NL);
            }
            inBuffer.close();
            page = sb.toString();

        } catch (Exception e) {
            // As in Post, the exception message is usually not JSON, so the parse below falls back
            // to an empty object.
            page = e.getMessage();
        } finally {
            if (inBuffer != null) {
                try {
                    inBuffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try{
            return new JSONObject(page);
        }catch (Exception e){
            return new JSONObject();
        }
    }
}
