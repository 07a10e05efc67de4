/*
 * Stand-in for React Native's JSBundleLoader: names the JS bundle a React context loads, from
 * the app's assets or from a file. No JavaScript engine runs here.
 */
package com.facebook.react.bridge;

import android.content.Context;

public class JSBundleLoader {
  private final String mSourceURL;

  private JSBundleLoader(String sourceURL) {
    mSourceURL = sourceURL;
  }

  public static JSBundleLoader createAssetLoader(Context context, String assetUrl,
      boolean loadSynchronously) {
    return new JSBundleLoader(assetUrl);
  }

  public static JSBundleLoader createFileLoader(String fileName) {
    return new JSBundleLoader(fileName);
  }

  /** Returns the source URL of the loaded bundle. */
  public String loadScript() {
    // Unlike React Native's, takes no delegate and loads nothing.
    return mSourceURL;
  }
}
