// Stand-in for the push SDK's ZPNsConfig (the maker's SDK can't be had here): the members the plugin uses.
package im.zego.zpns.util;

public class ZPNsConfig {
    public boolean enableHWPush;
    public boolean enableMiPush;
    public boolean enableOppoPush;
    public boolean enableVivoPush;
    public boolean enableFCMPush;
    public String miAppID = "";
    public String miAppKey = "";
    public String oppoAppID = "";
    public String oppoAppSecret = "";
    public String oppoAppKey = "";
    public String vivoAppID = "";
    public String vivoAppKey = "";
    public String hwAppID = "";
    private boolean hwBadge;
    private int appType = 0;

    public void enableHwBadge(boolean enable) {
        hwBadge = enable;
    }

    public void setAppType(int type) {
        appType = type;
    }

    public int getAppType() {
        return appType;
    }
}
