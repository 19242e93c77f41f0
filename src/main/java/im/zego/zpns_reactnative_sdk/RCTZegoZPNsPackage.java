package im.zego.zpns_reactnative_sdk;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import im.zego.zpns.ZPNsManager;
import im.zego.zpns_reactnative_sdk.internal.ZPNsPluginEventHandler;

import java.util.Collections;
import java.util.List;

/**
 * The package a React Native app loads: the module, with the plugin's handler set on the push SDK.
 */
public class RCTZegoZPNsPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        ZPNsManager.setPushEvent(ZPNsPluginEventHandler.getInstance());
        return Collections.singletonList(new RCTZegoZPNsModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
