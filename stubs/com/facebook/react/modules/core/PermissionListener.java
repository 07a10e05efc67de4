/* Stand-in for React Native's PermissionListener: takes an activity's permission results. */
package com.facebook.react.modules.core;

public interface PermissionListener {
  boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
