/* Stand-in for React Native's WritableNativeMap: a plain Java map of JS values. */
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * A plain HashMap here, unlike React Native's native-backed map; here getDouble on a missing key
 * throws NullPointerException.
 */
public class WritableNativeMap extends HashMap<String, Object> implements WritableMap {
  @Override
  public boolean hasKey(String name) {
    return containsKey(name);
  }

  @Override
  public boolean isNull(String name) {
    return get(name) == null;
  }

  @Override
  public String getString(String name) {
    return (String) get(name);
  }

  @Override
  public double getDouble(String name) {
    return ((Number) get(name)).doubleValue();
  }

  /** Copies the entries of source, another map of this kind. */
  public void merge(ReadableMap source) {
    putAll((WritableNativeMap) source);
  }

  @Override
  public void putNull(String key) {
    put(key, null);
  }

  @Override
  public void putString(String key, String value) {
    put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    put(key, value);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    put(key, value);
  }

  @Override
  public void putMap(String key, ReadableMap value) {
    put(key, value);
  }

  @Override
  public void putArray(String key, ReadableArray value) {
    put(key, value);
  }
}
