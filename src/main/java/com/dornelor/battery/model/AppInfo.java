/*
 * A plain holder of package name, shown label and icon, filled field by field.
 */
package com.dornelor.battery.model;

import android.graphics.drawable.Drawable;

/**
 * A running app that drains the battery.
 */
public class AppInfo {
    public String packageName;
    public String label;
    public Drawable icon;
}
