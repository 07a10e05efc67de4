package com.seldedex.utils;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers no modules: crash reporting is started by RaygunUtils.
 */
public class RaygunPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Empty list: keeping this package in the host's list registers nothing.
    return Collections.emptyList();
  }
}
