/* Stand-in for react-native-sqlite-storage's package: its native parts are not in this build, so it has no modules. */
package org.pgsqlite;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class SQLitePluginPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // The library's real package returns its SQLitePlugin module here.
    return Collections.emptyList();
  }
}
