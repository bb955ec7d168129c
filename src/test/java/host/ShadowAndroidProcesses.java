/*
 * Replaces AndroidProcesses.getRunningAppProcesses, which would otherwise read /proc. The running
 * processes come from Robolectric's ActivityManager instead. Each one is turned into an
 * AndroidAppProcess by writing its fields into a Parcel and reading them back through the class's
 * CREATOR. Whatever process list a test sets on the ActivityManager is therefore what the app
 * sees.
 */
package host;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Parcel;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's app processes as android-processes reads them from /proc: the host has none there,
 * so they are the running processes that the phone's ActivityManager holds.
 */
@Implements(AndroidProcesses.class)
public class ShadowAndroidProcesses {

    @Implementation
    protected static List<AndroidAppProcess> getRunningAppProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> running = ((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // A null list from the ActivityManager gives an empty result.
        for (ActivityManager.RunningAppProcessInfo info : running != null ? running : new ArrayList<ActivityManager.RunningAppProcessInfo>()) {
            Parcel parcel = Parcel.obtain();
            // A Parcel is read back in the order it was written. This write order (name, pid,
            // foreground byte, uid) therefore has to be the order the CREATOR reads.
            parcel.writeString(info.processName);
            parcel.writeInt(info.pid);
            // Only IMPORTANCE_FOREGROUND writes 1. Every other importance writes 0.
            parcel.writeByte((byte) (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? 1 : 0));
            parcel.writeInt(info.uid);
            // Rewinds the parcel so the CREATOR starts reading at the first field written.
            parcel.setDataPosition(0);
            processes.add(AndroidAppProcess.CREATOR.createFromParcel(parcel));
            // Returns the parcel to the pool once the process object has been built from it.
            parcel.recycle();
        }
        return processes;
    }
}
