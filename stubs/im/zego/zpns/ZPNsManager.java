// Stand-in for the push SDK's ZPNsManager (the maker's SDK can't be had here; no vendor push service or
// launcher stands behind it). registerPush picks a channel from the last config and issues a random push ID;
// the badge goes to the Android log.
package im.zego.zpns;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import im.zego.zpns.entity.ZPNsRegisterMessage;
import im.zego.zpns.enums.ZPNsConstants.PushSource;
import im.zego.zpns.util.ZPNsConfig;

import java.util.Locale;
import java.util.UUID;

public class ZPNsManager {
    private static final String TAG = "ZPNsManager";
    private static final ZPNsManager instance = new ZPNsManager();
    private static boolean debug;
    private static ZPNsConfig config = new ZPNsConfig();
    private static ZPNsEventHandler eventHandler;
    private String pushID;

    public static ZPNsManager getInstance() {
        return instance;
    }

    public String getVersion() {
        return "1.0.0-standin";
    }

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void setPushConfig(ZPNsConfig pushConfig) {
        config = pushConfig;
    }

    public static void setPushEvent(ZPNsEventHandler handler) {
        eventHandler = handler;
    }

    /** FCM when enabled, else the enabled vendor channel of this device's maker; none gives error 1. */
    public void registerPush(Application application) {
        PushSource source = PushSource.FCM;
        boolean enabled = config.enableFCMPush;
        if (!enabled) {
            switch (Build.MANUFACTURER.toLowerCase(Locale.ROOT)) {
                case "huawei": source = PushSource.HUAWEI; enabled = config.enableHWPush; break;
                case "xiaomi": source = PushSource.XIAOMI; enabled = config.enableMiPush; break;
                case "oppo": source = PushSource.OPPO; enabled = config.enableOppoPush; break;
                case "vivo": source = PushSource.VIVO; enabled = config.enableVivoPush; break;
                default: break;
            }
        }
        if (enabled && pushID == null) {
            pushID = UUID.randomUUID().toString();
        }
        ZPNsRegisterMessage message = new ZPNsRegisterMessage(enabled ? 0 : 1, enabled ? pushID : "", source);
        if (debug) {
            Log.d(TAG, "registerPush " + source + ", errorCode " + message.getErrorCode());
        }
        if (eventHandler != null) {
            eventHandler.onRegistered(message);
        }
    }

    public void unregisterPush() {
        pushID = null;
    }

    public void setApplicationIconBadgeNumber(Context context, int number) {
        Log.i(TAG, "badge of " + context.getPackageName() + ": " + number);
    }
}
