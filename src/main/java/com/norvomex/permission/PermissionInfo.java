/*
 * One row of the permission centre: the permission name, whether it is granted, a title and a
 * description.
 */
package com.norvomex.permission;

/**
 * One permission of the permission centre: its name, whether it is granted, and its texts.
 */
public class PermissionInfo {
    public String permission;
    public boolean granted;
    public String title;
    public String description;
}
