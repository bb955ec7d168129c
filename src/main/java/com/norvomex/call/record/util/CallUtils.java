/*
 * Static helpers that look up the name for a phone number in the app database, format durations as
 * hour, minute and second text, convert dp to pixels, and open a package name or web address.
 * openUrl normalizes the address with toStoreUrl, checks it with isStoreUrl and
 * isVendingAvailable, then passes its one Intent to openInMarket or openInBrowser, both ending in
 * startActivitySafely.
 */
package com.norvomex.call.record.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;

import com.norvomex.call.record.db.CallRecordDatabase;
import com.norvomex.call.record.model.StringPair;
import com.norvomex.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class CallUtils {

    /**
     * 获取通话人
     */
    public static String resolveContactName(Context context, String phoneNumber) {
        // Returns the name from the "select_table_name" pairs when the number is in
        // "contacts_table_name"; returns "-" when it is not and the "stranger" preference is
        // false; otherwise null, as also for a null number, a known number with no matching pair,
        // or any exception. The handle is closed in finally once opened.
        if (phoneNumber == null) {
            return null;
        }
        SQLiteDatabase db = null;
        try {
            CallRecordDatabase database = CallRecordDatabase.getInstance(context);
            db = database.getWritableDatabase();
            ArrayList<StringPair> pairList = database.queryContacts(db, "select_table_name");
            if (database.hasPhoneNumber(db, "contacts_table_name", phoneNumber)) {
                String contactName = findContactName(pairList, phoneNumber);
                if (!TextUtils.isEmpty(contactName)) {
                    return contactName;
                }
            } else {
                boolean stranger = (Boolean) PrefsUtil.getValue(context, "_share_fill_", "stranger", false);
                if (!stranger) {
                    return "-";
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    public static String findContactName(List<StringPair> pairList, String phoneNumber) {
        // The first pair whose number equals phoneNumber exactly wins; the number is not
        // normalized first.
        for (StringPair pair : pairList) {
            if (TextUtils.equals(phoneNumber, pair.second)) {
                return pair.first;
            }
        }
        return null;
    }

    public static int dpToPx(Context context, int dp) {
        // The cast truncates; e.g. 3 dp at density 1.5 gives 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String formatElapsedTime(long start, long end) {
        // Uses the absolute difference, so argument order does not matter; whole days are removed
        // before hours. E.g. a 3,725,000 ms gap gives hour 1, min 2, s 5 and "1h:2m:5s", unpadded.
        long diff = 0;
        if (start < end) {
            diff = end - start;
        } else {
            diff = start - end;
        }
        long day = diff / (24 * 60 * 60 * 1000);
        long hour = (diff / (60 * 60 * 1000) - day * 24);
        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        return hour + "h:" + min + "m:" + s + "s";
    }

    public static String formatMillis(int mi) {
        // Each field is taken modulo its larger unit, so hours wrap at a day; e.g. 3,725,000 ms
        // gives s 5, m 2, h 1 and "01h:02m:05s", each padded to two digits.
        int s = mi % (60 * 1000) / 1000;
        int m = mi % (60 * 60 * 1000) / (60 * 1000);
        int h = mi % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
        String sStr = "00";
        String mStr = "00";
        String hStr = "00";
        if (s != 0) {
            sStr = s < 10 ? "0" + s : String.valueOf(s);
        }

        if (m != 0) {
            mStr = m < 10 ? "0" + m : String.valueOf(m);
        }

        if (h != 0) {
            hStr = h < 10 ? "0" + h : String.valueOf(h);
        }
        return hStr + "h:" + mStr + "m:" + sStr + "s";
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        url = toStoreUrl(url);
        if (isStoreUrl(url)) {
            if (isVendingAvailable(context)) {
                openInMarket(context, url, intent);
            } else {
                openInBrowser(context, url, intent);
            }
        } else {
            openInBrowser(context, url, intent);
        }
    }

    public static String toStoreUrl(String pkgName) {
        // Anything starting with "http" passes unchanged; any other string is treated as a package
        // name and appended to the store details prefix.
        return pkgName.startsWith("http") ? pkgName : "https://play.google.com/store/apps/details?id=" + pkgName;
    }

    public static boolean isStoreUrl(String url) {
        return url.startsWith("https://play.google.com/store/apps/details?id=");
    }

    public static boolean isVendingAvailable(Context context) {
        boolean result = false;
        try {
            PackageManager manager = context.getPackageManager();
            int status = 0;
            // Throws for a package that is not installed, which the catch turns into false; a
            // disabled store app also gives false.
            status = manager.getApplicationEnabledSetting("com.android.vending");
            result = status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (Exception e) {
            //ignore.
        }
        return result;
    }

    public static void openInMarket(Context context, String url, Intent intent) {
        url = url.replace("https://play.google.com/store/apps/details?id=", "market://details?id=");
        intent.setPackage("com.android.vending");
        intent.setData(Uri.parse(url));
        startActivitySafely(context, intent);
    }

    /**
     * Non-Activity contexts need FLAG_ACTIVITY_NEW_TASK to start an activity; setFlags replaces
     * any flags already set. Failures such as no matching activity are printed and dropped.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            if (context instanceof Activity) {
                context.startActivity(intent);
            } else {
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openInBrowser(Context context, String url, Intent intent) {
        intent.setData(Uri.parse(url));
        // Pins the intent to the first resolving app's package; with no match the intent stays
        // implicit.
        String handlerPackage = findHandlerPackage(context, intent);
        if (handlerPackage != null) {
            intent.setPackage(handlerPackage);
        }
        startActivitySafely(context, intent);
    }

    public static String findHandlerPackage(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = manager.queryIntentActivities(intent, 0);
        if (resolveInfos.size() > 0) {
            return resolveInfos.get(0).activityInfo.packageName;
        }
        return null;
    }
}
