/*
 * Downloads a URL to a local file on a background thread and reports the outcome to a React Native
 * callback. doInBackground streams the body to disk and always returns a payload of timing,
 * length, connection type and status code, plus an error string on failure. onPostExecute then
 * passes that payload as the callback's first argument on error or as its second on success.
 */
package com.seldedex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background task for downloading files over HTTP.
 */
public class DownloadTask extends AsyncTask<String, Integer, ReadableMap> {
  private static final String TAG = "RNAsyncDownload";
  private static final String KEY_ERROR = "error";

  private final ConnectivityManager mConnectivityManager;
  /**
   * Called once from onPostExecute with the payload.
   */
  private final Callback mCallback;

  public DownloadTask(Context context,
                      Callback callback) {
    mCallback = callback;
    mConnectivityManager = (ConnectivityManager)
      context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  @Override
  protected ReadableMap doInBackground(String... params) {
    // Expects two parameters: the source URL first, then the destination file path.
    String url = params[0];
    String file = params[1];
    HttpURLConnection connection = null;
    // Stays -1 in the payload when no response code was read, for example when connecting throws.
    int statusCode = -1;
    int fileLength = -1;
    String error = null;

    final long startTime = System.currentTimeMillis();
    // Progress values are cumulative byte counts, starting at 0 before the connection is opened.
    publishProgress(0);

    try {
      Log.d(TAG, "Starting Connection to " + url);

      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.connect();
      statusCode = connection.getResponseCode();
      // Only HTTP 200 writes a file; any other status, 404 and 206 alike, becomes an error message
      // and leaves the destination untouched.
      if (statusCode == HttpURLConnection.HTTP_OK) {
        Log.d(TAG, "Connected Successfully to " + url);
        // This is -1 when the server sends no usable length, and it is reported as is.
        fileLength = connection.getContentLength();
        Log.d(TAG, "Saving file to " + file);
        writeResourceDataToFile(connection, createNewFile(file));
      } else {
        error = "Server returned HTTP " + statusCode + " " +
          connection.getResponseMessage();
        Log.e(TAG, error);
      }
    } catch (IOException e) {
      Log.e(TAG, "Failed to do something here", e);
      error = e.toString();
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }

    final WritableNativeMap metrics = new WritableNativeMap();
    // Elapsed milliseconds are cut to an int and then stored as a double in the map.
    metrics.putDouble("Duration", (int)(System.currentTimeMillis() - startTime));
    metrics.putDouble("ContentLength", fileLength);

    final WritableNativeMap attributes = new WritableNativeMap();
    attributes.putString("ConnectionType", getConnectivityTypeName());
    attributes.putString("StatusCode", String.valueOf(statusCode));

    WritableNativeMap payload = new WritableNativeMap();
    payload.putMap("attributes", attributes);
    payload.putMap("metrics", metrics);
    if (error != null) {
      payload.putString(KEY_ERROR, error);
    }

    return payload;
  }

  @Override
  protected void onPostExecute(ReadableMap result) {
    // On error the whole payload, metrics included, is the single argument; on success the first
    // argument is null, which matches an (error, result) callback shape.
    if (result.hasKey(KEY_ERROR)) {
      Log.d(TAG, "Failed to donwload database");
      mCallback.invoke(result);
    } else {
      Log.d(TAG, "Invoking callback, finished task");
      mCallback.invoke(null, result);
    }
  }

  private String getConnectivityTypeName() {
    NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
    // "none" covers both no active network and a network that is not connected.
    if (networkInfo == null || !networkInfo.isConnected()) {
      return "none";
    }

    int type = networkInfo.getType();
    switch (type) {
      case ConnectivityManager.TYPE_MOBILE:
        return "mobile";
      case ConnectivityManager.TYPE_WIFI:
        return "wifi";
      default:
        return "other";
    }
  }

  private static File createNewFile(String pathname) {
    File file = new File(pathname);
    // Any existing file is removed first; if deletion fails it is only logged, and
    // FileOutputStream then overwrites the file from the start.
    if (file.exists()) {
      Log.d(TAG, "Attempting to delete existing file");
      if (!file.delete()) {
        Log.e(TAG, "Failed to delete existing file!");
      } else {
        Log.d(TAG, "Existing file deleted");
      }
    }

    return file;
  }

  /**
   * Stores the data found under the provided connection to the designated
   * file.
   *
   * @param connection
   *          Connection with content
   * @param localResource
   *          File to save the content to
   */
  private void writeResourceDataToFile(
    HttpURLConnection connection,
    File localResource) throws IOException {

    InputStream input = null;
    OutputStream output = null;
    try {
      input = connection.getInputStream();
      output = new FileOutputStream(localResource);

      byte[] data = new byte[1024];
      int total = 0;
      int count;
      // read returns -1 at the end of the stream, which ends the loop; each chunk is written
      // before the running total is published.
      while ((count = input.read(data)) > 0) {
        output.write(data, 0, count);
        total += count;
        publishProgress(total);
      }

    } finally {
      // A failure while closing is logged rather than rethrown, so it does not turn a finished
      // copy into an error.
      try {
        if (input != null) {
          input.close();
        }
        if (output != null) {
          output.close();
        }
      } catch (IOException e) {
        Log.e(TAG, "Failed to close open file streams", e);
      }
    }
  }
}
