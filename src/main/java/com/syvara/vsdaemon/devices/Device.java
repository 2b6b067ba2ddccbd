/*
 * Picks one device-specific implementation at startup from system properties and build
 * identifiers, stores it as a process-wide singleton, and supplies default hardware hooks that
 * return failure or do nothing. init must run before getDevice, because getDevice only returns the
 * stored instance and PowerManager dereferences it directly. Static flags set during init (lock
 * screen, scheduled power, scale) describe the detected device to other code. Static helpers read
 * system properties by reflection and run shell commands for screenshots, reboot and the power
 * key.
 */
package com.syvara.vsdaemon.devices;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.syvara.vsdaemon.Vsplayer;
import com.syvara.vsdaemon.config.Config;
import com.syvara.vsdaemon.config.Constant;
import com.syvara.vsdaemon.devices.ROHS.Device_M3_rk3188;
import com.syvara.vsdaemon.devices.aidiwei.DeviceAiDiWei;
import com.syvara.vsdaemon.devices.guowei.DeviceGuoWei;
import com.syvara.vsdaemon.devices.guowei.Device_GW_3188_old;
import com.syvara.vsdaemon.devices.guowei.Device_ZC_V40;
import com.syvara.vsdaemon.devices.huiwei.DeviceHuiWei;
import com.syvara.vsdaemon.devices.jiebo.DeviceN200C;
import com.syvara.vsdaemon.devices.jiebo.DeviceTUP;
import com.syvara.vsdaemon.devices.juli.DeviceJuLi;
import com.syvara.vsdaemon.devices.liangzuan.DeviceLZ;
import com.syvara.vsdaemon.devices.maide.Device_XH_ZK322;
import com.syvara.vsdaemon.devices.maide.Device_ZC_20xx;
import com.syvara.vsdaemon.devices.maide.Device_ZC_MD_ADxxx;
import com.syvara.vsdaemon.devices.meirui.DeviceMeiRui;
import com.syvara.vsdaemon.devices.meirui.DeviceZhuoChe326;
import com.syvara.vsdaemon.devices.meirui.DeviceZhuoChe339;
import com.syvara.vsdaemon.devices.meirui.Device_ZC_H3;
import com.syvara.vsdaemon.devices.shixin.DeviceShiXin;
import com.syvara.vsdaemon.devices.yisheng.DeviceYiSheng;
import com.syvara.vsdaemon.devices.yonghui.DeviceYongHui;
import com.syvara.vsdaemon.devices.zhongyun.DeviceZhongYun;
import com.syvara.vsdaemon.utils.DisplayUtils;
import com.syvara.vsdaemon.utils.FileUtils;
import com.syvara.vsdaemon.utils.LogUtils;
import com.syvara.vsdaemon.utils.PackageUtils;

import java.io.File;
import java.lang.reflect.Method;

public class Device {

    public static boolean sSupportSystemID;
    public String picPath = Config.getZcUpdateDir();
    protected Context mContext;
    /**
     * Interval in milliseconds between watchdog feeds used by PowerManager; a value of 0 or less
     * makes PowerManager switch the watchdog off instead.
     */
    public long feedDogTimeout;
    /**
     * Board label placed at the start of the logged version line; the fallback path in init
     * replaces it for unrecognised hardware.
     */
    public String mBoard = "Other";
    public boolean isZc328;
    public static String version;
    private static final String TAG = "Device";
    /**
     * Brand/product/build id/user, matched in init against literal lists; each list is one string,
     * so a match means this value occurs somewhere inside it.
     */
    public static String sBuildInfo = Build.BRAND + "/" + Build.PRODUCT + "/" + Build.ID + "/" + Build.USER;
    /**
     * Manufacturer-model-product, matched the same way as sBuildInfo.
     */
    public static String sDeviceInfo = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.PRODUCT;
    public static boolean sSupportLockScreen = true;
    public static boolean sSupportPowerOnOff = true;
    /**
     * Stays 1 unless the fallback path in init lowers it to 0.8 for two devices.
     */
    public static float sScale = 1;
    public static boolean isDeviceMeiRui = false;
    /**
     * Set once by init and null until then.
     */
    private static Device sDevice;


    public Device(Context context) {
        this.mContext = context;
    }

