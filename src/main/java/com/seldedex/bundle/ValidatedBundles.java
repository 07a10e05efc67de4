package com.seldedex.bundle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.github.zafarkhaja.semver.Version;
import com.seldedex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * JS bundles downloaded to <filesDir>/bundles/<id>/main.android.jsbundle, where each id is a
 * semantic version; the shipped bundle's id and the current bundle's id.
 */
public class ValidatedBundles {
    private static final String BUNDLE_NAME = "main.android.jsbundle";
    /**
     * Key in the app's default SharedPreferences.
     */
    private static final String CURRENT_BUNDLE_KEY = "current_bundle";

    private final Context context;

    public ValidatedBundles(Context context) {
        this.context = context;
    }

    /**
     * Ends with a separator, so a bundle id can be appended.
     */
    public String getBundleDirectory() {
        return context.getFilesDir().getAbsolutePath() + "/bundles/";
    }

    public String getShippedBundleId() {
        return context.getString(R.string.shipped_bundle_id);
    }

    /**
     * Returns "" when no bundle has been set.
     */
    public String getCurrentBundleId() {
        return getPreferences().getString(CURRENT_BUNDLE_KEY, "");
    }

    public void setCurrentBundle(String bundleId) {
        // apply() writes to disk later, but reads in this process see the new id at once.
        getPreferences().edit().putString(CURRENT_BUNDLE_KEY, bundleId).apply();
    }

    public boolean isValidBundle(String bundleId) {
        // Only the bundle file's existence counts. For example, id 1.2.0 needs
        // bundles/1.2.0/main.android.jsbundle.
        return new File(getBundleDirectory() + bundleId + "/" + BUNDLE_NAME).exists();
    }

    /**
     * The ids of the valid bundles, highest semantic version first.
     */
    public List<String> getValidBundles() {
        List<String> validBundles = new ArrayList<>();
        // list() returns null when the directory is missing or unreadable, which gives an empty
        // list.
        String[] bundleIds = new File(getBundleDirectory()).list();
        if (bundleIds != null) {
            for (String bundleId : bundleIds) {
                if (isValidBundle(bundleId)) {
                    validBundles.add(bundleId);
                }
            }
        }
        // Sorted by semantic version, not by text: 1.10.0 comes before 1.9.2, and 2.0.0 before
        // 2.0.0-beta. A valid bundle id that is not a semantic version throws here.
        Collections.sort(validBundles, (a, b) -> Version.valueOf(b).compareTo(Version.valueOf(a)));
        return validBundles;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
