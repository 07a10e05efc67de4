/*
 * Exposes one JS method that hands a URL, a target path and a callback to a new DownloadTask.
 */
package com.seldedex.fs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.seldedex.utils.DownloadTask;

/**
 * React Native module "FileSystem": downloads a URL to a file in the background.
 */
public class FileSystemModule extends ReactContextBaseJavaModule {
    public FileSystemModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "FileSystem";
    }

    @ReactMethod
    public void download(String url, String path, Callback callback) {
        // A new task is made per call, and the callback is never invoked here, so JS hears only
        // what the task reports.
        new DownloadTask(getReactApplicationContext(), callback).execute(url, path);
    }
}
