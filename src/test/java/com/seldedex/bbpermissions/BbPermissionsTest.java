/*
 * Calls the permission module as JS does and checks the one callback it makes. Granted permissions
 * are answered at once, and missing ones are asked of the activity and answered from the result
 * that carries the same request code. With no activity left, missing permissions are answered as
 * denied. RECORD_AUDIO is granted before each test, so CAMERA is the only one that can be missing.
 */
package com.seldedex.bbpermissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.seldedex.JS;
import com.seldedex.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BbPermissionsTest {
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  @Before
  public void start() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
  }

  @Test
  public void grantedPermissionsAnswerAtOnceWithJsNames() {
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    // Both permissions are granted, so the answer comes at once with the JS names joined by commas
    // and a 0 for each.
    JS js = JS.call("BbPermissions.grantPermissions", "[[\"CAMERA\", \"RECORD_AUDIO\"]]");
    assertEquals(1, js.callbacks.size());
    assertArrayEquals(new Object[] {"CAMERA,RECORD_AUDIO", "0,0"}, js.callbacks.get(0));
  }

  @Test
  public void missingPermissionIsAskedAndTheUsersAnswerReturned() {
    JS js = JS.call("BbPermissions.grantPermissions", "[[\"CAMERA\", \"RECORD_AUDIO\"]]");
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // Only the missing CAMERA is requested, and the callback waits for the user's answer.
    assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
    assertEquals(0, js.callbacks.size());

    // A result with a different request code must be ignored, leaving the callback unanswered.
    activity.onRequestPermissionsResult(request.requestCode + 1,
        new String[] {Manifest.permission.CAMERA}, new int[] {-1});
    assertEquals(0, js.callbacks.size());

    activity.onRequestPermissionsResult(request.requestCode,
        new String[] {Manifest.permission.CAMERA}, new int[] {-1});
    assertEquals(1, js.callbacks.size());
    // The answer carries the Android name and -1 for denied, and lists only the requested CAMERA.
    assertArrayEquals(new Object[] {"android.permission.CAMERA", "-1"}, js.callbacks.get(0));
  }

  @Test
  public void missingPermissionWithNoActivityIsAnsweredDenied() {
    // Once the activity is destroyed there is nothing to ask from, so the call is answered at once
    // as denied.
    controller.pause().stop().destroy();
    JS js = JS.call("BbPermissions.grantPermissions", "[[\"CAMERA\"]]");
    assertArrayEquals(new Object[] {"android.permission.CAMERA", "-1"}, js.callbacks.get(0));
  }
}
