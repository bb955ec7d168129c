/*
 * Runs the check as one of three states, chosen by storedPattern and firstPattern: checking the
 * stored pattern, waiting for a first new drawing, or waiting for the drawing that confirms it. A
 * passed check either marks the covered app as let through in SecurityService or opens
 * SecurityAppLock, and then closes this screen. storedPattern is read only once, in onCreate.
 */
package com.security.manager;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.privacy.lock.R;
import com.security.manager.core.LockSettings;
import com.security.manager.lib.BaseActivity;
import com.security.manager.page.PatternEncoder;
import com.security.manager.page.SecurityPatternView;

import java.util.List;

/**
 * The app lock's gate. With no pattern stored it asks for one twice and stores it; after that it
 * asks for the stored one. Once passed it lets the user into the locked app that it covers
 * (EXTRA_PACKAGE), or else opens the lock list.
 */
public class SecurityPatternActivity extends BaseActivity implements SecurityPatternView.OnPatternListener {
    public static final String EXTRA_PACKAGE = "lock_package";

    private String lockedPackage;
    private String storedPattern;
    private List<SecurityPatternView.PatternCell> firstPattern;
    private TextView titleView;
    private SecurityPatternView patternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_pattern);
        // Null when the screen is opened from inside the app rather than over a locked app;
        // unlocked and onBackPressed both branch on it.
        lockedPackage = getIntent().getStringExtra(EXTRA_PACKAGE);
        titleView = (TextView) findViewById(R.id.pattern_title);
        patternView = (SecurityPatternView) findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(this);
        storedPattern = LockSettings.getPattern();
        titleView.setText(storedPattern == null ? R.string.security_pattern_new : R.string.security_pattern_draw);
    }

    @Override
    public void onPatternDetected(List<SecurityPatternView.PatternCell> pattern) {
        if (storedPattern != null) {
            // Compares encoded strings, the same form that setPattern is given below, so the
            // stored value is never turned back into cells.
            if (PatternEncoder.encode(pattern).equals(storedPattern)) {
                unlocked();
            } else {
                titleView.setText(R.string.security_pattern_wrong);
                patternView.clearPattern(true);
            }
        } else if (firstPattern == null) {
            // The first drawing is only held in memory; nothing is stored until a second drawing
            // matches it.
            firstPattern = pattern;
            titleView.setText(R.string.security_pattern_again);
            patternView.clearPattern(false);
        } else if (PatternEncoder.isSamePattern(firstPattern, pattern)) {
            LockSettings.setPattern(PatternEncoder.encode(pattern));
            unlocked();
        } else {
            // A mismatch drops the first drawing as well, so the user starts the new pattern again
            // from the first step.
            firstPattern = null;
            titleView.setText(R.string.security_pattern_mismatch);
            patternView.clearPattern(true);
        }
    }

    private void unlocked() {
        if (lockedPackage != null) {
            // The service finds the covered package in front again at its next poll, sees it
            // equals this field and leaves it uncovered.
            SecurityService.unlockedPackage = lockedPackage;
        } else {
            startActivity(new Intent(this, SecurityAppLock.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (lockedPackage != null) {
            // the locked app stays shut: leave for the home screen
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // super still finishes this screen, so with a locked package the home screen comes up in
        // place of the covered app.
        super.onBackPressed();
    }
}
