/*
 * Exactly one of the two hooks runs for each creation, so state that both a fresh and a re-created
 * screen need must be set in both overrides. Both hooks are empty here.
 */
package com.security.manager.lib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app-lock screens: a new screen reads its intent, a re-created one its saved state,
 * both before the subclass builds its content.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            handleIntent(getIntent());
        }
    }

    protected void handleIntent(Intent intent) {
    }

    protected void restoreState(Bundle savedInstanceState) {
    }
}
