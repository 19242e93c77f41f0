// Stand-in for the push SDK's ZPNsRegisterMessage (the maker's SDK can't be had here).
package im.zego.zpns.entity;

import im.zego.zpns.enums.ZPNsConstants;

public class ZPNsRegisterMessage {
    private final int errorCode;
    private final String pushID;
    private final ZPNsConstants.PushSource pushSourceType;

    public ZPNsRegisterMessage(int errorCode, String pushID, ZPNsConstants.PushSource pushSourceType) {
        this.errorCode = errorCode;
        this.pushID = pushID;
        this.pushSourceType = pushSourceType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPushID() {
        return pushID;
    }

    public ZPNsConstants.PushSource getPushSourceType() {
        return pushSourceType;
    }
}
