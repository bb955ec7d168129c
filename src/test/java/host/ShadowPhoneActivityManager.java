/*
 * Extends Robolectric's ActivityManager shadow in two ways. Memory figures come from a shared
 * static map keyed by pid. killBackgroundProcesses removes the killed package's processes from the
 * list the shadow reports. The two are independent: a pid gets its figure whether or not it is in
 * the process list.
 */
package host;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host's part that Robolectric leaves out: each running process's memory, as the phone reports
 * it (private dirty in kB, from {@link #PRIVATE_DIRTY} by pid), and a
 * background process that the app kills leaves the phone's list of running processes.
 */
@Implements(ActivityManager.class)
public class ShadowPhoneActivityManager extends ShadowActivityManager {
    /**
     * Maps pid to kB. It is static, so values stay across tests until they are removed.
     */
    public static final Map<Integer, Integer> PRIVATE_DIRTY = new HashMap<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // One MemoryInfo per pid, in the same order as pids.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // Only otherPrivateDirty is set, so getTotalPrivateDirty, which adds the dalvik,
            // native and other parts, returns this same figure. For example, PRIVATE_DIRTY {42:
            // 5120} with pids {42, 7} gives 5120 and 0.
            infos[i].otherPrivateDirty = PRIVATE_DIRTY.getOrDefault(pids[i], 0);
        }
        return infos;
    }

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        // Keeps the base shadow's handling of the call before the list is trimmed.
        super.killBackgroundProcesses(packageName);
        List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> running = getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : running != null ? running : left) {
            // A process is dropped when its pkgList names the package, whatever its importance. A
            // process with a null pkgList is always kept.
            if (process.pkgList == null || !Arrays.asList(process.pkgList).contains(packageName)) {
                left.add(process);
            }
        }
        // Replaces the shadow's list, so later getRunningAppProcesses calls, including those made
        // by ShadowAndroidProcesses, no longer see the package.
        setProcesses(left);
    }
}
