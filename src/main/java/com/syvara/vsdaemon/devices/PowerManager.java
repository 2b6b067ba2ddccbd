/*
 * Drives the watchdog and screen power through the Device singleton set up by Device.init, and
 * adds reflection helpers for system properties and the system locale. Watchdog feeding is a
 * self-rescheduling task on the main handler, while screen on and off requests run on the thread
 * handler, with power-off delayed one second so a quick switch-on cancels it. mPowerStatus records
 * the last state reached and changes only when Device reports success, so a request for the
 * current state does nothing.
 */
package com.syvara.vsdaemon.devices;

import android.content.res.Configuration;
import android.widget.Toast;

import com.linux.basics.R;
import com.syvara.vsdaemon.VsApplication;
import com.syvara.vsdaemon.config.Config;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PowerManager {

    private static final String TAG = "PowerManager";

    static final int TURN_ON = 1;
    static final int TURN_OFF = 2;

    private static final int AUTO_OFF_TIMEOUT_MILLISECONDS = 3 * 60 * 1000; // 3 minutes
    private static final int AUTO_ON_TIMEOUT_MILLISECONDS = 5 * 60 * 1000; // 5 minutes
    /**
     * Both status fields start at TURN_ON.
     */
    private int mPowerStatus = TURN_ON;
    private int mTargetPowerStatus = TURN_ON;

    /**
     * When true, the feed loop keeps rescheduling but skips feeding, so feeding pauses and resumes
     * without restarting the loop.
     */
    public static boolean sInterruptWatchdog = false;
    private static PowerManager sPowerManager;

    /**
     * Created on the first call and reused afterwards.
     */
    public static PowerManager getInstance() {
        if (sPowerManager == null) {
            sPowerManager = new PowerManager();
        }
        return sPowerManager;
    }

    public PowerManager() {

    }

    private Runnable mFeedDogRun = new Runnable() {
        public void run() {
            // Reschedules itself before feeding, so the loop keeps running at feedDogTimeout
            // intervals until removeCallbacks takes it off the handler.
            VsApplication.sMainHandler.postDelayed(mFeedDogRun, Device.getDevice().feedDogTimeout);
            if (!sInterruptWatchdog) {
                Device.getDevice().feedWatchDog();
            }
        }
    };

    public void enableWatchDog() {
        // The watchdog runs only when the device gives a positive feed interval and the config
        // flag is on; otherwise it is switched off.
        if (Device.getDevice().feedDogTimeout > 0 && Config.sEnableWatchDog) {
            // Removing pending feeds first stops a second enable call from starting a parallel
            // feed loop.
            VsApplication.sMainHandler.removeCallbacks(mFeedDogRun);
            // Resets the hardware watchdog by disabling then enabling it; posted before the feed
            // task on the same handler, it runs first, so the first feed reaches an enabled
            // watchdog.
            VsApplication.sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Device.getDevice().disableWatchDog();
                    Device.getDevice().enableWatchDog();
                }
            });
            VsApplication.sMainHandler.post(mFeedDogRun);
        } else {
            disableWatchDog();
        }
    }

    public void disableWatchDog() {
        // Stops the feed loop before the hardware watchdog is turned off.
        VsApplication.sMainHandler.removeCallbacks(mFeedDogRun);
        VsApplication.sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Device.getDevice().disableWatchDog();
            }
        });
    }

    public void showOnOff(long tOff, long tOn) {
        // Shows nothing unless both times are set; the times are epoch milliseconds, formatted as
        // month-day hour:minute.
        if (tOff != 0 && tOn != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            String text = "";
            text += (Device.getDevice().mContext.getString(R.string.power_off_time) + ":\n");
            text += (sdf.format(tOff) + "\n");
            text += (Device.getDevice().mContext.getString(R.string.power_on_time) + ":\n");
            text += (sdf.format(tOn));
            Toast.makeText(Device.getDevice().mContext, text, Toast.LENGTH_LONG).show();
        }
    }

    public boolean reboot() {
        return Device.getDevice().reboot();
    }

    public void onSwitchOn() {
        VsApplication.sThreadHandler.post(mOnRun);
    }

    public void onSwitchOff() {
        // Power-off waits one second; the on task removes a still-pending off task, so off
        // followed by on within that second leaves the screen on.
        VsApplication.sThreadHandler.postDelayed(mOffRun, 1000);
    }

    private Runnable mOnRun = new Runnable() {
        @Override
        public void run() {
            VsApplication.sThreadHandler.removeCallbacks(mOffRun);
            setScreenStatus(TURN_ON);
        }
    };

    private Runnable mOffRun = new Runnable() {
        @Override
        public void run() {
            setScreenStatus(TURN_OFF);
        }
    };

    /**
     * @return 1 success 0 unspport -1 failed
     */
    private int setScreenStatus(int status) {
        // Result stays 0 when the request matches the current state: TURN_OFF while already off
        // does nothing and shows no toast.
        int result = 0;
        Device device = Device.getDevice();
        // The target is recorded even when the transition fails, while mPowerStatus changes only
        // on success.
        mTargetPowerStatus = status;
        if (status == TURN_ON && mPowerStatus == TURN_OFF) {
            boolean success = device.wakeup();
            if (!success) {
                result = -1;
            } else {
                mPowerStatus = TURN_ON;
                result = 1;
            }
        } else if (status == TURN_OFF && mPowerStatus == TURN_ON) {
            boolean success = device.sleep();
            if (!success) {
                result = -1;
            } else {
                mPowerStatus = TURN_OFF;
                result = 1;
            }
        }

        if (result == -1) {
            Toast.makeText(Device.getDevice().mContext, R.string.screen_on_off_error, Toast.LENGTH_LONG).show();
        }

        return result;
    }

    /**
     * 设置系统属性
     *
     * @param property
     * @param value
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    static public void setProperty(String property, String value)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Calls the hidden SystemProperties.set by reflection; reflection failures reach the
        // caller as the declared exceptions.
        @SuppressWarnings("rawtypes")
        Class systemProperties = Class.forName("android.os.SystemProperties");
        @SuppressWarnings("unchecked")
        Method set = systemProperties.getMethod("set", String.class, String.class);
        set.invoke(systemProperties, property, value);

    }

    /**
     * 获取系统属性，默认值固定为"unknown"
     *
     * @param property
     * @param defaultValue
     * @return
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    @SuppressWarnings("rawtypes")
    static public String getProperty(String property, String defaultValue)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class sp = Class.forName("android.os.SystemProperties");

        Method get = sp.getMethod("get", String.class, String.class);

        return (String) get.invoke(sp, property, "unknown");
    }


    /**
     * 设置改变系统语言
     *
     * @param locale
     */
    public static void updateLanguage(Locale locale) {
        try {
            // Reads the current configuration from the system activity manager through hidden
            // APIs, changes only its locale and pushes it back; any failure is printed and
            // ignored.
            Class IActivityManager = Class.forName("android.app.IActivityManager");
            Class activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Method getDefault = activityManagerNative.getDeclaredMethod("getDefault");
            Object objIActivityManager = getDefault.invoke(activityManagerNative);

            Method getConfiguration = IActivityManager.getDeclaredMethod("getConfiguration");
            Configuration config = (Configuration) getConfiguration.invoke(objIActivityManager);
            config.locale = locale;
            Method updateConfiguration = IActivityManager.getDeclaredMethod("updateConfiguration",
                    android.content.res.Configuration.class);
            updateConfiguration.invoke(objIActivityManager, config);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
