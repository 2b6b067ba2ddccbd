/*
 * Owns a HandlerThread whose Handler, published as sThreadHandler, runs daemon commands one at a
 * time off the main thread. A message carries a HandleWhat code in what, and usually a Bundle of
 * extras in obj. handle dispatches on the code to Device, PowerManager, Config, the shell or
 * system settings. Results go back as broadcasts: reply sends is_success on the action that action
 * maps the code to, and a few cases build their own reply intent. An exception in any case is
 * logged and answered with is_success false, and the thread goes on serving later messages.
 */
package com.syvara.vsdaemon.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.syvara.vsdaemon.Vsplayer;
import com.syvara.vsdaemon.config.Config;
import com.syvara.vsdaemon.devices.Device;
import com.syvara.vsdaemon.devices.PowerManager;
import com.syvara.vsdaemon.event.HandleWhat;
import com.syvara.vsdaemon.utils.AndroidUtil;
import com.syvara.vsdaemon.utils.EthernetUtils;
import com.syvara.vsdaemon.utils.FileUtils;
import com.syvara.vsdaemon.utils.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Runs the commands that VsServiceBroadcastReceiver hands on as HandleWhat messages, on its own
 * thread, and answers each with its _RECEIVE broadcast where the protocol has one.
 */
public class DaemonService extends Service {

    private static final String TAG = "DaemonService";
    /**
     * Null while the service is not running; the receiver then drops the commands.
     */
    public static Handler sThreadHandler;

    private HandlerThread mHandlerThread;

    /**
     * Kept as fields so setTiming can remove earlier posts of the same object before rescheduling;
     * a fresh Runnable each time could not be removed that way.
     */
    private final Runnable mSwitchOffRun = new Runnable() {
        @Override
        public void run() {
            PowerManager.getInstance().onSwitchOff();
        }
    };

