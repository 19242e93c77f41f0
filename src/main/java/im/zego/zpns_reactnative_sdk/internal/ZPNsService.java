package im.zego.zpns_reactnative_sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/**
 * Runs a background message in JS as the headless task TASK_NAME, with the message map as its data.
 */
public class ZPNsService extends HeadlessJsTaskService {
    public static final String TASK_NAME = "ZPNsBackgroundMessageHandler";

    /** Starts cls for work; the caller has already taken the wake lock. */
    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work, boolean useWakefulService) {
        context.startService(work.setClass(context, cls));
    }

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        return new HeadlessJsTaskConfig(TASK_NAME, Arguments.fromBundle(extras), 60000, true);
    }
}
