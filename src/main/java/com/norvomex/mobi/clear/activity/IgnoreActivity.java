/*
 * Shows the scanned app list from SaomiaoService with whitelisted entries moved to the front, and
 * lets the user filter it by label. onCreate binds the views, sizes the header and wires the back,
 * search and clear buttons. It then points allItems at the service's shared list and reorders it
 * before handing it to the adapter. The search and clear buttons run toggleSearch, which swaps the
 * title bar and the search bar halfway through a two-step rotation. Entering search clears the box
 * and filters on each edit through filterItems, and leaving search gives the adapter the full list
 * again.
 */
package com.norvomex.mobi.clear.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvomex.mobi.clear.R;
import com.norvomex.mobi.clear.d.FileInfo;

import java.util.ArrayList;
import java.util.List;

import security.ivymobi.com.commonlib.BaseActivity;

/**
 * Lists SaomiaoService.appItems with ignored (whiteList) entries first, and offers a search bar that filters
 * the list by label.
 */
public class IgnoreActivity extends BaseActivity {
    ImageButton clearButton;
    ImageView backImage, searchIcon;
    TextView titleView;
    LinearLayout headerLayout;
    ListView listView;
    EditText searchEditText;
    List<FileInfo> allItems;
    /**
     * Reused for every filter pass: it is cleared and refilled, so the adapter is given the same
     * list object each time.
     */
    List<FileInfo> filteredItems;
    private WhitelistAdapter adapter;
    /**
     * True while the search bar is showing. It flips only when the hiding half of the animation
     * ends, not when the button is tapped.
     */
    private boolean inSearchMode;
    /** Set once the search box has its watcher. */
    private boolean searchWatched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        bindViews();
        ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
        // The header gets the status bar's height, so it acts as a spacer under the status bar.
        params.height = getStatusBarHeight(this);
        headerLayout.setLayoutParams(params);
        titleView.setText(getResources().getText(R.string.clean_bai));
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchIcon.setImageResource(R.drawable.sousuo);
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearch();
            }
        });
        // Like the search icon, this button toggles, so it opens search when search is closed and
        // closes it when open.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearch();
            }
        });
        // This is the same list object as SaomiaoService.appItems, not a copy. Reordering here
        // changes the service's list, and the service's clear-and-refill scans show through here.
        allItems = SaomiaoService.appItems;
        filteredItems = new ArrayList();
        adapter = new WhitelistAdapter(this);
        listView.setAdapter(adapter);
        // This must run after the adapter is created, because it passes the reordered list to the
        // adapter.
        moveCheckedToTop();
    }

    private void bindViews() {
        headerLayout = (LinearLayout) findViewById(R.id.tongzhi);
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.abs_list);
        backImage = (ImageView) findViewById(R.id.iv_backg);
        searchIcon = (ImageView) findViewById(R.id.iv_setting);
        clearButton = (ImageButton) findViewById(R.id.clear);
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
    }

    // Flips between the title bar and the search bar with a rotation animation.
    private void toggleSearch() {
        View searchContainer = this.findViewById(R.id.search_container);
        View normalBar = this.findViewById(R.id.normal_bar);
        View hideView, showView;
        // The direction is chosen from the search container's visibility at tap time. GONE means
        // search is closed and is about to open.
        if (searchContainer.getVisibility() == View.GONE) {
            hideView = normalBar;
            showView = searchContainer;
        } else {
            hideView = searchContainer;
            showView = normalBar;
        }
        // The view being shown turns from -90 to 0 degrees, so it starts edge-on and seems to
        // continue the hiding view's turn from 0 to 90.
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(showView, "rotationY", -90,
                0);
        animator2.setDuration(500);
        animator2.setInterpolator(new LinearInterpolator());
        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(hideView, "rotationY", 0, 90);
        animator1.setDuration(500);
        animator1.setInterpolator(new LinearInterpolator());
        final View finalHide = hideView, finalShow = showView;
        // The swap happens when the hiding view is edge-on at 90 degrees, and the showing
        // animation starts only then, so a full toggle takes 500 + 500 = 1000 ms.
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finalHide.setVisibility(View.GONE);
                finalShow.setVisibility(View.VISIBLE);
                if (inSearchMode) {
                    // Leaving search restores the full, reordered list, whatever was typed.
                    adapter.setItems(allItems);
                    adapter.notifyDataSetChanged();
                    inSearchMode = false;
                } else {
                    // The text is cleared first, so search always opens empty. The watcher is
                    // attached on the first opening only, so each keystroke filters once.
                    searchEditText.setText("");
                    if (!searchWatched) {
                        searchWatched = true;
                        searchEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                filterItems(s.toString());
                            }
                        });
                    }
                    inSearchMode = true;
                }
                animator2.start();
            }
        });
        animator1.start();
    }

    private void filterItems(String newText) {
        filteredItems.clear();
        for (FileInfo item : allItems) {
            // String.contains is case-sensitive, and an empty string matches every label, so
            // clearing the box shows all items.
            if (item.label.contains(newText)) {
                this.filteredItems.add(item);
            }
        }
        adapter.setItems(filteredItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Splits the list without changing relative order: whitelisted items keep their order among
     * themselves, and so do the rest. For example, [A, B*, C, D*] with * whitelisted becomes [B*,
     * D*, A, C]. Since allItems is the service's list, the service sees this order too.
     */
    private void moveCheckedToTop() {
        List<FileInfo> checkedItems = new ArrayList();
        for (FileInfo item : allItems) {
            if (item.whiteList) {
                checkedItems.add(item);
            }
        }
        // The whitelisted items are removed and then re-added at index 0. List.removeAll finds
        // them by equals.
        allItems.removeAll(checkedItems);
        allItems.addAll(0, checkedItems);
        adapter.addAll(allItems);
    }
}
