/*
 * Receives FCM broadcasts and handles only data messages, skipping those with a notification
 * block. It takes the title and content from the data keys and serializes the whole data map as
 * the extras. It then builds a pass-through message and gives it to the event handler's foreground
 * or background path, depending on whether the app is in the foreground.
 */
package im.zego.zpns_reactnative_sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsType;

import org.json.JSONObject;

public class ZPNsFCMReceiver extends BroadcastReceiver {
    private static final String TAG = "ZPNsFCM";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG,"ZPNs Flutter FCM message received: " + intent.getExtras());

        // Without extras no RemoteMessage can be built, so the broadcast is dropped.
        if (intent.getExtras() == null) {
            Log.d(TAG,"broadcast received but intent contained no extras to process RemoteMessage. Operation cancelled.");
            return;
        }

        Log.i(TAG,"print intent extras: " + intent.getExtras());
        RemoteMessage remoteMessage = new RemoteMessage(intent.getExtras());
        if (remoteMessage.getNotification() != null) {
            Log.i(TAG, "this is notification, ignore" );
            return;
        }

        String title = "";
        String content = "";
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            content = remoteMessage.getNotification().getBody();
        } else {
            // Title and content come from the "title" and "content" data keys; a missing key
            // leaves "".
            if (remoteMessage.getData().containsKey("title")) {
                title = remoteMessage.getData().get("title");
            }
            if (remoteMessage.getData().containsKey("content")) {
                content = remoteMessage.getData().get("content");
            }
        }

        // Includes the title and content keys too, and every value is a string, e.g. {title:"Hi",
        // id:"7"} gives {"title":"Hi","id":"7"} (key order not fixed).
        JSONObject extras = new JSONObject(remoteMessage.getData());

        ZPNsMessage.Builder messageBuilder = ZPNsMessage.builder()
                .pushSource(ZPNsConstants.PushSource.FCM)
                .pushMessage(remoteMessage)
                .title(title)
                .content(content)
                .extras(extras.toString())
                .pushType(ZPNsType.NOTIFICATION_THROUGH);
        // The same built message goes to exactly one path: the foreground handler while the app is
        // visible, otherwise the background handler.
        if (ZPNsPluginUtils.isApplicationForeground(context)) {
            ZPNsPluginEventHandler.getInstance().onThroughForegroundMessage(context, messageBuilder.build());
        } else {
            ZPNsPluginEventHandler.getInstance().onThroughBackgroundMessage(context, messageBuilder.build());
        }
    }
}
