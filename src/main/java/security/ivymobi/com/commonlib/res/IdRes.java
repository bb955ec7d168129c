package security.ivymobi.com.commonlib.res;

import com.dornelor.security.free.R;

/**
 * The view ids of the notification's layout.
 */
public final class IdRes {
    public static final int state = R.id.state;
    public static final int state_des = R.id.state_des;
    public static final int mobile = R.id.mobile;
    public static final int icon = R.id.icon;
    public static final int title = R.id.title;
    public static final int click_see = R.id.click_see;
    public static final int layout_security_notification = R.id.layout_security_notification;
}
