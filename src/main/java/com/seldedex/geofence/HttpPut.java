/*
 * Sends one JSON body as an HTTP PUT off the main thread and logs the response status. The
 * constructor takes the body, and execute takes a base URL and a path suffix that doInBackground
 * joins. The outcome appears only in the log.
 */
package com.seldedex.geofence;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpPut extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "RegionApiRequest";

    private JSONObject mData = null;

    public HttpPut(JSONObject obj) {
        this.mData = obj;
    }

    @Override
    protected Boolean doInBackground(String... uri) {
        // Joins the two parameters with no separator, so base ".../regions/" and id "abc" give
        // ".../regions/abc". Fewer than two parameters throws.
        String urlString = uri[0] + uri[1];
        Log.d(TAG, urlString);
        HttpURLConnection urlConnection = null;
        try {

            urlConnection = (HttpURLConnection)new URL(urlString).openConnection();
            // With a null body no method is set, so the request goes out as the default GET.
            if (mData != null) {
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("PUT");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                // writeBytes writes only the low eight bits of each char, so only ASCII text
                // passes through unchanged.
                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());

                os.writeBytes(mData.toString());
                os.flush();
                os.close();
            }
            urlConnection.connect();
            // getResponseCode sends the request if needed and waits for the status line.
            int code = urlConnection.getResponseCode();
            // Only 200 counts as success; other success codes such as 201 or 204 are logged as
            // failures.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "request failed, " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());
            } else {
                Log.d(TAG, "Successful PUT, " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());
            }

        } catch (IOException e) {
            // I/O errors are printed and not rethrown, and the finally block releases the
            // connection on every path.
            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return false;
    }

    protected void onPostExecute(String response) {
    }
}
