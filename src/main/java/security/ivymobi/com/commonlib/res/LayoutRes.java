package security.ivymobi.com.commonlib.res;

import com.dornelor.security.free.R;

/**
 * The notification's layout.
 */
public final class LayoutRes {
    public static final int layout_security_notification = R.layout.layout_security_notification;
}
