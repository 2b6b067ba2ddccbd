/*
 * Drives this board's screen, audio, reboot, hardware watchdog and scheduled power off/on through
 * calls on an XHApiManager instance. The constructor creates that instance and stores it in a
 * static field that every method reads, so a device object must be constructed before any other
 * method runs. Constructing a second object replaces the shared instance. Power times are turned
 * into minute-precision text before being passed to the manager.
 */
package com.syvara.vsdaemon.devices.maide;

import android.content.Context;

import com.android.xhapimanager.XHApiManager;
import com.syvara.vsdaemon.devices.Device;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Device_XH_ZK322 extends Device {

    private static XHApiManager xhApiManager;
    public static final String DEVICE = "rockchip-ZK-R321-rk3288,rockchip-ZK-R322-rk3288,rockchip-ZK-R323-rk3288";
    public static final String BUILD_INFO = "Android/rk3288/LMY49F/eric";

    public Device_XH_ZK322(Context context) {
        super(context);
        xhApiManager = new XHApiManager();
        mBoard = "XHZK";
        // Stored in the base class field and written as 30 * 1000, i.e. 30000.
        feedDogTimeout = 30 * 1000;
    }

    @Override
    public boolean wakeup() {
        xhApiManager.XHOpenOrCloseLCD(true); //开屏幕
        // The audio flag is the reverse of the LCD flag: false goes with opening the screen here,
        // and true goes with closing it in sleep().
        xhApiManager.XHAudioOpenOrClose(false, 2);// 开音频
        return true;
    }

    @Override
    public boolean sleep() {
        xhApiManager.XHOpenOrCloseLCD(false); //关屏幕
        xhApiManager.XHAudioOpenOrClose(true, 2); // 关音频
        return true;
    }

    @Override
    public boolean reboot() {
        xhApiManager.XHReboot();
        return true;
    }

    @Override
    public void enableWatchDog() {
        xhApiManager.XHWatchDogEnable(true);//开启喂狗
    }

    @Override
    public void feedWatchDog() {
        xhApiManager.XHWatchDogFeed();//喂狗
    }

    @Override
    public void disableWatchDog() {
        xhApiManager.XHWatchDogEnable(false);//关闭喂狗
    }

    @Override
    public void setPowerOnOff(long offTime, long onTime) {
        // 开关机时间精确到分钟  格式为年-月-日-时-分
        if (onTime != -1 && offTime != -1) {
            // The pattern uses the default time zone, so a time of 08:30 local formats with
            // "08-30" as its last fields.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.getDefault());
            String on = formatter.format(onTime);
            String off = formatter.format(offTime);
            // The off time comes first and the on time second, and true turns the schedule on.
            xhApiManager.XHSetPowerOffOnTime(off, on, true);
        }
    }

    @Override
    public void cancelPowerOnOff() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.getDefault());
        // Both fields are the epoch instant 0 formatted in the device's time zone; the false flag
        // is what turns the schedule off.
        String powerOffTime = formatter.format(0);
        xhApiManager.XHSetPowerOffOnTime(powerOffTime, powerOffTime, false);
    }

}
