/*
 * Drives the app in Robolectric as a phone would and prints what it shows, steered by -D system
 * properties. It starts the launcher screen, walks each screen the app opens and taps the labels
 * queued in -Dtaps. It then plays phone calls, a charger, installs, another app in front, a share
 * and a named screen. follow, show and tap move the static screen stack and the resumed and shown
 * screens. run advances the main looper and real time together in 100 ms slices, ending finished
 * screens and starting or stopping services in each slice. Texts go to standard output, and each
 * screen is drawn to a PNG under target/screens.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Checkable;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.norvomex.mobi.clear.ScanHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: runs the app in its host as a phone would; README.md tells its options. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Caps the screen numbers that follow will show, so a chain of screens that keep opening one
     * another stops after the twelfth.
     */
    private static final int MAX_SCREENS = 12;
    /**
     * How long each screen runs before it is drawn, and again after each tap; -Dseconds sets it,
     * and it is 8 when unset.
     */
    private static final Duration SCREEN_TIME = Duration.ofSeconds(Long.getLong("seconds", 8));
    /** The app's screens, the one in front on top, and what opened each. */
    private static final Deque<ActivityController<? extends Activity>> SCREENS = new ArrayDeque<>();
    /**
     * The IntentForResult that opened each screen, kept so a finishing screen gives its result
     * under the same request and code.
     */
    private static final Map<ActivityController<? extends Activity>, IntentForResult> REQUESTS = new HashMap<>();
    /**
     * The screen shown when each one was opened, which gets its result; if that screen is gone by
     * then, no result is given.
     */
    private static final Map<ActivityController<? extends Activity>, ActivityController<? extends Activity>> OPENERS = new HashMap<>();
    /** The screen in front while the app is, and the screen that was shown last. */
    private static ActivityController<? extends Activity> resumed, shown;
    /**
     * Running services by component, so a second start reaches the same instance and a stop finds
     * the one to destroy.
     */
    private static final Map<ComponentName, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    /** The battery level that the phone announces. */
    private static int battery = 50;
    /**
     * The -Dtaps labels, taken from the head as each is used; a label that no shown view matches
     * stays at the head for a later screen.
     */
    private static final Deque<String> TAPS = new ArrayDeque<>(list("taps"));

    @Test
    public void start() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        prepareHost(context);
        // Clears target/screens, so only this start's pictures remain in it.
        new File("target/screens").mkdirs();
        for (File old : new File("target/screens").listFiles()) {
            old.delete(); // a former start's pictures
        }
        // The launcher screen starts as screen 1; requestCode -1 marks it as not started for a
        // result, so it gives nothing back.
        int screen = follow(context, new IntentForResult(launcherIntent(context), -1, null), 1);
        // Each -Dcalls item is NUMBER:SECONDS, or NUMBER:SECONDS:out for an outgoing call.
        for (String call : list("calls")) {
            phoneCall(context, call.split(":"));
        }
        // -Dcharger is SECONDS or SECONDS:LEVEL, and 0, the default, skips the charger. For
        // example, 30:80 announces level 80 plugged into AC, runs 30 s and prints the
        // notifications, then unplugs and runs one more second.
        String[] charger = System.getProperty("charger", "0").split(":");
        if (Long.parseLong(charger[0]) > 0) {
            // the phone's battery state stays with it (sticky), and the plug is announced
            battery = charger.length > 1 ? Integer.parseInt(charger[1]) : battery;
            context.sendStickyBroadcast(battery(BatteryManager.BATTERY_PLUGGED_AC));
            deliver(context, new Intent(Intent.ACTION_POWER_CONNECTED));
            run(Long.parseLong(charger[0]) * 1000);
            System.out.println("== charger plugged in");
            printNotifications(context);
            context.sendStickyBroadcast(battery(0));
            deliver(context, new Intent(Intent.ACTION_POWER_DISCONNECTED));
            run(1000);
            System.out.println("== charger unplugged");
            printNotifications(context);
        }
        for (String app : list("install")) {
            // an app that the user installs from another app, as the phone announces it
            toBack();
            install(app);
            deliver(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app)));
            run(1000);
            System.out.println("== installed: " + app);
        }
        // -Dfront names a package. After its usage event, the windows laid over it are printed and
        // drawn, and if nothing started a screen, a queued tap is tried; tap with no activity
        // looks only in a dialog and these windows.
        String front = System.getProperty("front", "");
        if (!front.isEmpty()) {
            // another app comes to the front, as the phone's usage events tell it
            toBack();
            shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                    .addEvent(front, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
            run(2500);
            System.out.println("== " + front + " came to the front");
            for (View window : ScanHost.windows()) {
                System.out.println("== window over it: " + window.getClass().getSimpleName());
                printTexts(window);
                save(window, String.format("%02d-window-%s.png", screen, window.getClass().getSimpleName()));
            }
            IntentForResult next = shadowOf(context).getNextStartedActivityForResult();
            if (next == null && tap(null)) {
                run(SCREEN_TIME.toMillis());
                next = shadowOf(context).getNextStartedActivityForResult();
            }
            screen = follow(context, next, screen);
        }
        // -Dshare is a file path; the image goes to the app's own package as a file URI, opened as
        // the next numbered screen.
        String share = System.getProperty("share", "");
        if (!share.isEmpty()) {
            // another app shares an image with this one
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(context.getPackageName())
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share).getAbsoluteFile()));
            screen = follow(context, new IntentForResult(send, -1, null), screen);
        }
        // -Dactivity is a class name in the app's package; its screen opens after everything else,
        // numbered on from the last screen.
        String named = System.getProperty("activity", "");
        if (!named.isEmpty()) {
            // the screen that the user opens
            follow(context, new IntentForResult(new Intent().setClassName(context, named), -1, null), screen);
        }
        System.out.println("== the app's notifications");
        printNotifications(context);
    }

    /**
     * Opens the screen, and each screen that it opens in turn, as the phone does; a screen that
     * finishes gives its result to the one that opened it, and the one below comes back. Gives the
     * number of the next screen.
     */
    private static int follow(Application context, IntentForResult next, int screen) throws Exception {
        // Each pass ends the finished screens first, so top is the screen really left in front of
        // the stack.
        while (screen <= MAX_SCREENS) {
            endFinished(context);
            ActivityController<? extends Activity> top = SCREENS.peek();
            if (next != null) {
                ComponentName component = next.intent.resolveActivity(context.getPackageManager());
                // A target outside the app, or none at all, goes to otherApp. With no screen of
                // the app left, the walk ends; otherwise the screen on top comes back and is shown
                // again as a new numbered screen.
                if (component == null || !component.getPackageName().equals(context.getPackageName())) {
                    otherApp(context, next, top);
                    if (top == null) {
                        break;
                    }
                    comeBack(top);
                    next = show(screen++, " (back)");
                    continue;
                }
                // This keeps the phone's order: the front screen pauses, the new one is created
                // and resumed, and only then is the one below stopped.
                if (resumed != null) {
                    resumed.pause();
                }
                Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                // Services asked for so far are started, and their binders registered, before the
                // new screen is built.
                startServices(context);
                ActivityController<? extends Activity> below = resumed;
                SCREENS.push(Robolectric.buildActivity(cls, new Intent(next.intent).setComponent(component)).setup());
                REQUESTS.put(SCREENS.peek(), next);
                // The opener is the screen last shown, whose run produced next.
                OPENERS.put(SCREENS.peek(), shown);
                resumed = SCREENS.peek();
                if (below != null) {
                    below.stop();
                }
                next = show(screen++, "");
            } else if (top != null && top != shown) {
                // There is no new screen, but the top is not the one last shown, so a screen has
                // finished and the one below is back; it is shown again, marked (back). For
                // example, A opens B as screen 2, B finishes, and A is shown as screen 3.
                comeBack(top);
                next = show(screen++, " (back)");
            } else {
                // Nothing new was started and the top has already been shown, so the walk is done.
                break;
            }
        }
        // The caller keeps numbering screens from here.
        return screen;
    }

    /**
     * Another app's screen that the app opens: the phone's picker hands back the picked file, its
     * uninstaller removes the app after the user's OK; the app stays where it was.
     */
    private static void otherApp(Application context, IntentForResult next, ActivityController<? extends Activity> top) {
        Uri data = next.intent.getData();
        System.out.println("== no activity of the app answers " + next.intent + (data != null ? " " + data : ""));
        // A delete request for package:NAME removes that package at once and announces it, as if
        // the user had confirmed.
        if (Intent.ACTION_DELETE.equals(next.intent.getAction()) && data != null && "package".equals(data.getScheme())) {
            shadowOf(context.getPackageManager()).removePackage(data.getSchemeSpecificPart());
            deliver(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, data));
            System.out.println("== uninstalled: " + data.getSchemeSpecificPart());
        }
        String pick = System.getProperty("pick", "");
        // Only a start for a result (requestCode 0 or more) gets the -Dpick file back, delivered
        // to the screen on top as RESULT_OK with the file URI as its data.
        if (top != null && next.requestCode >= 0 && !pick.isEmpty()) {
            System.out.println("== picked: " + pick);
            shadowOf(top.get()).receiveResult(next.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(pick).getAbsoluteFile())));
        }
    }

    /**
     * Brings a stopped screen back through restart, resume and postResume; a screen already in
     * front is left alone, so it is never resumed twice.
     */
    private static void comeBack(ActivityController<? extends Activity> top) {
        if (resumed != top) {
            resumed = top.restart().resume().postResume();
        }
    }

    /**
     * Ends the screens that have finished, at once as the phone does, each giving its result to the
     * screen that opened it; the screen below comes back unless another one is on its way.
     */
    private static void endFinished(Application context) {
        boolean front = false;
        // Loops over a copy, because finished screens are removed from SCREENS during the loop.
        for (ActivityController<? extends Activity> screen : new ArrayList<>(SCREENS)) {
            if (!screen.get().isFinishing()) {
                continue;
            }
            // A finished screen that was in front is paused and stopped before it is destroyed,
            // and front records that the front is now empty.
            if (screen == resumed) {
                screen.pause().stop();
                resumed = null;
                front = true;
            }
            screen.destroy();
            SCREENS.remove(screen);
            IntentForResult request = REQUESTS.get(screen);
            // The result goes back only while the opener is still on the stack and the screen was
            // started for a result.
            if (SCREENS.contains(OPENERS.get(screen)) && request.requestCode >= 0) {
                shadowOf(OPENERS.get(screen).get()).receiveResult(request.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
            }
        }
        // A pending start takes the front itself, so the screen below is brought back only when no
        // start is waiting.
        if (front && !SCREENS.isEmpty() && shadowOf(context).peekNextStartedActivityForResult() == null) {
            comeBack(SCREENS.peek());
        }
    }

    /**
     * Lets the screen on top run, prints and draws it, and taps on it; gives the next screen that
     * it opens.
     */
    private static IntentForResult show(int screen, String how) throws Exception {
        shown = SCREENS.peek();
        Activity activity = shown.get();
        String name = activity.getClass().getSimpleName();
        // Runs in 100 ms steps up to SCREEN_TIME and stops early once the screen finishes; with 8
        // s, that is at most 80 steps.
        for (long ms = 0; ms < SCREEN_TIME.toMillis() && !activity.isFinishing(); ms += 100) {
            run(100);
        }
        System.out.println("== screen " + screen + ": " + activity.getClass().getName() + how + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        printToast();
        save(root, String.format("%02d-%s.png", screen, name));
        // Taps go on one label at a time until the screen starts another screen, finishes, or no
        // queued label can be used.
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        for (int tap = 1; next == null && !activity.isFinishing() && tap(activity); tap++) {
            // A finished screen needs only one short slice for run to end it; otherwise the full
            // screen time lets the tap's work play out.
            run(activity.isFinishing() ? 100 : SCREEN_TIME.toMillis());
            if (activity.isFinishing()) {
                System.out.println("   (finished)");
            }
            printTexts(root);
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                System.out.println("   dialog:");
                printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            }
            printToast();
            // Each tap gets its own picture, numbered like 03-SecurityAppLock-tap1.png.
            save(root, String.format("%02d-%s-tap%d.png", screen, name, tap));
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    /** Prints the toast that the app showed, once. */
    private static void printToast() {
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            // Reset, so the same toast is not printed again on the next screen or tap.
            ShadowToast.reset();
        }
    }

    /**
     * Taps the view named by the next -Dtaps label when the screen, or its dialog, shows one: the
     * clickable view that holds it, or the list row that it stands in.
     */
    private static boolean tap(Activity activity) throws Exception {
        // With the queue empty, nothing is tapped, and false ends show's tapping.
        if (TAPS.isEmpty()) {
            return false;
        }
        String label = TAPS.peek();
        // A showing dialog lies over the screen, so it takes the back key and is searched first.
        Dialog dialog = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null;
        if ("back".equals(label)) {
            // the phone's back key, pressed and let go, as the screen (or its dialog) gets keys
            System.out.println("== tap: " + TAPS.poll());
            Window.Callback screen = dialog != null ? dialog : activity;
            if (screen != null) {
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            return true;
        }
        // The label forms are NAME=TEXT, which types TEXT into the view NAME, NAME:1-2-3, which
        // draws those cells on it, and a plain label, which is clicked; an '=' at index 0 does not
        // count as typing.
        int typed = label.indexOf('=');
        String name = typed > 0 ? label.substring(0, typed) : label.split(":")[0];
        View view = dialog != null ? find(dialog.getWindow().getDecorView(), name) : null;
        if (view == null && activity != null) {
            view = find(activity.getWindow().getDecorView(), name);
        }
        // The app's other windows are searched last, and only while no view has been found.
        for (View window : ScanHost.windows()) {
            view = view != null ? view : find(window, name);
        }
        // wait and home act only when no shown view carries that label, so a view showing that
        // text is tapped instead; home stops the front screen, runs 3 s and brings the top screen
        // back.
        if (view == null && "wait".equals(label)) {
            System.out.println("== tap: " + TAPS.poll() + " (the screen runs on)");
            return true;
        }
        if (view == null && "home".equals(label) && resumed != null) {
            // the phone's home key, and the user's way back to the app a few seconds later
            System.out.println("== tap: " + TAPS.poll());
            resumed.pause().stop();
            resumed = null;
            run(3000);
            if (!SCREENS.isEmpty()) {
                comeBack(SCREENS.peek());
            }
            return true;
        }
        // An unmatched label stays queued, and false tells the caller the screen got no tap.
        if (view == null) {
            return false;
        }
        System.out.println("== tap: " + TAPS.poll());
        // Cleared, so the toast printed after the tap is the one the tap caused.
        ShadowToast.reset();
        if (typed > 0) {
            // the keyboard types the text into the field, a key at a time
            view.requestFocus();
            for (char key : label.substring(typed + 1).toCharArray()) {
                ((TextView) view).append(String.valueOf(key));
            }
            return true;
        }
        if (label.contains(":")) {
            // For example, pattern_view:0-3-6 draws cells 0, 3 and 6 on the view whose id name is
            // pattern_view.
            ScanHost.draw(view, Arrays.stream(label.split(":")[1].split("-")).mapToInt(Integer::parseInt).toArray());
            return true;
        }
        // Walks up from the matched view to whatever takes the tap. A disabled view on the way
        // swallows it, a clickable view or the root is clicked, and a direct child of a list
        // becomes an item click at its position.
        for (View at = view; ; at = (View) at.getParent()) {
            ViewParent parent = at.getParent();
            if (!at.isEnabled()) {
                System.out.println("   (disabled: the tap does nothing)");
                return true;
            }
            if (at.isClickable() || !(parent instanceof View)) {
                at.performClick();
                return true;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                return true;
            }
        }
    }

    /**
     * The shown view with the label (its text, id name or class), the one on top where several
     * have it.
     */
    private static View find(View view, String label) {
        // A hidden view hides its whole subtree from the search.
        if (!view.isShown()) {
            return null;
        }
        // Children are tried last to first, and before the group itself, so the one drawn on top
        // and the innermost match win.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())
                || view.getId() > 0 && label.equals(idName(view)) || label.equals(view.getClass().getSimpleName())) {
            return view;
        }
        return null;
    }

    /**
     * Ids with no resource entry, such as ones generated at run time, give null instead of
     * throwing.
     */
    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /** The app's screen goes to the back, behind another app. */
    private static void toBack() {
        if (resumed != null) {
            resumed.pause().stop();
            resumed = null;
        }
        // The app's stack is dropped rather than kept behind, so the next follow starts from a
        // freshly built screen.
        SCREENS.clear();
    }

    /**
     * A phone call as the phone's telephony announces it to the app's receivers: NUMBER:SECONDS,
     * an incoming one, or NUMBER:SECONDS:out, an outgoing one.
     */
    private static void phoneCall(Application context, String[] call) throws Exception {
        // An outgoing call is announced with its number before going off hook; an incoming one
        // rings with the number first. Either way the call stays off hook for SECONDS, so
        // NUMBER:20 holds it 20 s, and then it goes idle.
        if (call.length > 2 && "out".equals(call[2])) {
            deliver(context, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, call[0]));
        } else {
            deliver(context, phoneState(TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, call[0]));
        }
        deliver(context, phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        run(Integer.parseInt(call[1]) * 1000L);
        deliver(context, phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        System.out.println("== call with " + call[0] + ", " + call[1] + " s");
    }

    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    /**
     * Uses the battery field as the level, with scale 100 so the level reads as a percentage;
     * plugged 0 means running on battery.
     */
    private static Intent battery(int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_LEVEL, battery).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 365); // tenths of a degree
    }

    private static void printNotifications(Context context) {
        for (Notification notification : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // A custom content view is inflated into a throwaway FrameLayout so its texts can be
            // printed; other notifications show their title and text extras.
            if (notification.contentView != null) {
                System.out.println("   notification:");
                printTexts(notification.contentView.apply(context, new FrameLayout(context)));
            } else {
                System.out.println("   notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /**
     * Calls each registered receiver that matches, directly and at once, so its work is done
     * before the next step runs, unlike a queued broadcast.
     */
    private static void deliver(Application context, Intent broadcast) {
        for (BroadcastReceiver receiver : shadowOf(context).getReceiversForIntent(broadcast)) {
            receiver.onReceive(context, broadcast);
        }
    }

    /**
     * Lets the main looper run for the given time, and the app's worker threads with it, ends the
     * screens that finish, and starts and stops the services as the app asks.
     */
    private static void run(long millis) throws Exception {
        // Each 100 ms slice advances the main looper's clock and also sleeps 100 ms of real time,
        // so worker threads keep pace; run(2500) is 25 slices.
        for (long ms = 0; ms < millis; ms += 100) {
            endFinished(RuntimeEnvironment.getApplication());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            startServices(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * Creates and starts each service that the app started, or starts it again while it runs, hands
     * its binder to those that bind it, and destroys the services that were stopped, as the phone does.
     */
    private static void startServices(Application context) throws Exception {
        // A start for a component that is already running only gets another start command. A new
        // one is created and started, and its onBind result is registered, so a later bindService
        // for that component receives it.
        for (Intent service; (service = shadowOf(context).getNextStartedService()) != null; ) {
            ServiceController<? extends Service> running = SERVICES.get(service.getComponent());
            if (running != null) {
                running.withIntent(service).startCommand(0, 1);
                continue;
            }
            Class<? extends Service> serviceClass = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            running = Robolectric.buildService(serviceClass, service).create().startCommand(0, 1);
            SERVICES.put(service.getComponent(), running);
            shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service.getComponent()),
                    service.getComponent(), running.get().onBind(service));
            System.out.println("== service started: " + serviceClass.getName());
        }
        // Services stopped through stopService and services that called stopSelf are destroyed in
        // the same way.
        for (Intent service; (service = shadowOf(context).getNextStoppedService()) != null; ) {
            stopService(SERVICES.get(service.getComponent()));
        }
        for (ServiceController<? extends Service> running : new ArrayList<>(SERVICES.values())) {
            if (shadowOf(running.get()).isStoppedBySelf()) {
                stopService(running);
            }
        }
    }

    private static void stopService(ServiceController<? extends Service> running) {
        if (running != null) {
            // Removes the entry by value, since only the controller is at hand here.
            SERVICES.values().remove(running);
            running.destroy();
            System.out.println("== service stopped: " + running.get().getClass().getName());
        }
    }

    private static void prepareHost(Context context) throws Exception {
        // animation frames come as the clock runs, as on a phone's screen
        ShadowChoreographer.setPaused(true);
        // the phone's home screen app, and its screen brightness settings
        ScanHost.installHome();
        // Manual brightness at 128, on Android's brightness scale of 0 to 255.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // the battery's state, as the phone keeps it
        context.sendStickyBroadcast(battery(0));
        // the memory figures, this machine's own
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // /proc/meminfo gives kB: stripping the non-digits from a line like "MemTotal: 16318480
        // kB" leaves 16318480, and multiplying by 1024 gives bytes.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemTotal:")) {
                memory.totalMem = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
            } else if (line.startsWith("MemAvailable:")) {
                memory.availMem = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
            }
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Each -Dcontacts item is split at '=' and added to PhoneContacts.CONTACTS before the
        // provider is set up under the contacts authority.
        for (String contact : list("contacts")) {
            PhoneContacts.CONTACTS.add(contact.split("="));
        }
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // -Dgranted names permissions without the android.permission. prefix, for example CAMERA.
        for (String permission : list("granted")) {
            shadowOf((Application) context).grantPermissions("android.permission." + permission);
        }
        // -Dstorage is a local file or directory that is copied into the phone's external storage.
        String storage = System.getProperty("storage", "");
        if (!storage.isEmpty()) {
            copy(new File(storage), Environment.getExternalStorageDirectory());
        }
        for (String app : list("apps")) {
            install(app);
        }
        for (String app : list("running")) {
            // an app running in the background, with its memory in kB
            String[] parts = app.split("=");
            ScanHost.runApp(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 2048);
        }
    }

    /**
     * Installs the package APP, APP=CODE_SIZE or APP=CODE_SIZE:CACHE_SIZE (bytes), as the phone holds
     * an installed app.
     */
    private static void install(String app) {
        // Splitting at '=' and ':' turns com.x=1000:500 into code size 1000 and cache size 500; a
        // size that is left out becomes 0.
        String[] parts = app.split("[=:]");
        ScanHost.installApp(parts[0], parts.length > 1 ? Long.parseLong(parts[1]) : 0, 0, parts.length > 2 ? Long.parseLong(parts[2]) : 0);
    }

    private static void copy(File from, File to) throws Exception {
        // Directories are copied entry by entry, and files replace whatever is already at the
        // target.
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }


    /** The items of the -D property, a comma-separated list. */
    private static List<String> list(String property) {
        List<String> items = new ArrayList<>(Arrays.asList(System.getProperty(property, "").split(",")));
        // An unset property splits into one empty item, which is dropped here, as are empty items
        // between commas.
        items.removeIf(String::isEmpty);
        return items;
    }

    /** The manifest's first launcher activity (the QR scanner has a launcher entry too). */
    private static Intent launcherIntent(Context context) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<String> launchers = new ArrayList<>();
        // The query finds which activities are launchers, then the manifest's own activity order
        // picks the first of them; null comes back when there is none.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            launchers.add(info.activityInfo.name);
        }
        for (ActivityInfo activity : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (launchers.contains(activity.name)) {
                return launcher.setClassName(context, activity.name);
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // Only visible views are printed, and nothing below a hidden one.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checkable views show [x] or [ ] even without text, and disabled views are marked as
        // such.
        String checked = view instanceof Checkable ? (((Checkable) view).isChecked() ? "[x] " : "[ ] ") : "";
        if (!checked.isEmpty() || view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + checked
                    + (view instanceof TextView ? ((TextView) view).getText() : "") + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void save(View root, String name) throws Exception {
        File png = new File("target/screens", name);
        // A view that has not been laid out has zero size, which createBitmap rejects, so each
        // side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getPath());
    }
}
