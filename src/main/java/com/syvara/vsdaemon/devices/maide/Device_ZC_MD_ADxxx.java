/*
 * Controls this board mostly by sending broadcast intents. Products matched by DEVICE_SPEC use
 * native sleep and wake and read a fixed GPIO pin. Scheduled power off and power on are separate
 * broadcast actions that carry a comma-separated message, and each cancel sends its own message on
 * the same action. Feeding the watchdog re-sends the enable broadcast.
 */
package com.syvara.vsdaemon.devices.maide;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.softwinner.Gpio;
import com.syvara.vsdaemon.devices.Device;
import com.syvara.vsdaemon.utils.FileUtils;

import java.text.SimpleDateFormat;

public class Device_ZC_MD_ADxxx extends Device {

    public static final String MD_ADxxx = "Allwinner-UltraOcta A83-octopus_uarmmid,unknown-SoftwinerEvb-sugar_ad102,rockchip-AD320-rk3288,unknown-SoftwinerEvb-sugar_ad203,rockchip-rk3188-rk3188,rockchip-rk3288-rk3288,unknown-SoftwinerEvb-sugar_zc20b";
    public static final String DEVICE = "unknown-SoftwinerEvb-sugar_ad206,unknown-ZC-20A-sugar_ad206,"+MD_ADxxx;
    public static final String BUILD_INFO = "Android/rk3288/LMY49F/john,rockchip/rk3188/KTU84Q/will";

    private static final String DEVICE_SPEC = "sugar_ad206";
    
    

    public Device_ZC_MD_ADxxx(Context context) {
        super(context);
        mBoard = "ZC-LY";
        feedDogTimeout = 20 * 1000;
        // The literal's contains() test is true when Build.PRODUCT is a substring of
        // "sugar_zc20b". For example, "sugar_zc20b" matches and "sugar_ad206" does not.
        if ("sugar_zc20b".contains(Build.PRODUCT)) {
            sSupportSystemID = true;
        }
    }

    @Override
    public void enableWatchDog() {
        mContext.sendBroadcast(new Intent().setAction("android.intent.action.pubds_watchdogenable"));
    }

    @Override
    public void feedWatchDog() {
        enableWatchDog();
    }

    @Override
    public void disableWatchDog() {
        mContext.sendBroadcast(new Intent().setAction("android.intent.action.pubds_watchdogdisable"));
    }

    @Override
    public boolean sleep() {
        // The same substring test, against "sugar_ad206".
        if (DEVICE_SPEC.contains(Build.PRODUCT)) {
            return sleep_native();
        }
        mContext.sendBroadcast(new Intent("android.intent.action.pubds_sleep"));
        return true;
    }

    @Override
    public boolean wakeup() {
        if (DEVICE_SPEC.contains(Build.PRODUCT)) {
            return wakeup_native();
        }
        // Other products wake up by rebooting through the broadcast in reboot().
        reboot();
        return true;
    }

    @Override
    public void powerOff() {
        mContext.sendBroadcast(new Intent("android.intent.action.shutdown"));
    }

    @Override
    public boolean reboot() {
        mContext.sendBroadcast(new Intent("android.intent.action.pubds_reboot"));
        return true;
    }

    @Override
    public void setPowerOffAtTime(long time) {
        // A time of -1 means unset, and nothing is broadcast.
        if (time == -1) return;
        // The message is "1,0,0," followed by hour, minute, two-digit year, month and day in the
        // default time zone. For example, 21:05 gives "1,0,0,21,05," followed by the date fields.
        String format = new SimpleDateFormat("HH,mm,yy,MM,dd").format(time);
        String message = ("1,0,0," + format);
        Intent intent = new Intent("com.example.jt.shutdowntime");
        intent.putExtra("message", message);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void cancelPowerOff() {
        Intent intent = new Intent("com.example.jt.shutdowntime");
        intent.putExtra("message", "cancel");
        mContext.sendBroadcast(intent);
    }

    @Override
    public void setPowerOnAtTime(long time) {
        if (time == -1) return;
        String format = new SimpleDateFormat("HH,mm,yy,MM,dd").format(time);
        String message = ("1,0,0," + format);
        Intent intent = new Intent("com.example.jt.boottime");
        intent.putExtra("message", message);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void cancelPowerOn() {
        Intent intent = new Intent("com.example.jt.boottime");
        // Cancelling power-on sends eight zeros, while cancelling power-off sends the word
        // "cancel".
        intent.putExtra("message", "0,0,0,0,0,0,0,0");
        mContext.sendBroadcast(intent);
    }

    @Override
    public int readGpioValue(int gpioIndex) {
        if (DEVICE_SPEC.contains(Build.PRODUCT)) {
            // Sets pull mode 1 on pin I11 before reading it. gpioIndex is ignored on this path.
            Gpio.setPull('I', 11, 1);
            return Gpio.readGpio('I', 11);
        } else {
            // Other products read a per-index sysfs file and parse its first character. For
            // example, "1\n" gives 1, while an empty or non-digit value gives -1.
            String value = FileUtils.readString("/sys/class/backlight/rk28_bl/gpio" + gpioIndex);
            if (!TextUtils.isEmpty(value)) {
                try {
                    return Integer.parseInt(value.substring(0, 1));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

}
