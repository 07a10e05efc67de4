/*
 * Stand-in for React Native's ReactNativeHost: builds one ReactInstanceManager from
 * getPackages() and a bundle loader for getJSBundleFile().
 */
package com.facebook.react;

import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.JSBundleLoader;

import java.util.List;

public abstract class ReactNativeHost {
  private static final String TAG = "ReactNativeHost";

  private final Application mApplication;
  private ReactInstanceManager mReactInstanceManager;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  public ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null) {
      Log.d(TAG, "Developer support: " + getUseDeveloperSupport());
      // Needs a non-null bundle file here; React Native instead loads the asset named by
      // getBundleAssetName() when it is null.
      String bundleFile = getJSBundleFile();
      JSBundleLoader loader = bundleFile.startsWith("assets://")
          ? JSBundleLoader.createAssetLoader(mApplication, bundleFile, true)
          : JSBundleLoader.createFileLoader(bundleFile);
      mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages(), loader);
    }
    return mReactInstanceManager;
  }

  public boolean hasInstance() {
    return mReactInstanceManager != null;
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();

  protected String getJSBundleFile() {
    return null;
  }

  protected String getJSMainModuleName() {
    return "index.android";
  }
}
