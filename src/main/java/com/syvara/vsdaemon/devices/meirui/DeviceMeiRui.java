/*
 * Drives boards that power off and back on at set times through commands on a 9600-baud serial
 * port, and gives optional watchdog and GPIO access. The constructor picks the serial node and
 * board flags from the device info strings and opens the port. setPowerOnOff and cancelPowerOnOff
 * send a 9-byte frame from longToByteArray, attach the data listener and post mCheckRunnable 3 s
 * later. The listener accepts a reply by its last byte, schedules shutdown after a set, then
 * detaches and closes the port. state, isSuccess and isVerify are shared by these paths, and the
 * check resends every 3 s until a reply is accepted.
 */
package com.syvara.vsdaemon.devices.meirui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import android_serialport_api.SerialPortManger;

import com.softwinner.Gpio;
import com.syvara.vsdaemon.VsApplication;
import com.syvara.vsdaemon.devices.Device;
import com.syvara.vsdaemon.devices.PowerManager;
import com.syvara.vsdaemon.utils.FileUtils;
import com.syvara.vsdaemon.utils.HexDump;
import com.syvara.vsdaemon.utils.LogUtils;
import com.syvara.vsdaemon.utils.ShellUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 美锐及中创设备，通过串口进行定时开关机，并支持看门狗和GPIO
 */

public class DeviceMeiRui extends Device {

    /**
     * Comma-joined model lists, tested with contains(sDeviceInfo), so a match means sDeviceInfo
     * appears as a substring of the list.
     */
    private static final String ALLWINNER_OCTOPUS_TULIP_MODELS =
            "Allwinner-M7-octopus_f1," +
                    "Allwinner-M6-octopus_f1," +
                    "Allwinner-P5-octopus_f1," +
                    "Allwinner-M3X(A64)-tulip_p1";

    private static final String ZC_83A =
            "Allwinner-ZC-83A-octopus_f1," +
                    "Allwinner-FLDS-5502-octopus_f1," +
                    "Allwinner-FLDS-5501-octopus_f1," +
                    "Allwinner-ZC-83E-octopus_zc83e,";

    private static final String ZC_328 = "rockchip-ZC-328-rk3288";
    private static final String ZC_30X = "softwinner-ZC-30X-fiber_a31st,";
    private static final String ZC_20X = "unknown-ZC-20X-sugar_ref001,";

    public static final String DEVICE = ALLWINNER_OCTOPUS_TULIP_MODELS + ZC_83A + ZC_328 + ZC_30X + ZC_20X;

    //frame[0]:00
    //frame[1]:AA
    //frame[2]:FF
    //frame[3]:55
    //frame[4]:控制字   00：关闭定时，01：开启定时
    //frame[5]:时间    高字节
    //frame[6]:时间    中字节
    //frame[7]:时间    低字节
    //frame[8]:校验字   4~7校验和，不校验时为55
    private byte[] resultSave = new byte[9];

    /**
     * Absolute power-on and power-off times in epoch milliseconds, compared against
     * System.currentTimeMillis().
     */
    private long mOn, mOff;
    /**
     * 0 means no request pending and the port closed after an accepted reply, 1 means a set is
     * pending and 2 means a cancel is pending.
     */
    private int state;
    private String serial_result;
    private boolean isZcDevice;//是否中创设备
    private String mSerialDevice;//串口地址
    /**
     * Written by the data listener and read by mCheckRunnable; each new request clears it first.
     */
    private boolean isSuccess = false;
    /**
     * Lets mCheckRunnable show the on/off times only after a set, not after a cancel.
     */
    private boolean isSet = true;
    //是否发送校验和，写入失败重试时切换
    private boolean isVerify = true;
    /**
     * True only when the constructor matched a board that sets isZcDevice and isWatchDog()
     * returned true; all three watchdog methods do nothing otherwise.
     */
    private boolean watchDog;

    /**
     * Posted by the listener for the mOff time once a set is accepted; removed by
     * cancelPowerOnOff.
     */
    private Runnable mShutdownRunnable = new Runnable() {
        @Override
        public void run() {
            powerOff();
        }
    };

