/*
 * Gives React Native an immutable one-element list with a new BbPermissions module for the given
 * context, built afresh on every call.
 */
package com.seldedex.bbpermissions;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the "BbPermissions" module.
 */
public class BbPermissionsPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new BbPermissions(reactContext));
    }
}
