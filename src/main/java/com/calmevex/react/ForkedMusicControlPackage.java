/*
 * Hands React Native a one-element list holding a new ForkedMusicControlModule built on the given
 * context.
 */
package com.calmevex.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the music control module in place of react-native-music-control's own.
 */
public class ForkedMusicControlPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The list is immutable, and each call builds a fresh module.
        return Collections.<NativeModule>singletonList(new ForkedMusicControlModule(reactContext));
    }
}
