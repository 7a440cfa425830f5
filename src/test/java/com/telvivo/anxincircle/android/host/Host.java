/*
 * Drives Robolectric's activities and services as the system would for the app. launch and start
 * build activities onto a stack; pump advances the main looper by the real time elapsed and calls
 * serve, which starts and stops the services the app asked for, turns the app's logged activity
 * starts into stack entries, pops finished activities and hands their results to the requester.
 * Screens without a component are recorded in outside and, when a result is expected, answered
 * later through answer. finishAll ends everything and cancels Timers found by reflection in the
 * app's objects, since those threads outlive a test in the same JVM.
 */
package com.telvivo.anxincircle.android.host;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android does for the app and Robolectric leaves to its caller: starts the
 * services and activities that the app asks for, hands results back to the caller, and runs the
 * main looper in step with real time (the app's commands run on Timer threads).
 */
public class Host {

    /**
     * One stack entry: the activity's controller, the entry that asked for it with a result (null
     * otherwise), and the intent it was started with, which is handed back in receiveResult. A
     * waiting system request uses only parent and request.
     */
    private static class Launched {
        ActivityController<? extends Activity> controller;
        Launched parent;
        Intent request;
    }

    /**
     * Bottom to top; entries stay until serve sees them finishing or destroyed, so readers skip
     * finishing ones.
     */
    private final List<Launched> stack = new ArrayList<>();
    /**
     * Keyed by the service's class name, so a second start of the same class reuses one
     * controller.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Every service started by any host, stopped ones too: their timers may still run. */
    private static final List<Service> created = new ArrayList<>();
    /**
     * Every intent without a component, in arrival order; finishAll does not clear it.
     */
    private final List<Intent> outside = new ArrayList<>();

    /**
     * All of the host's external storage then sits under the parent folder of the public Downloads
     * directory.
     */
    public Host() {
        // one external storage as on a phone: its root holds the app's external files (Robolectric
        // puts those in a folder of their own, outside the FileProvider's external-path root)
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
    }

    /** Requests for the system's own screens (picker, camera) that wait for an answer, with their requesters. */
    private final List<Launched> systemRequests = new ArrayList<>();
    /** The activities and fragments made in this test, finished ones too: their timers end with it. */
    private final List<Object> timerHolders = new ArrayList<>();

    /** Starts an activity as the launcher or the app would, and runs the host until it settles. */
    public Activity launch(Intent intent) {
        // Started with no requester, so a launched activity never delivers a result.
        Launched launched = start(intent, null);
        pump(300);
        return launched.controller.get();
    }

    public Activity top() {
        // Walks down from the top past finishing activities, which serve removes only on its next
        // pass.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).controller.get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** Whether an activity of this type is open, at the top or below. */
    public boolean shows(Class<? extends Activity> type) {
        for (Launched launched : stack) {
            if (type.isInstance(launched.controller.get()) && !launched.controller.get().isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /** The intents for the system's own screens (browser, installer, settings...), in order. */
    public List<Intent> outside() {
        return outside;
    }

    /** The open activity of this type nearest the top, or null. */
    public <T extends Activity> T find(Class<T> type) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).controller.get();
            if (type.isInstance(activity) && !activity.isFinishing()) {
                return type.cast(activity);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        // Null when the service was never started, or once serve or finishAll has destroyed it.
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    /** Ends every activity and service that this host started. */
    public void finishAll() {
        // Top first, as the system ends a task; activities already destroyed are not stepped
        // through their lifecycle again.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).controller.get();
            if (!activity.isDestroyed()) {
                stack.get(i).controller.pause().stop().destroy();
            }
        }
        stack.clear();
        systemRequests.clear();
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        // created is static, so this also covers services of any earlier host whose finishAll was
        // not called.
        for (Service service : created) {
            cancelTimers(service, 0);
        }
        created.clear();
        for (Object holder : timerHolders) {
            cancelTimers(holder, 0);
        }
        timerHolders.clear();
    }

    /**
     * The app's Timer threads outlive a test in this JVM (on a phone they end with the app's
     * process): cancels those held by the app's objects, two levels deep.
     */
    private static void cancelTimers(Object object, int depth) {
        // Walks the class and its superclasses while their names start with com.telvivo., so
        // framework classes' fields are never touched.
        for (Class<?> type = object.getClass(); type.getName().startsWith("com.telvivo."); type = type.getSuperclass()) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                // Static fields belong to the class rather than this object, and primitives cannot
                // hold a Timer.
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(object);
                    // A Timer is cancelled wherever it is found; other app-owned values are
                    // followed.
                    if (value instanceof java.util.Timer) {
                        ((java.util.Timer) value).cancel();
                    } else if (value != null && depth < 2 && value.getClass().getName().startsWith("com.telvivo.")) {
                        // Recursion stops at depth 2, so the object itself and two levels of
                        // app-owned fields below it are searched.
                        cancelTimers(value, depth + 1);
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // a field that can't be read holds no timer of ours
                }
            }
        }
    }

    /** Runs the main looper and the host's part for about this many real milliseconds. */
    public void pump(long millis) {
        // The loop runs at least once, so pump(0) still sleeps 10 ms and serves once.
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            long now = System.currentTimeMillis();
            // idleFor runs every main-looper task due within the real time measured since the last
            // step, so looper time keeps pace with the Timer threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            // serve follows each looper step, so starts requested by those tasks are handled in
            // the same iteration.
            serve();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Answers the latest waiting request for a system screen with this action (e.g. the picker's
     * ACTION_PICK) as that screen would; says whether there was one.
     */
    public boolean answer(String action, int resultCode, Intent data) {
        for (int i = systemRequests.size() - 1; i >= 0; i--) {
            Launched request = systemRequests.get(i);
            // A request whose requester has left the stack is passed over and stays in the list.
            if (action.equals(request.request.getAction()) && stack.contains(request.parent)) {
                systemRequests.remove(i);
                shadowOf(request.parent.controller.get()).receiveResult(request.request, resultCode, data);
                // A short pump lets the requester handle the result before answer returns.
                pump(100);
                return true;
            }
        }
        return false;
    }

    /** Pumps until the condition holds or the real time runs out; says whether it holds. */
    public boolean waitFor(long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before any pumping, so one that already holds returns at once;
        // otherwise it is rechecked after every 50 ms pump, and the limit can be overshot by up to
        // one pump.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pump(50);
        }
        return true;
    }

    public interface Condition {
        boolean holds();
    }

    private void serve() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // A copy of the keys, since ended services are removed while iterating.
        for (String name : new ArrayList<>(services.keySet())) {
            // a service that called stopSelf() is ended, as the system does
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        Intent intent;
        // Starts are taken before stops, so a service started and stopped in the same step ends
        // destroyed.
        while ((intent = application.getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = application.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller =
                    services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        // every start is logged twice, with and without its request code: take the first log.
        // Each log hands out the latest start first: start them in the order they were asked for.
        // The log is shared by all activities: the requester is the top activity that is not
        // finishing (one that finished a moment ago may still be on the stack). Both logs are
        // taken before any start, and again until both are empty: an activity being started may
        // ask for another, which then gets its requester once.
        List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();
        List<Intent> started = new ArrayList<>();
        do {
            forResults.clear();
            started.clear();
            ShadowActivity.IntentForResult forResult;
            while (!stack.isEmpty() && (forResult = shadowOf(stack.get(stack.size() - 1).controller.get())
                    .getNextStartedActivityForResult()) != null) {
                application.getNextStartedActivity();
                // Inserting at 0 reverses the newest-first log, e.g. starts A then B are read as
                // B, A and queued as A, B.
                forResults.add(0, forResult);
            }
            while ((intent = application.getNextStartedActivity()) != null) {
                started.add(0, intent);
            }
            Launched requester = null;
            for (int i = stack.size() - 1; i >= 0 && requester == null; i--) {
                if (!stack.get(i).controller.get().isFinishing()) {
                    requester = stack.get(i);
                }
            }
            for (ShadowActivity.IntentForResult next : forResults) {
                // A negative request code marks a plain startActivity, so that activity gets no
                // requester and returns no result.
                start(next.intent, next.requestCode >= 0 ? requester : null);
            }
            for (Intent next : started) {
                start(next, null);
            }
        } while (!forResults.isEmpty() || !started.isEmpty());
        // Walked from the top, so removing an entry does not shift those still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Launched launched = stack.get(i);
            Activity activity = launched.controller.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                stack.remove(i);
                if (!activity.isDestroyed()) {
                    launched.controller.pause().stop().destroy();
                }
                // The result goes back only while the requester is still open, carrying the
                // original request intent and the code and data the finished activity set.
                if (launched.parent != null && stack.contains(launched.parent)) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(launched.parent.controller.get())
                            .receiveResult(launched.request, shadow.getResultCode(), shadow.getResultIntent());
                }
                // Only when the removed entry was the top one is the entry below brought back to
                // the front.
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).controller.restart().resume().visible();
                }
            }
        }
    }

    private Launched start(Intent intent, Launched parent) {
        // Answered only when there is a requester; results stays all zeros, which is
        // PERMISSION_GRANTED for each name.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && parent != null) {
            // the system's permission dialog: the user allows
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            Intent data = new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            shadowOf(parent.controller.get()).receiveResult(intent, Activity.RESULT_OK, data);
            // No stack entry is made: the dialog has no activity of its own.
            return null;
        }
        if (intent.getComponent() == null) {
            // the system's own screens (browser, settings, camera) are not part of this host; a
            // request for a result waits for answer
            System.out.println("host: no screen for " + intent);
            outside.add(intent);
            if (parent != null) {
                Launched request = new Launched();
                request.parent = parent;
                request.request = intent;
                systemRequests.add(request);
            }
            return null;
        }
        // CLEAR_TOP finishes everything above the nearest open activity of the same class; serve
        // removes those entries on its next pass.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Launched existing = stack.get(i);
                if (existing.controller.get().getClass().getName().equals(intent.getComponent().getClassName())
                        && !existing.controller.get().isFinishing()) {
                    for (int j = stack.size() - 1; j > i; j--) {
                        stack.get(j).controller.get().finish();
                    }
                    // A SINGLE_TOP request or a non-standard launch mode keeps the instance and
                    // delivers the intent through onNewIntent.
                    if (keepsInstance(intent)) {
                        existing.controller.newIntent(intent);
                        return existing;
                    }
                    // a standard activity without FLAG_ACTIVITY_SINGLE_TOP is finished too and made anew
                    existing.controller.get().finish();
                    break;
                }
            }
        }
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The previous top is paused and stopped unless it is already finishing.
            if (!stack.isEmpty()) {
                Activity previous = stack.get(stack.size() - 1).controller.get();
                if (!previous.isFinishing()) {
                    stack.get(stack.size() - 1).controller.pause().stop();
                }
            }
            Launched launched = new Launched();
            launched.parent = parent;
            launched.request = intent;
            launched.controller = Robolectric.buildActivity(type, intent);
            Activity activity = launched.controller.get();
            // Recorded before setup, so timers made in onCreate are cancelled with the rest.
            timerHolders.add(activity);
            // The callbacks are registered before setup, and true makes them report fragments of
            // child managers too.
            if (activity instanceof FragmentActivity) {
                // every fragment that the page makes, a pager's dropped pages too
                ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                        new FragmentManager.FragmentLifecycleCallbacks() {
                            @Override
                            public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle state) {
                                timerHolders.add(fragment);
                            }
                        }, true);
            }
            stack.add(launched);
            // setup runs create, start, postCreate, resume and visible; the entry is already on
            // the stack, so starts made during setup are served with it as the top.
            launched.controller.setup();
            return launched;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean keepsInstance(Intent intent) {
        try {
            // LAUNCH_MULTIPLE is the standard mode; any other manifest launch mode keeps the
            // instance.
            return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                // Built once per class; its Service object also goes into the static created list
                // for timer cleanup.
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
            created.add(controller.get());
            controller.create();
        }
        // Every start, the first included, delivers onStartCommand with flags 0 and start id 1.
        controller.withIntent(intent).startCommand(0, 1);
    }

    /** The views of every window on the screen: the activity's first, then those over it. */
    public static List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.isShown()) {
                // Full-screen windows go to the front and others are appended in window order;
                // with two full windows the later one ends up first.
                boolean full = view.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT
                        && view.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT;
                roots.add(full ? 0 : roots.size(), view);
            }
        }
        return roots;
    }

    /** Prints a window's views: class, id name and text, indented by depth. */
    public static void print(View view, String indent, StringBuilder out) {
        // Invisible and gone views are skipped along with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
