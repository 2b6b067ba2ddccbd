/*
 * Reuses the serial and GPIO handling of DeviceMeiRui, built through the constructor without
 * device info, but sleeps and wakes the screen by writing a digit to an axpdebug sysfs node
 * instead of native calls.
 */
package com.syvara.vsdaemon.devices.meirui;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 美锐其他款，通过 axpdebug 控制屏幕休眠与唤醒
 */
public class DeviceMeiRuiOther extends DeviceMeiRui {
    private static final String AXP_PATH = "/sys/class/axppower/axpdebug";

    public static final String DEVICE = "";

    public DeviceMeiRuiOther(Context context) {
        super(context);
        // Overrides whatever board name the parent constructor chose.
        mBoard = "MR";
    }

    @Override
    public boolean sleep() {
        return setScreenOnOff(1);
    }

    @Override
    public boolean wakeup() {
        return setScreenOnOff(0);
    }

    //写入 axpdebug：1 休眠，0 唤醒
    private boolean setScreenOnOff(int arg) {
        // Any IOException from opening or writing makes the method return false.
        File mFile = new File(AXP_PATH);
        FileWriter fileWriter;
        try {
            fileWriter = new FileWriter(mFile);
            fileWriter.write(String.valueOf(arg));
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
