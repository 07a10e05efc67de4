/*
 * Gives React Native an immutable one-element list with a new Beacon module, built again for every
 * context.
 */
package com.seldedex.beacon;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the "Beacon" module.
 */
public class BeaconPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new Beacon(reactContext));
    }
}
