/*
 * Keeps URL parts set from JS in static fields and makes blocking HTTP GET requests with them,
 * returning the body as a string. Each method requests only when its URL field is set; a non-200
 * status or an IOException yields its fallback string, and the connection is disconnected either
 * way.
 */
package com.seldedex.beacon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

class BeaconApi {
    public static String uuid;
    public static String versionUrl;
    public static String urlSuffix;
    public static String urlPrefix;
    public static String getBeaconsForMonitoring(){
        if( versionUrl == null ){ return "{[]}"; }

        String api_response = "{[]}";

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(versionUrl).openConnection();

            int statusCode = urlConnection.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK ){
                InputStream api_inputStream = urlConnection.getInputStream();
                api_response = convertStreamToString(api_inputStream);
            }
        }  catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return api_response;
    }

    /**
     * Builds urlPrefix + identifier + urlSuffix + "?device_id=" + uuid; prefix P, identifier R1,
     * suffix S and device D give "PR1S?device_id=D". The "[]" fallback parses as an empty array in
     * didEnterRegion.
     */
    public static String getBeaconInfo(String identifier) {
        if( urlPrefix == null ){ return "[]"; }

        String api_url_string = urlPrefix + identifier + urlSuffix +"?device_id=" + uuid;
        String api_response = "[]";

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(api_url_string).openConnection();

            int statusCode = urlConnection.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK ){
                InputStream api_inputStream = urlConnection.getInputStream();
                api_response = convertStreamToString(api_inputStream);
            }
        }  catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return api_response;
    }

    /**
     * Reads UTF-8 text 1024 characters at a time; a null stream gives an empty string. The stream
     * is closed in finally, and read errors reach the caller's IOException handler.
     */
    private static String convertStreamToString(InputStream is) throws IOException {
        String string = "";
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1024);
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            string = writer.toString();
        }
        return string;
    }
}
