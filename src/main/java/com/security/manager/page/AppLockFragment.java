/*
 * Shows the app list for one lock profile, lets the user lock or unlock each app with a tap, and
 * saves the choices back to the profile. onCreate loads the profile's locked package names from
 * the database into lockStates. onResume and swipe-to-refresh run loadRunnable through
 * AppRepository, which rebuilds cachedApps and appCount and refreshes the list. The adapter binds
 * rows from filteredApps while a search is active, or from cachedApps otherwise. Taps change only
 * the in-memory lockStates and set unsavedChange until saveProfile writes them out. The list
 * header is either the rating view or a native ad.
 */
package com.security.manager.page;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.norvomex.util.PrefsUtil;
import com.privacy.lock.R;
import com.privacy.lock.aidl.IWorker;
import com.security.lib.customview.BaseFragment;
import com.security.lib.customview.SecurityloadImage;
import com.security.manager.App;
import com.security.manager.SecurityAppLock;
import com.security.manager.AppListModels.AppInfo;
import com.security.manager.AnalyticsTracker;
import com.security.manager.core.AppRepository;
import com.security.manager.core.LockSettings;
import com.security.manager.core.ProfileManager;
import com.security.manager.data.AppLockDatabase;
import com.security.manager.data.AppLockDatabase.LockProfileDao;
import com.security.manager.lib.ListViewUtils;
import com.security.manager.lib.listview.BaseListAdapter;
import com.security.manager.lib.listview.ListViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import security.ivymobi.com.commonlib.AdConfig;
import security.ivymobi.com.commonlib.FiveStarView;

public class AppLockFragment extends BaseFragment implements SearchView.OnQueryTextListener, FiveStarView.OnViewClickListener {
    /**
     * Static, so the list is shared by every instance of this fragment; loadRunnable and bindItem
     * both replace it.
     */
    private static List<AppInfo> cachedApps;
    /**
     * Null means no search filter is active, and both the adapter and the click handler then read
     * cachedApps.
     */
    private List<AppInfo> filteredApps;
    private boolean showAll = true;
    /**
     * Selects the hide-mode app list from AppRepository instead of the normal list; it is saved
     * and restored with the profile.
     */
    boolean hideLocked;

    boolean ready = false;
    /**
     * Row count used by getCount when no filter is active; only loadRunnable updates it, so the
     * list shows no rows until that has run.
     */
    int appCount = 0;

