/*
 * Small stateless helpers for screens on FragmentActivity: typed view lookup, status-bar height,
 * starts for a result with optional extras, short toasts and dp conversion, which is handed to
 * CallUtils.
 */
package security.ivymobi.com.commonlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.norvomex.call.record.util.CallUtils;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The cast is unchecked because of erasure, so a wrong view type fails with ClassCastException
     * where the caller assigns the result, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * The status bar's height in pixels, from the framework's dimension; 0 when it has none.
     */
    public int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Starts cls for a result, with the bundle's entries as the intent's extras.
     */
    public void openActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the activity with no extras instead of failing.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public int dpToPx(int dp) {
        return CallUtils.dpToPx(this, dp);
    }
}
