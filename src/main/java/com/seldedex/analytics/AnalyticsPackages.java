/*
 * Gives React Native one new AWSAnalytics module per call; building it fetches the analytics
 * manager that AWSAnalytics.getAnalytics then returns.
 */
package com.seldedex.analytics;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the "AWSAnalytics" module.
 */
public class AnalyticsPackages implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new AWSAnalytics(reactContext));
    }
}
