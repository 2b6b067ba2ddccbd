/*
 * Adapts the AiDiWei device to the SX board: the constructor sets mBoard, and sleep, wakeup and
 * reboot each send a broadcast with a fixed action and return true.
 */
package com.syvara.vsdaemon.devices.shixin;

import android.content.Context;
import android.content.Intent;

import com.syvara.vsdaemon.devices.aidiwei.DeviceAiDiWei;

public class DeviceShiXin extends DeviceAiDiWei {
    public static final String BUILD_INFO = "softwinners/sugar_adtv/JDQ39/zhm,";

    public DeviceShiXin(Context context) {
        super(context);
        mBoard = "SX";
    }

    @Override
    public boolean sleep() {
        // sendBroadcast does not wait for any receiver, so true only means the intent was sent.
        Intent intent = new Intent("android.action.adtv.sleep");
        mContext.sendBroadcast(intent);
        return true;
    }

    @Override
    public boolean wakeup() {
        Intent intent = new Intent("android.action.adtv.wakeup");
        mContext.sendBroadcast(intent);
        return true;
    }

    @Override
    public boolean reboot() {
        Intent intent = new Intent("android.intent.action.reboot");
        mContext.sendBroadcast(intent);
        return true;
    }
}
