/*
 * Base activity for the app's list screens. It makes each new activity install a crash handler
 * that logs the stack trace to analytics before passing the crash on to the earlier default
 * handler. It also tracks whether the activity is paused and wires a toolbar with an optional
 * search bar and an edit mode. Typed text goes to one AppListModels shared by all subclasses,
 * which searches getSearchItems and reports back through onSearchResult. Search mode and edit mode
 * both end through onBackPressed. Subclasses build their screen in setupContent, which onCreate
 * reaches through initialize.
 */
package com.security.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.privacy.lock.R;
import com.security.manager.core.LockSettings;
import com.security.manager.lib.BaseActivity;
import com.security.manager.page.MenuState;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.List;

public abstract class SecurityAbsActivity extends BaseActivity implements AppListModels.SearchListener {

    /**
     * This is read once when the class loads, before any instance runs onCreate, so CrashHandler
     * delegates to whatever default handler existed at that time and not to another CrashHandler.
     */
    public static final UncaughtExceptionHandler defaultExceptionHandler = Thread
            .getDefaultUncaughtExceptionHandler();

    /**
     * Each instance has its own handler and makes it the process-wide default in onCreate, so the
     * most recently created activity's handler is the one in effect.
     */
    private UncaughtExceptionHandler uncaughtHandler = new CrashHandler();
    public SecurityAbsActivity currentActivity;

    /**
     * A single searcher is shared by every subclass; the static block below starts it once, when
     * the class loads.
     */
    public static AppListModels searchManager = new AppListModels();
    /**
     * True from onPause until onPostResume.
     */
    boolean paused;

    static {
        searchManager.start();
    }

    /**
     * 一些配置常量
     */
    static final Interpolator showInterpolator;
    static final Interpolator hideInterpolator;

    /**
     * toggleSearch flips this only when the outgoing half of its animation ends, not when the
     * toggle starts.
     */
    boolean searchMode = false;
    public boolean editMode = false;

