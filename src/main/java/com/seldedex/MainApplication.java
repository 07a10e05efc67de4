/*
 * Boots the React Native runtime for the app and decides which JavaScript bundle it runs. In
 * onCreate it stores the application context in a static field, loads native libraries, caps the
 * font scale and registers itself for activity lifecycle callbacks. Through those callbacks it
 * tracks whether an activity is paused and forwards VIEW deep links to JavaScript. The host's
 * getJSBundleFile asks getJSBundlePath, which prefers a downloaded, validated bundle whose
 * semantic version is above the shipped one and otherwise falls back to the asset bundle.
 * resetJSBundle later swaps the loader inside the instance manager and rebuilds the React context
 * on the main thread.
 */
package com.seldedex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.BV.LinearGradient.LinearGradientPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.avishayil.rnrestart.ReactNativeRestartPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.dylanvann.fastimage.FastImageViewPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.reactnativecommunity.location.RNLocationPackage;
import com.github.yamill.orientation.OrientationPackage;
import com.github.zafarkhaja.semver.Version;
import com.guichaguri.trackplayer.TrackPlayer;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.inprogress.reactnativeyoutube.ReactNativeYouTube;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.oblador.vectoricons.VectorIconsPackage;
import com.ocetnik.timer.BackgroundTimerPackage;
import com.seldedex.analytics.AnalyticsPackages;
import com.seldedex.audio_player.RNAudioPlayerPackage;
import com.seldedex.bbcontacts.BbContactsManagerPackage;
import com.seldedex.bbpermissions.BbPermissionsPackage;
import com.seldedex.beacon.BeaconPackage;
import com.seldedex.bundle.BundlePackage;
import com.seldedex.bundle.ValidatedBundles;
import com.seldedex.calendar.CalendarPackage;
import com.seldedex.fingerprint.FingerprintPackage;
import com.seldedex.fs.FileSystemPackage;
import com.seldedex.gcm.GcmPackages;
import com.seldedex.geofence.GeofencePackage;
import com.seldedex.iconswitcher.IconSwitcherPackage;
import com.seldedex.keepawake.KeepAwakePackage;
import com.seldedex.lifecycle.LifecyclePackage;
import com.seldedex.share.SharePackage;
import com.seldedex.statusbar.StatusBarPackage;
import com.seldedex.utils.ConfigUtil;
import com.seldedex.utils.RaygunPackage;
import com.seldedex.utils.RaygunUtils;
import com.reactnative.googlecast.GoogleCastPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.slider.ReactSliderPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.calmevex.react.ForkedMusicControlPackage;
import com.wix.interactable.Interactable;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import org.pgsqlite.SQLitePluginPackage;

