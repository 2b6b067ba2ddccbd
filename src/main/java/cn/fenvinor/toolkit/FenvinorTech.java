/*
 * Forwards device queries and controls to a platform service looked up by the name "fenvinor":
 * versions and identifiers, MAC addresses, Ethernet IP setup, storage paths, memory, display
 * density and rotation, time, power, scheduled power switching, system bars, app install and root
 * commands. Nearly every method is a one-line pass-through that returns whatever the service
 * returns. The Ethernet methods translate between this package's IpConfig and the platform's
 * IpConfig field by field. For brightness the device model is queried on every call, and only the
 * 972S route clamps the value.
 */
package cn.fenvinor.toolkit;

import android.content.Context;

import cn.fenvinor.android.FenvinorSupport;

import com.droidlogic.app.SystemControlManager;

/**
 * Thin wrapper over the "fenvinor" system service. Brightness on one model goes through
 * SystemControlManager instead.
 */
public class FenvinorTech {
    /**
     * Used only to look up the service in the constructor.
     */
    private final Context mContext;
    /**
     * getSystemService returns null when no service has that name, and then every delegating
     * method here would throw NullPointerException.
     */
    private final FenvinorSupport mSupport;
    /**
     * A fixed file path exposed for callers; nothing in this class reads it.
     */
    public static final String SN = "/mnt/private/ULI/factory/sn.txt";

    /*黑屏后打开人体红外感应*/
    private static final String ACTION_INFRARED_SENSOR_OPEN = "cn.fenvinor.action.INFRARED_SENSOR_OPEN";
    /*黑屏前关闭人体感应*/
    private static final String ACTION_INFRARED_SENSOR_CLOSE = "cn.fenvinor.action.INFRARED_SENSOR_CLOSE";

    public FenvinorTech(Context context) {
        mContext = context;
        mSupport = (FenvinorSupport) mContext.getSystemService("fenvinor");
    }

    public int getApiVersion() {
        return mSupport.getApiVersion();
    }

    public String getAndroidVersion() {
        return mSupport.getAndroidVersion();
    }

    public String getKernelVersion() {
        return mSupport.getKernelVersion();
    }

    public String getFirmwareVersion() {
        return mSupport.getFirmwareVersion();
    }

    public String getDeviceModel() {
        return mSupport.getDeviceModel();
    }

    public String getDeviceID() {
        return mSupport.getDeviceID();
    }

    public String getEthMac() {
        return mSupport.getEthMac();
    }

    public String getWifiMac() {
        return mSupport.getWifiMac();
    }

    /**
     * 設置靜態ip
     *
     * @param ip      ip address
     * @param mask    netmask
     * @param gateway the gateway ip address
     * @param dns1    dns address
     * @return true for success otherwise failure
     */
    public boolean setEthStaticIp(String ip, String mask, String gateway, String dns1) {
        // Builds the platform's IpConfig with DHCP off; dns2 is not set, so it keeps whatever a
        // new object starts with.
        cn.fenvinor.android.IpConfig ipConfig = new cn.fenvinor.android.IpConfig();
        ipConfig.dhcp = false; //静态ip配置模式
        ipConfig.ip = ip;
        ipConfig.mask = mask;
        ipConfig.gateway = gateway;
        ipConfig.dns1 = dns1;
        return mSupport.setEthIpConfig(ipConfig);
    }

    /**
     * 设置为动态ip配置模式
     *
     * @return true for success otherwise failure
     */
    public boolean setEthDhcpMode() {
        cn.fenvinor.android.IpConfig ipConfig = new cn.fenvinor.android.IpConfig();
        // Only the dhcp flag is set; address fields stay as a new IpConfig leaves them.
        ipConfig.dhcp = true; //动态ip配置模式,自动获取ip相关配置
        return mSupport.setEthIpConfig(ipConfig);
    }

    public boolean setEthIpConfig(IpConfig ipConfig) {
        // Copies all six fields, dns2 included, because the service takes the platform's IpConfig
        // type and not this package's.
        cn.fenvinor.android.IpConfig support = new cn.fenvinor.android.IpConfig();
        support.dhcp = ipConfig.dhcp;
        support.ip = ipConfig.ip;
        support.mask = ipConfig.mask;
        support.gateway = ipConfig.gateway;
        support.dns1 = ipConfig.dns1;
        support.dns2 = ipConfig.dns2;
        return mSupport.setEthIpConfig(support);
    }

    public IpConfig getEthIpConfig() {
        // The service's result is copied into a new local IpConfig, so callers get this package's
        // type; a null result would fail at the first field read.
        cn.fenvinor.android.IpConfig src = mSupport.getEthIpConfig();
        IpConfig dst = new IpConfig();
        dst.dhcp = src.dhcp;
        dst.ip = src.ip;
        dst.mask = src.mask;
        dst.gateway = src.gateway;
        dst.dns1 = src.dns1;
        dst.dns2 = src.dns2;
        return dst;
    }

    public String getInternalSdPath() {
        return mSupport.getInternalSdPath();
    }

    public String getExternalSdPath() {
        return mSupport.getExternalSdPath();
    }

    public String getUsbStoragePath() {
        return mSupport.getUsbStoragePath();
    }

