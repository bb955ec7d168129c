package com.dornelor.battery.model;

/**
 * A running app as the battery saver's list shows it.
 */
public class AppItem extends AppInfo {
}
