package com.seldedex;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays JavaScript's part in tests: calls native modules by name with JSON arguments and reads
 * what comes back.
 */
public class JS implements Callback, Promise {
  public final List<Object[]> callbacks = new ArrayList<>();
  public Object resolved;
  public Object rejected;

  /**
   * Tests build MainActivity before calling this, so that the React context exists.
   */
  public static ReactContext context() {
    return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
        .getReactInstanceManager().getCurrentReactContext();
  }

  /** call("Share.show", "[{\"text\": \"hi\"}]") */
  public static JS call(String moduleMethod, String jsonArgs) {
    JS js = new JS();
    // moduleMethod must hold a dot; without one, names[1] throws ArrayIndexOutOfBoundsException.
    // Anything after a second dot is ignored.
    String[] names = moduleMethod.split("\\.");
    // Gson reads JSON numbers into a raw List as Double, so an integer argument such as 100
    // arrives as 100.0.
    context().callNativeMethod(names[0], names[1], new Gson().fromJson(jsonArgs, List.class), js, js);
    return js;
  }

  /** The data of each event of this name sent to JS so far. */
  public static List<Object> events(String name) {
    List<Object> data = new ArrayList<>();
    for (Object[] args : context().getJSCalls()) {
      // Each recorded call is taken as [event name, data].
      if (args[0].equals(name)) {
        data.add(args[1]);
      }
    }
    return data;
  }

  /** As in React Native, a callback may be invoked only once. */
  @Override
  public void invoke(Object... args) {
    // Fails the test at once, rather than letting a second invocation overwrite what the first one
    // delivered.
    if (!callbacks.isEmpty()) {
      throw new IllegalStateException("Callback invoked twice");
    }
    callbacks.add(args);
  }

  @Override
  public void resolve(Object value) {
    resolved = value;
  }

  @Override
  public void reject(String code, String message) {
    // Only the message is kept and the code is dropped, so tests compare rejections by message
    // text.
    rejected = message;
  }

  @Override
  public void reject(Throwable throwable) {
    rejected = throwable;
  }
}
