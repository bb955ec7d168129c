package security.ivymobi.com.commonlib.res;

import com.dornelor.security.free.R;

/**
 * The app's drawables under the names that the notification uses.
 */
public final class DrawableRes {
    public static final int ram_speed = R.drawable.ram_speed;
    public static final int junk_clean = R.drawable.junk_clean;
    public static final int battery = R.drawable.battery;
    public static final int ic_launcher = R.mipmap.ic_launcher;
}
