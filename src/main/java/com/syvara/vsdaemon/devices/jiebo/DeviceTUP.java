/*
 * Handles one board model, which it tags "tulip". It reboots that board by broadcasting its own
 * reboot action and logging that it was sent. Every other operation comes from Device.
 */
package com.syvara.vsdaemon.devices.jiebo;

import android.content.Context;
import android.content.Intent;

import com.syvara.vsdaemon.devices.Device;
import com.syvara.vsdaemon.utils.LogUtils;

public class DeviceTUP extends Device {
    public static final String DEVICE = "Allwinner-tulip-Daemon-tulip_Daemon";
    public static final String COM_YH_REBOOT = "com.yh.reboot";

    public DeviceTUP(Context context) {
        super(context);
        mBoard = "tulip";
    }

    @Override
    public boolean reboot() {
        LogUtils.i("DeviceTUP", "发送了reboot广播");
        Intent reboot = new Intent(COM_YH_REBOOT);
        mContext.sendBroadcast(reboot);
        return true;
    }
}
