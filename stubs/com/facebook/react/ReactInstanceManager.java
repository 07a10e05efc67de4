/*
 * Stand-in for React Native's ReactInstanceManager: creates the React context, with a module of
 * every package, from the bundle loader in mBundleLoader, and tells it the current activity.
 * No JavaScript runs; the context records the bundle it would load.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
  private final Context mApplicationContext;
  private final List<ReactPackage> mPackages;
  // Read by name: MainApplication swaps the loader by reflection.
  private JSBundleLoader mBundleLoader;
  private ReactContext mCurrentReactContext;
  private Activity mCurrentActivity;

  ReactInstanceManager(Context applicationContext, List<ReactPackage> packages,
      JSBundleLoader bundleLoader) {
    mApplicationContext = applicationContext;
    mPackages = packages;
    mBundleLoader = bundleLoader;
  }

  public ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  public void createReactContextInBackground() {
    recreateReactContextInBackground();
  }

  /** Builds the context at once on the calling thread; React Native uses a background thread. */
  public void recreateReactContextInBackground() {
    ReactApplicationContext context = new ReactApplicationContext(mApplicationContext);
    for (ReactPackage reactPackage : mPackages) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        context.registerNativeModule(module);
      }
    }
    context.onHostResume(mCurrentActivity);
    context.loadScript(mBundleLoader);
    mCurrentReactContext = context;
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onHostResume(activity);
    }
  }

  /** The destroyed activity, if current, leaves the context with no activity. */
  public void onHostDestroy(Activity activity) {
    if (activity == mCurrentActivity) {
      // Sent as a resume with no activity; React Native's manager sends the context a destroy.
      onHostResume(null);
    }
  }
}
