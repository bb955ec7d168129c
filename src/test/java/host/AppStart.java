package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * The start: runs the app in its host as a phone would. It launches the manifest's launcher activity
 * and then, when one is named, the screen -Dactivity=CLASS with -Dextras=name=s:text,name=i:1,name=b:true,
 * lets the main looper run each screen's timers, and follows every activity that the app starts in turn.
 * For each screen it prints the activity's class and the text of its visible views, and saves a
 * PNG of it under target/screens/. Services that the app starts are created and started as a phone
 * does. The host can be given files and apps first: -Dstorage=DIR copies DIR into the external
 * storage, -Dapps=com.a,com.b=4096 installs those packages (with a code size in bytes), and
 * -Drunning=com.a,com.b runs them in the background; -Dcontacts=NAME=NUMBER,... fills the contacts, and
 * -Dgranted=RECORD_AUDIO,... grants those permissions as the user would, and -Dpick=FILE is the
 * file that the user picks when the app asks the phone's picker. -Dshare=FILE shares an image with
 * the app after the launch. After the launch, -Dcharger=SECONDS plugs
 * the charger in for that time, -Dcalls=NUMBER:SECONDS[:out],... makes phone calls as the phone announces them, and
 * -Dinstall=PACKAGE,... installs apps, -Dfront=PACKAGE brings another app to the front (com.android.launcher3 is the phone's home screen),
 * and prints the windows that the app shows over it. -Dtaps=LABEL,... taps, in turn, the shown
 * view (or dialog's view) whose text or id name is LABEL, as a finger would; LABEL:0-3-6 draws
 * across those cells of the view's 3 x 3 grid, back presses the back key, and home the home key
 * (and comes back to the app 3 s later); wait lets the screen run on for another -Dseconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final int MAX_SCREENS = 12;
    private static final Duration SCREEN_TIME = Duration.ofSeconds(Long.getLong("seconds", 8));
    /** The app's screens, the one in front on top, and what opened each. */
    private static final Deque<ActivityController<? extends Activity>> SCREENS = new ArrayDeque<>();
    private static final Map<ActivityController<? extends Activity>, IntentForResult> REQUESTS = new HashMap<>();
    private static final Map<ComponentName, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static final Deque<String> TAPS = new ArrayDeque<>(Arrays.asList(System.getProperty("taps", "").split(",")));

    @Test
    public void start() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        prepareHost(context);
        new File("target/screens").mkdirs();
        for (File old : new File("target/screens").listFiles()) {
            old.delete(); // a former start's pictures
        }
        int screen = follow(context, new IntentForResult(launcherIntent(context), -1, null), 1);
        for (String call : System.getProperty("calls", "").split(",")) {
            if (!call.isEmpty()) {
                phoneCall(context, call.split(":"));
            }
        }
        long charger = Long.getLong("charger", 0);
        if (charger > 0) {
            // the phone's battery state stays with it (sticky), and the plug is announced
            context.sendStickyBroadcast(battery(BatteryManager.BATTERY_PLUGGED_AC));
            deliver(context, new Intent(Intent.ACTION_POWER_CONNECTED));
            run(charger * 1000);
            System.out.println("== charger plugged in");
            printNotifications(context);
            context.sendStickyBroadcast(battery(0));
            deliver(context, new Intent(Intent.ACTION_POWER_DISCONNECTED));
            run(1000);
            System.out.println("== charger unplugged");
            printNotifications(context);
        }
        for (String app : System.getProperty("install", "").split(",")) {
            if (!app.isEmpty()) {
                // an app that the user installs from another app, as the phone announces it
                toBack();
                install(context, app);
                deliver(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app)));
                run(1000);
                System.out.println("== installed: " + app);
            }
        }
        String front = System.getProperty("front", "");
        if (!front.isEmpty()) {
            // another app comes to the front, as the phone's usage events tell it
            toBack();
            shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                    .addEvent(front, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
            run(2500);
            System.out.println("== " + front + " came to the front");
            for (View window : windows(context)) {
                System.out.println("== window over it: " + window.getClass().getSimpleName());
                printTexts(window);
                save(window, new File("target/screens", String.format("%02d-window-%s.png", screen, window.getClass().getSimpleName())));
            }
            IntentForResult next = shadowOf(context).getNextStartedActivityForResult();
            if (next == null && tap(null)) {
                run(SCREEN_TIME.toMillis());
                next = shadowOf(context).getNextStartedActivityForResult();
            }
            screen = follow(context, next, screen);
        }
        String share = System.getProperty("share", "");
        if (!share.isEmpty()) {
            // another app shares an image with this one
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(context.getPackageName())
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share).getAbsoluteFile()));
            screen = follow(context, new IntentForResult(send, -1, null), screen);
        }
        Intent named = namedIntent(context);
        if (named != null) {
            follow(context, new IntentForResult(named, -1, null), screen);
        }
        System.out.println("== the app's notifications");
        printNotifications(context);
    }

    /**
     * Opens the screen, and each screen that it opens in turn, as the phone does; a screen that
     * finishes gives its result to the one below it, which comes back. Gives the number of the next
     * screen.
     */
    private static int follow(Application context, IntentForResult next, int screen) throws Exception {
        while (screen <= MAX_SCREENS) {
            ActivityController<? extends Activity> top = SCREENS.peek();
            if (next != null) {
                ComponentName component = resolve(context, next.intent);
                if (component == null) {
                    System.out.println("== no activity of the app answers " + next.intent);
                    if (top == null || top.get().isFinishing()) {
                        break;
                    }
                    String pick = System.getProperty("pick", "");
                    if (next.requestCode >= 0 && !pick.isEmpty()) {
                        // the phone's picker, where the user picks the file
                        System.out.println("== picked: " + pick);
                        shadowOf(top.get()).receiveResult(next.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(pick).getAbsoluteFile())));
                    }
                    next = show(screen++, " (back)");
                    continue;
                }
                if (top != null && top.get().isFinishing()) {
                    SCREENS.pop().pause().stop().destroy();
                } else if (top != null) {
                    top.pause();
                }
                Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                startServices(context);
                SCREENS.push(Robolectric.buildActivity(cls, new Intent(next.intent).setComponent(component)).setup());
                REQUESTS.put(SCREENS.peek(), next);
                if (top != null && !top.get().isFinishing()) {
                    top.stop();
                }
                next = show(screen++, "");
            } else if (top != null && top.get().isFinishing()) {
                SCREENS.pop().pause().stop().destroy();
                while (!SCREENS.isEmpty() && SCREENS.peek().get().isFinishing()) {
                    SCREENS.pop().destroy(); // finished while in the back
                }
                ActivityController<? extends Activity> back = SCREENS.peek();
                if (back == null) {
                    break;
                }
                IntentForResult request = REQUESTS.get(top);
                if (request != null && request.requestCode >= 0) {
                    shadowOf(back.get()).receiveResult(request.intent, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
                }
                back.restart().resume().postResume();
                next = show(screen++, " (back)");
            } else {
                break;
            }
        }
        return screen;
    }

    /**
     * Lets the screen on top run, prints and draws it, and taps on it; gives the next screen that
     * it opens.
     */
    private static IntentForResult show(int screen, String how) throws Exception {
        Activity activity = SCREENS.peek().get();
        String name = activity.getClass().getSimpleName();
        for (long ms = 0; ms < SCREEN_TIME.toMillis() && !activity.isFinishing(); ms += 100) {
            run(100);
        }
        System.out.println("== screen " + screen + ": " + activity.getClass().getName() + how + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        File png = new File("target/screens", String.format("%02d-%s.png", screen, name));
        save(root, png);
        System.out.println("   picture: " + png.getPath());
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        for (int tap = 1; next == null && !activity.isFinishing() && tap(activity); tap++) {
            run(SCREEN_TIME.toMillis());
            if (activity.isFinishing()) {
                System.out.println("   (finished)");
            }
            printTexts(root);
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                System.out.println("   dialog:");
                printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
            png = new File("target/screens", String.format("%02d-%s-tap%d.png", screen, name, tap));
            save(root, png);
            System.out.println("   picture: " + png.getPath());
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    /**
     * Taps the view named by the next -Dtaps label when the screen, or its dialog, shows one: the
     * clickable view that holds it, or the list row that it stands in.
     */
    private static boolean tap(Activity activity) throws Exception {
        while (!TAPS.isEmpty() && TAPS.peek().isEmpty()) {
            TAPS.poll();
        }
        if (TAPS.isEmpty()) {
            return false;
        }
        String[] label = TAPS.peek().split(":");
        View view = null;
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label[0]);
        }
        if (view == null && activity != null) {
            view = find(activity.getWindow().getDecorView(), label[0]);
        }
        for (View window : windows(RuntimeEnvironment.getApplication())) {
            view = view != null ? view : find(window, label[0]);
        }
        if (view == null && "wait".equals(label[0])) {
            System.out.println("== tap: " + TAPS.poll() + " (the screen runs on)");
            return true;
        }
        if (view == null && "home".equals(label[0]) && activity != null) {
            // the phone's home key, and the user's way back to the app a few seconds later
            System.out.println("== tap: " + TAPS.poll());
            SCREENS.peek().pause().stop();
            run(3000);
            SCREENS.peek().restart().resume().postResume();
            return true;
        }
        if (view == null && "back".equals(label[0])) {
            // the phone's back key
            System.out.println("== tap: " + TAPS.poll());
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                ShadowDialog.getLatestDialog().onBackPressed();
            } else if (activity != null) {
                activity.onBackPressed();
            }
            return true;
        }
        if (view == null) {
            return false;
        }
        System.out.println("== tap: " + TAPS.poll());
        ShadowToast.reset();
        if (label.length > 1) {
            // a finger drawn across the cells (row * 3 + column) of the view's 3 x 3 grid
            String[] cells = label[1].split("-");
            float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i < cells.length; i++) {
                int at = Integer.parseInt(cells[i]);
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                        (at % 3 + 0.5f) * cell, (at / 3 + 0.5f) * cell, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP, 0, 0, 0));
            return true;
        }
        for (View at = view; ; at = (View) at.getParent()) {
            ViewParent parent = at.getParent();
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

    private static View find(View view, String label) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())
                || view.getId() > 0 && label.equals(idName(view)) || label.equals(view.getClass().getSimpleName())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The windows that the app shows over other apps, as the phone's window manager holds them.
     */
    private static List<View> windows(Context context) {
        List<View> windows = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (!view.getClass().getSimpleName().equals("DecorView")) {
                windows.add(view);
            }
        }
        return windows;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * The app's screen goes to the back, behind another app.
     */
    private static void toBack() {
        if (!SCREENS.isEmpty() && !SCREENS.peek().get().isFinishing()) {
            SCREENS.peek().pause().stop();
        }
        SCREENS.clear();
    }

    /**
     * A phone call as the phone's telephony announces it to the app's receivers: NUMBER:SECONDS,
     * an incoming one, or NUMBER:SECONDS:out, an outgoing one.
     */
    private static void phoneCall(Application context, String[] call) throws Exception {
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

    private static Intent battery(int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 365); // tenths of a degree
    }

    private static void printNotifications(Context context) {
        for (Notification notification : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notification.contentView != null) {
                System.out.println("   notification:");
                printTexts(notification.contentView.apply(context, new FrameLayout(context)));
            } else {
                System.out.println("   notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private static void deliver(Application context, Intent broadcast) {
        for (BroadcastReceiver receiver : shadowOf(context).getReceiversForIntent(broadcast)) {
            receiver.onReceive(context, broadcast);
        }
    }

    /**
     * Lets the main looper run for the given time, and the app's worker threads with it, and starts
     * and stops the services as the app asks.
     */
    private static void run(long millis) throws Exception {
        for (long ms = 0; ms < millis; ms += 100) {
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
            SERVICES.values().remove(running);
            running.destroy();
            System.out.println("== service stopped: " + running.get().getClass().getName());
        }
    }

    private static void prepareHost(Context context) throws Exception {
        // the phone's home screen app, and its screen brightness settings
        ActivityInfo home = new ActivityInfo();
        home.name = "com.android.launcher3.Launcher";
        home.packageName = home.processName = "com.android.launcher3";
        home.applicationInfo = new ApplicationInfo();
        home.applicationInfo.packageName = home.applicationInfo.processName = home.packageName;
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(home);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName(home.packageName, home.name), homeFilter);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // the battery's state, as the phone keeps it
        context.sendStickyBroadcast(battery(0));
        // the memory figures, this machine's own
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemTotal:")) {
                memory.totalMem = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
            } else if (line.startsWith("MemAvailable:")) {
                memory.availMem = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
            }
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        for (String contact : System.getProperty("contacts", "").split(",")) {
            if (!contact.isEmpty()) {
                PhoneContacts.CONTACTS.add(contact.split("="));
            }
        }
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        for (String permission : System.getProperty("granted", "").split(",")) {
            if (!permission.isEmpty()) {
                shadowOf((Application) context).grantPermissions("android.permission." + permission);
            }
        }
        String storage = System.getProperty("storage", "");
        if (!storage.isEmpty()) {
            copy(new File(storage), Environment.getExternalStorageDirectory());
        }
        for (String app : System.getProperty("apps", "").split(",")) {
            if (app.isEmpty()) {
                continue;
            }
            install(context, app);
        }
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String app : System.getProperty("running", "").split(",")) {
            if (!app.isEmpty()) {
                ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app, 1000 + processes.size(), new String[]{app});
                process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                processes.add(process);
            }
        }
        if (!processes.isEmpty()) {
            shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        }
    }

    /**
     * Installs the package APP or APP=CODE_SIZE, as the phone holds an installed app.
     */
    private static void install(Context context, String app) {
        String[] parts = app.split("=");
        PackageInfo info = new PackageInfo();
        info.packageName = parts[0];
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = parts[0];
        info.applicationInfo.name = parts[0];
        PackageStats stats = new PackageStats(parts[0]);
        stats.codeSize = parts.length > 1 ? Long.parseLong(parts[1]) : 0;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addPackage(info, stats);
    }

    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * The manifest's first launcher activity (the QR scanner has a launcher entry too).
     */
    private static Intent launcherIntent(Context context) throws PackageManager.NameNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            launchers.add(info.activityInfo.name);
        }
        for (ActivityInfo activity : context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            if (launchers.contains(activity.name) || launchers.isEmpty()) {
                return new Intent(launcher).setClassName(context, activity.name);
            }
        }
        return null;
    }

    /**
     * The screen named by -Dactivity, with the -Dextras; null when none is named.
     */
    private static Intent namedIntent(Context context) {
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            return null;
        }
        Intent intent = new Intent().setClassName(context, name);
        for (String extra : System.getProperty("extras", "").split(",")) {
            int eq = extra.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = extra.substring(0, eq);
            String value = extra.substring(eq + 3);
            switch (extra.charAt(eq + 1)) {
                case 'i': intent.putExtra(key, Integer.parseInt(value)); break;
                case 'b': intent.putExtra(key, Boolean.parseBoolean(value)); break;
                default: intent.putExtra(key, value);
            }
        }
        return intent;
    }

    private static ComponentName resolve(Context context, Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            return null;
        }
        ActivityInfo activity = info.activityInfo;
        return new ComponentName(activity.packageName, activity.name);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String checked = view instanceof Checkable ? (((Checkable) view).isChecked() ? "[x] " : "[ ] ") : "";
        if (!checked.isEmpty() || view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + checked
                    + (view instanceof TextView ? ((TextView) view).getText() : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void save(View root, File png) throws Exception {
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
