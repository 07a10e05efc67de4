/*
 * Exposes a React Native module named Share whose show method opens the system chooser to share
 * plain text and an optional URL taken from JavaScript options.
 */
package com.seldedex.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class Share extends ReactContextBaseJavaModule {
    public Share(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Share";
    }

    @ReactMethod
    public void show(ReadableMap options) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // A present, non-null url decides the layout: for {text: "Hi", url: "u"} the subject is
        // "Hi" and the body is "u", while for {text: "Hi"} the body is "Hi".
        boolean singleShare = options.hasKey("url") && !options.isNull("url");

        if (options.hasKey("text") && !options.isNull("text")) {
            if (singleShare) {
                // When a URL is shared, it becomes the body and the text becomes the subject.
                intent.putExtra(Intent.EXTRA_SUBJECT, options.getString("text"));
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, options.getString("text"));
            }
        }

        if (singleShare) {
            intent.putExtra(Intent.EXTRA_TEXT, options.getString("url"));
        }

        try {
            Intent chooser = Intent.createChooser(intent, "Share");
            // Needed because the chooser is started from the application context rather than from
            // an activity.
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getReactApplicationContext().startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
