// Stand-in for the push SDK's ZPNsType (the maker's SDK can't be had here).
package im.zego.zpns.enums;

public enum ZPNsType { NOTIFICATION_THROUGH }