    /**
     * 设备初始化
     *
     * @param context
     */
    public static void init(final Context context) {
        int tag = Constant.deviceTag;
        // Both properties come back as an empty string when missing or unreadable, which is why
        // version is checked with isEmpty before each contains test.
        version = getPropStr("ro.pinhe.board");
        Log.d(TAG, "init: " + version);
        String board = getPropStr("ro.ttyS.board");
        // Checks run top to bottom and the first hit wins, so order matters: a version containing
        // ZC-328E is taken by the ZC-326 branch before the later ZC-328 branch can match it.
        if (!TextUtils.isEmpty(version) && (version.contains("ZC-20A") || version.contains("ZC-20D") || version.contains("ZC-20E") || version.contains("ZC-40A") || version.contains("ZC-20M") || version.contains("ZC-40M"))) {
            sDevice = new Device_ZC_20xx(context, version);
        } else if (!TextUtils.isEmpty(version) && (version.contains("ZC-326") || version.contains("ZC-328E"))) {
            sDevice = new DeviceZhuoChe326(context, version);
        } else if (!TextUtils.isEmpty(version) && version.contains("ZC-3588") && !board.isEmpty()) {
            sDevice = new DeviceMeiRui(context, version, board);
        } else if (!TextUtils.isEmpty(version) && (version.contains("ZC-328") || version.contains("ZC-83A") || version.contains("ZC-648") || version.contains("A83") || version.contains("ZC_328_S") || version.contains("ZC-312") || version.contains("ZC-30X") || version.contains("ZC-20X") || version.contains("ZC-972") || version.contains("ZC-358"))) {
            sDevice = new DeviceMeiRui(context, version);
        } else if ("softwinners/sugar_adtv/JDQ39/dev_g,".contains(sBuildInfo)) {
            sDevice = new DeviceShiXin(context);
        } else if ("Allwinner-tulip-Daemon-tulip_Daemon".contains(sDeviceInfo)) {
            sDevice = new DeviceTUP(context);
        } else if ("CSHC-CAA4V2-n200C".contains(sDeviceInfo)) {
            sDevice = new DeviceN200C(context);
        } else if ("Android/rk3288/LMY49F/dev_a,rockchip/rk3188/KTU84Q/dev_b".contains(sBuildInfo)) {
            sDevice = new Device_ZC_MD_ADxxx(context);
        } else if ("Android/rk3288/LMY49F/dev_c,".contains(sBuildInfo)) {
            sDevice = new DeviceHuiWei(context);
        } else if ("Android/rk3288/MXC89K/dev_d".contains(sBuildInfo)) {
            sDevice = new DeviceYongHui(context);
        } else if ("rockchip/rk3188/KTU84Q/ubuntu".contains(sBuildInfo)) {
            sDevice = new DeviceJuLi(context);
        } else if ("rockchip/rk3188/KTU84Q/root".contains(sBuildInfo)) {
            sDevice = new DeviceAiDiWei(context);
        } else if ("rockchip/rk3188/LMY48Y/server,".contains(sBuildInfo)) {
            sDevice = new DeviceZhongYun(context);
        } else if ("rockchip/rk3188/KTU84Q/dev_e,".contains(sBuildInfo)) {
            sDevice = new DeviceLZ(context);
        } else if ("rockchip/rk3188/KTU84Q/dev_f".contains(sBuildInfo)) {
            sDevice = new Device_GW_3188_old(context);
        } else if ("unknown-SoftwinerEvb-sugar_ref001,".contains(sDeviceInfo)) {
            sDevice = new DeviceYiSheng(context);
        } else if ("Allwinner-magton-magton_perf".contains(sDeviceInfo)) {
            sDevice = new Device_ZC_V40(context);
        } else if ("unknown-SoftwinerEvb-wing_mbox203,Allwinner-DS83X-octopus_perf,Allwinner-ZC-83A-octopus_perf,rockchip-3280-rk3288,rockchip-rk3399-mid-rk3399_mid,rockchip-3288-rk3288,Allwinner-QUAD-CORE R18 ads-tulip_ads".contains(sDeviceInfo)) {
            sDevice = new DeviceGuoWei(context);
        } else if ("unknown-SoftwinerEvb-sugar_ad206,unknown-ZC-20A-sugar_ad206,Allwinner-UltraOcta A83-octopus_uarmmid,unknown-SoftwinerEvb-sugar_ad102,rockchip-AD320-rk3288,unknown-SoftwinerEvb-sugar_ad203,rockchip-rk3188-rk3188,rockchip-rk3288-rk3288,unknown-SoftwinerEvb-sugar_zc20b".contains(sDeviceInfo)) {
            sDevice = new Device_ZC_MD_ADxxx(context);
        } else if ("rockchip-ZK-R321-rk3288,rockchip-ZK-R322-rk3288,rockchip-ZK-R323-rk3288".contains(sDeviceInfo)) {
            sDevice = new Device_XH_ZK322(context);
        } else if ("Allwinner-dolphin-dolphin_fvd_p1,Allwinner-dolphin-dolphin_fvd_p2".contains(sDeviceInfo)) {
            sDevice = new Device_ZC_H3(context);
        } else if (!"Allwinner-M7-octopus_f1,Allwinner-M6-octopus_f1,Allwinner-P5-octopus_f1,Allwinner-M3X(A64)-tulip_p1Allwinner-ZC-83A-octopus_f1,Allwinner-FLDS-5502-octopus_f1,Allwinner-FLDS-5501-octopus_f1,Allwinner-ZC-83E-octopus_zc83e,rockchip-ZC-328-rk3288softwinner-ZC-30X-fiber_a31st,unknown-ZC-20X-sugar_ref001,".contains(sDeviceInfo) && !Build.MODEL.contains("ZC-648")
                ) {
            if ("rockchip-TVI3001U-rk3288".contains(sDeviceInfo)) {
                sDevice = new DeviceZhongYun(context);
            } else if ("Allwinner-YF_XXXG-tulip_ads".contains(sDeviceInfo)) {
                sDevice = new DeviceYongHui(context);
            } else if ("rockchip-rk30sdk-rk30sdk".contains(sDeviceInfo)) {
                sDevice = new Device_M3_rk3188(context);
            } else if (!TextUtils.isEmpty(version) && (version.contains("ZC-339") || version.contains("ZC_339"))) {
                sDevice = new DeviceZhuoChe339(context);
            }
            else if (version.startsWith("ZC") && (!board.isEmpty())) {
                sDevice = new DeviceMeiRui(context, version, board);
                Log.d(TAG, "init: Acme的新板子");
            }
            else if ("RYZZ-S90-vnd_p30_6769_254_v1_fhd_1036".contains(sDeviceInfo)) {
                // This device gets the base class with no overrides; if no nested check matches,
                // sDevice stays null and the fallback below applies.
                sDevice = new Device(context);
                Log.d(TAG, "init: S90 平板");
            }

        }
        else {
            sDevice = new DeviceMeiRui(context);
        }
        // 未识别的设备使用默认实现
        if (sDevice == null) {
            // Unknown devices get the base class with scheduled power on/off turned off; lock
            // screen is turned off for all of them except the Q8H_HD device, which alone keeps
            // lock screen and the default board label.
            sDevice = new Device(context);
            sSupportPowerOnOff = false;

            if ("Android/rk3288/LMY49F/user2,".contains(sBuildInfo) || "JTY-KT107H-kt096h_101_fhd".contains(sDeviceInfo)) {
                sSupportLockScreen = false;
            } else if (!"softwinner-Q8H_HD-astar_y3,".contains(sDeviceInfo)) {
                sDevice.mBoard = "Unsupported(不支持)";
                sSupportLockScreen = false;
            }

            // Only the Q8H_HD and KT107H devices get a 0.8 scale.
            if ("softwinner-Q8H_HD-astar_y3,JTY-KT107H-kt096h_101_fhd，".contains(sDeviceInfo)) {
                sScale = 0.8f;
            }
        }
        DisplayMetrics rdm = DisplayUtils.getRealDisplayMetrics(context);

        String vs = "Version: " + getDevice().mBoard + "_" + PackageUtils.getAPPVersion(context) + "." + PackageUtils.getAPPVersionCode(context) + ".3_Daemon" + FileUtils.lineSeparator
                + "BuildInfo: " + sBuildInfo + FileUtils.lineSeparator + "DeviceInfo: " + sDeviceInfo +
                FileUtils.lineSeparator +
                "Display size:" + rdm.widthPixels + "x" + rdm.heightPixels + FileUtils.lineSeparator +
                "1.Build.BOARD:" + Build.BOARD + FileUtils.lineSeparator + "2.Build.BOOTLOADER:" + Build.BOOTLOADER + FileUtils.lineSeparator + "3.Build.BRAND:" + Build.BRAND + FileUtils.lineSeparator +
                "4.Build.DEVICE:" + Build.DEVICE + FileUtils.lineSeparator + "5.Build.DISPLAY:" + Build.DISPLAY + FileUtils.lineSeparator + "6.Build.FINGERPRINT:" + Build.FINGERPRINT + FileUtils.lineSeparator + "7.Build.HARDWARE:" + Build.HARDWARE + FileUtils.lineSeparator + "8.Build.HOST:" + Build.HOST + FileUtils.lineSeparator + "9.Build.ID:" + Build.ID + FileUtils.lineSeparator + "10.Build.MODEL:" + Build.MODEL + FileUtils.lineSeparator + "11.Build.PRODUCT:" + Build.PRODUCT + FileUtils.lineSeparator +
                "12.Build.SERIAL:" + Build.SERIAL + FileUtils.lineSeparator + "13.Build.TYPE:" + Build.TYPE + FileUtils.lineSeparator + "14.Build.MANUFACTURER:" + Build.MANUFACTURER + FileUtils.lineSeparator +
                "15.Build.USER:" + Build.USER + FileUtils.lineSeparator + "16.Build.TIME:" + Build.TIME + FileUtils.lineSeparator;
        LogUtils.i(TAG, vs);


        Log.d(TAG, "init: " + sDevice + "info: " + sDeviceInfo);

    }

