/*
 * Bridges a push-notification SDK to React Native JavaScript: it applies push settings, registers
 * and unregisters the device, creates Android notification channels, posts local notifications and
 * sets the app icon badge. Its static fields are shared state with the event handler and the
 * headless service. The bridge context, a click result waiting to be delivered, and a list of
 * background messages waiting for JavaScript to install its handler are all held there. A click
 * that arrives before JavaScript is ready is emitted only once registerPush runs. Background
 * messages queued earlier start as headless tasks only once setBackgroundMessageHandler is called.
 */
package im.zego.zpns_reactnative_sdk;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import im.zego.zpns.ZPNsManager;
import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.util.ZPNsConfig;
import im.zego.zpns_reactnative_sdk.internal.ZPNsConverter;
import im.zego.zpns_reactnative_sdk.internal.ZPNsLogWriter;
import im.zego.zpns_reactnative_sdk.internal.ZPNsPluginEventHandler;
import im.zego.zpns_reactnative_sdk.internal.ZPNsService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RCTZegoZPNsModule extends ReactContextBaseJavaModule {
    /**
     * Static so code outside a module instance can reach the bridge; it is overwritten each time a
     * new module is constructed, for example when the bridge is rebuilt.
     */
    public static ReactApplicationContext reactContext;
    /**
     * Every event name sent to JavaScript starts with this, e.g.
     * "im.zego.zpns.reactnative.notificationClicked"; getConstants exports it so the JavaScript
     * side can build the same names.
     */
    public static final String Prefix = "im.zego.zpns.reactnative.";
    /**
     * Becomes true once JavaScript calls setBackgroundMessageHandler and is never set back to
     * false in this class.
     */
    public static Boolean isBackgroundMessageHandleSet = false;
    /**
     * Holds a click payload that could not be delivered yet; registerPush emits it and then sets
     * it back to null, so it is delivered at most once.
     */
    public static WritableMap clickedResultMap;
    /**
     * Pairs the payload for JavaScript with the original message, because the message is still
     * needed to pick the wakeful mode; iteration must lock the list itself, as
     * Collections.synchronizedList requires.
     */
    public static List<Pair<WritableMap, ZPNsMessage>> backgroundEventList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Publishes this instance to the event handler so incoming pushes can reach the bridge.
     */
    public RCTZegoZPNsModule(ReactApplicationContext inReactContext) {
        super(inReactContext);
        reactContext = inReactContext;
        ZPNsPluginEventHandler.plugin_instance = this;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        ZPNsPluginEventHandler.plugin_instance = null;
        ZPNsPluginEventHandler.isRegisterPushInvoked = false;
    }

    @Override
    public String getName() {
        return "ZPNsNativeModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> map = new HashMap<>();
        map.put("prefix", Prefix);
        return map;
    }

    @ReactMethod
    public void writeCustomLog(String content, String logFlag) {
        ZPNsLogWriter.writeLog(content, logFlag);
    }

    @ReactMethod
    public void getVersion(final Promise promise) {
        String version = ZPNsManager.getInstance().getVersion();
        promise.resolve(version);
    }

    @ReactMethod
    public void enableDebug(Boolean debug, Promise promise) {
        ZPNsManager.enableDebug(debug);
        promise.resolve(null);
    }


    @ReactMethod
    public void setPushConfig(ReadableMap config, Promise promise) {
        ZPNsConfig pushConfig = ZPNsConverter.convertPushConfig(config);
        ZPNsManager.setPushConfig(pushConfig);
        if (!pushConfig.enableFCMPush) {
            // 非 FCM 推送，打印当手机型号以及厂商信息
            ZPNsLogWriter.printSystemProperty();
        }
        promise.resolve(null);
    }

    @ReactMethod
    public void registerPush(Boolean force, Integer fcmDefaultChannel, ReadableMap notificationChannelConfig, Promise promise) {
        ZPNsPluginEventHandler.isRegisterPushInvoked = true;
        // The emit is posted to the main thread instead of being made inline, so it runs after
        // this call has returned.
        if (clickedResultMap != null && reactContext != null) {
            // 通知回调中未启动 App 的情况，确保在 register push 后处理通知回调
            new Handler(Looper.getMainLooper()).post(() -> {
                // Checked again inside the posted task because an earlier post may already have
                // emitted and cleared the pending result before this one runs.
                if (clickedResultMap != null && reactContext != null) {
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(Prefix + "notificationClicked", clickedResultMap);
                    clickedResultMap = null;
                }
            });
        }
        // The SDK takes an Application, so the application context is cast to one.
        ZPNsManager.getInstance().registerPush((Application) reactContext.getApplicationContext());
        promise.resolve(null);
    }

    // for JS
    @ReactMethod
    public void addListener(String eventName) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    // for JS
    @ReactMethod
    public void removeListeners(Integer count) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @ReactMethod
    public void unregisterPush(Promise promise) {
        ZPNsManager.getInstance().unregisterPush();
        promise.resolve(null);
    }

    @ReactMethod
    public void createNotificationChannel(ReadableMap map) {
        /// 只有在 Android 的版本 >= Android 8 ，才需要创建通知管道 (channel)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Application app = (Application) reactContext.getApplicationContext();
            NotificationManager manager = app.getSystemService(NotificationManager.class);

            String channelID = map.hasKey("channelID") ? map.getString("channelID") : "";
            String channelName = map.hasKey("channelName") ? map.getString("channelName") : "";
            String androidSound = map.hasKey("androidSound") ? map.getString("androidSound") : "";

            Uri uri = Uri.parse("android.resource://" + app.getPackageName() + androidSound);
            NotificationChannel channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
            // With no sound name, the channel keeps the system default sound.
            if (!androidSound.equals("")) {
                channel.setSound(uri, null);
            }
            manager.createNotificationChannel(channel);
        }
    }
    @ReactMethod
    public void addLocalNotification(ReadableMap map) {
        Application app = (Application) reactContext.getApplicationContext();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        String title = map.hasKey("title") ? map.getString("title") : "";
        String content = map.hasKey("content") ? map.getString("content") : "";
        String payload = map.hasKey("payload") ? map.getString("payload") : "";
        String channelID = map.hasKey("channelID") ? map.getString("channelID") : "";
        String androidSound = map.hasKey("androidSound") ? map.getString("androidSound") : "";
        int id = app.getResources().getIdentifier("ic_launcher", "mipmap", app.getPackageName());

        Notification.Builder builder = new Notification.Builder(app);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(id);

        // The channel ID is applied only when one is given and the device is on Android 8 or
        // later.
        if (!channelID.equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(channelID);
            }
        }

        if (!androidSound.equals("")) {
            Uri uri = Uri.parse("android.resource://" + app.getPackageName() + androidSound);
            builder.setSound(uri);
        }

        // A launcher intent restricted to this package, so a tap brings up the app's main
        // activity; the payload travels as the "payload" extra only when it is non-empty.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        if (!payload.equals("")) {
            intent.putExtra("payload", payload);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        // The ID is fixed at 1, so each new local notification replaces the previous one still on
        // screen.
        manager.notify(1, notification);
    }

    @ReactMethod
    public void setLocalBadge(int badge) {
        ZPNsManager.getInstance().setApplicationIconBadgeNumber(reactContext.getApplicationContext(), badge);
    }

    /**
     * Only FCM messages can return true. Priority is read through reflection, so Firebase
     * libraries without getPriority still work. Any exception or error leaves the result false.
     */
    private boolean getUseWakefulService(ZPNsMessage msg) {
        boolean use_wakeful_service = false;
        if (msg.getPushSource() == ZPNsConstants.PushSource.FCM) {
            // 兼容低版本 firebase sdk 没有 getPriority 的情况
            try {
                Object remoteMessage = msg.getPushMessage();
                Method m = remoteMessage.getClass().getDeclaredMethod("getPriority");
                m.setAccessible(true);
                int priority = (Integer) m.invoke(remoteMessage);
                ZPNsLogWriter.writeLog("FCM message priority: " + priority, "");
                // 无法区分 normal 和 high，故只认为 high 是开启 wakeful 服务
                if (priority == 1) {
                    use_wakeful_service = true;
                }
            } catch (Exception | Error e) {
            }
        }
        return use_wakeful_service;
    }


    @ReactMethod
    public void setBackgroundMessageHandler() {
        isBackgroundMessageHandleSet = true;
        // Holding the list's lock for the whole loop means messages added from other threads wait
        // until the clear below, so none is lost between the loop and the clear.
        synchronized (backgroundEventList) {
            for (Pair<WritableMap, ZPNsMessage> pair : backgroundEventList) {
                WritableMap map = pair.first;
                boolean use_wakeful_service = getUseWakefulService(pair.second);
                Intent startIntent = new Intent(reactContext, ZPNsService.class);
                startIntent.putExtras(Arguments.toBundle(map));
                // The wake lock is taken before the work is enqueued, so the device stays awake
                // until the headless task starts.
                HeadlessJsTaskService.acquireWakeLockNow(reactContext);
                ZPNsService.enqueueWork(reactContext, ZPNsService.class, 10000, startIntent, use_wakeful_service);

                ZPNsLogWriter.writeLog("onThroughBackgroundMessage. title: " + map.getString("title") + ", content: " + map.getString("content") + ", extras: " + map.getString("extras"), "");
            }
            // Cleared inside the same lock, so each queued message is started exactly once.
            backgroundEventList.clear();
        }
    }
}
