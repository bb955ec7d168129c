/*
 * Inverts the boolean that PrefsUtil holds under the given key in FILE, so storing true there
 * turns that key off; FiveStarView's rate button writes it.
 */
package security.ivymobi.com.commonlib;

import android.content.Context;

import com.norvomex.util.PrefsUtil;

/**
 * Whether the rating card of a screen shows: it does until its key is set in "comment_file",
 * which a rate tap on a FiveStarView of that key does.
 */
public class AdConfig {
    public static final String FILE = "comment_file";

    public static boolean isEnabled(Context context, String key) {
        return !PrefsUtil.getBoolean(context, FILE, key);
    }
}
