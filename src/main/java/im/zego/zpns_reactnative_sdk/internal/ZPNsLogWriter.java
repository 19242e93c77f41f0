package im.zego.zpns_reactnative_sdk.internal;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

/**
 * Writes the plugin's lines to the Android log under one tag.
 */
public class ZPNsLogWriter {
    private static final String TAG = "ZPNsPlugin";

    /** A non-empty logFlag marks the line, e.g. "[js] content". */
    public static void writeLog(String content, String logFlag) {
        Log.i(TAG, TextUtils.isEmpty(logFlag) ? content : "[" + logFlag + "] " + content);
    }

    /** Vendor push channels depend on the device's maker, so it is logged with the model. */
    public static void printSystemProperty() {
        writeLog("manufacturer: " + Build.MANUFACTURER + ", brand: " + Build.BRAND + ", model: " + Build.MODEL
                + ", android: " + Build.VERSION.RELEASE, "");
    }
}
