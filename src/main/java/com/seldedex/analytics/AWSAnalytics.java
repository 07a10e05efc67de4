package com.seldedex.analytics;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.seldedex.R;

/**
 * React Native module "AWSAnalytics": gets the app's AWS Mobile Analytics manager when created and
 * keeps it for the push notification analytics.
 */
public class AWSAnalytics extends ReactContextBaseJavaModule {
    /**
     * Static, so it is shared by every instance; each new module replaces it.
     */
    private static MobileAnalyticsManager analytics;

    public AWSAnalytics(ReactApplicationContext reactContext) {
        super(reactContext);
        // Runs for every React context, so a reload fetches the manager again. Both ids come from
        // string resources.
        analytics = MobileAnalyticsManager.getOrCreateInstance(reactContext.getApplicationContext(),
                reactContext.getString(R.string.aws_mobile_analytics_app_id),
                reactContext.getString(R.string.aws_cognito_identity_pool_id));
    }

    /**
     * Null until the module has been created.
     */
    public static MobileAnalyticsManager getAnalytics() {
        return analytics;
    }

    @Override
    public String getName() {
        return "AWSAnalytics";
    }
}
