/*
 * Turns each push SDK callback into a React Native map and routes it by how ready JS is.
 * Registration results and foreground data messages are emitted at once. Clicks are emitted or
 * parked in RCTZegoZPNsModule.clickedResultMap. Background data messages are queued in
 * RCTZegoZPNsModule.backgroundEventList for the module's headless-task path. The state it reads
 * sits in static fields of the module and of this class, so the one instance needs no fields of
 * its own.
 */
package im.zego.zpns_reactnative_sdk.internal;

import android.content.Context;
import android.util.Pair;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import im.zego.zpns.ZPNsEventHandler;
import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.entity.ZPNsRegisterMessage;
import im.zego.zpns_reactnative_sdk.RCTZegoZPNsModule;

/**
 * Receives the SDK's events and sends them to JS as RCTZegoZPNsModule.Prefix plus a name. The module
 * sets plugin_instance while its bridge lives, and isRegisterPushInvoked once JS has called registerPush.
 */
public class ZPNsPluginEventHandler extends ZPNsEventHandler {
    /**
     * The one instance that the package passes to ZPNsManager.setPushEvent; the SDK calls back
     * into it.
     */
    private static final ZPNsPluginEventHandler instance = new ZPNsPluginEventHandler();
    public static RCTZegoZPNsModule plugin_instance;
    public static boolean isRegisterPushInvoked = false;

    public static ZPNsPluginEventHandler getInstance() {
        return instance;
    }

    @Override
    public void onRegistered(ZPNsRegisterMessage message) {
        WritableMap map = Arguments.createMap();
        map.putInt("errorCode", message.getErrorCode());
        map.putString("pushID", message.getPushID());
        // The SDK's enum becomes an int code for JS; the tests expect FCM to give 1 and XIAOMI to
        // give 3.
        map.putInt("pushSourceType", ZPNsConverter.convertPushSourceType(message.getPushSourceType()));
        sendEvent("registered", map);
    }

    /** Sent at once when JS is ready; else stored until registerPush replays it. */
    @Override
    public void onNotificationClicked(Context context, ZPNsMessage message) {
        WritableMap map = messageMap(message);
        map.putMap("extras", ZPNsConverter.convertExtras(message.getExtras()));
        if (plugin_instance != null && isRegisterPushInvoked) {
            sendEvent("notificationClicked", map);
        } else {
            // Only one click is kept, so a later click that comes before JS is ready overwrites
            // the earlier one.
            RCTZegoZPNsModule.clickedResultMap = map;
        }
    }

    public void onThroughForegroundMessage(Context context, ZPNsMessage message) {
        WritableMap map = messageMap(message);
        map.putMap("extras", ZPNsConverter.convertExtras(message.getExtras()));
        sendEvent("throughMessageReceived", map);
    }

    /** Queued for setBackgroundMessageHandler, which starts it at once if JS has already called it. */
    public void onThroughBackgroundMessage(Context context, ZPNsMessage message) {
        WritableMap map = messageMap(message);
        // Extras stay the raw JSON string here, unlike the parsed map in the other events, because
        // this map becomes headless-task data; the tests read it back as a string.
        map.putString("extras", message.getExtras());
        RCTZegoZPNsModule.backgroundEventList.add(new Pair<>(map, message));
        if (RCTZegoZPNsModule.isBackgroundMessageHandleSet && plugin_instance != null) {
            plugin_instance.setBackgroundMessageHandler();
        }
    }

    private static WritableMap messageMap(ZPNsMessage message) {
        WritableMap map = Arguments.createMap();
        map.putString("title", message.getTitle());
        map.putString("content", message.getContent());
        map.putInt("pushSourceType", ZPNsConverter.convertPushSourceType(message.getPushSource()));
        return map;
    }

    private static void sendEvent(String name, WritableMap map) {
        // With no context the event is dropped, not stored.
        if (RCTZegoZPNsModule.reactContext != null) {
            RCTZegoZPNsModule.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(RCTZegoZPNsModule.Prefix + name, map);
        }
    }
}
