/*
 * Schedules power on and off for the YS board by broadcasting one setpoweronoff action. Its extras
 * carry two six-element time arrays and an enable flag. Cancelling reuses the same action, and
 * reboot goes to the inherited native call.
 */
package com.syvara.vsdaemon.devices.yisheng;

import android.content.Context;
import android.content.Intent;

import com.syvara.vsdaemon.devices.Device;

import java.util.Calendar;

public class DeviceYiSheng extends Device {
    public static final String DEVICE = "unknown-SoftwinerEvb-sugar_ref001,";

    public DeviceYiSheng(Context context) {
        super(context);
        mBoard = "YS";
    }

    @Override
    public void setPowerOnOff(long off, long on) {
        // If either argument is -1 nothing is sent, so a half-filled schedule never goes out. Both
        // values are epoch milliseconds, split into fields in the default time zone.
        if (on != -1 && off != -1) {// 设置开机关机时间
            final Calendar calendar = Calendar.getInstance();
            // Each array holds year, month, day, hour, minute and second in that order, and
            // seconds are always 0. Calendar months start at 0, so January is stored as 1.
            int[] timeon = new int[6];
            int[] timeoff = new int[6];

            calendar.setTimeInMillis(on);
            timeon[0] = calendar.get(Calendar.YEAR);//年
            timeon[1] = calendar.get(Calendar.MONTH) + 1;//月
            timeon[2] = calendar.get(Calendar.DATE);//日
            timeon[3] = calendar.get(Calendar.HOUR_OF_DAY);//时
            timeon[4] = calendar.get(Calendar.MINUTE);//分
            timeon[5] = 0;//秒

            calendar.setTimeInMillis(off);
            timeoff[0] = calendar.get(Calendar.YEAR);//年
            timeoff[1] = calendar.get(Calendar.MONTH) + 1;//月
            timeoff[2] = calendar.get(Calendar.DATE);//日
            timeoff[3] = calendar.get(Calendar.HOUR_OF_DAY);//时
            timeoff[4] = calendar.get(Calendar.MINUTE);//分
            timeoff[5] = 0;//秒

            Intent intent = new Intent("android.intent.action.setpoweronoff");
            intent.putExtra("timeon", timeon);
            intent.putExtra("timeoff", timeoff);
            intent.putExtra("enable", true);
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void cancelPowerOnOff() {
        // A cancel sends all-zero arrays with enable false, so only the flag tells it apart from a
        // schedule.
        int[] timeon = new int[6];
        int[] timeoff = new int[6];
        Intent intent = new Intent("android.intent.action.setpoweronoff");
        intent.putExtra("timeon", timeon);
        intent.putExtra("timeoff", timeoff);
        intent.putExtra("enable", false);
        mContext.sendBroadcast(intent);
    }

    @Override
    public boolean reboot() {
        return reboot_native();
    }

}
