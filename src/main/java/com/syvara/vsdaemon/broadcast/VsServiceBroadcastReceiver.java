/*
 * Turns broadcast commands into device actions and sends a reply broadcast for most of them.
 * onReceive matches the intent action against a list of string constants. Many branches only
 * forward the intent extras to DaemonService's static handler as a HandleWhat message, and do
 * nothing at all while that handler is null. Others act in place: making folders, rebooting,
 * changing the language, reporting the watchdog and Ethernet state, launching apps or setting up
 * GPIO reading, and they usually answer on the same action with a "_RECEIVE" suffix. The Ethernet
 * branch keeps a receiver in the instance field, and screen rotation goes through screenRotate,
 * which reboots after replying.
 */
package com.syvara.vsdaemon.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.softwinner.GpioConfig;
import com.softwinner.GpioManager2;
import com.syvara.vsdaemon.DaemonActivity;
import com.syvara.vsdaemon.VsApplication;
import com.syvara.vsdaemon.config.Config;
import com.syvara.vsdaemon.devices.Device;
import com.syvara.vsdaemon.devices.PowerManager;
import com.syvara.vsdaemon.devices.guowei.DeviceGuoWei;
import com.syvara.vsdaemon.event.HandleWhat;
import com.syvara.vsdaemon.service.DaemonService;
import com.syvara.vsdaemon.utils.EthernetUtils;
import com.syvara.vsdaemon.utils.LogUtils;
import com.syvara.vsdaemon.utils.PackageUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VsServiceBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "VsServiceBroadcastReceiver";
    /**
     * Assigned only when a Ethernet config request finds dynamic mode; each such request builds
     * and registers a new receiver on the application object and replaces this reference.
     */
    private EthBroadcastReceiver ethBroadcastReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every action is written to the plain log, but the two watchdog actions are kept out of
        // the LogUtils record below; every other action is recorded there too.
        Log.d("ACTION_CREATE_DIRS", "get -> onReceive: " + action);
        if (!"com.vsservice.WatchdogTimer".equals(action) && !"com.vsservice.SETWATCHDOG".equals(action)) {
            LogUtils.i(TAG, action);
        }
        //创建文件目录
        if ("com.vsservice.CREATE_DIRS".equals(action)) {
            // This branch is a separate if, not part of the else-if chain that follows, so the
            // chain is still checked afterwards. Paths that already exist are skipped, mkdirs
            // creates missing parents and its result is ignored, and the reply goes out even when
            // the extras or the "dirs" list are missing.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                ArrayList<String> dirs = extras.getStringArrayList("dirs");
                if (dirs != null) {
                    for (String str : dirs) {
                        File file = new File(str);
                        if (!file.exists()){
                            file.mkdirs();
                        }
                        Log.d("ACTION_CREATE_DIRS", "onReceive: " + str);

                    }
                }
            }

            Intent backred = new Intent("com.vsservice.CREATE_DIRS_RECEIVE");
            context.sendBroadcast(backred);
        }

        //开机广播
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            // A null static handler is taken to mean the service has not started, so repeated boot
            // or mount broadcasts start it only while the handler is still unset.
            if (DaemonService.sThreadHandler == null) {
                startService(context);
            }
        }
        //设备重启
        else if ("com.vsservice.RELOAD".equals(action)) {
            // Typical forwarding pattern: the acknowledgement goes out first, then the extras are
            // posted to the service handler; with no handler, neither happens.
            if (DaemonService.sThreadHandler != null) {
                Intent intent1 = new Intent("com.vsservice.RELOAD_RECEIVE");
                context.sendBroadcast(intent1);
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_RELOAD_CONFIG, intent.getExtras()).sendToTarget();
            }
        }
        //设备重启不需要等待提示框确认
        else if ("com.vsservice.REBOOT".equals(action)) {
            // No handler check is made here, and the acknowledgement is sent before the reboot
            // call, the last step, so the caller can still get the reply.
            Intent intent1 = new Intent("com.vsservice.REBOOT_RECEIVE");
            context.sendBroadcast(intent1);
            PowerManager.getInstance().reboot();
        }
        //设备唤醒
        else if ("com.vsservice.AWAKE".equals(action)) {
            Intent intent1 = new Intent("com.vsservice.AWAKE_RECEIVE");
            context.sendBroadcast(intent1);
            Device.getDevice().wakeup();
        }
        //设备休眠
        else if ("com.vsservice.SLEEP".equals(action)) {
            Intent intent1 = new Intent("com.vsservice.SLEEP_RECEIVE");
            context.sendBroadcast(intent1);
            Device.getDevice().sleep();
        }
        //设置定时关开机
        else if ("com.vsservice.TIMING".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                // The acknowledgement, with an empty serial_result, is sent only when
                // isDeviceMeiRui is false; otherwise this branch sends none, but the timing
                // message is still posted.
                if (!Device.isDeviceMeiRui) {
                    Bundle bundle = new Bundle();
                    bundle.putString("serial_result", "");
                    Intent intent1 = new Intent("com.vsservice.TIMING_RECEIVE");
                    intent1.putExtras(bundle);
                    context.sendBroadcast(intent1);
                }
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_TIMMING_SET, intent.getExtras()).sendToTarget();
            }
        }
        //隐去任务栏
        else if ("com.vsservice.HIDE".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                Intent intent1 = new Intent("com.vsservice.HIDE_RECEIVE");
                context.sendBroadcast(intent1);
                DaemonService.sThreadHandler.sendEmptyMessage(HandleWhat.SERVICE_HIDE_FLOAT);
            }
        }
        //显示任务栏
        else if ("com.vsservice.SHOW".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                Intent intent1 = new Intent("com.vsservice.SHOW_RECEIVE");
                context.sendBroadcast(intent1);
                DaemonService.sThreadHandler.sendEmptyMessage(HandleWhat.SERVICE_SHOW_FLOAT);
            }
        }
        //屏幕旋转
        else if ("com.vsservice.ROTATE".equals(action)) {
            screenRotate(context, intent.getExtras());
        }
        //卸载指定包名称的应用
        else if ("com.vsservice.UNINSTALL".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_UNINSTALL_PACKAGE, intent.getExtras()).sendToTarget();
            }
        }
        //安装指定包名称的应用
        else if ("com.vsservice.INSTALL".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_INSTALL_PACKAGE, intent.getExtras()).sendToTarget();
            }
        }
        //修改语言
        else if ("com.vsservice.LANGUAGE".equals(action)) {
            Intent intent1 = new Intent("com.vsservice.LANGUAGE_RECEIVE");
            context.sendBroadcast(intent1);
            // The acknowledgement is sent before the extra is read, so it does not mean the
            // language changed. The tests look at the current country, not the language: with "zh"
            // and a default country of US, the locale becomes zh-CN. A string holding both "zh"
            // and "en" runs both updates, ending on en-US.
            String language = intent.getStringExtra("change_language");
            Log.d("Device", "onReceive: " + language);
            Locale locale = Locale.getDefault();
            if (!TextUtils.isEmpty(language)) {
                if (language.contains("zh") && !locale.getCountry().contains("CN")) {//中文
                    PowerManager.updateLanguage(new Locale("zh", "CN"));
                }
                if (language.contains("en") && !locale.getCountry().contains("US")) {//英文
                    PowerManager.updateLanguage(new Locale("en", "US"));
                }
            }
        }
        //看门狗设置
        else if ("com.vsservice.SETWATCHDOG".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_WATCHDOG_SET, intent.getExtras()).sendToTarget();
            }
        }
        //设置当前看门狗时间
        else if ("com.vsservice.WatchdogTimer".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_WATCHDOG_TIMMER, intent.getExtras()).sendToTarget();
            }
        }
        //查看看门狗状态
        else if ("com.vsservice.WATCHDOGSTATE".equals(action)) {
            // Answered at once from Config.sEnableWatchDog, with no trip through the service
            // handler, so the reply shows the flag as it stands now.
            Bundle bundle = new Bundle();
            bundle.putBoolean("state_result", Config.sEnableWatchDog);
            Intent intent1 = new Intent("com.vsservice.WATCHDOGSTATE_RECEIVE");
            intent1.putExtras(bundle);
            context.sendBroadcast(intent1);
        }
        //判断对应包名APP是否处于最顶层
        else if ("com.vsservice.ONTOP".equals(action)) {
            String packageName = intent.getStringExtra("package_name");
            // A missing or empty package name skips the lookup and replies false.
            boolean appOnTop = false;
            if (!TextUtils.isEmpty(packageName)) {
                appOnTop = PackageUtils.isTopActivity(context, packageName);
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("app_state", appOnTop);
            Log.d("DaemonService", "onReceive: " + appOnTop);
            Intent intent1 = new Intent("com.vsservice.ONTOP_RECEIVE");
            intent1.putExtras(bundle);
            context.sendBroadcast(intent1);
        }
        //查看APP当前版本号
        else if ("com.vsservice.GET_VERSION".equals(action)) {
            String packageName = intent.getStringExtra("package_name");
            // When no package name is given, the reply carries the four-letter string "null", not
            // a null value.
            String apkName = "null";
            if (!TextUtils.isEmpty(packageName)) {
                apkName = PackageUtils.getAPPVersion(context, packageName);
                Log.d("DaemonService", "onReceive: " + apkName);
            }
            Bundle bundle = new Bundle();
            bundle.putString("version_name", apkName);
            Intent intent1 = new Intent("com.vsservice.GET_VERSION_RECEIVE");
            intent1.putExtras(bundle);
            context.sendBroadcast(intent1);
        }
        //运行APP
        else if ("com.vsservice.RUNAPP".equals(action)) {
            // The acknowledgement goes out before any checks; the app is started only when the
            // name is non-empty and packageExits reports it, and a failure is not reported back.
            Intent intent1 = new Intent("com.vsservice.RUNAPP_RECEIVE");
            context.sendBroadcast(intent1);

            String packageName = intent.getStringExtra("package_name");
            if (!TextUtils.isEmpty(packageName) && PackageUtils.packageExits(context, packageName)) {
                PackageUtils.startAPP(context, packageName);
            }
        }
        //恢复出厂设置
        else if ("com.vsservice.RECOVER".equals(action)) {
            Intent intent1 = new Intent("com.vsservice.RECOVER_RECEIVE");
            context.sendBroadcast(intent1);

            // Sends two broadcasts in order: first the alarm reset action, then MASTER_CLEAR, so
            // alarm state is handled before the factory reset request.
            Intent sinceIntent = new Intent();
            sinceIntent.setAction("android.need.alarm.reset");
            context.sendBroadcast(sinceIntent);
            Intent intents = new Intent("android.intent.action.MASTER_CLEAR");
            context.sendBroadcast(intents);
        }
        //调用系统界面设置
        else if ("com.vsservice.SYSTEM".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_SYSTEM_COMMAND, intent.getExtras()).sendToTarget();
            }
        }
        //安装卸载成功回传
        else if ("com.vsservice.USER_INSTALL".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_USER_INSTALL, intent.getExtras()).sendToTarget();
            }
        }
        //重置广播
        else if ("com.vsservice.RESET".equals(action) || "com.getevnet".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_RESET_TIME, intent.getExtras()).sendToTarget();
            }
        }
        //以太网配置
        else if ("com.vsservice.ETHERNET".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_ETHERNET_SETTING, intent.getExtras()).sendToTarget();
            }
        }
        //获取以太配置
        else if ("com.vsservice.ETCONFIG".equals(action)) {
            // Three outcomes: not connected or mode unknown gives is_success false with no
            // is_dynamic key, dynamic mode registers a listener and sends nothing here, and static
            // mode replies with the current settings.
            if (EthernetUtils.isIntenetConnected(context)) {
                boolean isSuccess = true;
                boolean isDynamic = true;
                try {
                    Object object = EthernetUtils.isDynamic();
                    if (object != null) {
                        // A return value of 1 means dynamic (DHCP-style) mode; any other number
                        // means static. A null return, ClassNotFoundException or
                        // NumberFormatException marks the request failed.
                        isDynamic = (int) object == 1;
                    } else {
                        isSuccess = false;
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    isSuccess = false;
                } catch (NumberFormatException e) {
                    isSuccess = false;
                }

                if (isSuccess) {
                    if (isDynamic) {
                        //动态模式，且注册以太网状态监听广播
                        IntentFilter iFilter = new IntentFilter();
                        iFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
                        iFilter.addAction("android.net.ethernet.STATE_CHANGE");
                        ethBroadcastReceiver = new EthBroadcastReceiver();
                        VsApplication.sVsApplication.registerReceiver(ethBroadcastReceiver, iFilter);
                        EthernetUtils.setEthernetEnabled(true);
                    } else {
                        //静态模式，获取以太信息回发
                        Bundle bundle;
                        try {
                            // The bundle from getEthernet becomes the reply, with is_success
                            // added. If ClassNotFoundException is thrown, a fresh bundle with
                            // is_success false is used instead, and both paths then get is_dynamic
                            // false.
                            bundle = EthernetUtils.getEthernet();
                            bundle.putBoolean("is_success", true);
                        } catch (ClassNotFoundException e) {
                            bundle = new Bundle();
                            bundle.putBoolean("is_success", false);
                            e.printStackTrace();
                        }
                        bundle.putBoolean("is_dynamic", false);
                        Intent configIntent = new Intent("com.vsservice.ETCONFIG_RECEIVE");
                        configIntent.putExtras(bundle);
                        context.sendBroadcast(configIntent);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_success", false);
                    Intent configIntent = new Intent("com.vsservice.ETCONFIG_RECEIVE");
                    configIntent.putExtras(bundle);
                    context.sendBroadcast(configIntent);
                }
            } else {
                // Answered as a failure without querying the mode at all.
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_success", false);
                Intent configIntent = new Intent("com.vsservice.ETCONFIG_RECEIVE");
                configIntent.putExtras(bundle);
                context.sendBroadcast(configIntent);
            }
        }
        //Temp Send EthConfig
        else if ("com.vsservice.TEMP_ETHERNET".equals(action)) {
            // Relays the sender's extras, all of them, as an ETCONFIG_RECEIVE broadcast, so
            // whoever sends this action fully decides the reported config.
            Intent configIntent = new Intent("com.vsservice.ETCONFIG_RECEIVE");
            configIntent.putExtras(intent);
            context.sendBroadcast(configIntent);
        }
        //截图
        else if ("com.vsservice.TAKESCREENSHOT".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_TAKE_SCREENSHOT, intent.getExtras()).sendToTarget();
            }
        }
        //删除文件
        else if ("com.vsservice.DELETEFILE".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_DELETE_FILE, intent.getExtras()).sendToTarget();
            }
        }
        //串口定时开关机回传
        else if ("com.event.timingrev".equals(action)) {
            // Only logs that the system acknowledged the timed power broadcast; no reply or
            // message follows.
            LogUtils.i(TAG,"收到系统反馈已收到开关机广播");
        }
        //定时开机广播
        else if ("com.vsservice.OPEN".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_OPEN_REMOTE, intent.getExtras()).sendToTarget();
            }
        }
        //定时关机广播
        else if ("com.vsservice.CLOSE".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_CLOSE_REMOTE, intent.getExtras()).sendToTarget();
            }
        }
        //对时时间
        else if ("com.vsservice.SET_TIME".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_SET_TIME, intent.getExtras()).sendToTarget();
            }
        }
        //修复系统包
        else if ("com.vsservice.Repair".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_SET_Repair, intent.getExtras()).sendToTarget();
            }
        }
        //同步系统时间
        else if ("com.vsservice.SYNC_TIME".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                Intent sinceIntent = new Intent("com.vsservice.SYNC_TIME_RECEIVE");
                context.sendBroadcast(sinceIntent);
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_SYNC_TIME, intent.getExtras()).sendToTarget();
            }
        }
        //GPIO配置
        else if ("com.vsservice.SET_GPIO".equals(action)) {
            // Missing keys read as 0, so a request without "enable" stops reading. enable 0 stops
            // reading and empties the shared map. enable 1 replaces the map with this single pin
            // and restarts reading on it. Any other value leaves both untouched, but the config is
            // still saved and the reply is still sent.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int enable = bundle.getInt("enable", 0);
                int IO = bundle.getInt("IO", 0);
                int ioDefault = bundle.getInt("default", 0);
                int trigger = bundle.getInt("trigger", 0);
                if (enable == 0) {     //停止监听
                    GpioManager2.getInstance().stopRead();
                    VsApplication.sVsApplication.gpioConfigMap.clear();
                } else if (enable == 1) {  //开始监听
                    GpioConfig config = new GpioConfig();
                    config.IO = IO;
                    config.ioDefault = ioDefault;
                    config.trigger = trigger;
                    VsApplication.sVsApplication.gpioConfigMap.clear();
                    VsApplication.sVsApplication.gpioConfigMap.put(IO, config);
                    List<GpioConfig> configList = new ArrayList<>();
                    configList.add(config);
                    GpioManager2.getInstance().startRead(configList);
                }

                //保存配置
                VsApplication.sVsApplication.saveGpioConfig();

                // The incoming bundle is cleared and reused as the reply, so the reply holds only
                // is_success, which this branch always sets to true.
                bundle.clear();
                bundle.putBoolean("is_success", true);
                context.sendBroadcast(new Intent("com.vsservice.SET_GPIO_RECEIVE").putExtras(bundle));
            }
        }
        //GPIO批量配置
        else if ("com.vsservice.SET_GPIO_ARR".equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int enable = bundle.getInt("enable", 0);

                // Every byte in the array is taken as a pin number and gets the same default and
                // trigger. A repeated pin, such as [3, 3], leaves one map entry but adds two list
                // entries. A null array starts reading with an empty list and an empty map.
                byte[] IOArray = bundle.getByteArray("IOArray");
                int ioDefault = bundle.getInt("default", 0);
                int trigger = bundle.getInt("trigger", 0);
                if (enable == 0) {     //停止监听
                    GpioManager2.getInstance().stopRead();
                    VsApplication.sVsApplication.gpioConfigMap.clear();
                } else if (enable == 1) {  //开始监听
                    List<GpioConfig> configList = new ArrayList<>();
                    VsApplication.sVsApplication.gpioConfigMap.clear();
                    if (IOArray != null) {
                        for (byte b : IOArray) {
                            GpioConfig config = new GpioConfig();
                            config.IO = b;
                            config.ioDefault = ioDefault;
                            config.trigger = trigger;
                            // The byte is widened with its sign for the map key, while config.IO
                            // gets the same value, so both keys stay the same for negative bytes.
                            VsApplication.sVsApplication.gpioConfigMap.put((int) b, config);
                            configList.add(config);
                        }
                    }
                    GpioManager2.getInstance().startRead(configList);
                }

                //保存配置
                VsApplication.sVsApplication.saveGpioConfig();

                // As in the single-pin branch, the reply is the cleared request bundle with
                // is_success true, and it uses the same SET_GPIO_RECEIVE action.
                bundle.clear();
                bundle.putBoolean("is_success", true);
                context.sendBroadcast(new Intent("com.vsservice.SET_GPIO_RECEIVE").putExtras(bundle));
            }
        }
        //检测摄像头
        else if ("com.vsservice.CHECK_CAMERA".equals(action) || "android.intent.action.saic_check".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                // The action string is posted here, not the extras, so the handler can tell which
                // of the two camera-check actions arrived.
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_CHECK_CAMERA, action).sendToTarget();
            }
        }
        //wifi热点设置app回传
        else if ("com.vsservice.WifiHot".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_WIFI_HOT, intent.getExtras()).sendToTarget();
            }
        }
        //GPIO独立配置
        else if ("com.vsservice.SET_GPIOSTATUS".equals(action)) {
            if (DaemonService.sThreadHandler != null) {
                DaemonService.sThreadHandler.obtainMessage(HandleWhat.SERVICE_SET_GPIO_STATUS, intent.getExtras()).sendToTarget();
            }
        }

    }

    /**
     * 掩码位转掩码
     */
    public String interMask2String(int maskBit) {
        int netPartNum = maskBit / 8;
        int hostPartNum = maskBit % 8;
        int netNum = 0;
        // The loop counts i down from 8 and adds 2^(i-1) for each of the top hostPartNum bit
        // positions; with 0 remaining bits it does not run and netNum stays 0.
        for (int i = 8; i > 8 - hostPartNum; i--) {
            netNum += (int) Math.pow(2, i - 1);
        }
        switch (netPartNum) {
            case 0:
                return netNum + ".0.0.0";
            case 1:
                return "255." + netNum + ".0.0";
            case 2:
                return "255.255." + netNum + ".0";
            case 3:
                return "255.255.255." + netNum;
            case 4:
                return "255.255.255.255";
            default:
                return null;

        }
    }

    private void startService(Context context) {
        // The receiver cannot bind, so the service is started as a started service with an
        // explicit component.
        Intent intent = new Intent(context, DaemonService.class);
        context.startService(intent);
    }

    private void startDaemonActivity(Context context) {
        Intent intent = new Intent(context, DaemonActivity.class);
        // NEW_TASK is required because a receiver's Context is not an Activity and cannot start
        // one in an existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 屏幕旋转
     */
    private void screenRotate(Context context, Bundle bundle) {
        // Replies on ROTATE_RECEIVE in every case. It succeeds only when a non-empty "rotation" is
        // given and the device is not a DeviceGuoWei. A null bundle, an empty value or that device
        // type all reply false.
        Intent intent = new Intent("com.vsservice.ROTATE_RECEIVE");
        Bundle resultBundle = new Bundle();
        boolean isSuccess = false;
        try {
            String rotation = bundle != null ? bundle.getString("rotation", "") : "";
            if (!TextUtils.isEmpty(rotation)) {
                Device device = Device.getDevice();
                if (!(device instanceof DeviceGuoWei)) {
                    // The value is written to the persist.sys.rotation property as given,
                    // unchecked. The four reflection exceptions caught below come from this call,
                    // and any of them leaves isSuccess false.
                    PowerManager.setProperty("persist.sys.rotation", rotation);
                    isSuccess = true;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The reply is sent before the reboot so the caller receives the result. A reboot happens
        // only after a successful property write.
        resultBundle.putBoolean("is_success", isSuccess);
        intent.putExtras(resultBundle);
        context.sendBroadcast(intent);
        if (isSuccess) {
            PowerManager.getInstance().reboot();
        }
    }


}
