/* Stand-in for React Native's WritableArray: a JS array built in Java. */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
  void pushNull();

  void pushString(String value);

  void pushInt(int value);

  void pushDouble(double value);

  void pushBoolean(boolean value);

  void pushMap(ReadableMap map);

  void pushArray(ReadableArray array);
}
