/*
 * Runs one board through two native helpers: Setopenandclose stores the power-on and power-off
 * times, and ForGpio opens, closes and feeds a hardware watchdog. setPowerOnOff passes both times
 * as arrays of year, month, day, hour and minute. It also posts a delayed task on the shared
 * thread handler that broadcasts the shutdown action at the shutdown time. cancelPowerOnOff
 * removes that task and clears the stored times.
 */
package com.syvara.vsdaemon.devices.juli;

import android.content.Context;
import android.content.Intent;

import com.juli.settimezone.cn.Setopenandclose;
import com.szcontr.gpio.demo.ForGpio;
import com.syvara.vsdaemon.VsApplication;
import com.syvara.vsdaemon.devices.Device;

import java.util.Calendar;

public class DeviceJuLi extends Device {

    public static final String BUILD_INFO = "rockchip/rk3188/KTU84Q/ubuntu";

    Setopenandclose mSet;

    public DeviceJuLi(Context context) {
        super(context);
        mBoard = "JL";
        mSet = new Setopenandclose();
        // feedDogTimeout, inherited from Device, is set to 20000 for this board.
        feedDogTimeout = 20000L;
    }

    /**
     * A single reusable instance, so removeCallbacks can find a task posted earlier.
     */
    private Runnable mShutdownRunnable = new Runnable() {
        @Override
        public void run() {
            powerOff();
        }
    };


    @Override
    public void setPowerOnOff(long shutdown, long boot) {
        if (boot == -1 || shutdown == -1) {
            return;
        }

        //接受startTime
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(boot);

        int[] startTime = new int[5];
        int[] stopTime = new int[5];
        startTime[0] = calendar.get(Calendar.YEAR);
        // Calendar.MONTH starts at zero, so adding one gives 1-12; March gives 2 + 1 = 3.
        startTime[1] = calendar.get(Calendar.MONTH) + 1;
        startTime[2] = calendar.get(Calendar.DAY_OF_MONTH);
        startTime[3] = calendar.get(Calendar.HOUR_OF_DAY);
        startTime[4] = calendar.get(Calendar.MINUTE);

        //接受stopTime
        calendar.setTimeInMillis(shutdown);
        stopTime[0] = calendar.get(Calendar.YEAR);
        stopTime[1] = calendar.get(Calendar.MONTH) + 1;
        stopTime[2] = calendar.get(Calendar.DAY_OF_MONTH);
        stopTime[3] = calendar.get(Calendar.HOUR_OF_DAY);
        stopTime[4] = calendar.get(Calendar.MINUTE);

        mSet.Settime(startTime, stopTime);

        // Removing first keeps only one pending shutdown task across repeated calls. If the
        // shutdown time is already past, the delay is negative and the handler runs the task as
        // soon as it can.
        VsApplication.sThreadHandler.removeCallbacks(mShutdownRunnable);
        VsApplication.sThreadHandler.postDelayed(mShutdownRunnable, shutdown - System.currentTimeMillis());
    }

    @Override
    public void cancelPowerOnOff() {
        VsApplication.sThreadHandler.removeCallbacks(mShutdownRunnable);
        mSet.clean();
    }


    @Override
    public void powerOff() {
        Intent shutdown = new Intent("android.intent.action.off");
        mContext.sendBroadcast(shutdown);
    }

    @Override
    public void enableWatchDog() {
        ForGpio.dog_open();
    }

    @Override
    public void disableWatchDog() {
        ForGpio.dog_close();
    }

    @Override
    public void feedWatchDog() {
        ForGpio.feed_dog();
    }

}
