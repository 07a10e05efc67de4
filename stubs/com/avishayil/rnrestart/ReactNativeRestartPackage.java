/* Stand-in for react-native-restart's package: its native parts are not in this build, so it has no modules. */
package com.avishayil.rnrestart;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Empty, unlike react-native-restart, whose package returns its restart module.
 */
public class ReactNativeRestartPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
