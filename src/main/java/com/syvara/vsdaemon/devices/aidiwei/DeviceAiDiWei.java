/*
 * Sends power-on/off schedules to the board as one broadcast holding two five-int time arrays and
 * an enable flag; cancelling sends the same action with zeroed arrays and the flag set to false.
 */
package com.syvara.vsdaemon.devices.aidiwei;

import android.content.Context;
import android.content.Intent;

import com.syvara.vsdaemon.devices.Device;

import java.util.Calendar;

public class DeviceAiDiWei extends Device {
    public static final String BUILD_INFO = "rockchip/rk3188/KTU84Q/root";

    public DeviceAiDiWei(Context context) {
        super(context);
        mBoard = "ADW";
    }

    @Override
    public void setPowerOnOff(long off, long on) {
        // If either time is -1, nothing is broadcast.
        if (on != -1 && off != -1) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(on);
            int[] timeon = new int[5];
            int[] timeoff = new int[5];
            // The array layout is year, month 1 to 12, day, hour, minute; Calendar.MONTH counts
            // from 0, hence the +1. Example: 5 March at 07:30 gives {year, 3, 5, 7, 30}.
            timeon[0] = c.get(Calendar.YEAR);
            timeon[1] = c.get(Calendar.MONTH) + 1;
            timeon[2] = c.get(Calendar.DAY_OF_MONTH);
            timeon[3] = c.get(Calendar.HOUR_OF_DAY);
            timeon[4] = c.get(Calendar.MINUTE);
            c.setTimeInMillis(off);
            timeoff[0] = c.get(Calendar.YEAR);
            timeoff[1] = c.get(Calendar.MONTH) + 1;
            timeoff[2] = c.get(Calendar.DAY_OF_MONTH);
            timeoff[3] = c.get(Calendar.HOUR_OF_DAY);
            timeoff[4] = c.get(Calendar.MINUTE);
            Intent intent = new Intent("android.56iq.intent.action.setpoweronoff");
            intent.putExtra("timeon", timeon);
            intent.putExtra("timeoff", timeoff);
            intent.putExtra("enable", true);
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void cancelPowerOnOff() {
        // Both arrays are sent all zero; the cancel is carried by the enable flag being false.
        Intent intent = new Intent("android.56iq.intent.action.setpoweronoff");
        int[] timeon = new int[5];
        int[] timeoff = new int[5];
        intent.putExtra("timeon", timeon);
        intent.putExtra("timeoff", timeoff);
        intent.putExtra("enable", false);
        mContext.sendBroadcast(intent);
    }

}
