package com.seldedex.bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.seldedex.MainApplication;

import java.util.Collections;
import java.util.Map;

/**
 * React Native module "Bundle": where downloaded bundles go, and the switch to another bundle.
 */
public class BundleModule extends ReactContextBaseJavaModule {
    public BundleModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Bundle";
    }

    @Override
    public Map<String, Object> getConstants() {
        // The directory ends with "/", so JS can append a bundle id directly.
        return Collections.<String, Object>singletonMap("bundleDirectory",
                new ValidatedBundles(getReactApplicationContext()).getBundleDirectory());
    }

    /**
     * Makes bundleId the current bundle and reloads the app from it.
     */
    @ReactMethod
    public void resetBundle(String bundleId) {
        // Stored first so the id is already current when the reload runs. The id is not checked
        // with isValidBundle here.
        new ValidatedBundles(getReactApplicationContext()).setCurrentBundle(bundleId);
        ((MainApplication) getReactApplicationContext().getApplicationContext()).resetJSBundle(bundleId);
    }
}
