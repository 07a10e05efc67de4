/* Stand-in for React Native's ReadableMap: a JS object handed to Java. */
package com.facebook.react.bridge;

public interface ReadableMap {
  boolean hasKey(String name);

  boolean isNull(String name);

  String getString(String name);

  double getDouble(String name);
}
