// Stand-in for the push SDK's ZPNsConstants (the maker's SDK can't be had here).
package im.zego.zpns.enums;

public class ZPNsConstants {
    public enum PushSource { FCM, HUAWEI, XIAOMI, OPPO, VIVO }
}
