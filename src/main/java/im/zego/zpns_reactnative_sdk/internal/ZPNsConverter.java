/*
 * Translates between the JavaScript bridge's maps and the SDK's types: it builds a push
 * configuration from a map and back, and turns an extras JSON string into a map. It also maps push
 * sources to the integers JavaScript uses. All members are static and stateless.
 */
package im.zego.zpns_reactnative_sdk.internal;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.util.ZPNsConfig;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ZPNsConverter {
    /**
     * Each missing boolean becomes false and each missing string becomes "". The app type is set
     * only when the key is present, and otherwise keeps the configuration's own default. The badge
     * flag is applied through a method rather than a field.
     */
    public static ZPNsConfig convertPushConfig(ReadableMap map) {
        ZPNsConfig config = new ZPNsConfig();
        config.enableHWPush = map.hasKey("enableHWPush") ? map.getBoolean("enableHWPush") : false;
        config.enableMiPush = map.hasKey("enableMiPush") ? map.getBoolean("enableMiPush") : false;
        config.enableOppoPush = map.hasKey("enableOppoPush") ? map.getBoolean("enableOppoPush") : false;
        config.enableVivoPush = map.hasKey("enableVivoPush") ? map.getBoolean("enableVivoPush") : false;
        config.enableFCMPush = map.hasKey("enableFCMPush") ? map.getBoolean("enableFCMPush") : false;
        
        boolean enableHwBadge = map.hasKey("enableHwBadge") ? map.getBoolean("enableHwBadge") : false;
        config.enableHwBadge(enableHwBadge);
        
        config.miAppID = map.hasKey("miAppID") ? map.getString("miAppID") : "";
        config.miAppKey = map.hasKey("miAppKey") ? map.getString("miAppKey") : "";
        config.oppoAppID = map.hasKey("oppoAppID") ? map.getString("oppoAppID") : "";
        config.oppoAppSecret = map.hasKey("oppoAppSecret") ? map.getString("oppoAppSecret") : "";
        config.oppoAppKey = map.hasKey("oppoAppKey") ? map.getString("oppoAppKey") : "";
        config.vivoAppID = map.hasKey("vivoAppID") ? map.getString("vivoAppID") : "";
        config.vivoAppKey = map.hasKey("vivoAppKey") ? map.getString("vivoAppKey") : "";
        config.hwAppID = map.hasKey("hwAppID") ? map.getString("hwAppID") : "";

        if (map.hasKey("appType")) {
            int type = map.getInt("appType");
            config.setAppType(type);
        }
        return config;
    }
    /**
     * Holds each value convertPushConfig sets except the badge flag, with booleans and the app
     * type boxed.
     */
    public static HashMap<String, Object> cnvZPNsConfigObjectToMap(ZPNsConfig object) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("enableHWPush", object.enableHWPush);
        data.put("enableMiPush", object.enableMiPush);
        data.put("enableVivoPush", object.enableVivoPush);
        data.put("enableOppoPush", object.enableOppoPush);
        data.put("enableFCMPush", object.enableFCMPush);

        data.put("miAppID", object.miAppID);
        data.put("miAppKey", object.miAppKey);
        data.put("oppoAppID", object.oppoAppID);
        data.put("oppoAppSecret", object.oppoAppSecret);
        data.put("oppoAppKey", object.oppoAppKey);
        data.put("vivoAppID", object.vivoAppID);
        data.put("vivoAppKey", object.vivoAppKey);
        data.put("hwAppID", object.hwAppID);

        data.put("appType", object.getAppType());
        return data;
    }
    /**
     * Null, "" and "{}" give an empty map. Only top-level integer and string values are copied;
     * booleans, decimals, longs, nested objects and arrays are dropped. Example:
     * {"a":1,"b":"x","c":true,"d":1.5} gives {a:1, b:"x"}.
     */
    public static WritableMap convertExtras(String extras) {
        WritableMap result = Arguments.createMap();
        if (TextUtils.isEmpty(extras) || extras.equals("{}")) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(extras);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.get(key);
                if (value instanceof Integer) {
                    result.putInt(key, (Integer) value);
                } else if (value instanceof String) {
                    result.putString(key, (String) value);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * FCM maps to 1, the four vendor sources to 2 through 5 in case order, and any other source to
     * 0; a null source throws NullPointerException from the switch.
     */
    public static int convertPushSourceType(ZPNsConstants.PushSource type) {
        int source = 0;
        switch (type) {
            case FCM: {
                source = 1;
                break;
            }
            case HUAWEI: {
                source = 2;
                break;
            }
            case XIAOMI: {
                source = 3;
                break;
            }
            case OPPO: {
                source = 4;
                break;
            }
            case VIVO: {
                source = 5;
                break;
            }
            default:
                break;
        }
        return source;
    }
}
