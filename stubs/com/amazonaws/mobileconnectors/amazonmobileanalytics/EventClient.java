/*
 * Stand-in for AWS Mobile Analytics' EventClient: records events and, on submitEvents(), moves
 * them to the submitted list and logs them; no server is called.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventClient {
  private static final String TAG = "EventClient";

  private final List<AnalyticsEvent> mRecorded = new ArrayList<>();
  private final List<AnalyticsEvent> mSubmitted = new ArrayList<>();

  public AnalyticsEvent createEvent(String eventType) {
    return new AnalyticsEvent(eventType);
  }

  public synchronized void recordEvent(AnalyticsEvent event) {
    mRecorded.add(event);
  }

  public synchronized void submitEvents() {
    for (AnalyticsEvent event : mRecorded) {
      Log.i(TAG, "Submitted " + event);
    }
    mSubmitted.addAll(mRecorded);
    mRecorded.clear();
  }

  public synchronized List<AnalyticsEvent> getSubmittedEvents() {
    return new ArrayList<>(mSubmitted);
  }
}
