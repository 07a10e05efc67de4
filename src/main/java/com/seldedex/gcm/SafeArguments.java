/*
 * Converts Android Bundles, Lists and arrays into React Native bridge maps and arrays so the data
 * can be passed to JavaScript. fromBundle, fromList and fromArray call one another recursively for
 * nested bundles, lists and arrays. A value of an unhandled type is logged and skipped, so the
 * output can have fewer entries than the input.
 */
package com.seldedex.gcm;

import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

public class SafeArguments {
    static final String TAG = "SafeArguments";

    /**
     * Keeps the list order, and a null becomes a JS null. An Integer maps to int and every other
     * Number to double, so a Long 5 arrives as the double 5.0.
     */
    static WritableArray fromList(List args) {
        WritableArray arr = Arguments.createArray();

        for (Object arg : args) {
            if (arg == null) {
                arr.pushNull();
            } else if (arg.getClass().isArray()) {
                arr.pushArray(fromArray(arg));
            } else if (arg instanceof Bundle) {
                arr.pushMap(fromBundle((Bundle) arg));
            } else if (arg instanceof List) {
                arr.pushArray(fromList((List<?>) arg));
            } else if (arg instanceof String) {
                arr.pushString((String) arg);
            } else if (arg instanceof Integer) {
                arr.pushInt((Integer) arg);
            } else if (arg instanceof Number) {
                arr.pushDouble(((Number) arg).doubleValue());
            } else if (arg instanceof Boolean) {
                arr.pushBoolean((Boolean) arg);
            } else {
                Log.w(TAG, "Unknown value type " + arg.getClass());
            }
        }

        return arr;
    }

    /**
     * Handles only String, Bundle, int, float, double and boolean arrays. Any other array type,
     * such as long[], logs a warning and yields an empty array.
     */
    static WritableArray fromArray(Object value) {
        WritableArray args = Arguments.createArray();

        if (value instanceof String[]) {
            for (String v : (String[]) value) {
                args.pushString(v);
            }
        } else if (value instanceof Bundle[]) {
            for (Bundle v : (Bundle[]) value) {
                args.pushMap(fromBundle(v));
            }
        } else if (value instanceof int[]) {
            for (int v : (int[]) value) {
                args.pushInt(v);
            }
        } else if (value instanceof float[]) {
            // Floats widen to double, so 0.1f arrives as 0.10000000149011612.
            for (float v : (float[]) value) {
                args.pushDouble(v);
            }
        } else if (value instanceof double[]) {
            for (double v : (double[]) value) {
                args.pushDouble(v);
            }
        } else if (value instanceof boolean[]) {
            for (boolean v : (boolean[]) value) {
                args.pushBoolean(v);
            }
        } else {
            Log.w(TAG, "Unknown value type " + value.getClass());
        }

        return args;
    }

    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = Arguments.createMap();

        // Each key is written once, and an entry of an unhandled type is left out of the map
        // entirely.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) {
                map.putNull(key);
            } else if (value.getClass().isArray()) {
                map.putArray(key, fromArray(value));
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Number) {
                if (value instanceof Integer) {
                    map.putInt(key, (Integer) value);
                } else {
                    // all other numbers to double in JS
                    map.putDouble(key, ((Number) value).doubleValue());
                }
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Bundle) {
                map.putMap(key, fromBundle((Bundle) value));
            } else if (value instanceof List) {
                map.putArray(key, fromList((List<?>) value));
            } else {
                Log.w(TAG, "Unknown value type " + value.getClass());
            }
        }

        return map;
    }
}
