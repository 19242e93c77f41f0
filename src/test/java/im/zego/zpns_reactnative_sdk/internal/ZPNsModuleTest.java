/*
 * Drives RCTZegoZPNsModule under Robolectric through ExampleApp.JsHost, which records every event
 * sent to JS. Results are checked in four places: those recorded events, the Android log via
 * ShadowLog, the shadowed NotificationManager, and services started on the shadowed application.
 * FCM data messages arrive as broadcasts with the c2dm RECEIVE action. Each test first resets the
 * module's static state, then loads the package and enables FCM.
 */
package im.zego.zpns_reactnative_sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import im.zego.zpns.ZPNsManager;
import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.enums.ZPNsConstants.PushSource;
import im.zego.zpns.util.ZPNsConfig;
import im.zego.zpns_reactnative_sdk.ExampleApp;
import im.zego.zpns_reactnative_sdk.RCTZegoZPNsModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Arguments shadow makes the module build JavaOnlyMap instances, and the bridge package has to
 * be instrumented so Robolectric can apply that shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleApp.ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")
public class ZPNsModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ExampleApp.JsHost js;
    private RCTZegoZPNsModule module;
    /**
     * ExampleApp.promise writes the resolved value into slot 0, or the reject arguments array if
     * the call rejects, so each test reads the outcome from here.
     */
    private final Object[] resolved = new Object[1];

    @Before
    public void load() {
        // These fields are static and outlive a test within the same JVM, so they are reset before
        // the package is loaded again; otherwise a click or queued message from one test would
        // show up in the next.
        RCTZegoZPNsModule.isBackgroundMessageHandleSet = false;
        RCTZegoZPNsModule.backgroundEventList.clear();
        RCTZegoZPNsModule.clickedResultMap = null;
        ZPNsPluginEventHandler.isRegisterPushInvoked = false;
        js = new ExampleApp.JsHost();
        module = js.load();
        // With FCM enabled, the stub's registerPush picks FCM without looking at the device maker
        // and succeeds with errorCode 0.
        module.setPushConfig(JavaOnlyMap.of("enableFCMPush", true), ExampleApp.promise(resolved));
    }

    private List<ReadableMap> events(String name) {
        List<ReadableMap> found = new ArrayList<>();
        for (Object[] event : js.events) {
            // JsHost records the arguments of emit, so event[0] is the prefixed name and event[1]
            // the map.
            if (event[0].equals(RCTZegoZPNsModule.Prefix + name)) {
                found.add((ReadableMap) event[1]);
            }
        }
        return found;
    }

    private String log(String tag) {
        StringBuilder lines = new StringBuilder();
        ShadowLog.getLogsForTag(tag).forEach(item -> lines.append(item.msg).append('\n'));
        return lines.toString();
    }

    private void register() {
        module.registerPush(false, 0, new JavaOnlyMap(), ExampleApp.promise(resolved));
        // Idling the main looper runs anything that was posted there before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendFCM(Intent intent) {
        app.sendBroadcast(intent.setAction("com.google.android.c2dm.intent.RECEIVE"));
        // The broadcast is delivered only once the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent fcmData(String title) {
        // "n" is the single custom key, so it should turn up as the only entry in extras.
        return new Intent().putExtra("title", title).putExtra("content", "body").putExtra("n", "1");
    }

    private void setForeground(boolean foreground) {
        // The process is named after the package so that ZPNsPluginUtils finds it, and 100 or 400
        // makes isApplicationForeground answer true or false.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                android.os.Process.myPid(), null);
        process.importance = foreground ? 100 : 400;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    private ZPNsMessage click() {
        // XIAOMI should give pushSourceType 3, and the extras JSON carries an int so that number
        // parsing is checked.
        return ZPNsMessage.builder().pushSource(PushSource.XIAOMI).title("t").content("c").extras("{\"id\":7}").build();
    }

    @Test
    public void loadGivesModuleAndSetsHandlerOnSDK() {
        assertEquals("ZPNsNativeModule", module.getName());
        assertEquals("im.zego.zpns.reactnative.", module.getConstants().get("prefix"));
        // Calling the SDK directly still reaches JS, because loading the package set this plugin's
        // handler on ZPNsManager.
        ZPNsManager.getInstance().registerPush(app);
        assertEquals(1, events("registered").size());
    }

    @Test
    public void customLogWritesFlaggedLine() {
        module.writeCustomLog("hello", "js");
        assertTrue(log("ZPNsPlugin").contains("[js] hello"));
    }

    @Test
    public void versionResolvesSDKVersion() {
        module.getVersion(ExampleApp.promise(resolved));
        assertEquals(ZPNsManager.getInstance().getVersion(), resolved[0]);
    }

    @Test
    public void debugSwitchesSDKLogging() {
        // A sentinel is set first, so a null afterwards proves the promise was resolved with null.
        resolved[0] = "unresolved";
        module.enableDebug(true, ExampleApp.promise(resolved));
        assertNull(resolved[0]);
        register();
        assertTrue(log("ZPNsManager").contains("registerPush FCM"));
        // The debug flag is static in ZPNsManager, so it is switched off again to keep other
        // tests' logs unchanged.
        ZPNsManager.enableDebug(false);
    }

    @Test
    public void pushConfigReachesSDKAndLogsDeviceWithoutFCM() {
        // An empty config turns off FCM and every vendor channel, so registration fails with
        // errorCode 1 whatever the device maker.
        module.setPushConfig(new JavaOnlyMap(), ExampleApp.promise(resolved));
        assertTrue(log("ZPNsPlugin").contains("manufacturer: "));
        register();
        assertEquals(1, events("registered").get(0).getInt("errorCode"));
    }

    @Test
    public void registerEmitsRegistered() {
        register();
        ReadableMap registered = events("registered").get(0);
        assertEquals(0, registered.getInt("errorCode"));
        assertTrue(registered.getString("pushID").length() > 0);
        // 1 is the code for FCM.
        assertEquals(1, registered.getInt("pushSourceType"));
    }

    @Test
    public void unregisterThenRegisterGivesNewPushID() {
        register();
        // Unregistering clears the stub's push ID, so the next registration issues a fresh random
        // one.
        module.unregisterPush(ExampleApp.promise(resolved));
        register();
        List<ReadableMap> registered = events("registered");
        assertNotEquals(registered.get(0).getString("pushID"), registered.get(1).getString("pushID"));
    }

    @Test
    public void createsHighImportanceChannel() {
        module.createNotificationChannel(JavaOnlyMap.of("channelID", "calls", "channelName", "Calls", "androidSound", "/raw/ring"));
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("calls");
        assertEquals("Calls", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // A sound path such as "/raw/ring" becomes an android.resource URI under the app's
        // package; the second channel has no androidSound and so gets the system default
        // notification sound.
        assertEquals("android.resource://" + app.getPackageName() + "/raw/ring", channel.getSound().toString());
        module.createNotificationChannel(JavaOnlyMap.of("channelID", "quiet", "channelName", "Quiet"));
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, app.getSystemService(NotificationManager.class).getNotificationChannel("quiet").getSound());
    }

    @Test
    public void postsLocalNotification() {
        module.addLocalNotification(JavaOnlyMap.of("title", "Hi", "content", "there", "payload", "p1",
                "channelID", "calls", "androidSound", "/raw/ring"));
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Hi", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("there", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("calls", posted.getChannelId());
        assertEquals("android.resource://" + app.getPackageName() + "/raw/ring", posted.sound.toString());
        // Tapping the notification opens the app through an ACTION_MAIN intent aimed at its own
        // package, carrying the payload as an extra.
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("p1", opened.getStringExtra("payload"));
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        assertEquals(app.getPackageName(), opened.getPackage());
        assertEquals(Notification.FLAG_AUTO_CANCEL, posted.flags & Notification.FLAG_AUTO_CANCEL);
    }

    @Test
    public void badgeGoesToSDK() {
        module.setLocalBadge(3);
        // The stub logs the badge as "badge of <package>: 3".
        assertTrue(log("ZPNsManager").contains(": 3"));
    }

    @Test
    public void foregroundFCMDataReachesJS() {
        sendFCM(fcmData("hello"));
        // Without setForeground the message takes the foreground path, and its extras arrive as a
        // map in which the value "1" stays a string.
        ReadableMap message = events("throughMessageReceived").get(0);
        assertEquals("hello", message.getString("title"));
        assertEquals("body", message.getString("content"));
        assertEquals("1", message.getMap("extras").getString("n"));
        assertEquals(1, message.getInt("pushSourceType"));
    }

    @Test
    public void backgroundMessageStartsHeadlessTask() {
        setForeground(false);
        sendFCM(fcmData("later"));
        // While no background handler is set, the message only waits in the queue and no service
        // starts.
        assertNull(shadowOf(app).getNextStartedService());
        module.setBackgroundMessageHandler();
        Intent started = shadowOf(app).getNextStartedService();
        HeadlessJsTaskConfig task = new ZPNsService().getTaskConfig(started);
        // The task's data and key are read by reflection.
        ReadableMap data = ReflectionHelpers.callInstanceMethod(task, "getData");
        assertEquals(ZPNsService.TASK_NAME, ReflectionHelpers.callInstanceMethod(task, "getTaskKey"));
        assertEquals("later", data.getString("title"));
        assertEquals("body", data.getString("content"));
        assertTrue(data.getString("extras").contains("\"n\":\"1\""));
        // A background message is not also emitted as a foreground event.
        assertTrue(events("throughMessageReceived").isEmpty());
    }

    @Test
    public void clickAfterRegisterReachesJS() {
        // Registering first sets isRegisterPushInvoked, so the click is emitted at once rather
        // than stored.
        register();
        ZPNsPluginEventHandler.getInstance().onNotificationClicked(app, click());
        ReadableMap clicked = events("notificationClicked").get(0);
        assertEquals("t", clicked.getString("title"));
        assertEquals("c", clicked.getString("content"));
        assertEquals(7, clicked.getMap("extras").getInt("id"));
        assertEquals(3, clicked.getInt("pushSourceType"));
    }

    @Test
    public void clickBeforeRegisterIsReplayedOnceAndStoredAgainAfterTeardown() {
        ZPNsPluginEventHandler.getInstance().onNotificationClicked(app, click());
        assertTrue(events("notificationClicked").isEmpty());
        // The first registration replays the stored click; the second replays nothing, so the
        // stored click is cleared once it has been sent.
        register();
        register();
        assertEquals(1, events("notificationClicked").size());
        // After teardown, a new click is stored again instead of being emitted.
        module.onCatalystInstanceDestroy();
        ZPNsPluginEventHandler.getInstance().onNotificationClicked(app, click());
        assertEquals(1, events("notificationClicked").size());
        assertEquals("t", RCTZegoZPNsModule.clickedResultMap.getString("title"));
    }

    @Test
    public void backgroundQueueStartsInOrderOnceThenAtOnce() {
        setForeground(false);
        sendFCM(fcmData("a"));
        sendFCM(fcmData("b"));
        module.setBackgroundMessageHandler();
        // Two calls still start each queued message only once, in the order the messages arrived.
        module.setBackgroundMessageHandler();
        assertEquals("a", shadowOf(app).getNextStartedService().getStringExtra("title"));
        assertEquals("b", shadowOf(app).getNextStartedService().getStringExtra("title"));
        assertNull(shadowOf(app).getNextStartedService());
        sendFCM(fcmData("c"));
        // Once the handler is set, a new background message starts its task as soon as it arrives.
        assertEquals("c", shadowOf(app).getNextStartedService().getStringExtra("title"));
    }

    @Test
    public void receiverIgnoresNotificationPayloadAndEmptyIntent() {
        // An intent carrying "gcm.n.e" is ignored, and so is an intent with no extras, whether the
        // app is in the foreground or the background.
        sendFCM(fcmData("shown").putExtra("gcm.n.e", "1"));
        sendFCM(new Intent());
        setForeground(false);
        sendFCM(new Intent());
        assertTrue(events("throughMessageReceived").isEmpty());
        assertTrue(RCTZegoZPNsModule.backgroundEventList.isEmpty());
    }

    @Test
    public void convertPushConfigDefaultsAndAppType() {
        ZPNsConfig empty = ZPNsConverter.convertPushConfig(new JavaOnlyMap());
        // An empty map leaves every vendor flag false, every key string empty and appType at
        // ZPNsConfig's default, while an appType of 2 is copied over.
        assertEquals(false, empty.enableHWPush || empty.enableMiPush || empty.enableOppoPush || empty.enableVivoPush);
        assertEquals("", empty.miAppKey + empty.oppoAppSecret + empty.vivoAppID + empty.hwAppID);
        assertEquals(new ZPNsConfig().getAppType(), empty.getAppType());
        assertEquals(2, ZPNsConverter.convertPushConfig(JavaOnlyMap.of("appType", 2)).getAppType());
    }

    @Test
    public void convertExtrasKeepsTopLevelIntsAndStrings() {
        ReadableMap extras = ZPNsConverter.convertExtras("{\"a\":1,\"b\":\"x\",\"c\":true,\"d\":{\"e\":1},\"f\":1.5}");
        // Only top-level ints and strings are kept; the boolean, the nested object and 1.5 are
        // dropped.
        assertEquals(JavaOnlyMap.of("a", 1, "b", "x"), extras);
        for (String empty : new String[]{"", "{}", null, "{oops"}) {
            // Empty, "{}", null and malformed JSON all give an empty map rather than an error.
            assertEquals(new JavaOnlyMap(), ZPNsConverter.convertExtras(empty));
        }
    }

    @Test
    public void convertPushSourceTypeCodes() {
        // In the stub's enum order, each code is the ordinal plus one.
        int[] codes = {1, 2, 3, 4, 5};
        for (PushSource source : PushSource.values()) {
            assertEquals(codes[source.ordinal()], ZPNsConverter.convertPushSourceType(source));
        }
    }
}
