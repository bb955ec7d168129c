/*
 * A ProgressBar whose default style is the platform's horizontal bar, so it draws a bar rather
 * than a spinner.
 */
package com.dornelor.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The clean's progress, 0 to 100.
 */
public class HoloProgressBar extends ProgressBar {

    public HoloProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
