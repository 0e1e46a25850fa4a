package com.dalrito.host;

// Stand-in for the Android system around the app under Robolectric (the app's host here): it
// launches activities the way the launcher does, starts each activity and service that the app
// itself starts, hands results back to callers, moves the main looper's clock while background
// threads run in real time, and reads what a screen shows. The start command and the tests use it.

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    /** Activities alive, oldest first; the last one is on screen. */
    public static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Services by class, as Android keeps one instance of each. */
    public static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents the app started that name no class of its own (system screens, other apps). */
    public static final List<Intent> outside = new ArrayList<>();
    /** Told of each new screen and dialog; the start command prints them. */
    public static Consumer<String> screenListener = s -> { };

    private static final Map<Activity, Integer> requestCodes = new HashMap<>();
    private static final Map<Activity, Activity> callers = new HashMap<>();
    private static final java.util.Set<Activity> stopped = new java.util.HashSet<>();
    private static final java.util.Set<Activity> paused = new java.util.HashSet<>();
    private static Object lastShown, lastDialog;

    private AppHost() { }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The phone as the user set it up for the app: its runtime permissions and all-files access allowed.
     */
    public static void allowAll() {
        Application app = app();
        phone();
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.INTERNET,
                android.Manifest.permission.CHANGE_NETWORK_STATE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.GET_ACCOUNTS);
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                        app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
    }

    /** What any phone has: mounted external storage, and the app's uid known to the package manager. */
    private static void phone() {
        Application app = app();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated");
        for (int uid : new int[]{android.os.Process.myUid(), android.os.Binder.getCallingUid(), app.getApplicationInfo().uid}) {
            shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        }
    }

    /** Opens an activity as the launcher or another app does. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        phone();
        if (intent == null) intent = new Intent(app(), cls);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup();
        return c.get();
    }

    public static Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** Runs the app for the given time (see runUntil). */
    public static void run(long millis) {
        runUntil(millis, () -> false);
    }

    /**
     * Runs the app with the main looper's clock in step with real time (it never gets ahead), so
     * that background threads (the protocol loop sends one frame per 150 ms of real time, the
     * server's replies) keep pace with the app's timers. Returns when done holds (true) or after
     * millis of real time (false).
     */
    public static boolean runUntil(long millis, java.util.function.BooleanSupplier done) {
        // Unpaused, the choreographer moves the clock on by itself during each idle while an
        // animation runs (15 ms a frame), far ahead of real time.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return done.getAsBoolean();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            dispatch();
        }
        return true;
    }

    /** Starts what the app asked for since the last step, and closes what it finished. */
    public static void dispatch() {
        ShadowApplication sa = shadowOf(app());
        Intent s;
        // Stops first: a screen that stops and starts a service again in one step leaves it running.
        while ((s = sa.getNextStoppedService()) != null) stopService(s);
        while ((s = sa.getNextStartedService()) != null) startService(s);
        Intent i;
        while ((i = sa.getNextStartedActivity()) != null) {
            // Each start is logged twice, once with its request code (-1 for a plain start).
            ShadowActivity.IntentForResult fr = sa.getNextStartedActivityForResult();
            Activity caller = current();
            Activity opened = open(i);
            if (opened != null && fr != null && fr.requestCode >= 0 && caller != null) {
                requestCodes.put(opened, fr.requestCode);
                callers.put(opened, caller);
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            Activity a = c.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                if (paused.add(a)) c.pause();
                if (stopped.add(a)) c.stop();
                c.destroy();
                paused.remove(a);
                stopped.remove(a);
                stack.remove(c);
                Activity caller = callers.remove(a);
                Integer code = requestCodes.remove(a);
                if (caller != null && code != null && !caller.isDestroyed()) {
                    shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
            }
        }
        // The top screen comes back whenever it is paused or stopped, also when a screen opened
        // over it finished in its own onCreate.
        Activity top = current();
        ActivityController<? extends Activity> topC = top == null ? null : controllerOf(top);
        if (topC != null && stopped.remove(top)) topC.restart().start();
        if (topC != null && paused.remove(top)) topC.resume();
        if (top != null && top != lastShown) {
            lastShown = top;
            screenListener.accept(screen(top));
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d != lastDialog) {
            lastDialog = d;
            screenListener.accept("  [dialog] " + texts(d.getWindow().getDecorView()));
        }
    }

    private static ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : stack) if (c.get() == a) return c;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        Class<?> cls = ownClass(intent);
        // Library screens (AppAuth's hand-off to the browser) go to the system, as other apps' do.
        if (cls == null || !Activity.class.isAssignableFrom(cls) || !cls.getName().startsWith("com.dalrito.")) {
            outside.add(intent);
            return null;
        }
        Activity before = current();
        if (before != null && paused.add(before)) controllerOf(before).pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
        stack.add(c);
        c.setup();
        if (before != null && !before.isFinishing()) {
            controllerOf(before).stop();
            stopped.add(before);
        }
        return c.get();
    }

    private static Class<?> ownClass(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) return null;
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        Class<?> cls = ownClass(intent);
        if (cls == null) {
            outside.add(intent);
            return;
        }
        ServiceController<? extends Service> c = services.get(cls);
        if (c == null) {
            c = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
            services.put(cls, c);
        }
        c.withIntent(intent).startCommand(0, 1);
    }

    private static void stopService(Intent intent) {
        Class<?> cls = ownClass(intent);
        ServiceController<? extends Service> c = cls == null ? null : services.remove(cls);
        if (c != null) c.destroy();
    }

    /** The activity's name and the texts it shows. */
    public static String screen(Activity a) {
        return "[" + a.getClass().getSimpleName() + "] " + texts(a.getWindow().getDecorView());
    }

    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof android.webkit.WebView) {
            String url = shadowOf((android.webkit.WebView) v).getLastLoadedUrl();
            if (url != null) sb.append(" | web: ").append(url);
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) sb.append(" | ").append(t.toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** Forgets everything between tests. */
    public static void reset() {
        stack.clear();
        services.clear();
        outside.clear();
        requestCodes.clear();
        callers.clear();
        stopped.clear();
        paused.clear();
        lastShown = null;
        lastDialog = null;
        screenListener = s -> { };
    }
}
