/*
 * Runs the start method through JUnit so that Robolectric's runner can host the app, and passes
 * the calls file path in a system property. The method builds the activity, then handles each call
 * line in turn. For each line it invokes the named method on whatever React context is current,
 * idles the main looper so that posted work finishes, and only then reads the outputs. Two pieces
 * of state carry across lines: how many JS calls of the current context have already been printed,
 * and the notification text printed last. This lets each line show only what changed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.seldedex.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start, with Robolectric as the Android host: builds MainActivity under MainApplication
 * from the manifest, then plays JavaScript's part. Each line of the calls file,
 * "Module.method [json args]", calls a native module by name; Callback and Promise parameters are
 * supplied and print what they get. After each call it prints the events sent to JS, the
 * activities started and the notifications posted.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  /**
   * Nulls are written out, so a resolved null or a null inside an event prints as null instead of
   * vanishing.
   */
  private static final Gson GSON = new GsonBuilder().serializeNulls().create();

  public static void main(String[] args) {
    // The runner, not main, creates the test instance, so the path travels in a system property
    // that start reads back.
    System.setProperty("calls", args[0]);
    // Only the start method runs; each failure's trace goes to stderr and the exit code is 1,
    // otherwise 0.
    Result result = new JUnitCore().run(Request.method(StartApp.class, "start"));
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    // Background work of AsyncTasks runs at once; its results arrive on the main looper.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // setup drives the activity through create, start and resume, which brings up the React host
    // under the application.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Application app = activity.getApplication();
    Printer printer = new Printer();
    ReactContext context = currentContext(app);
    // Index into the current context's JS call list; entries before it have already been printed.
    int events = 0;
    System.out.println("Started " + activity.getLocalClassName() + ", React context loaded "
        + context.getSourceURL());
    // Text of the notifications printed last; it starts empty, so an empty shade prints nothing
    // until something has been posted.
    String notifications = "";
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      System.out.println("> " + line);
      // Splits at the first run of whitespace only, so the JSON may contain spaces: "Foo.bar [1,
      // \"a b\"]" gives "Foo.bar" and "[1, \"a b\"]".
      String[] call = line.split("\\s+", 2);
      // The last dot splits module from method, so "A.B.c" calls c on module "A.B"; with no dot
      // the substring throws inside the try and the error is printed.
      int dot = call[0].lastIndexOf('.');
      // Gson reads the array into plain lists, maps, strings, booleans and Doubles; with no JSON
      // the method gets an empty list.
      List<?> args = call.length > 1 ? GSON.fromJson(call[1], List.class) : Collections.emptyList();
      try {
        // The context is fetched again because an earlier call may have replaced it; one Printer
        // serves as both callback and promise.
        currentContext(app).callNativeMethod(
            call[0].substring(0, dot), call[0].substring(dot + 1), args, printer, printer);
      } catch (RuntimeException e) {
        System.out.println("  error: " + e);
      }
      // Runs everything queued on the main looper, AsyncTask results included, before any output
      // is read.
      shadowOf(Looper.getMainLooper()).idle();

      // A different context object means React was reloaded; its JS call list is new, so the
      // printed count restarts at 0.
      if (currentContext(app) != context) {
        context = currentContext(app);
        events = 0;
        System.out.println("  React context loaded " + context.getSourceURL());
      }
      List<Object[]> jsCalls = context.getJSCalls();
      // Only entries past the saved count are new: with 3 printed before and 5 now, entries 3 and
      // 4 print.
      for (Object[] event : jsCalls.subList(events, jsCalls.size())) {
        System.out.println("  event to JS: " + GSON.toJson(event));
      }
      events = jsCalls.size();
      Intent started;
      // Each getNextStartedActivity call removes the intent it returns, so this loop drains the
      // queue and nothing repeats on the next line.
      while ((started = shadowOf(app).getNextStartedActivity()) != null) {
        System.out.println("  started activity: " + describe(started));
        // A wrapping intent, such as a chooser's, carries its inner intent in EXTRA_INTENT, which
        // is shown as well.
        Intent target = started.getParcelableExtra(Intent.EXTRA_INTENT);
        if (target != null) {
          System.out.println("    for: " + describe(target));
        }
      }
      StringBuilder posted = new StringBuilder();
      for (StatusBarNotification notification :
          app.getSystemService(NotificationManager.class).getActiveNotifications()) {
        posted.append("  notification ").append(notification.getId()).append(": ")
            .append(notification.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE))
            .append(" | ")
            .append(notification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT))
            .append("\n");
      }
      // The block prints only when its text differs from last time, and prints "none" once every
      // notification has gone.
      if (!posted.toString().equals(notifications)) {
        notifications = posted.toString();
        System.out.print(notifications.isEmpty() ? "  notifications: none\n" : notifications);
      }
    }
  }

  private static ReactContext currentContext(Application app) {
    return ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
        .getCurrentReactContext();
  }

  private static String describe(Intent intent) {
    return intent.toUri(Intent.URI_INTENT_SCHEME);
  }

  /** Prints what a native method hands back to JavaScript. */
  private static class Printer implements Callback, Promise {
    @Override
    public void invoke(Object... args) {
      System.out.println("  callback: " + GSON.toJson(args));
    }

    @Override
    public void resolve(Object value) {
      System.out.println("  resolved: " + GSON.toJson(value));
    }

    @Override
    public void reject(String code, String message) {
      System.out.println("  rejected: " + message);
    }

    @Override
    public void reject(Throwable throwable) {
      System.out.println("  rejected: " + throwable);
    }
  }
}
