/*
 * Stand-in for AWS Mobile Analytics' MobileAnalyticsManager (not served): one manager per app
 * id, whose event client keeps events instead of sending them to AWS.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {
  private static final Map<String, MobileAnalyticsManager> INSTANCES = new HashMap<>();

  private final EventClient mEventClient = new EventClient();

  /**
   * Ignores context and identityPoolId; AWS uses them to get credentials.
   */
  public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context,
      String appId, String identityPoolId) {
    MobileAnalyticsManager manager = INSTANCES.get(appId);
    if (manager == null) {
      manager = new MobileAnalyticsManager();
      INSTANCES.put(appId, manager);
    }
    return manager;
  }

  public EventClient getEventClient() {
    return mEventClient;
  }
}
