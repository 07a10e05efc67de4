/* Stand-in for React Native's WritableNativeArray: a plain Java list of JS values. */
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * A plain ArrayList here, unlike React Native's, which keeps values natively.
 */
public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
  @Override
  public String getString(int index) {
    return (String) get(index);
  }

  @Override
  public void pushNull() {
    add(null);
  }

  @Override
  public void pushString(String value) {
    add(value);
  }

  @Override
  public void pushInt(int value) {
    add(value);
  }

  @Override
  public void pushDouble(double value) {
    add(value);
  }

  @Override
  public void pushBoolean(boolean value) {
    add(value);
  }

  @Override
  public void pushMap(ReadableMap map) {
    add(map);
  }

  @Override
  public void pushArray(ReadableArray array) {
    add(array);
  }
}