    private AnimatorListenerAdapter editModeListener;

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        paused = false;
    }

    public static void toggleSoftInput(Activity activity, View v,
                                       boolean show) {
        if (show) {
            if (v != null && v.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View c = activity.findViewById(android.R.id.content);
            if (c != null) {
                imm.hideSoftInputFromWindow(c.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    static class CrashHandler implements UncaughtExceptionHandler {
        /**
         * Per handler instance: only the first uncaught exception is logged and passed on; any
         * later one reaching this handler is dropped silently.
         */
        boolean handling = false;

        public void uncaughtException(Thread thread, final Throwable ex) {
            try {
                if (!handling) {
                    handling = true;
                    // The report is the thread's toString followed directly by the printed stack
                    // trace.
                    StringWriter sw = new StringWriter();
                    sw.append(thread.toString());
                    final PrintWriter pWriter = new PrintWriter(sw);
                    ex.printStackTrace(pWriter);
                    AnalyticsTracker.logEvent("报错", "崩溃", sw.toString(), 0L);
                    // Passing the crash on after logging keeps the earlier handler's crash
                    // behaviour; if this call throws, the catch only prints that trace.
                    defaultExceptionHandler.uncaughtException(thread, ex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        // The handler is set before initialize, so any crash during setupContent is already caught
        // by it.
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
        initialize();
    }

    @Override
    protected void onDestroy() {
        currentActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MenuState.currentMenu is static, so it is written to the bundle to survive recreation;
        // restoreState reads it back.
        outState.putInt("menu", MenuState.currentMenu);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Falls back to menu 0 when the bundle has no saved value.
        MenuState.currentMenu = savedInstanceState.getInt("menu", 0);
    }

    /**
     * AndroidSdk.onCreate runs before setupContent, so subclass content is built after the SDK has
     * seen this activity.
     */
    protected void initialize() {
        AndroidSdk.onCreate(this);
        setupContent();
    }

    @Override
    protected void onResume() {
        try {
            // SDK failures are printed and ignored so that super.onResume still runs, which
            // Activity requires.
            AndroidSdk.onResumeWithoutTransition(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    public abstract void setupContent();

    protected int getMenuLayout() {
        return R.drawable.security_slide_menu;
    }

    /**
     * The layout must contain title, title_icon and edit_mode. The search views are optional: they
     * are wired only when search_edit_text exists, and then search_button and clear must exist
     * too.
     */
    protected void setupToolbar(int titleRes) {
        TextView titleView = (TextView) findViewById(R.id.title);
        LinearLayout leftIconView = (LinearLayout) findViewById(R.id.title_icon);
        titleView.setText(titleRes);
        int menuLayout = getMenuLayout();
        if (LockSettings.isHomeMode() && menuLayout == R.drawable.security_slide_menu) {
        }
        leftIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        EditText searchET = (EditText) findViewById(R.id.search_edit_text);
        if (searchET != null) {
            searchET.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text changes outside search mode are ignored, including the reset that
                    // toggleSearch makes just before it turns search mode on.
                    if (searchMode) {
                        searchManager.search(s.toString(), getSearchItems(), SecurityAbsActivity.this);
                    }
                }
            });
            findViewById(R.id.search_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleSearch();
                        }
                    });
            findViewById(R.id.clear).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clear goes through onBackPressed, which closes search mode first
                            // when it is on.
                            onBackPressed();
                        }
                    });
        }
        findViewById(R.id.edit_mode).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleEditMode();
                    }
                });
    }


    /**
     * The default is an empty list, so a subclass that does not override this gets no search
     * results.
     */
    public List<AppListModels.AppInfo> getSearchItems() {
        return new ArrayList<>();
    }

    @Override
    public void onSearchResult(ArrayList<AppListModels.AppInfo> results) {

    }

    /**
     * Edit mode is entered here; onBackPressed leaves it.
     */
    public void toggleEditMode() {
        View editBtn = findViewById(R.id.edit_mode);
        // A second press goes through onBackPressed. If search mode is also on, that press closes
        // the search and leaves edit mode on.
        if (!editMode) {
            editMode = true;
            // The layout must contain bottom_action_bar for edit mode.
            findViewById(R.id.bottom_action_bar).setVisibility(View.VISIBLE);
            editBtn.setSelected(true);
            onEditModeChanged(true);
        } else {
            onBackPressed();
        }
    }

    /**
     * Back leaves search mode, then edit mode, before it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        // The order matters: search mode is left first, then edit mode, and only when neither is
        // active does Back leave the screen.
        if (searchMode) {
            toggleSearch();
        } else if (editMode) {
            editMode = false;
            findViewById(R.id.bottom_action_bar).setVisibility(View.GONE);
            findViewById(R.id.edit_mode).setSelected(false);
            onEditModeChanged(false);
        } else {
            super.onBackPressed();
        }
    }

    public void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Opens the home screen, which sends the app to the background without finishing this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_FROM_BACKGROUND);
        startActivity(intent);
    }

    protected void onEditModeChanged(boolean isEdit) {
    }

    protected void onSearchClosed() {

    }


    /**
     * 切换搜索条
     */
    void toggleSearch() {
        // searchView ends up as the view to show and menuView as the view to hide. When
        // search_container is hidden they keep their names; otherwise the roles swap and the
        // keyboard is hidden first.
        View searchView = findViewById(R.id.search_container);
        View menuView = findViewById(R.id.normal_bar);
        if (searchView.getVisibility() == View.GONE) {
        } else {
            // 输入法的覆盖隐藏
            toggleSoftInput(this, null, false);
            searchView = findViewById(R.id.normal_bar);
            menuView = findViewById(R.id.search_container);
        }

        final View searchView2 = searchView;
        final View menuView2 = menuView;

        // The outgoing view turns from 0 to 90 degrees in 500 ms with acceleration. When it ends,
        // the incoming view turns from -90 to 0 degrees in 500 ms with deceleration, about one
        // second in all.
        final ObjectAnimator searchAnimator = ObjectAnimator.ofFloat(
                searchView, "rotationY", -90.0f, 0.0f);
        searchAnimator.setDuration(500);
        searchAnimator.setInterpolator(hideInterpolator);

        ObjectAnimator menuAnimator = ObjectAnimator.ofFloat(
                menuView2, "rotationY", 0.0f, 90.0f);
        menuAnimator.setDuration(500);
        menuAnimator.setInterpolator(showInterpolator);
        menuAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The visibility swap happens at the midpoint, when the outgoing view is edge-on.
                menuView2.setVisibility(View.GONE);
                searchView2.setVisibility(View.VISIBLE);
                // searchMode still holds the state from before this toggle, so true here means
                // search is closing.
                if (searchMode) {
                    // 结束搜索模式
                    if (LockSettings.isHomeMode()) {
                        // The listener is created once and reused, then attached to each new
                        // incoming animator.
                        if (editModeListener == null) {
                            editModeListener = new AnimatorListenerAdapter() {
                                public void onAnimationEnd(Animator animation) {
                                }
                            };
                        }
                        searchAnimator.addListener(editModeListener);
                    }
                    onSearchClosed();
                    searchMode = false;
                } else {
                    // 进入搜索模式
                    EditText searchET = (EditText) findViewById(R.id.search_edit_text);
                    // The text is cleared before searchMode becomes true, so the watcher does not
                    // search for the empty string.
                    searchET.setText("");
                    toggleSoftInput(currentActivity, searchET, true);
                    searchMode = true;
                }
                // The incoming half starts only after the outgoing half has finished.
                searchAnimator.start();
            }
        });
        menuAnimator.start();
    }

    /**
     * Every id must name a view in the current layout; a missing id makes findViewById return null
     * and the call throws.
     */
    protected void setViewsVisibility(int visibility, int... ids) {
        for (int id : ids) {
            findViewById(id).setVisibility(visibility);
        }
    }

    static {
        // Static blocks run in source order, so these are assigned after the searcher starts and
        // before any instance exists.
        showInterpolator = new AccelerateInterpolator();
        hideInterpolator = new DecelerateInterpolator();

    }

}