    /**
     * Posted through postToApp after a search query changes, so the list redraws from whichever
     * list is current.
     */
    Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            ListViewUtils.notifyDataSetChanged(listView);
        }
    };
    static BaseListAdapter listAdapter;
    SQLiteDatabase database;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys are exactly the ones restoreState reads back, so renaming one here
        // means renaming it there too.
        outState.putString("profile_name", profile.name);
        outState.putLong("profile_id", profile.id);
        outState.putBoolean("hide", hideLocked);
    }

    @Override
    protected void loadArguments(Bundle savedState) {
        restoreState(savedState);
    }

    @Override
    protected void restoreState(Bundle restoredState) {
        // A fresh LockProfileDao is built each time; missing keys fall back to the Bundle defaults
        // of 0, null and false, and a null name marks a profile that has not been saved yet.
        profile = new LockProfileDao();
        profile.id = restoredState.getLong("profile_id");
        profile.name = restoredState.getString("profile_name");
        hideLocked = restoredState.getBoolean("hide");
    }

    Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            // Rebuilds the list from the current lockStates, so it must run after lockStates is
            // filled for the rows to show the right lock state.
            cachedApps = hideLocked ? AppRepository.getHideModeApps(lockStates) : AppRepository.getApps(lockStates);
            appCount = cachedApps.size();
            listView.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            ListViewUtils.notifyDataSetChanged(listView);
        }

    };

    @Override
    public void onCreate(Bundle bundle) {
        setHasOptionsMenu(true);
        // Keeps this instance and its fields, including unsaved lockStates, across configuration
        // changes instead of recreating the fragment.
        setRetainInstance(true);
        super.onCreate(bundle);
        loadProfile();
    }

    private void loadProfile() {
        database = AppLockDatabase.getInstance(getActivity()).getWritableDatabase();
        // A profile with no name is new and has no rows in the database, so lockStates keeps its
        // current contents, which start empty; a read failure is only printed and leaves
        // lockStates unchanged.
        if (profile.name != null) {
            try {
                lockStates = LockProfileDao.getLockedApps(database, profile.id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.security_myapp_list, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        listView = (ListView) view.findViewById(R.id.abs_list);

        loader = new AppLoader(getActivity());
        // Inflated on every onCreateView into a static field, and this fragment is registered as
        // the rating view's click listener.
        goodPraiseView = inflater.inflate(R.layout.good_praise, null);
        FiveStarView start = (FiveStarView) goodPraiseView.findViewById(R.id.ivy_battery_permanent_layout);
        start.setAdArea("comment_applock");
        start.setOnViewClickListener(this);
        refreshLayout.setColorSchemeResources(R.color.security_theme_accent_2, R.color.security_theme_accent_1);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh rebuilds cachedApps in the same way onResume does.
                AppRepository.execute(loadRunnable);
            }
        });
        listHelper = new ListViewHelper(listView);
        // The header is added before setAdapter, which older ListView versions require.
        addTopHeader();
        setupAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long arg3) {
                // Shift the position past any header views
                int count = listView.getHeaderViewsCount();
                Log.e("applist", "count=" + count);
                if (count > 0) {
                    position -= count;
                }

                // This picks the same list the adapter binds from, so the tapped row and the
                // toggled app match; for example, with one header a tap at position 1 toggles
                // entry 0.
                List<AppInfo> list = filteredApps == null ? cachedApps : filteredApps;
                Log.e("applist", "list.size()=" + list.size());
                Log.e("applist", "which=" + position);
                // Positions of the headers (before 0) and past the end of the current list are ignored.
                if (position >= 0 && position < list.size()) {
                    AppInfo app = list.get(position);
                    // Marks pending edits so that onResume does not reload lockStates from the
                    // database and discard them.
                    unsavedChange = true;
                    // Cancels the previous toast so that quick taps do not queue a line of
                    // messages.
                    if (toast != null) {
                        toast.cancel();
                    }

                    String packageName = app.packageName;
                    // An app counts as locked when its package name is a key in lockStates; the
                    // stored value is always true, so removing the key is what unlocks it.
                    if (lockStates.containsKey(packageName)) {
                        lockStates.remove(packageName);
                        toast = Toast.makeText(getActivity().getApplicationContext(),
                                getResources().getString(R.string.security_unlock_success, app.name), Toast.LENGTH_SHORT);
                        AnalyticsTracker.logEvent("锁应用列表界面", "解锁", app.name + "", 1L);

                    } else {
                        toast = Toast.makeText(getActivity().getApplicationContext(),
                                getString(R.string.security_lock_success, app.name), Toast.LENGTH_SHORT);
                        lockStates.put(packageName, true);
                        AnalyticsTracker.logEvent("锁应用列表界面", "加锁", app.name + "", 1L);
                    }

                    ((AppViewHolder) v.getTag()).lockView.setEnabled(lockStates.containsKey(packageName));
                    toast.show();
                }

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadProfile replaces lockStates from the database, so it runs only while no tap waits
        // to be saved.
        AppRepository.execute(loadRunnable);
        if (!unsavedChange) {
            loadProfile();
        }
    }

    static View goodPraiseView;

    void addTopHeader() {
        // When the rating prompt is enabled for this screen it is shown as a fixed header that
        // cannot be selected; otherwise a native ad is tried in its place.
        if (AdConfig.isEnabled(getActivity(), "comment_applock")) {
            listView.addHeaderView(goodPraiseView, null, false);
        } else {
            loadNativeAd();
        }
    }

    /**
     * Saves the keys of lockStates as the profile's locked apps. A profile with no name is
     * inserted under the given name and registered with ProfileManager, while an existing one is
     * updated and the worker, if given, is notified. unsavedChange is cleared only when no
     * exception was thrown, so after a failed save onResume still will not overwrite the edits.
     */
    public void saveProfile(String name, IWorker worker) {
        ArrayList<String> lockList = new ArrayList<>();
        lockList.addAll(lockStates.keySet());
        try {
            if (profile.name == null) {
                profile.id = LockProfileDao.insertProfile(database, name, lockList);
                profile.name = name;
                ProfileManager.addProfile(profile);
            } else {
                LockProfileDao.updateProfile(database, profile.id, lockList);
                if (worker != null) {
                    worker.notifyChanged();
                }
            }
            unsavedChange = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        database = null;
        ready = false;
        try {
            // Releases the native ad view that loadNativeAd may have added; errors are only
            // printed so that super.onDestroy still runs.
            AndroidSdk.destroyNativeAdView("applock_TopLocklist",
                    adView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    View adView;

    private void setupAdapter() {
        listAdapter = new BaseListAdapter(listHelper, R.layout.security_apps_item) {
            private void bindItem(int position, AppViewHolder holder, boolean cancel) {
                List<AppInfo> list;
                // The list is fetched from AppRepository again on every bind, so each row reflects
                // the current lockStates; an empty result leaves the row unbound.
                cachedApps = hideLocked ? AppRepository.getHideModeApps(lockStates) : AppRepository.getApps(lockStates);
                if (cachedApps.size() == 0) {
                    return;
                } else {
                    list = filteredApps == null ? cachedApps : filteredApps;
                }

                // Guards against positions beyond the current list, for example while a filter has
                // shrunk it and the list has not redrawn yet.
                if (position < list.size()) {
                    AppInfo app = list.get(position);
                    String packageName = app.packageName;
                    holder.icon.loadIcon(packageName, cancel);
                    holder.nameView.setText(app.name);

                    // The lock icon drawable follows the lock style setting, and its enabled state
                    // then shows whether the app is locked.
                    if (LockSettings.isDefaultLockStyle()) {
                        holder.lockView.setImageResource(R.drawable.security_lock_bg);
                    } else {
                        holder.lockView.setImageResource(R.drawable.security_lock_bg_two);
                    }
                    holder.lockView.setEnabled(lockStates.containsKey(packageName));
                }
            }

            @Override
            protected void bindView(int position, Object tag, boolean cancel) {
                bindItem(position, (AppViewHolder) tag, !cancel);

            }

            @Override
            protected Object createHolder(View view) {
                return new AppViewHolder(view);
            }

            @Override
            public int getCount() {
                if (filteredApps == null) {
                    return hideLocked ? appCount : appCount;
                } else {
                    return filteredApps.size();
                }
            }

        };
        listView.setAdapter(listAdapter);
    }

    /**
     * Holds one row's views; createHolder builds one per row view so that binding does not look
     * the views up again.
     */
    class AppViewHolder {
        public SecurityloadImage icon;
        public TextView nameView;
        public ImageView lockView;

        public AppViewHolder(View root) {
            this.icon = (SecurityloadImage) root.findViewById(R.id.icon);
            this.nameView = (TextView) root.findViewById(R.id.name);
            this.lockView = (ImageView) root.findViewById(R.id.lock);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.security_applock_menu, menu);
        searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                searchItem.setVisible(false);
                showAll = false;
                if (!PrefsUtil.getBoolean(getActivity(), "comment_file", "comment_applock")) {
                    listView.removeHeaderView(goodPraiseView);
                } else {
                    if (adView != null) {
                        listView.removeHeaderView(adView);
                    }
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                showAll = true;
                filteredApps = null;
                searchItem.setVisible(true);
                addTopHeader();
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextSubmit(String arg0) {
        // Returning false leaves submission to the SearchView's default handling, since filtering
        // already happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (showAll) {
            postToApp(refreshRunnable);
            cachedApps = AppRepository.getApps(lockStates);
            showAll = false;
        } else {
            showAll = false;
            filteredApps = filterApps((ArrayList<AppInfo>) AppRepository.getApps(lockStates), query);
            postToApp(refreshRunnable);
        }
        return true;
    }

    public static void postToApp(Runnable runnable) {
        App.post(runnable);
    }

    @Override
    public void onLaterClick(FiveStarView view) {
        listView.removeHeaderView(goodPraiseView);
        getActivity().finish();
        startActivity(new Intent(getActivity(), SecurityAppLock.class));
        AnalyticsTracker.logEvent("好评", "GOOD", "取消", 1L);
    }

    @Override
    public void onRateClick(FiveStarView view) {
        ListViewUtils.openRating(getActivity());
        listView.removeHeaderView(goodPraiseView);
        AnalyticsTracker.logEvent("好评", "GOOD", "GOOD", 1L);
    }

    @Override
    public void onCloseClick(FiveStarView view) {
        listView.removeHeaderView(goodPraiseView);
        AnalyticsTracker.logEvent("好评", "GOOD", "关闭", 1L);
    }

    public void loadNativeAd() {
        // The ad view is added only when slot 2 of this ad placement has an ad ready and the SDK
        // returns a view.
        if (AndroidSdk.hasNativeAd("applock_TopLocklist", 2)) {
            adView = AndroidSdk.peekNativeAdScrollViewWithLayout(
                    "applock_TopLocklist",
                    2,
                    1,
                    R.layout.app_top_native_layout, null, null);
            if (adView != null) {
                listView.addHeaderView(adView);
            }
        }
    }

    MenuItem searchItem;
    AppLoader loader;
    Toast toast;
    LockProfileDao profile;
    ListViewHelper listHelper;
    ListView listView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Maps the package names of locked apps to true; only the presence of a key is read, through
     * containsKey.
     */
    Map<String, Boolean> lockStates = new HashMap<String, Boolean>();
    boolean unsavedChange = false;

    public AppLockFragment() {
        super();
    }

    /**
     * Matches by case-insensitive substring on the app name, so the query "cam" keeps an app named
     * "Camera". The result is also stored in filteredApps; when apps is empty the loop does not
     * run, null is returned, and the full list is shown.
     */
    public ArrayList<AppInfo> filterApps(ArrayList<AppInfo> apps, String newText) {
        newText = newText.toLowerCase();
        ArrayList<AppInfo> result = null;

        for (int i = 0; i < apps.size(); i++) {
            result = new ArrayList<>();

            for (AppInfo appInfo : AppRepository.getApps(lockStates)) {
                final String appName = appInfo.name.toLowerCase();
                if (appName.contains(newText)) {
                    result.add(appInfo);
                }
            }

            filteredApps = result;
        }
        return result;
    }

}
