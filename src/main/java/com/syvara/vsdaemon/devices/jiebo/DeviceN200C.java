/*
 * Marks one board model and logs that it was recognized when the object is built. Its reboot is a
 * broadcast of a board-specific action. Every other operation stays with Device.
 */
package com.syvara.vsdaemon.devices.jiebo;

import android.content.Context;
import android.content.Intent;

import com.syvara.vsdaemon.devices.Device;
import com.syvara.vsdaemon.utils.LogUtils;

public class DeviceN200C extends Device {
    public static final String DEVICE = "CSHC-CAA4V2-n200C";
    public static final String COM_N200C_REBOOT = "com.hc.reboot";

    public DeviceN200C(Context context) {
        super(context);
        mBoard = "N200C";
        // Log text says the device was identified as N200C.
        LogUtils.i("N200C", "识别为N200C设备");
    }

    @Override
    public boolean reboot() {
        LogUtils.i("N200C", "发送了reboot广播");
        Intent reboot = new Intent(COM_N200C_REBOOT);
        mContext.sendBroadcast(reboot);
        return true;
    }
}
