package im.zego.zpns_reactnative_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the React Native host (its JS side and native maps) under Robolectric, and runs the
 * module once as an app would: mvn -q test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleApp.ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")
public class ExampleApp {
    /** Native maps need the device's JNI library; JavaOnlyMap takes their place. */
    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        protected static WritableMap createMap() {
            return new JavaOnlyMap();
        }
    }

    /** The JS side: records each event that the module emits as {name, data}. */
    public static class JsHost extends ReactApplicationContext {
        public final List<Object[]> events = new ArrayList<>();

        public JsHost() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
            return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                    (proxy, method, args) -> events.add(args)));
        }

        /** Loads the package as the host app does and returns its module. */
        public RCTZegoZPNsModule load() {
            return (RCTZegoZPNsModule) new RCTZegoZPNsPackage().createNativeModules(this).get(0);
        }
    }

    public static PromiseImpl promise(Object[] resolved) {
        return new PromiseImpl(args -> resolved[0] = args[0], args -> resolved[0] = args);
    }

    @Test
    public void run() {
        JsHost js = new JsHost();
        RCTZegoZPNsModule module = js.load();
        Object[] resolved = new Object[1];
        module.setPushConfig(JavaOnlyMap.of("enableFCMPush", true), promise(resolved));
        module.registerPush(false, 0, new JavaOnlyMap(), promise(resolved));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Dinner").putExtra("content", "At eight?").putExtra("roomID", "42"));
        shadowOf(Looper.getMainLooper()).idle();
        for (Object[] event : js.events) {
            System.out.println("JS event " + event[0] + ": " + event[1]);
        }
    }
}