    public static Device getDevice() {
        return sDevice;
    }

    /**
     * Base GPIO hooks return -1 and the power hooks return false or do nothing; a subtype chosen
     * in init supplies real behaviour where it overrides them.
     */
    public int readGpioValue(int portNum) {
        return -1;
    }

    public int setGpioValue(int portNum, int value) {
        return -1;
    }

    public void setGpioMulSel(int portNum, int value) {

    }

    public void feedWatchDog() {
    }

    public void enableWatchDog() {
    }

    public void disableWatchDog() {
    }

    /**
     * PowerManager.setScreenStatus treats false as a failed transition and shows an error toast.
     */
    public boolean sleep() {
        return false;
    }

    public boolean wakeup() {
        return false;
    }

    public boolean reboot() {
        return false;
    }

    /**
     * Schedules power-on first, then power-off; both setters do nothing in this base class.
     */
    public void setPowerOnOff(long tOff, long tOn) {
        setPowerOnAtTime(tOn);
        setPowerOffAtTime(tOff);
    }

    public void setPowerOnAtTime(long time) {
    }

    public void setPowerOffAtTime(long time) {
    }

    public void cancelPowerOnOff() {
        cancelPowerOn();
        cancelPowerOff();
    }

    public void cancelPowerOn() {
    }

