/*
 * Serializable holder of a type code and its icon, title and description resource ids, so it can
 * travel in a fragment's argument bundle. createShortcut separately requests a home-screen
 * shortcut.
 */
package com.dornelor.security.free;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class DesktopItem implements Serializable{
  public DesktopItem(int type, int iconRes, int titleRes, int descRes) {
    this.type = type;
    this.iconRes = iconRes;
    this.titleRes = titleRes;
    this.descRes = descRes;
  }

  public DesktopItem() {
  }

  public int type;
  public int iconRes;
  public int titleRes;
  public int descRes;

  /**
   * Broadcasts the launcher's install-shortcut intent with the title string, icon resource and an
   * intent for the given action. "duplicate" false asks the launcher not to add a second copy.
   */
  public static void createShortcut(Context context, int title, String action, int iconId) {
    Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
    shortcutIntent.putExtra("duplicate", false);
    shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(title));
    Intent.ShortcutIconResource iconResource =
        Intent.ShortcutIconResource.fromContext(context, iconId);
    shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);
    Intent intent = new Intent(action);
    shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
    context.sendBroadcast(shortcutIntent);
  }
}
