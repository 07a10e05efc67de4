package com.seldedex.lifecycle;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers no modules: this source holds none for this package.
 */
public class LifecyclePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Empty list: keeping this package in the host's list registers nothing.
        return Collections.emptyList();
    }
}
