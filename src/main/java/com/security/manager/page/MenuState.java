/*
 * One shared static int, zero until something assigns it.
 */
package com.security.manager.page;

/**
 * The menu that the app-lock screens show.
 */
public class MenuState {
    public static int currentMenu;
}
