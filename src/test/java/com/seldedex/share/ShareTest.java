/*
 * Checks that the JS call Share.show starts a chooser wrapping a plain-text ACTION_SEND intent,
 * and where the text and url options land in its extras. Before each test MainActivity is set up
 * under Robolectric; share() makes the call, takes the started chooser, checks it and returns the
 * inner send intent.
 */
package com.seldedex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.seldedex.JS;
import com.seldedex.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
  @Before
  public void start() {
    Robolectric.buildActivity(MainActivity.class).setup();
  }

  /** Shares as JS does and returns the intent offered in the chooser. */
  private Intent share(String options) {
    // The options object is wrapped in brackets so that the call gets a one-element JSON argument
    // array, e.g. {"text": "hi"} becomes [{"text": "hi"}].
    JS.call("Share.show", "[" + options + "]");
    Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // assertEquals on the whole flag set means NEW_TASK must be the only flag.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chooser.getFlags());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/plain", send.getType());
    return send;
  }

  @Test
  public void textAndUrlShareUrlWithTextAsSubject() {
    // With a url, the text moves to the subject and the url becomes the shared text.
    Intent send = share("{\"text\": \"hi\", \"url\": \"https://example.org\"}");
    assertEquals("hi", send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("https://example.org", send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void textWithoutUrlIsSharedAsText() {
    // A missing url and an explicit null url must both fall back to text-only sharing; each pass
    // takes its own started chooser.
    for (String options : new String[] {"{\"text\": \"hi\"}", "{\"text\": \"hi\", \"url\": null}"}) {
      Intent send = share(options);
      assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));
      assertNull(send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
  }
}