    /**
     * Runs 3 s after each send. On success it broadcasts the hex of the last frame sent. Otherwise
     * it resends the pending request and posts itself again, repeating every 3 s until a reply is
     * accepted.
     */
    private Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (isSuccess) {
                LogUtils.i("DeviceMeiRui", "开关机设置成功，显示开关机时间");
                Bundle bundle = new Bundle();
                bundle.putString("serial_result", serial_result);
                Intent intent = new Intent("com.vsservice.TIMING_RECEIVE");
                intent.putExtras(bundle);
                mContext.sendBroadcast(intent);
                if (isSet) {
                    PowerManager.getInstance().showOnOff(mOff, mOn);
                }
            } else {
                // Flipping before the resend makes longToByteArray build the other checksum form
                // and makes the listener expect the matching reply byte (0x66 or 0x55).
                isVerify = !isVerify;
                if (state == 1) {
                    long tm = Calendar.getInstance().getTimeInMillis();
                    // A set is retried only until one minute past the power-off time. For example,
                    // mOff at 12:00:00 keeps retrying until 12:01:00.
                    if (mOff + 60000 > tm) {
                        LogUtils.i("DeviceMeiRui", "定时开关机写入失败，重新设置定时开关机3");
                        // The delay is recomputed from the current time, so each retry still
                        // targets the same power-on moment.
                        SerialPortManger.getInstance().sendMessage(mSerialDevice, longToByteArray(1, (mOn - System.currentTimeMillis()) / 1000));
                        VsApplication.sThreadHandler.postDelayed(this, 3000);
                    }
                }
                if (state == 2) {
                    LogUtils.i("DeviceMeiRui", "取消开关机串口写入失败，重新取消定时开关机3");
                    SerialPortManger.getInstance().sendMessage(mSerialDevice, longToByteArray(0, 0));
                    VsApplication.sThreadHandler.postDelayed(this, 3000);
                }
            }
        }
    };

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public DeviceMeiRui(Context context) {
        // With an empty deviceInfo, only the branches that test sDeviceInfo or Build.MODEL can
        // match.
        this(context, "");
    }

    /**
     * 构造函数-用于获取是否是中创设备
     *
     * @param context    上下文
     * @param deviceInfo 设备信息
     */
    public DeviceMeiRui(Context context, String deviceInfo) {
        super(context);
        mBoard = "ZC";
        picPath = "/sdcard/vsdaemon/file";
        isDeviceMeiRui = true;
        feedDogTimeout = 30 * 1000;
        // The first matching branch sets the port node and flags. If none matches, mSerialDevice
        // stays null and no port is opened.
        try {
            if (!TextUtils.isEmpty(deviceInfo) && deviceInfo.contains("ZC-328")) {
                mSerialDevice = "/dev/ttyS3";  //美锐的串口号
                isZcDevice = true;
                isZc328 = true;

            } else if (ALLWINNER_OCTOPUS_TULIP_MODELS.contains(sDeviceInfo) || deviceInfo.contains("A83")) {
                // 美锐方案,没有WatchDog

                mSerialDevice = "/dev/ttyS3";  //美锐的串口号
                // isZcDevice stays false here, so no watchdog probe runs for this group.
                mBoard = "MR";

            } else if (ZC_328.contains(sDeviceInfo) || deviceInfo.contains("ZC-328") || deviceInfo.contains("ZC_328_S")) {

                mSerialDevice = "/dev/ttyS3";  //美锐的串口号
                isZcDevice = true;
                isZc328 = true;

            } else if (ZC_83A.contains(sDeviceInfo) || deviceInfo.contains("ZC-83A")) {

                // Only this group turns on sSupportSystemID and uses ttyS2.
                sSupportSystemID = true;
                mSerialDevice = "/dev/ttyS2";  //美锐的串口号
                isZcDevice = true;

            } else if (Build.MODEL.contains("ZC-648") || deviceInfo.contains("ZC-648")) {

                mSerialDevice = "/dev/ttyS3";  //美锐的串口号
                mBoard = "ZC-648";
            } else if (ZC_30X.contains(sDeviceInfo) || deviceInfo.contains("ZC-30X")) {

                mSerialDevice = "/dev/ttyS5";  //美锐的串口号
            } else if (ZC_20X.contains(sDeviceInfo) || deviceInfo.contains("ZC-20X")) {

                mSerialDevice = "/dev/ttyS7";  //美锐的串口号
            } else if (deviceInfo.contains("ZC-312")) {
                mSerialDevice = "/dev/ttyS0";  //美锐的串口号
            } else if (deviceInfo.contains("ZC-972")) {
                mSerialDevice = "/dev/ttyS3";  //美锐的串口号
                mBoard = "ZC-972";
            } else if (deviceInfo.contains("ZC-358")) {
                mSerialDevice = "/dev/ttyS4";  //美锐的串口号
                mBoard = "ZC-358";
            }

            //打开美锐串口
            if (!TextUtils.isEmpty(mSerialDevice)) {
                SerialPortManger.getInstance().openSerialPort(mSerialDevice, 9600);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //中创设备检查是否有看门狗
        if (isZcDevice) {
            boolean isWatchDog = false;
            try {
                isWatchDog = isWatchDog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isWatchDog) {
                watchDog = true;
            }
        }
    }

    /**
     * 构造函数-用于自己配置
     *
     * @param context    上下文
     * @param deviceInfo 板卡名称
     * @param serialName 串口名称
     */
    public DeviceMeiRui(Context context, String deviceInfo, String serialName) {
        // The board name and node come straight from the caller, so serialName "ttyS3" gives
        // "/dev/ttyS3". isZc328 selects the 'O' GPIO tables, and isZcDevice stays false, which
        // keeps the watchdog off.
        super(context);
        mBoard = deviceInfo;
        mSerialDevice = "/dev/" + serialName;

        isZc328 = true;
        feedDogTimeout = 30 * 1000;

        try {
            SerialPortManger.getInstance().openSerialPort(mSerialDevice, 9600);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean sleep() {
        return sleep_native();
    }

    @Override
    public boolean wakeup() {
        return wakeup_native();
    }

    @Override
    public boolean reboot() {
        return reboot_native();
    }

    @Override
    public void cancelPowerOnOff() {

        //如果取消定时开关机，可以删除重复尝试runnable
        isSet = false;
        // Clearing isSuccess and removing the pending check stops an earlier retry loop from
        // reporting or resending for the old request.
        isSuccess = false;
        VsApplication.sThreadHandler.removeCallbacks(mCheckRunnable);

        // In state 0 the listener closed the port after the last accepted reply, so the port is
        // reopened and the listener reattached. While a request is pending, both are still in
        // place.
        if (state == 0) {
            if (!TextUtils.isEmpty(mSerialDevice)) {
                try {
                    SerialPortManger.getInstance().openSerialPort(mSerialDevice, 9600);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            SerialPortManger.getInstance().addOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
        }
        state = 2;
        LogUtils.i("DeviceMeiRui", "取消定时开关机cancelPowerOnOff");
        // Flag 0 with a time of 0 turns off the timed power-on.
        SerialPortManger.getInstance().sendMessage(mSerialDevice, longToByteArray(0, 0));

        // Also drops any shutdown scheduled by an earlier accepted set.
        VsApplication.sThreadHandler.removeCallbacks(mShutdownRunnable);

        //三秒后检查是否写入成功，失败则重试
        VsApplication.sThreadHandler.postDelayed(mCheckRunnable, 3000);
    }

    @Override
    public void setPowerOnOff(long off, long on) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        LogUtils.i("DeviceMeiRui", "关机时间:\n"
                + format.format(off)
                + "\n开机时间:\n"
                + format.format(on));

        //开机或者重设按钮如果没写入完成，可以删除重复尝试runnable
        isSet = true;
        isSuccess = false;
        VsApplication.sThreadHandler.removeCallbacks(mCheckRunnable);

        if (state == 0) {
            if (!TextUtils.isEmpty(mSerialDevice)) {
                try {
                    SerialPortManger.getInstance().openSerialPort(mSerialDevice, 9600);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            VsApplication.sThreadHandler.removeCallbacks(mShutdownRunnable);
            SerialPortManger.getInstance().addOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
        }

        // state is set before sending, so a quick reply is handled as a set.
        state = 1;
        mOn = on;
        mOff = off;
        try {
            // The frame carries the seconds from now to power-on. For example, power-on 2 h ahead
            // gives 7200 s, sent as 00 1C 20.
            SerialPortManger.getInstance().sendMessage(mSerialDevice, longToByteArray(1, (on - System.currentTimeMillis()) / 1000));

            //三秒后检查是否写入成功，失败则重试
            VsApplication.sThreadHandler.postDelayed(mCheckRunnable, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void powerOff() {
        LogUtils.i("DeviceMeiRui", "发送了关机广播");
        // Shutdown is requested by broadcast rather than a direct call.
        mContext.sendBroadcast(new Intent("wits.com.simahuan.shutdown"));
    }

    /**
     * A reply is judged only by the last byte of the received chunk: 0x66 when checksums are on
     * and 0x55 when they are off. Any other chunk is ignored and left for mCheckRunnable to retry.
     */
    SerialPortManger.OnDataReceivedListener mOnDataReceivedListener = new SerialPortManger.OnDataReceivedListener() {
        @Override
        public void onDataReceived(byte[] buffer, int size) {
            LogUtils.i("DeviceMeiRui", "串口返回的数据:" + HexDump.dumpHexString(buffer, 0, size));
            if (isVerify) {
                if (size > 0 && (buffer[size - 1] & 0xff) == 0x66) {//取出最后一位判断
                    isSuccess = true;
                    serial_result = HexDump.dumpHexString(resultSave);
                    LogUtils.i("DeviceMeiRui", serial_result);
                    if (state == 1) {
                        LogUtils.i("DeviceMeiRui", "定时开关机串口写入成功");

                        //到关机时间时执行关机
                        VsApplication.sThreadHandler.postDelayed(mShutdownRunnable, mOff - System.currentTimeMillis());
                    }
                    if (state == 2) {
                        LogUtils.i("DeviceMeiRui", "取消定时开关机串口写入成功");
                    }
                    state = 0;
                    // Closing the port here is why both request methods reopen it when state is 0.
                    SerialPortManger.getInstance().removeOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
                    SerialPortManger.getInstance().closeSerialPort(mSerialDevice);
                }
            } else {
                if (size > 0 && (buffer[size - 1] & 0xff) == 0x55) {
                    isSuccess = true;
                    serial_result = HexDump.dumpHexString(resultSave);
                    LogUtils.i("DeviceMeiRui", serial_result);
                    if (state == 1) {
                        LogUtils.i("DeviceMeiRui", "定时开关机串口写入成功");

                        //到关机时间时执行关机
                        VsApplication.sThreadHandler.postDelayed(mShutdownRunnable, mOff - System.currentTimeMillis());
                    }
                    if (state == 2) {
                        LogUtils.i("DeviceMeiRui", "取消定时开关机串口写入成功");
                    }
                    state = 0;
                    SerialPortManger.getInstance().removeOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
                    SerialPortManger.getInstance().closeSerialPort(mSerialDevice);
                }
            }

        }
    };

    /**
     * 生成定时开关机数据
     *
     * @param flag 控制字
     * @param time 时间（秒）
     * @return 发送的数据
     */
    public byte[] longToByteArray(int flag, long time) {
        // Only the low 24 bits of time are sent, so the largest delay is 16,777,215 s and larger
        // values wrap.
        byte[] frame = new byte[9];
        frame[0] = (byte) 0x00;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) 0xFF;
        frame[3] = (byte) 0x55;
        frame[4] = (byte) flag;
        frame[5] = (byte) (((time) >> 16) & 0xFF);
        frame[6] = (byte) (((time) >> 8) & 0xFF);
        frame[7] = (byte) (((time)) & 0xFF);
        if (isVerify) {
            // The checksum is the low byte of the sum of bytes 4 to 7. For flag 1 and 7200 s that
            // is 01+00+1C+20 = 0x3D. Signed Java bytes give the same low byte.
            frame[8] = (byte) ((frame[4] + frame[5] + frame[6] + frame[7]) & 0xFF);
            LogUtils.i("DeviceMeiRui", "校验");
        } else {
            frame[8] = (byte) 0x55;
            LogUtils.i("DeviceMeiRui", "不校验");
        }
        // Keeps a copy of the frame, so the success report shows exactly the last frame sent.
        System.arraycopy(frame, 0, resultSave, 0, 9);
        LogUtils.i("DeviceMeiRui", HexDump.dumpHexString(resultSave));
        return frame;
    }

    @Override
    public void enableWatchDog() {
        if (watchDog) {
            // Enable and feed write the same value to port C pin 0.
            Gpio.writeGpio('C', 0, 110);
            LogUtils.i("DeviceMeiRui", "开启喂狗");
        }
    }

    @Override
    public void feedWatchDog() {
        if (watchDog) {
            Gpio.writeGpio('C', 0, 110);
        }
    }

    @Override
    public void disableWatchDog() {
        if (watchDog) {
            Gpio.writeGpio('C', 0, 120);
            LogUtils.i("DeviceMeiRui", "关闭看门狗");
        }
    }

    @Override
    public int setGpioValue(int pin, int value) {
        // pin is an index into a per-board table, so pin 1 on the ZC_83A list writes E15. The
        // method returns 0 after a write and -1 when no table matches or pin is out of range. A
        // negative pin throws and is caught, giving -1.
        try {
            if (ZC_83A.contains(sDeviceInfo)) {
                int[] buff = new int[]{14, 15, 16};
                if (pin < buff.length) {
                    Gpio.writeGpio('E', buff[pin], value);
                    return 0;
                }
            }
            // If the ZC_83A table rejects pin, control falls through to this check.
            if (isZc328 || TextUtils.equals(mBoard, "ZC-972")) {
                int[] buff = new int[]{1, 2, 3, 4};
                if (pin < buff.length) {
                    Gpio.writeGpio('O', buff[pin], value);
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int readGpioValue(int pin) {
        // Tables are tried in order (H bank, then E, then O), and the first whose board matches
        // and whose range holds pin is read. readGpio's value is returned as is, and -1 means no
        // table matched.
        try {
            if (ZC_20X.contains(sDeviceInfo)) {
                int[] buff = new int[]{10, 11, 13, 14};
                if (pin < buff.length) {
                    return Gpio.readGpio('H', buff[pin]);
                }
            }
            if (ZC_83A.contains(sDeviceInfo)) {
                int[] buff = new int[]{14, 15, 16};
                if (pin < buff.length) {
                    return Gpio.readGpio('E', buff[pin]);
                }
            }
            if (isZc328 || TextUtils.equals(mBoard, "ZC-972")) {
                int[] buff = new int[]{1, 2, 3, 4};
                if (pin < buff.length) {
                    return Gpio.readGpio('O', buff[pin]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void setGpioMulSel(int pin, int val) {
        try {
            if (ZC_83A.contains(sDeviceInfo)) {
                int[] buff = new int[]{14, 15, 16};
                if (pin < buff.length) {
                    // If the sysfs cfg node exists, for example /sys/class/gpio_sw/PE14/cfg for
                    // pin 0, the value is written through a root shell. Otherwise the Gpio library
                    // sets it.
                    if (FileUtils.exists("/sys/class/gpio_sw/PE" + buff[pin] + "/cfg")) {
                        ShellUtils.execAutoRoot("echo " + val + " > /sys/class/gpio_sw/PE" + buff[pin] + "/cfg");
                    } else {
                        Gpio.setMulSel('E', buff[pin], val);
                    }
                    return;
                }
            }

            if (isZc328 || TextUtils.equals(mBoard, "ZC-972")) {
                int[] buff = new int[]{1, 2, 3, 4};
                if (pin < buff.length) {
                    if (FileUtils.exists("/sys/class/gpio_sw/PO" + buff[pin] + "/cfg")) {
                        ShellUtils.execAutoRoot("echo " + val + " > /sys/class/gpio_sw/PO" + buff[pin] + "/cfg");
                    } else {
                        Gpio.setMulSel('O', buff[pin], val);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