    private final Runnable mSwitchOnRun = new Runnable() {
        @Override
        public void run() {
            PowerManager.getInstance().onSwitchOn();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        // The handler is published only after its looper thread has started, so everything posted
        // to it runs on that thread in order of arrival.
        sThreadHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // This catch keeps one failing command from ending the looper. reply broadcasts
                // only for codes that action maps, so a failure in an unmapped case is only
                // logged.
                try {
                    handle(msg);
                } catch (Exception e) {
                    LogUtils.appLog2File(TAG + " message " + msg.what, e);
                    reply(msg.what, false);
                }
            }
        };
        // Applies the stored watchdog setting when the service starts. SERVICE_RELOAD_CONFIG and
        // SERVICE_WATCHDOG_SET call it again after updating Config.
        PowerManager.getInstance().enableWatchDog();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cleared before quitting so senders find null rather than a handler on a dead looper.
        // quit also drops queued messages, including delayed screen switches.
        sThreadHandler = null;
        mHandlerThread.quit();
        super.onDestroy();
    }

    private void handle(Message msg) throws Exception {
        // A message without a Bundle gets an empty one, so every getter below returns its default.
        // SERVICE_CHECK_CAMERA reads obj as a String instead.
        Bundle bundle = msg.obj instanceof Bundle ? (Bundle) msg.obj : new Bundle();
        Device device = Device.getDevice();
        switch (msg.what) {
            case HandleWhat.SERVICE_RELOAD_CONFIG:
                Config.initConfig();
                PowerManager.getInstance().enableWatchDog();
                break;
            case HandleWhat.SERVICE_TIMMING_SET:
                // -1 marks a missing time, and setTiming cancels when either time is -1.
                setTiming(device, bundle.getLong("power_off_time", -1), bundle.getLong("power_on_time", -1));
                break;
            case HandleWhat.SERVICE_OPEN_REMOTE: {
                // A missing on time cancels the pending power-on instead of leaving it in place;
                // SERVICE_CLOSE_REMOTE does the same for power-off.
                long on = bundle.getLong("power_on_time", -1);
                if (on != -1) {
                    device.setPowerOnAtTime(on);
                } else {
                    device.cancelPowerOn();
                }
                reply(msg.what, true);
                break;
            }
            case HandleWhat.SERVICE_CLOSE_REMOTE: {
                long off = bundle.getLong("power_off_time", -1);
                if (off != -1) {
                    device.setPowerOffAtTime(off);
                } else {
                    device.cancelPowerOff();
                }
                reply(msg.what, true);
                break;
            }
            case HandleWhat.SERVICE_HIDE_FLOAT:
                // immersive.full=* hides the system bars in every app; the SERVICE_SHOW_FLOAT case
                // resets the policy to null. Neither case replies here.
                Vsplayer.execShellCommand("settings put global policy_control immersive.full=*");
                break;
            case HandleWhat.SERVICE_SHOW_FLOAT:
                Vsplayer.execShellCommand("settings put global policy_control null");
                break;
            case HandleWhat.SERVICE_INSTALL_PACKAGE:
                // -r replaces an installed package. The result is the shell's exit status, so a
                // failing pm replies false.
                reply(msg.what, Vsplayer.execShellCommand("pm install -r " + bundle.getString("apk_path")));
                break;
            case HandleWhat.SERVICE_SET_Repair:
                // Same as install, with -d added to allow a lower version code to replace the
                // installed one.
                reply(msg.what, Vsplayer.execShellCommand("pm install -r -d " + bundle.getString("apk_path")));
                break;
            case HandleWhat.SERVICE_UNINSTALL_PACKAGE: {
                String packageName = bundle.getString("package_name");
                // An empty or missing name replies false without running pm at all.
                reply(msg.what, !TextUtils.isEmpty(packageName) && Vsplayer.execShellCommand("pm uninstall " + packageName));
                break;
            }
            case HandleWhat.SERVICE_USER_INSTALL:
            case HandleWhat.SERVICE_WIFI_HOT:
                // Relayed unchanged: the incoming extras go out on the mapped _RECEIVE action, so
                // the reply carries whatever the sender put in.
                sendBroadcast(new Intent(action(msg.what)).putExtras(bundle));
                break;
            case HandleWhat.SERVICE_WATCHDOG_SET:
                // As in SERVICE_RELOAD_CONFIG, the new flag is stored in Config before
                // enableWatchDog is called.
                Config.setEnableWatchDog(bundle.getBoolean("enable", false));
                PowerManager.getInstance().enableWatchDog();
                reply(msg.what, true);
                break;
            case HandleWhat.SERVICE_WATCHDOG_TIMMER:
                // Without a time extra the current feedDogTimeout is passed as the default and
                // kept. No reply is sent.
                device.feedDogTimeout = bundle.getLong("time", device.feedDogTimeout);
                break;
            case HandleWhat.SERVICE_SYSTEM_COMMAND:
                startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                reply(msg.what, true);
                break;
            case HandleWhat.SERVICE_RESET_TIME:
                device.cancelPowerOnOff();
                reply(msg.what, true);
                break;
            case HandleWhat.SERVICE_ETHERNET_SETTING:
                // isZc328 boards use the variant that also takes a context. Both paths reply true
                // unless they throw.
                if (device.isZc328) {
                    EthernetUtils.ethUpdateDevInfo328(this, bundle);
                } else {
                    EthernetUtils.ethUpdateDevInfo(bundle);
                }
                reply(msg.what, true);
                break;
            case HandleWhat.SERVICE_TAKE_SCREENSHOT: {
                // The defaults are the device's picPath and a name built from the current local
                // time in yyyyMMddHHmmss form plus .png.
                String picPath = bundle.getString("pic_path", device.picPath);
                String name = bundle.getString("name",
                        new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + ".png");
                // The folder is created first so that takeScreenshot can write into a path that
                // did not exist. The reply always carries the joined path, even when the capture
                // fails.
                FileUtils.createDirectoryAlways(picPath);
                Bundle result = new Bundle();
                result.putBoolean("is_success", device.takeScreenshot(picPath, name));
                result.putString("path", picPath + File.separator + name);
                sendBroadcast(new Intent(action(msg.what)).putExtras(result));
                break;
            }
            case HandleWhat.SERVICE_DELETE_FILE: {
                String path = bundle.getString("path", "");
                // Success needs the file to exist before and to be gone after, so deleting a path
                // that is already absent replies false.
                boolean existed = new File(path).exists();
                FileUtils.deleteFile(path);
                reply(msg.what, existed && !new File(path).exists());
                break;
            }
            case HandleWhat.SERVICE_SET_TIME:
                // A missing time passes -1. setCurrentTimeMillis returns false when the clock
                // could not be set, and that result is the reply.
                reply(msg.what, SystemClock.setCurrentTimeMillis(bundle.getLong("time", -1)));
                break;
            case HandleWhat.SERVICE_SYNC_TIME:
                // Turns on automatic network time. No reply is sent, because action has no entry
                // for this code.
                Settings.Global.putInt(getContentResolver(), Settings.Global.AUTO_TIME, 1);
                break;
            case HandleWhat.SERVICE_CHECK_CAMERA: {
                // obj holds the action the request arrived on, so the answer goes to that action
                // plus _RECEIVE. This lets more than one request action share this code.
                String requestAction = (String) msg.obj;
                Intent intent = new Intent(requestAction + "_RECEIVE");
                intent.putExtra("result", AndroidUtil.checkCameraRes(AndroidUtil.canUseCamera()));
                sendBroadcast(intent);
                break;
            }
            case HandleWhat.SERVICE_SET_GPIO_STATUS: {
                int io = bundle.getInt("IO", 0);
                // The pin's mux selection is set to 1 before its value is written. A write result
                // of -1 is treated as failure.
                device.setGpioMulSel(io, 1);
                reply(msg.what, device.setGpioValue(io, bundle.getInt("value", 0)) != -1);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Both times set: the board's timer, or on boards that replace shutdown, the screen switch.
     * Otherwise the timer is cancelled.
     */
    private void setTiming(Device device, long off, long on) {
        // Only a pair of times schedules anything; one missing time falls to the cancel branch.
        if (off != -1 && on != -1) {
            if (Config.sReplaceShutdown) {
                // Earlier posts are removed first, so a new schedule replaces the old one instead
                // of adding to it.
                sThreadHandler.removeCallbacks(mSwitchOffRun);
                sThreadHandler.removeCallbacks(mSwitchOnRun);
                // Delays are relative to now. An off time 10 s ahead posts mSwitchOffRun after
                // 10000 ms, while a time already past gives a negative delay and runs at once.
                sThreadHandler.postDelayed(mSwitchOffRun, off - System.currentTimeMillis());
                sThreadHandler.postDelayed(mSwitchOnRun, on - System.currentTimeMillis());
            } else {
                device.setPowerOnOff(off, on);
                // showOnOff is skipped on isDeviceMeiRui boards; the board timer is set either
                // way.
                if (!Device.isDeviceMeiRui) {
                    PowerManager.getInstance().showOnOff(off, on);
                }
            }
        } else {
            device.cancelPowerOnOff();
        }
    }

    private void reply(int what, boolean isSuccess) {
        String action = action(what);
        // Codes without an action send nothing, so callers can call reply for any code.
        if (action != null) {
            sendBroadcast(new Intent(action).putExtra("is_success", isSuccess));
        }
    }

    /**
     * The reply action of a message code, or null for commands that the receiver answers.
     */
    private static String action(int what) {
        // There is one entry for each code that the service answers itself. SERVICE_HIDE_FLOAT,
        // SERVICE_SHOW_FLOAT, SERVICE_SYNC_TIME, SERVICE_TIMMING_SET, SERVICE_RELOAD_CONFIG and
        // SERVICE_WATCHDOG_TIMMER have none.
        switch (what) {
            case HandleWhat.SERVICE_INSTALL_PACKAGE:
                return "com.vsservice.INSTALL_RECEIVE";
            case HandleWhat.SERVICE_SET_Repair:
                return "com.vsservice.Repair_RECEIVE";
            case HandleWhat.SERVICE_UNINSTALL_PACKAGE:
                return "com.vsservice.UNINSTALL_RECEIVE";
            case HandleWhat.SERVICE_USER_INSTALL:
                return "com.vsservice.USER_INSTALL_RECEIVE";
            case HandleWhat.SERVICE_WIFI_HOT:
                return "com.vsservice.WifiHot_RECEIVE";
            case HandleWhat.SERVICE_WATCHDOG_SET:
                return "com.vsservice.SETWATCHDOG_RECEIVE";
            case HandleWhat.SERVICE_SYSTEM_COMMAND:
                return "com.vsservice.SYSTEM_RECEIVE";
            case HandleWhat.SERVICE_RESET_TIME:
                return "com.vsservice.RESET_RECEIVE";
            case HandleWhat.SERVICE_ETHERNET_SETTING:
                return "com.vsservice.ETHERNET_RECEIVE";
            case HandleWhat.SERVICE_TAKE_SCREENSHOT:
                return "com.vsservice.TAKESCREENSHOT_RECEIVE";
            case HandleWhat.SERVICE_DELETE_FILE:
                return "com.vsservice.DELETEFILE_RECEIVE";
            case HandleWhat.SERVICE_SET_TIME:
                return "com.vsservice.SET_TIME_RECEIVE";
            case HandleWhat.SERVICE_OPEN_REMOTE:
                return "com.vsservice.OPEN_RECEIVE";
            case HandleWhat.SERVICE_CLOSE_REMOTE:
                return "com.vsservice.CLOSE_RECEIVE";
            case HandleWhat.SERVICE_SET_GPIO_STATUS:
                return "com.vsservice.SET_GPIOSTATUS_RECEIVE";
            default:
                return null;
        }
    }
}
