/*
 * Robolectric tests that run the app lock from end to end. They cover moving the old
 * preference-based lock profiles into the database once, toggling, saving and searching locks in
 * the app list, and the boot and package-added broadcasts that start the lock service and lock a
 * new app. They also cover the pattern gate's first setup and later checks, and the service
 * covering a locked app that comes to the front. The tests share the database through db() and the
 * app's preferences, and drive views through ScanHost helpers. Each test sets its own stored
 * pattern and locked apps before it acts.
 */
package com.security.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelor.security.free.ScannerResult;
import com.norvomex.mobi.clear.ScanHost;
import com.privacy.lock.R;
import com.security.manager.core.LockSettings;
import com.security.manager.core.ProfileManager;
import com.security.manager.data.AppLockDatabase;
import com.security.manager.lib.io.SafeDB;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Cell indexes drawn as the pattern that gets stored; the tests expect its stored form to read
     * "[0, 3, 6, 7, 8]".
     */
    private static final int[] L = {0, 3, 6, 7, 8};
    /**
     * A second cell sequence that differs from L, drawn wherever a wrong or mismatched pattern is
     * needed.
     */
    private static final int[] Z = {0, 1, 2, 4, 6, 7, 8};

    /**
     * Writable handle on the database that AppLockDatabase.getInstance gives for the application,
     * used to read back what the app's code stored.
     */
    private SQLiteDatabase db() {
        return AppLockDatabase.getInstance(app).getWritableDatabase();
    }

    /**
     * Draws the cells in order on the gate's pattern view; the gate judges each call as one whole
     * attempt.
     */
    private static void draw(SecurityPatternActivity activity, int... cells) {
        ScanHost.draw(activity.findViewById(R.id.pattern_view), cells);
    }

    /**
     * Builds the gate through create, start and resume with the given intent, so its extras, such
     * as the locked package, reach it as on a real start.
     */
    private SecurityPatternActivity openGate(Intent intent) {
        return Robolectric.buildActivity(SecurityPatternActivity.class, intent).setup().get();
    }

    @Test
    public void appStartLoadsTheProfilesAndMigratesTheOldDataOnce() {
        // the start's own load has run once it has set the active profile
        ScanHost.settle(() -> SafeDB.getInstance().getLong("active_profile_id", 0) != 0, 5000);
        // The condition is always false, so this call only gives the start's remaining work its
        // span to run, and the old data below is seeded after that work rather than during it.
        ScanHost.settle(() -> false, 300);
        // The old layout: the profile names as a string set, the active profile's name, and each
        // profile's packages stored under its name, joined by ';'.
        App.getAppPreferences().edit()
                .putStringSet("lock_profiles", new HashSet<>(Arrays.asList("Default", "Work")))
                .putString("active_profile", "Default")
                .putString("Default", "com.a;com.b")
                .putString("Work", "com.c").commit();
        // Runs the move again on the seeded data; the wait holds until it reports the upgrade and
        // two profiles are listed.
        ProfileManager.init();
        ScanHost.settle(() -> ProfileManager.isProfileUpgraded() && ProfileManager.getProfiles() != null
                && ProfileManager.getProfiles().size() == 2, 5000);

        // Default comes back first and is the profile with id 1, so the active id 1 points to it
        // and its packages com.a and com.b; Work has the other id and com.c.
        List<AppLockDatabase.LockProfileDao> profiles = AppLockDatabase.LockProfileDao.getAll(db());
        assertEquals(2, profiles.size());
        assertEquals("Default", profiles.get(0).name);
        assertEquals(1L, SafeDB.getInstance().getLong("active_profile_id", 0));
        assertEquals(new HashSet<>(Arrays.asList("com.a", "com.b")),
                AppLockDatabase.LockProfileDao.getLockedApps(db(), 1).keySet());
        assertEquals(new HashSet<>(Arrays.asList("com.c")),
                AppLockDatabase.LockProfileDao.getLockedApps(db(), profiles.get(1).id).keySet());
        assertFalse(App.getAppPreferences().contains("lock_profiles"));

        // Puts an old key back and runs init again: the profile count stays at 2, so the move
        // happens only once even when old data reappears.
        App.getAppPreferences().edit().putStringSet("lock_profiles", new HashSet<>(Arrays.asList("Other"))).commit();
        ProfileManager.init();
        ScanHost.settle(() -> false, 300);
        assertEquals(2, AppLockDatabase.LockProfileDao.getAll(db()).size());
    }

    @Test
    public void lockListTogglesSavesToTheProfileAndSearches() {
        // Three apps installed through ScanHost; together with the list's one header row, the
        // adapter counts four entries.
        ScanHost.installApp("com.example.maps", 1, 0, 0);
        ScanHost.installApp("com.example.mail", 1, 0, 0);
        ScanHost.installApp("com.example.games", 1, 0, 0);
        ActivityController<SecurityAppLock> controller = Robolectric.buildActivity(SecurityAppLock.class).setup();
        ListView list = controller.get().findViewById(R.id.abs_list);
        // Waits until the loaded adapter holds the header plus the three apps.
        ScanHost.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 5000);

        // Item positions count the header, so the first app row is at position header; the toasts
        // show the rows in name order: games, then mail, then maps.
        int header = list.getHeaderViewsCount();
        assertEquals(1, header);
        shadowOf(list).performItemClick(header);
        assertEquals(app.getString(R.string.security_lock_success, "com.example.games"), ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(header + 1);
        assertEquals(app.getString(R.string.security_lock_success, "com.example.mail"), ShadowToast.getTextOfLatestToast());
        // The locks are read after destroy, so they have to be saved by the time the screen is
        // torn down.
        controller.pause().stop().destroy();
        assertEquals(new HashSet<>(Arrays.asList("com.example.games", "com.example.mail")),
                AppLockDatabase.LockProfileDao.getLockedApps(db(), 1).keySet());

        // On reopening, child 0 is the header, children 1 and 2 show an enabled lock and child 3
        // does not, so the two locked apps come first.
        SecurityAppLock reopened = Robolectric.buildActivity(SecurityAppLock.class).setup().get();
        ListView relist = reopened.findViewById(R.id.abs_list);
        ScanHost.settle(() -> relist.getChildCount() > 3, 5000);
        assertTrue(relist.getChildAt(1).findViewById(R.id.lock).isEnabled());
        assertTrue(relist.getChildAt(2).findViewById(R.id.lock).isEnabled());
        assertFalse(relist.getChildAt(3).findViewById(R.id.lock).isEnabled());

        // The search ignores case: "MAP" leaves only com.example.maps, and while the list is
        // filtered that app is in the first child row.
        MenuItem search = ((Toolbar) reopened.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("MAP", false);
        ScanHost.settle(() -> false, 200);
        assertEquals(1, relist.getAdapter().getCount() - relist.getHeaderViewsCount());
        assertEquals("com.example.maps", ((TextView) relist.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void bootStartsTheLockServiceAndANewlyInstalledAppIsLockedWhileLockNewIsOn() {
        // Clears earlier service starts, so the next one read is the boot receiver's.
        shadowOf(app).clearStartedServices();
        new SecurityBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(SecurityService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the system's package-added broadcast, as it reaches the manifest's receiver
        new SecurityBootReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
        // Adding a package may start the service more than once; only the start carrying works=1
        // is the one that locks the package when it is run below, so the others are skipped.
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && start.getIntExtra("works", 0) != 1) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull(start);
        // Robolectric does not run services on its own, so the start is run by hand; afterwards
        // profile 1 holds the new package.
        Robolectric.buildService(SecurityService.class, start).create().startCommand(0, 1);
        assertTrue(AppLockDatabase.LockProfileDao.getLockedApps(db(), 1).containsKey("com.example.fresh"));

        // With lock_new off, none of the starts the receiver makes carries works=1.
        App.getAppPreferences().edit().putBoolean("lock_new", false).commit();
        shadowOf(app).clearStartedServices();
        new SecurityBootReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(0, s.getIntExtra("works", 0));
        }
    }

    @Test
    public void firstUseFromTheScanResultAsksTwiceStoresThePatternAndOpensTheLockList() {
        // Tapping the scan result's app-lock entry starts the gate; the started intent is read
        // from the result screen and built here by hand. With no pattern stored yet, the gate asks
        // for one twice.
        ScannerResult result = Robolectric.buildActivity(ScannerResult.class).setup().get();
        result.findViewById(R.id.layout_app_lock).performClick();
        SecurityPatternActivity gate = openGate(shadowOf(result).getNextStartedActivity());
        draw(gate, L);
        assertEquals(app.getString(R.string.security_pattern_again), ((TextView) gate.findViewById(R.id.pattern_title)).getText());
        draw(gate, Z);
        assertEquals(app.getString(R.string.security_pattern_mismatch), ((TextView) gate.findViewById(R.id.pattern_title)).getText());
        assertNull(LockSettings.getPattern());

        // After a mismatch the gate starts over, so both draws are needed: the first as the new
        // pattern and the second as its repeat.
        draw(gate, L);
        draw(gate, L);
        assertEquals("[0, 3, 6, 7, 8]", LockSettings.getPattern());
        assertTrue(gate.isFinishing());
        assertEquals(SecurityAppLock.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedPatternOpensTheListAndAnotherIsRefused() {
        // With a pattern already stored, the gate checks it instead of asking twice: a wrong draw
        // keeps it open with the wrong-pattern prompt, and the right one finishes it and opens the
        // list.
        LockSettings.setPattern("[0, 3, 6, 7, 8]");
        SecurityPatternActivity gate = openGate(new Intent(app, SecurityPatternActivity.class));
        draw(gate, Z);
        assertEquals(app.getString(R.string.security_pattern_wrong), ((TextView) gate.findViewById(R.id.pattern_title)).getText());
        assertFalse(gate.isFinishing());
        draw(gate, L);
        assertTrue(gate.isFinishing());
        assertEquals(SecurityAppLock.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockedAppInFrontIsCoveredUntilTheRightPatternLetsItThrough() {
        // Profile 1 locks only maps. The service is created without a start command, and earlier
        // activity starts are cleared, so any gate it starts is the next one read.
        LockSettings.setPattern("[0, 3, 6, 7, 8]");
        AppLockDatabase.LockProfileDao.updateProfile(db(), 1, Arrays.asList("com.example.maps"));
        Robolectric.buildService(SecurityService.class).create();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(app).clearNextStartedActivities();

        // An unlocked app coming to the front starts nothing within the span.
        shadowOf(usage).addEvent("com.example.mail", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        ScanHost.settle(() -> false, 1200);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A locked app coming to the front starts the gate, which names the package in
        // EXTRA_PACKAGE.
        shadowOf(usage).addEvent("com.example.maps", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        ScanHost.settle(() -> false, 1200);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.maps", lock.getStringExtra(SecurityPatternActivity.EXTRA_PACKAGE));

        // When the gate is opened for a package, the right pattern only finishes it and opens no
        // lock list, unlike the gates opened from within the app.
        SecurityPatternActivity gate = openGate(lock);
        draw(gate, Z);
        assertFalse(gate.isFinishing());
        draw(gate, L);
        assertTrue(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());

        // The app's own package and then maps come to the front again; once the gate for maps has
        // been passed, no new gate follows.
        shadowOf(usage).addEvent(app.getPackageName(), System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        ScanHost.settle(() -> false, 600);
        shadowOf(usage).addEvent("com.example.maps", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        ScanHost.settle(() -> false, 1200);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Passing the gate does not remove maps from the profile's locked apps.
        Map<String, Boolean> locked = AppLockDatabase.LockProfileDao.getLockedApps(db(), 1);
        assertTrue(locked.containsKey("com.example.maps"));
    }
}
