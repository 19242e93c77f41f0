// Stand-in for the push SDK's ZPNsEventHandler (the maker's SDK can't be had here): the callbacks the SDK makes.
package im.zego.zpns;

import android.content.Context;

import im.zego.zpns.entity.ZPNsMessage;
import im.zego.zpns.entity.ZPNsRegisterMessage;

public abstract class ZPNsEventHandler {
    public abstract void onRegistered(ZPNsRegisterMessage message);

    public abstract void onNotificationClicked(Context context, ZPNsMessage message);
}
