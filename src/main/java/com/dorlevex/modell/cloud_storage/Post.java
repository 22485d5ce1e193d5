/*
 * Runs one form-encoded HTTP POST on a background thread and turns the reply body into a
 * JSONObject. The first argument is the URL, and the arguments after it are read as key and value
 * pairs. Any failure, whether connecting, reading or parsing, ends as an empty JSONObject instead
 * of an exception, so callers can only tell success from failure by which fields are present.
 */
package com.dorlevex.modell.cloud_storage;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Post
 * Send a POST request from every activity
 * In the onPostExecute you get notify by the response
 */
public class Post extends AsyncTask<String, Void, JSONObject>{
    public static final boolean logPost = false;
    private static final String tag = "Post";

    public Post(){}

    /**
     * Send the Url and the NameValuePairs to the Parent Mothod doInBackground
     * @param param = url and NameValuePairs
     */
    @Override
    protected JSONObject doInBackground(String ... param) {
        String url = param[0];
        BufferedReader inBuffer = null;
        String page;

        try {
            // Creating HTTP client
            int timeout= 10000;
            int socketTimeout= 22000;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
            HttpClient httpClient = new DefaultHttpClient();
            // Creating HTTP Post
            HttpPost httpPost = new HttpPost(url);
            httpPost.setParams(httpParameters);
            // Building post parameters
            // key and value pair
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // The loop steps two at a time from index 1: with seven arguments, i is 1, 3 and 5,
            // giving three pairs. A key with no value after it at the end is dropped.
            for(int i = 1; i < param.length-1; i = i+2){
                nameValuePair.add(new BasicNameValuePair(param[i], param[i+1]));
            }
            // Form keys and values are encoded as UTF-8.
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair, "UTF-8");
            httpPost.setEntity(urlEncodedFormEntity);
            // Making HTTP Request
            HttpResponse response = httpClient.execute(httpPost);

            // The reply is decoded with InputStreamReader's default charset.
            inBuffer = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            // readLine strips line breaks, so the system separator is appended again; JSON parsing
            // ignores that whitespace.
            while ((line = inBuffer.readLine()) != null) {
                sb.append(line + NL);
            }
            inBuffer.close();
            page = sb.toString();

        } catch (Exception e) {
            // The exception message may be null or plain text; either way, the parse below fails
            // and yields an empty object.
            page = e.getMessage();
        } finally {
            // Closes the reader when an exception came after it was opened; closing it a second
            // time after the close above has no effect.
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
            // An empty object makes CommChannel.getStatus return -1 and every field getter return
            // its default.
            return new JSONObject();
        }
    }
}
