package security.ivymobi.com.commonlib.res;

import com.dornelor.security.free.R;

/**
 * The notification's texts.
 */
public final class StringRes {
    public static final int state_good = R.string.state_good;
    public static final int deep_option = R.string.deep_option;
    public static final int level_bad = R.string.level_bad;
    public static final int have_problem_option = R.string.have_problem_option;
    public static final int level_much_bad = R.string.level_much_bad;
    public static final int right_now_option = R.string.right_now_option;
    public static final int security_ram_clean = R.string.security_ram_clean;
    public static final int current_ram = R.string.current_ram;
    public static final int security_clean = R.string.security_clean;
    public static final int current_junk = R.string.current_junk;
    public static final int security_battery_saver = R.string.security_battery_saver;
    public static final int battery_app = R.string.battery_app;
    public static final int advice_clean = R.string.advice_clean;
    public static final int button_clear = R.string.button_clear;
}
