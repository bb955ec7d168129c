/*
 * onCreate builds the side menu from icon and title pairs. It wires click handlers that either
 * start an activity at once or first show AddDesktopDialog. The screen registers on the default
 * EventBus at the end of onCreate and unregisters in onDestroy. Between the two, it receives scan
 * levels on the main thread and shows them as the level text. Back closes an open drawer before it
 * leaves the screen.
 */
package com.dornelor.security.free;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.dornelor.qrscanner.activity.ScanActivity;
import com.norvomex.activity.PermissionCenterActivity;
import com.norvomex.mobi.clear.d.IntPair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import security.ivymobi.com.commonlib.BaseActivity;
import security.ivymobi.com.commonlib.notify.IntBox;

/**
 * The main screen: the security scan, the app's features, the side menu and the level of the last
 * scan. The battery saver, app lock, call recorder and clean first offer a desktop shortcut
 * (AddDesktopDialog), which opens the feature when it closes.
 */
public class SecurityActivity extends BaseActivity {
    /**
     * Indexed by the scan level: 0 picks level_much_bad, 1 picks level_bad and 2 picks state_good.
     * The level carried by IntBox must lie in 0..2.
     */
    private static final int[] LEVEL_TEXTS = {R.string.level_much_bad, R.string.level_bad, R.string.state_good};
    private DrawerLayout drawer;
    private TextView levelText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_security_main);
        drawer = findView(R.id.drawer_layout);
        levelText = findView(R.id.tv_level);

        // Each pair holds a drawable id and a string id, and SideMenuAdapter receives them in this
        // order.
        List<IntPair> menu = new ArrayList<>();
        menu.add(new IntPair(R.drawable.menu_virus, R.string.security_virus_scan));
        menu.add(new IntPair(R.drawable.menu_battery, R.string.security_battery_saver));
        menu.add(new IntPair(R.drawable.menu_applock, R.string.security_app_lock));
        menu.add(new IntPair(R.drawable.menu_clean, R.string.security_clean));
        menu.add(new IntPair(R.drawable.menu_call, R.string.security_call_recorder));
        menu.add(new IntPair(R.drawable.menu_apps, R.string.security_app_manager));
        menu.add(new IntPair(R.drawable.menu_settings, R.string.security_settings));
        menu.add(new IntPair(R.drawable.menu_rate, R.string.security_rate));
        ((ListView) findView(R.id.side_menu)).setAdapter(new SideMenuAdapter(menu, this));

        // The menu button opens the drawer from the start edge, which is the left one in
        // left-to-right layouts.
        findView(R.id.iv_menu).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(Object... args) {
                drawer.openDrawer(GravityCompat.START);
            }
        });
        // Each listener built by open keeps the one Intent created here and starts it on every
        // click.
        findView(R.id.bt_scan).setOnClickListener(open(new Intent(this, ScannerResult.class)));
        findView(R.id.main_virus).setOnClickListener(open(new Intent(this, VirusKillerActivity.class)));
        findView(R.id.main_qr).setOnClickListener(open(new Intent(this, ScanActivity.class)));
        findView(R.id.main_permission).setOnClickListener(open(new Intent(this, PermissionCenterActivity.class)));
        // The four shortcut features differ only in their DesktopItem values and action string. Of
        // these, the title, the icon and the action string reach createShortcut.
        findView(R.id.main_battery).setOnClickListener(offerShortcut(new DesktopItem(0, R.mipmap.desk_battery,
                R.string.security_battery_saver, R.string.desk_des_battery), "com.ivybo.security.battery"));
        findView(R.id.main_applock).setOnClickListener(offerShortcut(new DesktopItem(1, R.mipmap.desk_applock,
                R.string.security_app_lock, R.string.desk_des_applock), "com.norvomex.mobi.applock"));
        findView(R.id.main_call).setOnClickListener(offerShortcut(new DesktopItem(2, R.mipmap.desk_call_record,
                R.string.security_call_recorder, R.string.desk_des_call), "com.norvomex.mobi.call.record"));
        findView(R.id.main_clean).setOnClickListener(offerShortcut(new DesktopItem(3, R.mipmap.desk_junk_clean,
                R.string.security_clean, R.string.desk_des_clean), "com.norvomex.mobi.all.file"));
        // From here until onDestroy, level events update the text even while the screen is in the
        // background.
        EventBus.getDefault().register(this);
    }

    /**
     * Captures the intent once, so every click starts the same Intent object.
     */
    private DebouncedClickListener open(final Intent intent) {
        return new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(Object... args) {
                startActivity(intent);
            }
        };
    }

    /**
     * Offers the feature's desktop shortcut; OK makes it, and the dialog opens the feature as it
     * closes.
     */
    private DebouncedClickListener offerShortcut(final DesktopItem item, final String action) {
        // A new dialog is built on each click. The item travels as a serializable argument under
        // "desktop", which needs DesktopItem to be Serializable for putSerializable to compile.
        return new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(Object... args) {
                AddDesktopDialog dialog = new AddDesktopDialog();
                Bundle arguments = new Bundle();
                arguments.putSerializable("desktop", item);
                dialog.setArguments(arguments);
                // The listener is set on the dialog instance, not in its arguments. Its onConfirm
                // builds the shortcut from the item's title and icon ids and this feature's action
                // string.
                dialog.setListener(new AddDesktopDialog.AddDesktopListener() {
                    @Override
                    void onConfirm() {
                        DesktopItem.createShortcut(SecurityActivity.this, item.titleRes, action, item.iconRes);
                    }
                });
                // Shown through the support fragment manager under the tag "desktop".
                dialog.show(getSupportFragmentManager(), "desktop");
            }
        };
    }

    /**
     * The level that the security scan found: 0 risky, 1 trouble, 2 safe.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanLevel(IntBox box) {
        // ThreadMode.MAIN delivers this on the main thread, so the view can be touched directly,
        // whichever thread posted the IntBox.
        levelText.setText(LEVEL_TEXTS[box.value]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume is passed on to the ad SDK after the superclass has run.
        AndroidSdk.onResumeWithoutTransition(this);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open drawer; the screen is left only when the drawer
        // is already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass tears down, so no level event reaches the destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
