package com.norvomex.rating;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs: a support DialogFragment.
 */
public class BaseDialogFragment extends DialogFragment {
}
