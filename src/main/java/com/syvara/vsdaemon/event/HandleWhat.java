/*
 * Holds the integer codes for the service's tasks, grouped by purpose. The groups cover start,
 * reset and config reload, package install and removal, the floating view, time, Ethernet,
 * screenshots, remote sessions, camera checks, watchdog timing, GPIO and the Wi-Fi hotspot. Every
 * code lies between 0x10001 and 0x10031 and each is distinct, but they are not declared in numeric
 * order. For example, 0x10006 comes after 0x10008, and 0x10011 comes before 0x10010.
 */
package com.syvara.vsdaemon.event;

public class HandleWhat {

    //信息头 (起始)
    public final static int SERVICE_START_TASK = 0x10001;
    public final static int SERVICE_RESET_TASK = 0x10002;
    public final static int SERVICE_RELOAD_CONFIG = 0x10003;
    public final static int SERVICE_RUNNING_CHECK = 0x10004;
    public final static int SERVICE_INSTALL_PACKAGE = 0x10005;
    public final static int SERVICE_HIDE_FLOAT = 0x10007;
    public final static int SERVICE_SHOW_FLOAT = 0x10008;
    public final static int SERVICE_SYSTEM_COMMAND = 0x10006;
    public final static int SERVICE_UNINSTALL_PACKAGE = 0x10009;
    public final static int SERVICE_RESET_TIME = 0x10011;
    public final static int SERVICE_USER_INSTALL = 0x10010;
    public final static int SERVICE_ETHERNET_SETTING = 0x10012;
    public final static int SERVICE_TAKE_SCREENSHOT = 0x10013;
    public final static int SERVICE_DELETE_FILE = 0x10014;
    public final static int SERVICE_TIMMING_SET = 0x10015;
    public final static int SERVICE_OPEN_REMOTE = 0x10016;
    public final static int SERVICE_CLOSE_REMOTE = 0x10017;
    public final static int SERVICE_GET_SESSION = 0x10018;

    //摄像头检测
    public final static int SERVICE_CHECK_CAMERA = 0x10027;
    public final static int SERVICE_CHECK_CAMERA_DATA = 0x10028;
    public final static int SERVICE_CHECKING_CAMERA = 0x10029;//摄像头检测中

    //看门狗检测
    public final static int SERVICE_WATCHDOG_SET   = 0x10020;//看门狗设置更新
    public final static int SERVICE_WATCHDOG_TIMMER= 0x10021;//周期进行看门狗检测
    public final static int SERVICE_WATCHDOG       = 0x10022;//看门狗检测开始

    public final static int SERVICE_OPEN_REMOTE2   = 0x10023;//远程协助打开
    public final static int SERVICE_SET_TIME       = 0x10024;//设置时间
    public final static int SERVICE_SYNC_TIME      = 0x10026;//同步时间
    public final static int SERVICE_SET_Repair     = 0x10025;

    //运行操作
    public final static int SERVICE_RUN_RTHREAD    = 0x10019;

    //GPIO
    public final static int SERVICE_SET_GPIO_STATUS= 0x10031;//GPIO 设置

    //wifiHotSpot
    public final static int SERVICE_WIFI_HOT = 0x10030;
}
