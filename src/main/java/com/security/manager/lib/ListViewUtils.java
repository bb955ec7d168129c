/*
 * Stateless static helpers shared by the lock screens; each call stands alone.
 */
package com.security.manager.lib;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norvomex.util.PrefsUtil;

/**
 * Small helpers of the app-lock screens.
 */
public class ListViewUtils {

    public static void log(String message) {
        Log.d("AppLock", message);
    }

    /**
     * Whether the app still lacks usage access, which it needs to see the app in front.
     */
    public static boolean needsUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing, and any mode other than MODE_ALLOWED
        // counts as lacking access, MODE_DEFAULT included.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) != AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Tells the list's own adapter, also behind header views, that its data changed.
     */
    public static void notifyDataSetChanged(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // HeaderViewListAdapter is not a BaseAdapter, so the adapter it wraps must be taken out
        // before it can be notified.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // A null adapter, or one that is not a BaseAdapter, is skipped without notice.
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    public static void openRating(Context context) {
        PrefsUtil.openMarket(context, context.getPackageName());
    }
}
