/*
 * Runs one board by writing the backlight brightness with shell commands: 0 for sleep and 198 for
 * wake. It hands the power schedule to a receiver as a broadcast that carries the current time and
 * the start and stop times.
 */
package com.syvara.vsdaemon.devices.jinglingda;

import android.content.Context;
import android.content.Intent;

import com.syvara.vsdaemon.Vsplayer;
import com.syvara.vsdaemon.devices.Device;

import java.text.SimpleDateFormat;

public class DeviceJingLingDa extends Device {

    public static final String DEVICE = "";

    public DeviceJingLingDa(Context context) {
        super(context);
        mBoard = "JLD";
    }

    @Override
    public boolean sleep() {
        Vsplayer.execShellCommand("echo 0 > /sys/class/backlight/aml-bl/brightness");
        return true;
    }

    @Override
    public boolean wakeup() {
        Vsplayer.execShellCommand("echo 198 > /sys/class/backlight/aml-bl/brightness");
        return true;
    }


    @Override
    public void setPowerOnOff(long shutdown, long boot) {
        if (boot == -1 || shutdown == -1) {
            return;
        }

        // Boot and shutdown are cut to HH:mm with the date dropped, while now carries the full
        // date and time, so 22:30 on any day is sent as "22:30".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        SimpleDateFormat nowFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Intent intent = new Intent();
        intent.setAction("com.qmjianqian.spot.autoboot");
        // The current time goes with the request, so the receiver can set its times relative to
        // the sender's clock.
        intent.putExtra("now", nowFormat.format(System.currentTimeMillis()));
        intent.putExtra("start", format.format(boot));
        intent.putExtra("stop", format.format(shutdown));
        mContext.sendBroadcast(intent);
    }

}
