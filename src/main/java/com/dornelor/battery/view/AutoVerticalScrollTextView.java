/*
 * A TextView with only the two-argument constructor that layout inflation calls; it adds no
 * behaviour of its own.
 */
package com.dornelor.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The number of the app that the clean has reached.
 */
public class AutoVerticalScrollTextView extends TextView {

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
