/*
 * Stand-in for React Native's ReactActivityDelegate: creates the root view, starts the main
 * component with the launch options, tells the instance manager of each resume and destroy, and
 * passes permission results to the PermissionListener.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.modules.core.PermissionListener;

public class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;
  private PermissionListener mPermissionListener;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected Bundle getLaunchOptions() {
    return null;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(mActivity);
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
  }

  protected void onCreate(Bundle savedInstanceState) {
    ReactRootView rootView = createRootView();
    rootView.startReactApplication(
        getReactNativeHost().getReactInstanceManager(), mMainComponentName, getLaunchOptions());
    mActivity.setContentView(rootView);
  }

  protected void onResume() {
    getReactNativeHost().getReactInstanceManager().onHostResume(mActivity);
  }

  protected void onDestroy() {
    getReactNativeHost().getReactInstanceManager().onHostDestroy(mActivity);
  }

  public void requestPermissions(String[] permissions, int requestCode,
      PermissionListener listener) {
    mPermissionListener = listener;
    mActivity.requestPermissions(permissions, requestCode);
  }

  /**
   * Here the listener runs at once; React Native's delegate holds the result and runs the listener
   * on the next resume.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    if (mPermissionListener != null
        && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
      mPermissionListener = null;
    }
  }
}
