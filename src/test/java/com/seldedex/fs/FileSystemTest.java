/*
 * Runs FileSystem.download against a local server. Success replaces the target file and reports
 * the status and content length; failure reports an error map and leaves no file. AsyncTask work
 * runs inline and the main looper is idled, so the callback has fired by the time download
 * returns.
 */
package com.seldedex.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seldedex.JS;
import com.seldedex.LocalServer;
import com.seldedex.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FileSystemTest {
  private final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data.db");

  @Before
  public void start() {
    // Runs AsyncTask work on the calling thread so each download finishes inside the test.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    Robolectric.buildActivity(MainActivity.class).setup();
  }

  /** Downloads as JS does and returns the arguments the callback got. */
  private Object[] download(String url) {
    JS js = JS.call("FileSystem.download", "[\"" + url + "\", \"" + file + "\"]");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, js.callbacks.size());
    return js.callbacks.get(0);
  }

  @Test
  public void downloadReplacesTheFile() throws Exception {
    Files.write(file.toPath(), "old data".getBytes());
    try (LocalServer server = new LocalServer(200, "new")) {
      Object[] result = download(server.url("/data.db"));
      assertNull(result[0]);
      Map<?, ?> payload = (Map<?, ?>) result[1];
      // The status comes back as a string and the length as a double: 3.0 for the body "new".
      assertEquals("200", ((Map<?, ?>) payload.get("attributes")).get("StatusCode"));
      assertEquals(3.0, ((Map<?, ?>) payload.get("metrics")).get("ContentLength"));
    }
    assertEquals("new", new String(Files.readAllBytes(file.toPath())));
  }

  @Test
  public void failedDownloadReportsTheError() throws Exception {
    try (LocalServer server = new LocalServer(404, "missing")) {
      Object[] result = download(server.url("/data.db"));
      // A failure passes only the error argument.
      assertEquals(1, result.length);
      assertTrue(((Map<?, ?>) result[0]).get("error").toString()
          .startsWith("Server returned HTTP 404"));
    }
    // No file existed before this test, so the failed download must not have created one.
    assertFalse(file.exists());
    // Nothing is expected to listen on port 9 on loopback, so the connection fails and an error is
    // reported.
    Map<?, ?> unreachable = (Map<?, ?>) download("http://127.0.0.1:9/data.db")[0];
    assertTrue(unreachable.containsKey("error"));
  }
}
