/*
 * Loads a native API object by reflection when built and uses it to schedule power-on. If that
 * class is missing, the object stays null and setPowerOnOff does nothing. setPowerOnOff replaces
 * any pending task with a new one posted on the shared thread handler for the shutdown time. That
 * task asks the API to power on again after the gap between boot and shutdown. Reboot goes through
 * the native reboot in Device.
 */
package com.syvara.vsdaemon.devices.liangzuan;

import android.content.Context;

import com.syvara.vsdaemon.VsApplication;
import com.syvara.vsdaemon.devices.Device;
import com.syvara.vsdaemon.utils.ReflectionUtils;

import java.lang.reflect.Method;

public class DeviceLZ extends Device {
    public static final String BUILD_INFO = "rockchip/rk3188/KTU84Q/liaokai,";

    private Object  mImplusApi;
    private Runnable mShutdownRunnable;


    public DeviceLZ(Context context) {
        super(context);
        mBoard = "ZC";
        Class<?> c = null;
        try {
            c = Class.forName("com.implus.api.NativeLib");
            Method method = ReflectionUtils.getDeclaredMethod(c, "load", Context.class, Object.class);
            // The result of load is kept as the handle for every later alarmPoweron call.
            mImplusApi = ReflectionUtils.invoke(c, method, context, null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPowerOnOff(final long shutdown, final long boot) {
        if (mImplusApi == null) {
            return;
        }

        // Clears any earlier task first, so each call leaves at most one pending task.
        cancelPowerOnOff();
        mShutdownRunnable = new Runnable() {
            @Override
            public void run() {
                // schedules the next power-on relative to now, in seconds
                Method alarmPoweron = ReflectionUtils.getDeclaredMethod(mImplusApi.getClass(), "alarmPoweron", int.class);
                // The gap is converted from milliseconds to seconds and cast to int; shutdown at
                // 22:00 and boot at 07:00 the next day gives 32400000 / 1000 = 32400.
                ReflectionUtils.invoke(mImplusApi, alarmPoweron, (int) ((boot - shutdown) / 1000));
            }
        };
        VsApplication.sThreadHandler.postDelayed(mShutdownRunnable, shutdown - System.currentTimeMillis());
    }

    @Override
    public void cancelPowerOnOff() {
        // The null check makes cancelling safe before anything is scheduled, and clearing the
        // field lets a later call start fresh.
        if (mShutdownRunnable != null) {
            VsApplication.sThreadHandler.removeCallbacks(mShutdownRunnable);
            mShutdownRunnable = null;
        }
    }

    @Override
    public boolean reboot() {
        return reboot_native();
    }

}