    public void cancelPowerOff() {
    }

    public void powerOff() {
    }

    /**
     * 截屏
     *
     * @param picPath
     * @param name
     */
    public boolean takeScreenshot(String picPath, String name) {
        // Success is judged by whether the file exists afterwards, not by the shell command's
        // result; the picPath parameter hides the field of the same name.
        Vsplayer.execShellCommand("screencap -p" + " " + picPath + File.separator + name);
        return FileUtils.exists(picPath + File.separator + name);
    }

    public static boolean reboot_native() {
        return Vsplayer.execShellCommand("reboot");
    }

    public static boolean sleep_native() {
        // Both sleep and wakeup send key event 26, the power key, which toggles the screen, so
        // each call flips the current state rather than forcing one.
        return Vsplayer.execShellCommand("input keyevent 26");
    }

    public static boolean wakeup_native() {
        return Vsplayer.execShellCommand("input keyevent 26");
    }

    /**
     * Calls the hidden SystemProperties.get(String) by reflection; any failure is printed and
     * yields an empty string, so callers never see an exception.
     */
    public static String getPropStr(String key) {
        String version = "";
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method getString = SystemProperties.getDeclaredMethod("get", String.class);
            version = (String) getString.invoke(SystemProperties, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    public static boolean isWatchDog() throws Exception {
        // Decides from the date in the last eight characters of ro.pinhe.version whether the
        // firmware is new: April 2018 or later counts as new.
        String vs = getPropStr("ro.pinhe.version");
        boolean isNew = false;
        int watchDogYear = 2018;
        int watchDogMonth = 4;

        if (!TextUtils.isEmpty(vs)) {
            int length = vs.length();
            // Versions shorter than 12 characters count as old, even though only the last 8 are
            // parsed.
            if (length >= 12) {
                // 版本号末8位为日期：前4位年份，后2位月份
                vs = vs.substring(length - 8, length);
                int year = 0;
                int month = 0;
                String yearT = vs.substring(0, 4);
                String monthT = vs.substring(4, 6);
                // If either part is not a number, year and month stay 0 and the result is false.
                try {
                    year = Integer.parseInt(yearT);
                    month = Integer.parseInt(monthT);
                } catch (NumberFormatException e) {
                }
                // A version ending 20180512 gives year 2018, month 5, so true; one ending 20180312
                // gives false; any year from 2019 on is true whatever the month.
                if (year == watchDogYear && month >= watchDogMonth) {
                    isNew = true;
                } else if (year >= 2019) {
                    isNew = true;
                }

            }
        }
        return isNew;
    }
}