public class MainApplication extends Application
    implements ReactApplication, Application.ActivityLifecycleCallbacks {

  /**
   * File name of the bundle, both inside the APK assets and inside each downloaded bundle
   * directory.
   */
  private static final String BUNDLE_NAME = "main.android.jsbundle";
  /**
   * Key looked up in the generated build config to decide whether developer support is on.
   */
  private static String buildConfigDebug = "DEBUG";
  public static final String PREFERENCE_NAME = "BbPref";
  private static final String TAG = "BBDMainActivity";

  /**
   * Holds "true" or "false" as a string, set on each activity pause and resume; it is null until
   * the first of those.
   */
  public static String applicationOnPause;
  /**
   * Set in onCreate; the static region URL methods read preferences through it, so they need
   * onCreate to have run.
   */
  public static Context mContext;
  // The intent whose deep link was last sent to JS.
  private Intent mLinkIntent;

  /**
   * Single host for the life of the application; getReactNativeHost returns it, and resetJSBundle
   * works on its instance manager.
   */
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // The cast unboxes the reflected value, so the DEBUG entry must be a Boolean; null or
          // another type makes this line throw.
          return (boolean) getBuildConfigValue(buildConfigDebug);
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // Every native module and view package the JavaScript code can reach; MainReactPackage
          // supplies the core React Native modules.
          return Arrays.<ReactPackage>asList(
              new ReactNativeRestartPackage(),
              new SQLitePluginPackage(),
              new ForkedMusicControlPackage(),
              new MainReactPackage(),
              new BackgroundTimerPackage(),
              new GoogleCastPackage(),
              new RNFetchBlobPackage(),
              new ReactSliderPackage(),
              new TrackPlayer(),
              new RNLocationPackage(),
              new MapsPackage(),
              new LottiePackage(),
              new RNGestureHandlerPackage(),
              new RNCWebViewPackage(),
              new PickerPackage(),
              new OrientationPackage(),
              new VectorIconsPackage(),
              new ReactNativeYouTube(),
              new FastImageViewPackage(),
              new Interactable(),
              new LinearGradientPackage(),
              new ReactVideoPackage(),
              new RNDeviceInfo(),
              new LifecyclePackage(),
              new AnalyticsPackages(),
              new FileSystemPackage(),
              new SharePackage(),
              new BeaconPackage(),
              new GcmPackages(),
              new BundlePackage(),
              new RNAudioPlayerPackage(),
              new StatusBarPackage(),
              new CalendarPackage(),
              new BbContactsManagerPackage(),
              new KeepAwakePackage(),
              new GeofencePackage(),
              new BbPermissionsPackage(),
              new RaygunPackage(),
              new FingerprintPackage(),
              new IconSwitcherPackage(),
              new SvgPackage(),
              new ImagePickerPackage(),
              new NetInfoPackage(),
              new AsyncStoragePackage());
        }

        @Nullable
        @Override
        protected String getJSBundleFile() {
          // Delegates the choice between the packaged asset bundle and a downloaded one to
          // getJSBundlePath.
          return getJSBundlePath();
        }

        @Override
        protected String getJSMainModuleName() {
          // Entry module name used when the bundle is served by the development server.
          return "index.android";
        }
      };

  /**
   * Clamps enlarged system font scaling to 1.0; a scale at or below 1.0 is left as it is. Example:
   * a device set to 1.3 gets fontScale 1.0, and on a screen of density 2.0 scaledDensity becomes
   * 1.0 × 2.0 = 2.0.
   */
  protected void adjustFontScale(Configuration configuration) {
    if (configuration.fontScale > 1.0f) {
      configuration.fontScale = 1.0f;
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      // Refreshes the metrics from the display before scaledDensity is recomputed from the clamped
      // scale.
      wm.getDefaultDisplay().getMetrics(metrics);
      metrics.scaledDensity = configuration.fontScale * metrics.density;
      // Applies only to the base context's resources; onCreate is the only caller in this class,
      // so the clamp runs once at startup.
      getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  private String getJSBundlePath() {
    ValidatedBundles validatedBundles = new ValidatedBundles(this);
    String currentBundle = validatedBundles.getCurrentBundleId();
    String shippedBundle = validatedBundles.getShippedBundleId();

    Log.d(TAG, "Current bundle is: " + currentBundle);
    Log.d(TAG, "Shipped bundle is: " + shippedBundle);

    // shouldUseShippedBundle is evaluated first, so its stored-version update happens on every
    // call, even when no current bundle exists.
    if (!shouldUseShippedBundle() && currentBundle != null && !currentBundle.isEmpty()) {
      // Both ids must be parseable semantic versions, or Version.valueOf throws.
      Version currentSemver = Version.valueOf(currentBundle);
      Version shippedSemver = Version.valueOf(shippedBundle);

      // Only a downloaded bundle newer than the shipped one is used
      if (!shippedBundle.equals(currentBundle) && currentSemver.greaterThan(shippedSemver)) {
        String bundlesDirectory = validatedBundles.getBundleDirectory();
        String bundlePath;

        if (validatedBundles.isValidBundle(currentBundle)) {
          bundlePath = bundlesDirectory + currentBundle + "/" + BUNDLE_NAME;
        } else {
          // The first entry of the valid list is taken as the fallback, so the list must hold at
          // least one id.
          List<String> validBundles = validatedBundles.getValidBundles();
          String lastValidBundle = validBundles.get(0);
          bundlePath = bundlesDirectory + lastValidBundle + "/" + BUNDLE_NAME;
          // A fallback equal to the shipped id means the asset copy rather than a directory path.
          if (lastValidBundle.equalsIgnoreCase(shippedBundle)) {
            return "assets://" + BUNDLE_NAME;
          }
        }

        Log.d(TAG, "Path to current bundle: " + bundlePath);
        return bundlePath;
      }
    }

    // Every route that ends on the assets records the shipped id as the current bundle before
    // returning the asset URL.
    validatedBundles.setCurrentBundle(shippedBundle);

    return "assets://" + BUNDLE_NAME;
  }

  /**
   * Returns true on the first launch and on the first launch after the shell_version string
   * resource changes, storing that version under app_version each time. Later launches with the
   * same version return false. Example: stored "2.0" and resource "2.1" give true and store "2.1";
   * the next call gives false.
   */
  private boolean shouldUseShippedBundle() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    int shellVersionStringId =
        this.getResources().getIdentifier("shell_version", "string", this.getPackageName());
    // The shell_version resource must exist: getIdentifier returns 0 when it is absent, and
    // getString(0) throws.
    String shellVersion = this.getString(shellVersionStringId);
    String appVersion = prefs.getString("app_version", "");

    if (appVersion.isEmpty()) {
      // First launch
      Log.d(TAG, "This is the first launch");
      prefs.edit().putString("app_version", shellVersion).apply();
      return true;
    } else if (!appVersion.equals(shellVersion)) {
      // Update
      Log.d(TAG, "There has been a version update");
      prefs.edit().putString("app_version", shellVersion).apply();
      return true;
    }
    Log.d(TAG, "There has been no version update");
    return false;
  }

  public void resetJSBundle(final String bundle) {
    ValidatedBundles bundles = new ValidatedBundles(this);
    String bundleDir = bundles.getBundleDirectory();
    String bundlePath = bundleDir + bundle + "/" + BUNDLE_NAME;
    // The shipped id means the packaged assets copy, as in getJSBundlePath.
    if (bundle.equalsIgnoreCase(bundles.getShippedBundleId())) {
      bundlePath = "assets://" + BUNDLE_NAME;
    }
    final ReactInstanceManager instanceManager = getReactNativeHost().getReactInstanceManager();

    try {
      JSBundleLoader newLoader;

      if (bundlePath.toLowerCase().startsWith("assets://")) {
        newLoader = JSBundleLoader.createAssetLoader(this, bundlePath, false);
      } else {
        newLoader = JSBundleLoader.createFileLoader(bundlePath);
      }
      // The instance manager offers no setter for its loader, so the private mBundleLoader field
      // is replaced by reflection. If that fails the error is only logged, and the reload below
      // still runs with the previous loader.
      Field fieldLoader = instanceManager.getClass().getDeclaredField("mBundleLoader");
      fieldLoader.setAccessible(true);
      fieldLoader.set(instanceManager, newLoader);
    } catch (Exception e) {
      Log.e(TAG, "" + e);
    }

    // The rebuild is posted to the main looper because React Native requires
    // recreateReactContextInBackground to be called on the UI thread; this lets resetJSBundle
    // itself be called from any thread.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            try {
              instanceManager.recreateReactContextInBackground();
            } catch (Exception e) {
              Log.e(TAG, "" + e);
            }
          }
        });
  }

  private void resetReactRootViews(ReactInstanceManager instanceManager)
      throws NoSuchFieldException, IllegalAccessException {
    Field fieldRootViews = instanceManager.getClass().getDeclaredField("mAttachedRootViews");
    fieldRootViews.setAccessible(true);
    List<ReactRootView> rootViews = (List<ReactRootView>) fieldRootViews.get(instanceManager);
    for (ReactRootView rootView : rootViews) {
      rootView.removeAllViews();
      rootView.setId(View.NO_ID);
    }
    fieldRootViews.set(instanceManager, rootViews);
  }

  /**
   * Reads a field of this package's generated build config by name, returned as an Object.
   */
  private Object getBuildConfigValue(String key) {
    return ConfigUtil.getBuildConfigValue(getPackageName(), key);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    // unused, but must be implemented to satisfy the ActivityLifecycleCallbacks interface
  }

  @Override
  public void onActivityStopped(Activity activity) {
    // unused, but must be implemented to satisfy the ActivityLifecycleCallbacks interface
  }

  @Override
  public void onActivityStarted(Activity activity) {
    // unused, but must be implemented to satisfy the ActivityLifecycleCallbacks interface
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    // unused, but must be implemented to satisfy the ActivityLifecycleCallbacks interface
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // Resume and pause keep this flag in step with the foreground activity for code that reads the
    // public static field.
    applicationOnPause = "false";
    Intent intent = activity.getIntent();
    if (intent != null && intent.getAction() != null) {
      // Only VIEW intents with data are forwarded as a deep link, once per intent; if the React
      // context is not ready yet, the URL is dropped.
      if (intent.getAction().equals(Intent.ACTION_VIEW) && intent.getData() != null) {
        WritableMap params = Arguments.createMap();
        params.putString("url", intent.getData().toString());

        ReactContext reactContext =
            mReactNativeHost.getReactInstanceManager().getCurrentReactContext();
        // The reference comparison stops the same intent from being sent again each time its
        // activity resumes, while a new intent object carrying the same URL is still sent.
        if (reactContext != null && intent != mLinkIntent) {
          mLinkIntent = intent;
          // JavaScript receives a map with the URL under the url key on the RCTOpenURLNotification
          // event.
          reactContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("RCTOpenURLNotification", params);
        }
      }
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    applicationOnPause = "true";
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // unused, but must be implemented to satisfy the ActivityLifecycleCallbacks interface
  }

  /**
   * Returns the saved region URL, or an empty string when none has been stored.
   */
  public static String getRegionUrl() {
    return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString("RegionUrl", "");
  }

  /**
   * commit writes synchronously, so the value is saved by the time the method returns the same URL
   * it was given.
   */
  public static String setRegionUrl(String regionUrl) {
    SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("RegionUrl", regionUrl);
    editor.commit();
    return regionUrl;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Stored first so that the static preference helpers work as soon as the application exists.
    mContext = getApplicationContext();
    // Native libraries must be loadable before any React code runs.
    SoLoader.init(this, /* native exopackage */ false);
    adjustFontScale(getResources().getConfiguration());
    RaygunUtils.configure(this);
    // Registers this class as its own lifecycle listener, which drives the pause flag and the
    // deep-link forwarding.
    registerActivityLifecycleCallbacks(this);
  }
}
