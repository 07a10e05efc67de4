/*
 * Stand-in for React Native's ReactContext: holds the native modules by name, the current
 * activity and the calls made to JavaScript modules, and takes JavaScript's calls to native
 * methods as the bridge does.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
  private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
  private final List<Object[]> mJSCalls = new ArrayList<>();
  private Activity mCurrentActivity;
  private String mSourceURL;

  public ReactContext(Context base) {
    super(base);
  }

  /** Two modules with one name fail, as in React Native. */
  public void registerNativeModule(NativeModule module) {
    NativeModule existing = mNativeModules.put(module.getName(), module);
    if (existing != null) {
      throw new IllegalStateException("Native module " + module.getClass().getSimpleName()
          + " tried to override " + existing.getClass().getSimpleName() + " as "
          + module.getName());
    }
  }

  public NativeModule getNativeModule(String name) {
    return mNativeModules.get(name);
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
  }

  public void loadScript(JSBundleLoader loader) {
    mSourceURL = loader.loadScript();
  }

  public String getSourceURL() {
    return mSourceURL;
  }

  /** Each call to a JavaScript module is kept as the method's arguments, e.g. {event, data}. */
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    // Nothing reaches JavaScript in this stub and each call returns null, unlike React Native,
    // which sends every call to the JS runtime.
    return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(),
        new Class<?>[] {jsInterface}, (proxy, method, args) -> {
          synchronized (mJSCalls) {
            mJSCalls.add(args);
          }
          return null;
        }));
  }

  public List<Object[]> getJSCalls() {
    synchronized (mJSCalls) {
      return new ArrayList<>(mJSCalls);
    }
  }

  /**
   * Calls a @ReactMethod as JavaScript does: the JS values (maps, lists, strings, numbers,
   * booleans, null) fill the parameters in order, and Callback and Promise parameters get the
   * given ones.
   */
  public void callNativeMethod(String moduleName, String methodName, List<?> jsArgs,
      Callback callback, Promise promise) {
    NativeModule module = mNativeModules.get(moduleName);
    if (module == null) {
      throw new IllegalArgumentException("No native module " + moduleName);
    }
    for (Method method : module.getClass().getMethods()) {
      if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        Iterator<?> args = jsArgs.iterator();
        for (int i = 0; i < types.length; i++) {
          values[i] = types[i] == Callback.class ? callback
              : types[i] == Promise.class ? promise : fromJS(types[i], args.next());
        }
        try {
          method.invoke(module, values);
        } catch (InvocationTargetException e) {
          throw e.getCause() instanceof RuntimeException
              ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
        return;
      }
    }
    throw new IllegalArgumentException("No method " + moduleName + "." + methodName);
  }

  private static Object fromJS(Class<?> type, Object value) {
    if (value instanceof Number) {
      Number number = (Number) value;
      return type == int.class ? number.intValue()
          : type == float.class ? number.floatValue() : number.doubleValue();
    }
    if (value instanceof Map) {
      WritableNativeMap map = new WritableNativeMap();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        map.put((String) entry.getKey(), fromJS(Object.class, entry.getValue()));
      }
      return map;
    }
    if (value instanceof List) {
      WritableNativeArray array = new WritableNativeArray();
      for (Object item : (List<?>) value) {
        array.add(fromJS(Object.class, item));
      }
      return array;
    }
    return value;
  }
}