    public long getTotalMemory() {
        return mSupport.getTotalMemory();
    }

    public long getAvailableMemory() {
        return mSupport.getAvailableMemory();
    }

    /**
     * 设置屏幕背光亮度
     *
     * @param progress 取值范围0~100
     */
    public void setBrightness(int progress) {
        // getDeviceModel asks the service on every call; the model is not cached.
        if ("972S".equals(getDeviceModel())) {
            // Clamps to 0..100 on this model only, e.g. 150 becomes 100 and -5 becomes 0; other
            // models get progress exactly as given.
            if (progress < 0)
                progress = 0;
            else if (progress > 100)
                progress = 100;
            SystemControlManager.getInstance().SetBacklight(progress, 1);
        } else {
            mSupport.setBrightness(progress);
        }
    }

    /**
     * 获取屏幕背光亮度
     *
     * @return 0~100
     */
    public int getBrightness() {
        if ("972S".equals(getDeviceModel())) {
            // Reads back through the same route the setter uses, so each model stays on one
            // backend.
            return SystemControlManager.getInstance().GetBacklight();
        } else {
            return mSupport.getBrightness();
        }
    }

    public void setSystemTime(long milliseconds) {
        mSupport.setSystemTime(milliseconds);
    }

    public void setSystemTimeZone(String id) {
        mSupport.setSystemTimeZone(id);
    }

    public void shutdown() {
        mSupport.shutdown();
    }

    public void reboot() {
        mSupport.reboot();
    }

    /**
     * int , 单位秒 距离当前时间多少秒后开机
     */
    public boolean alarmPowerOn(int seconds) {
        return mSupport.alarmPowerOn(seconds);
    }

    /**
     * 设置定时开关时间段
     */
    public void setTimerTimeSwitch(String start, String stop) {
        // Start and stop strings are passed through with no format check here, as in
        // setTimerDateSwitch.
        mSupport.setTimerTimeSwitch(start, stop);
    }

    /**
     * 定时开关设置 星期
     */
    public void setTimerWeekSwitch(boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) {
        // One flag per weekday, forwarded in Monday-to-Sunday order.
        mSupport.setTimerWeekSwitch(monday, tuesday, wednesday, thursday, friday, saturday, sunday);
    }

    /**
     * 定时开关设置 日期
     */
    public void setTimerDateSwitch(String start, String stop) {
        mSupport.setTimerDateSwitch(start, stop);
    }

    /**
     * 使能定时开关
     */
    public boolean setTimerSwitch(boolean enable) {
        return mSupport.setTimerSwitch(enable);
    }

    /**
     * 获取屏幕密度
     *
     * @return
     */
    public int getDisplayDensity() {
        return mSupport.getDisplayDensity();
    }

    /**
     * 设置屏幕密度
     *
     * @param density
     * @return
     */
    public boolean setDisplayDensity(int density) {
        return mSupport.setDisplayDensity(density);
    }

    /**
     * 返回屏幕角度
     *
     * @return 屏幕角度 0 / 90 /180 /270
     */
    public int getScreenRotation() {
        return mSupport.getScreenRotation();
    }

    /**
     * 设置屏幕角度
     *
     * @param rotation 角度 0 / 90 /180 /270
     * @return
     */
    public boolean setScreenRotation(int rotation) {
        // The angle is not checked against 0, 90, 180 or 270 here; any check is left to the
        // service, whose boolean result is returned.
        return mSupport.setScreenRotation(rotation);
    }

    /**
     * 返回摄像头角度
     *
     * @return 角度 0 / 90 /180 /270
     */
    public int getCameraRotation() {
        return mSupport.getCameraRotation();
    }

    /**
     * 设置摄像头角度
     *
     * @param rotation 角度 0 / 90 /180 /270
     */
    public boolean setCameraRotation(int rotation) {
        return mSupport.setCameraRotation(rotation);
    }

    /**
     * 截屏
     *
     * @param pathName 保存路径+名字
     * @return true成功/false失败
     */
    public boolean screenCapture(String pathName) {
        // pathName is forwarded unchanged, including its directory part.
        return mSupport.screenCapture(pathName);
    }

    /**
     * 显示/隐藏 虚拟导航栏
     *
     * @param isShow boolean  true-显示  false-隐藏
     */
    public void showNavigationBar(boolean isShow) {
        mSupport.showNavigationBar(isShow);
    }

    /**
     * 显示/隐藏 状态栏
     *
     * @param isShow boolean  true-显示  false-隐藏
     */
    public void showStatusBar(boolean isShow) {
        mSupport.showStatusBar(isShow);
    }

    /**
     * 静默安装
     *
     * @param path
     * @return
     */
    public boolean install(String path) {
        return mSupport.install(path);
    }

    /**
     * 卸载应用
     */
    public boolean uninstall(String packageName) {
        return mSupport.uninstall(packageName);
    }

    /**
     * supper用户权限执行指令
     *
     * @return 返回值不为null表示执行指令成功，否则失败。
     */
    public String suExec(String... commands) {
        // The varargs arrive as one array and are handed to the service as that array.
        return mSupport.suExec(commands);
    }

}
