/* Stand-in for React Native's Promise: settles a JS promise from a native method. */
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(Throwable throwable);
}
