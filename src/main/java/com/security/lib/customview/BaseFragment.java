/*
 * The base onCreate calls exactly one of two hooks after super.onCreate: restoreState when the
 * fragment is re-created, and loadArguments otherwise. Both hooks do nothing here.
 */
package com.security.lib.customview;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Base of the app-lock fragments: a new fragment reads its arguments, a re-created one its saved
 * state, before the subclass goes on.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            // getArguments is null when no arguments were set, and that null is passed on.
            loadArguments(getArguments());
        }
    }

    protected void loadArguments(Bundle arguments) {
    }

    protected void restoreState(Bundle savedInstanceState) {
    }
}
