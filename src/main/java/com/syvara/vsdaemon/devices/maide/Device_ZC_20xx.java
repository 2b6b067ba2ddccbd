/*
 * Controls this board through a serial link, GPIO pins and broadcast intents. Screen sleep and
 * wake and shutdown are sent as broadcasts. The watchdog and four numbered GPIO indexes map to
 * pins that differ by board. A scheduled power-on is sent as a 9-byte frame over /dev/ttyS2, which
 * the constructor opens at 9600 baud. setPowerOnOff and cancelPowerOnOff record a pending state
 * and register a listener that checks the last byte of the reply. On a match the listener clears
 * the state, removes itself and, after a set, posts powerOff at the off time. On a mismatch it
 * switches the frame format and retries after 30 seconds.
 */
package com.syvara.vsdaemon.devices.maide;

import android.content.Context;
import android.content.Intent;

import android_serialport_api.SerialPortManger;

import com.softwinner.Gpio;
import com.syvara.vsdaemon.VsApplication;
import com.syvara.vsdaemon.devices.Device;
import com.syvara.vsdaemon.utils.FileUtils;
import com.syvara.vsdaemon.utils.LogUtils;
import com.syvara.vsdaemon.utils.ShellUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class Device_ZC_20xx extends Device {

    private static final String DEVICE_SPEC_PRODUCT = "sugar_ad206,sugar_zc20b,a40_p1";


    /**
     * Posted by the listener after a confirmed set, delayed until mOff, so the board's shutdown is
     * timed locally while the power-on time goes over serial. A new set made from the idle state
     * removes it, and so does a cancel.
     */
    private Runnable mShutdownRunnable = new Runnable() {

        @Override
        public void run() {
            powerOff();
        }
    };
    /**
     * Times from the last setPowerOnOff call. mOn sets the delay carried in the frame, and mOff
     * sets when the local shutdown runs.
     */
    private long mOn, mOff;
    /**
     * 0 means idle with no listener registered, 1 means a set is pending and 2 means a cancel is
     * pending. Leaving 0 registers the listener, and a successful reply puts the state back to 0.
     */
    private int state;
    /**
     * Retry task: it resends the pending request using the saved times. In state 0 it does
     * nothing.
     */
    private Runnable mOnOffRunnable = new Runnable() {
        @Override
        public void run() {
            switch (state) {
                case 1:
                    setPowerOnOff(mOff, mOn);
                    break;
                case 2:
                    cancelPowerOnOff();
                    break;
            }
        }
    };

    /**
     * Chooses both the last byte of the outgoing frame (a checksum or a fixed 0x55) and which
     * reply byte counts as success. Each failed reply flips it, so retries alternate between the
     * two formats.
     */
    private boolean isVerify = true;
    /**
     * Counts set and cancel calls. Log lines are written only while it is below 6, which caps
     * logging across repeated 30-second retries.
     */
    private int failureTime;

    SerialPortManger.OnDataReceivedListener mOnDataReceivedListener = new SerialPortManger.OnDataReceivedListener() {
        @Override
        public void onDataReceived(byte[] buffer, int size) {
            if (isVerify) {
                // In checksum mode a reply succeeds when its last byte is 102. The mask with 0xff
                // compares the byte as unsigned; an empty reply counts as a failure.
                if (size > 0 && (buffer[size - 1] & 0xff) == 102) {
                    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                    LogUtils.appLog2File("串口设置开关机成功->校验");
                    if (state == 1) {
                        LogUtils.appLog2File("开机时间:" + format.format(mOn));
                        // The delay is mOff minus the current time. For example, an off time 10
                        // minutes ahead gives 600000.
                        VsApplication.sThreadHandler.postDelayed(mShutdownRunnable, mOff - System.currentTimeMillis());
                    }
                    state = 0;
                    // Removing the listener here pairs with the state == 0 checks in setPowerOnOff
                    // and cancelPowerOnOff, so the listener is added once per request cycle.
                    SerialPortManger.getInstance().removeOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
                } else {
                    if (failureTime < 6) {
                        LogUtils.appLog2File("串口设置开关机失败->校验状态:" + state);
                    }
                    // Flipping the mode makes the resend use the other trailer byte. Removing the
                    // retry first keeps only one retry queued, even if several failing replies
                    // arrive.
                    isVerify = !isVerify;
                    VsApplication.sThreadHandler.removeCallbacks(mOnOffRunnable);
                    VsApplication.sThreadHandler.postDelayed(mOnOffRunnable, 30 * 1000);
                }
            } else {
                // Without the checksum, success is a last byte of 85, which equals the fixed 0x55
                // trailer this class sends in that mode.
                if (size > 0 && (buffer[size - 1] & 0xff) == 85) {
                    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                    LogUtils.appLog2File("串口设置开关机成功->不校验");
                    if (state == 1) {
                        LogUtils.appLog2File("开机时间:" + format.format(mOn));
                        VsApplication.sThreadHandler.postDelayed(mShutdownRunnable, mOff - System.currentTimeMillis());
                    }
                    state = 0;
                    SerialPortManger.getInstance().removeOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
                } else {
                    if (failureTime < 6) {
                        LogUtils.appLog2File("串口设置开关机失败->校验状态:" + state);
                    }
                    isVerify = !isVerify;
                    VsApplication.sThreadHandler.removeCallbacks(mOnOffRunnable);
                    VsApplication.sThreadHandler.postDelayed(mOnOffRunnable, 30 * 1000);
                }
            }
        }
    };
    private String mSerialDevice;


    public Device_ZC_20xx(Context context, String board) {
        super(context);
        // mBoard selects the pin table used by the GPIO methods. The ZC-40A name is checked only
        // when none of the ZC-20 names match.
        if (board.contains("ZC-20A") || board.contains("ZC-20D") || board.contains("ZC-20E")) {
            mBoard = "ZC_20x";
            sSupportSystemID = true;
        } else if (board.contains("ZC-40A")) {
            mBoard = "ZC_40A";
            sSupportSystemID = false;
        }
        feedDogTimeout = 20 * 1000;
        sSupportSystemID = true;
        mSerialDevice = "/dev/ttyS2";
        try {
            // An IOException is only printed, and construction continues.
            SerialPortManger.getInstance().openSerialPort(mSerialDevice, 9600);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean sleep() {
        mContext.sendBroadcast(new Intent("com.zc.zclcdoff"));
        return true;
    }

    @Override
    public boolean wakeup() {
        mContext.sendBroadcast(new Intent("com.zc.zclcdon"));
        return true;
    }

    @Override
    public void cancelPowerOnOff() {
        // The listener is registered only when idle, because a pending set or cancel already has
        // it registered.
        if (state == 0) {
            SerialPortManger.getInstance().addOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
        }
        state = 2;
        if (failureTime < 6) {
            LogUtils.appLog2File("取消串口设置定时开关机");
        }
        VsApplication.sThreadHandler.removeCallbacks(mOnOffRunnable);
        // Command byte 0 with 0 seconds asks the board to drop its power-on. Removing
        // mShutdownRunnable also stops any local power-off that is still queued.
        SerialPortManger.getInstance().sendMessage(mSerialDevice, longToByteArray(0, 0));
        VsApplication.sThreadHandler.removeCallbacks(mShutdownRunnable);
        failureTime++;
    }

    @Override
    public void setPowerOnOff(long offTime, long onTime) {
        // From idle, this removes a shutdown queued by an earlier confirmed set before registering
        // the listener for the new request.
        if (state == 0) {
            VsApplication.sThreadHandler.removeCallbacks(mShutdownRunnable);
            SerialPortManger.getInstance().addOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
        }
        state = 1;
        mOn = onTime;
        mOff = offTime;
        if (failureTime < 6) {
            LogUtils.appLog2File("串口设置定时开关机");
        }
        VsApplication.sThreadHandler.removeCallbacks(mOnOffRunnable);
        try {
            // Command 1 carries the seconds until power-on. For example, an on time one hour ahead
            // gives 3600000 / 1000 = 3600, which is sent as the bytes 0x00, 0x0E, 0x10.
            SerialPortManger.getInstance().sendMessage(mSerialDevice, longToByteArray(1, (onTime - System.currentTimeMillis()) / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        failureTime++;
    }

    @Override
    public void powerOff() {
        LogUtils.appLog2File("发送了关机广播");
        // Run by mShutdownRunnable when the confirmed off time arrives.
        mContext.sendBroadcast(new Intent("wits.com.simahuan.shutdown"));
    }

    /**
     * Builds a 9-byte frame: the fixed header 0x00 0xAA 0xFF 0x55, the command byte, the seconds
     * as 24-bit big-endian, and a trailer. Only the low 24 bits of sec are kept, so counts above
     * 16777215 wrap.
     */
    public byte[] longToByteArray(int value, long sec) {
        byte[] src = new byte[9];
        src[0] = 0x00;
        src[1] = (byte) 0xaa;
        src[2] = (byte) 0xff;
        src[3] = (byte) 0x55;
        src[4] = (byte) value;
        src[5] = (byte) ((sec >> 16) & 0xFF);
        src[6] = (byte) ((sec >> 8) & 0xFF);
        src[7] = (byte) (sec & 0xFF);
        if (isVerify) {
            // The bytes are signed Java bytes, but masking the sum with 0xFF gives the same low
            // byte as an unsigned sum. For example, command 1 with 3600 seconds gives 1 + 0 + 14 +
            // 16 = 31, or 0x1F.
            src[8] = (byte) ((src[4] + src[5] + src[6] + src[7]) & 0xFF);
            if (failureTime < 6) {
                LogUtils.i("DeviceMeiRui", "校验");
            }
        } else {
            src[8] = (byte) 0x55;
            if (failureTime < 6) {
                LogUtils.i("DeviceMeiRui", "不校验");
            }
        }
        return src;
    }


    @Override
    public void enableWatchDog() {
        // Enabling and feeding both write 110 to port C pin 0; disabling writes 120.
        Gpio.writeGpio('C', 0, 110);
        LogUtils.i("ZC_20xx", "开启喂狗");
    }

    @Override
    public void feedWatchDog() {
        Gpio.writeGpio('C', 0, 110);
    }

    @Override
    public void disableWatchDog() {
        Gpio.writeGpio('C', 0, 120);
        LogUtils.i("ZC_20xx", "关闭喂狗");
    }

    @Override
    public void setGpioMulSel(int gpioIndex, int val) {
        try {
            if ("ZC_20x".equals(mBoard)) {
                if (0 == gpioIndex) {
                    if (FileUtils.exists("/sys/class/gpio_sw/PI11/cfg")) {
                        ShellUtils.execAutoRoot("echo " + val + " > /sys/class/gpio_sw/PI11/cfg");
                    } else {
                        Gpio.setMulSel('I', 11, val);
                    }
                } else if (1 == gpioIndex) {
                    if (FileUtils.exists("/sys/class/gpio_sw/PI10/cfg")) {
                        ShellUtils.execAutoRoot("echo " + val + " > /sys/class/gpio_sw/PI10/cfg");
                    } else {
                        Gpio.setMulSel('I', 10, val);
                    }
                } else if (2 == gpioIndex) {
                    if (FileUtils.exists("/sys/class/gpio_sw/PB18/cfg")) {
                        ShellUtils.execAutoRoot("echo " + val + " > /sys/class/gpio_sw/PB18/cfg");
                    } else {
                        Gpio.setMulSel('B', 18, val);
                    }
                } else if (3 == gpioIndex) {
                    if (FileUtils.exists("/sys/class/gpio_sw/PB19/cfg")) {
                        ShellUtils.execAutoRoot("echo " + val + " > /sys/class/gpio_sw/PB19/cfg");
                    } else {
                        Gpio.setMulSel('B', 19, val);
                    }
                }
            } else if ("ZC_40A".equals(mBoard)) {
                switch (gpioIndex) {
                    case 0:
                        Gpio.setMulSel('B', 17, val);
                        break;
                    case 1:
                        Gpio.setMulSel('B', 16, val);
                        break;
                    case 2:
                        Gpio.setMulSel('B', 15, val);
                        break;
                    case 3:
                        Gpio.setMulSel('B', 14, val);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int setGpioValue(int gpioIndex, int val) {
        try {
            if ("ZC_20x".equals(mBoard)) {
                if (0 == gpioIndex) {
                    return Gpio.writeGpio('I', 11, val);
                }
                if (1 == gpioIndex) {
                    return Gpio.writeGpio('I', 10, val);
                }
                if (2 == gpioIndex) {
                    return Gpio.writeGpio('B', 18, val);
                }
                if (3 == gpioIndex) {
                    return Gpio.writeGpio('B', 19, val);
                }
            } else if ("ZC_40A".equals(mBoard)) {
                if (0 == gpioIndex) {
                    return Gpio.writeGpio('B', 17, val);
                }
                if (1 == gpioIndex) {
                    return Gpio.writeGpio('B', 16, val);
                }
                if (2 == gpioIndex) {
                    return Gpio.writeGpio('B', 15, val);
                }
                if (3 == gpioIndex) {
                    return Gpio.writeGpio('B', 14, val);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int readGpioValue(int gpioIndex) {
        try {
            if ("ZC_20x".equals(mBoard)) {
                if (0 == gpioIndex) {
                    return Gpio.readGpio('I', 11);
                }
                if (1 == gpioIndex) {
                    return Gpio.readGpio('I', 10);
                }
                if (2 == gpioIndex) {
                    return Gpio.readGpio('B', 18);
                }
                if (3 == gpioIndex) {
                    return Gpio.readGpio('B', 19);
                }
            } else {
                if (0 == gpioIndex) {
                    return Gpio.readGpio('B', 17);
                }
                if (1 == gpioIndex) {
                    return Gpio.readGpio('B', 16);
                }
                if (2 == gpioIndex) {
                    return Gpio.readGpio('B', 15);
                }
                if (3 == gpioIndex) {
                    return Gpio.readGpio('B', 14);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public boolean reboot() {
        return reboot_native();
    }


}
