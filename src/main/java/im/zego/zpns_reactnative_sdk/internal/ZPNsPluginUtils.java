/*
 * Tells whether this app's own process is in the foreground, by finding it by package name among
 * the processes that ActivityManager reports.
 */
package im.zego.zpns_reactnative_sdk.internal;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ZPNsPluginUtils {
    /** True when this app's process is the one in the foreground. */
    public static boolean isApplicationForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // No process list counts as background.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND (100) gives true; lower levels such as 400 give
                // false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
