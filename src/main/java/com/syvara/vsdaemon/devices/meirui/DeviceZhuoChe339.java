/*
 * Handles the ZC-339 board's screen, watchdog, four GPIO outputs and scheduled power-on/off, using
 * the ZC-326 serial protocol on another port. setPowerOnOff or cancelPowerOnOff registers the data
 * listener, stores the request in state and sends a 9-byte frame. The listener checks the reply's
 * last byte against the current trailer mode. A match schedules shutdown at mOff for a set request
 * and clears state. A mismatch toggles the mode and queues mOnOffRunnable to resend after 30 s.
 */
package com.syvara.vsdaemon.devices.meirui;

import android.content.Context;
import android.content.Intent;

import android_serialport_api.SerialPortManger;

import com.softwinner.Gpio;
import com.syvara.vsdaemon.VsApplication;
import com.syvara.vsdaemon.devices.Device;
import com.syvara.vsdaemon.utils.LogUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class DeviceZhuoChe339 extends Device {

    /**
     * Fixed pins 1–4 on port O for indices 0–3, chosen without looking at a board string.
     */
    private static final int[] GPIO_O = {1, 2, 3, 4,};


    /**
     * Only posted from the listener once a state-1 request is accepted; cancelPowerOnOff and a new
     * setPowerOnOff from state 0 remove it.
     */
    private Runnable mShutdownRunnable = new Runnable() {
        @Override
        public void run() {
            powerOff();
        }
    };

    /**
     * Resends whatever request state holds; in state 0 nothing is pending, so it does nothing.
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

    private long mOff;
    private long mOn;
    /**
     * 1 = set request awaiting reply, 2 = cancel awaiting reply, 0 = idle with the listener
     * removed.
     */
    private int state;


    public DeviceZhuoChe339(Context context) {
        super(context);
        mBoard = "ZC-339";
        feedDogTimeout = 20 * 1000;

        /* 打开串口, 一参是串口地址, 二参是波特率　*/
        try {
            // The port is assigned before opening, so it names the port for sends and listener
            // calls even if opening fails.
            mSerialDevice = "/dev/ttyS4";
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


    /**
     * Shutdown is removed right after the cancel frame is sent, before any reply arrives.
     */
    @Override
    public void cancelPowerOnOff() {
        if (state == 0) {
            SerialPortManger.getInstance().addOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
        }
        state = 2;
        // Logging is muted once failureTime reaches 6; it resets only on an accepted reply.
        if (failureTime < 6)
            LogUtils.appLog2File("取消串口设置定时开关机");
        VsApplication.sThreadHandler.removeCallbacks(mOnOffRunnable);
        SerialPortManger.getInstance().sendMessage(mSerialDevice, longToByteArray(0, 0));
        VsApplication.sThreadHandler.removeCallbacks(mShutdownRunnable);
        failureTime++;
    }

    @Override
    public void setPowerOnOff(long mOff, long mOn) {
        // Registration only on leaving state 0 pairs with the single removal on success, so a
        // retry does not register again.
        if (state == 0) {
            VsApplication.sThreadHandler.removeCallbacks(mShutdownRunnable);
            SerialPortManger.getInstance().addOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
        }
        this.state = 1;
        this.mOn = mOn;
        this.mOff = mOff;
        if (failureTime < 6)
            LogUtils.appLog2File("串口设置定时开关机");
        VsApplication.sThreadHandler.removeCallbacks(mOnOffRunnable);

        try {
            // With mOn 300 s away, time = 0x00012C, so bytes 4–7 are 01 00 01 2C and the checksum
            // byte is 0x2E.
            SerialPortManger.getInstance().sendMessage(mSerialDevice, longToByteArray(1, (mOn - System.currentTimeMillis()) / 1000));

        } catch (Exception e) {
            e.printStackTrace();
        }

        failureTime++;

    }


    private int failureTime;

    @Override
    public void powerOff() {
        LogUtils.appLog2File("发送了关机广播");
        mContext.sendBroadcast(new Intent("wits.com.simahuan.shutdown"));
    }

    private String mSerialDevice;


    /* 帧: 00 AA FF 55, 命令, 24 位秒数, 校验和或 0x55 */
    public byte[] longToByteArray(int flag, long time) {
        // Only the low 24 bits of time fit. Example flag=1, time=90:
        // 00 AA FF 55 01 00 00 5A 5B.
        byte[] result = new byte[9];
        result[0] = 0x0;
        result[1] = (byte) 0xAA;
        result[2] = (byte) -1;
        result[3] = 0x55;
        result[4] = (byte) flag;
        result[5] = (byte) ((time >> 16) & 0xFF);
        result[6] = (byte) ((time >> 8) & 0xFF);
        result[7] = (byte) ((time >> 0) & 0xFF);

        // The trailer mode decides what the listener accepts: 0x66 after a checksum frame, 0x55
        // after a fixed-trailer frame.
        if (isVerify) {
            result[8] = (byte) ((result[4] + result[5] + result[6] + result[7]) & 0xFF);
            if (failureTime < 6)
                LogUtils.i("DeviceMeiRui", "校验");
        } else {
            result[8] = 0x55;
            if (failureTime < 6)
                LogUtils.i("DeviceMeiRui", "不校验");
        }

        return result;
    }


    private boolean isVerify = true;
    SerialPortManger.OnDataReceivedListener mOnDataReceivedListener = new SerialPortManger.OnDataReceivedListener() {
        @Override
        public void onDataReceived(byte[] buffer, int size) {


            if (isVerify) {
                // The checksum success path logs nothing, unlike the 0x55 path below.
                if (size > 0 && (buffer[size - 1] & 0xFF) == 0x66) {
                    if (state == 1) {
                        VsApplication.sThreadHandler.postDelayed(mShutdownRunnable, mOff - System.currentTimeMillis());
                    }
                    // Clearing state also makes mOnOffRunnable a no-op if one is still queued.
                    failureTime = 0;
                    state = 0;

                    SerialPortManger.getInstance().removeOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
                } else {
                    if (failureTime < 6)
                        LogUtils.appLog2File("串口设置开关机失败->校验状态:" + state);

                    // Toggling makes the next attempt use the other trailer.
                    isVerify = !isVerify;
                    VsApplication.sThreadHandler.removeCallbacks(mOnOffRunnable);
                    VsApplication.sThreadHandler.postDelayed(mOnOffRunnable, 30 * 1000);
                }
            } else {

                if (size > 0 && (buffer[size - 1] & 0xFF) == 0x55) {

                    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                    LogUtils.appLog2File("串口设置开关机成功->不校验");
                    if (state == 1) {
                        LogUtils.appLog2File("开机时间:" + mSimpleDateFormat.format(mOn));
                        VsApplication.sThreadHandler.postDelayed(mShutdownRunnable, mOff - System.currentTimeMillis());
                    }
                    failureTime = 0;
                    state = 0;
                    SerialPortManger.getInstance().removeOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);


                } else {
                    if (failureTime < 6)
                        LogUtils.appLog2File("串口设置开关机失败->不校验状态:" + state);
                    isVerify = !isVerify;
                    VsApplication.sThreadHandler.removeCallbacks(mOnOffRunnable);
                    VsApplication.sThreadHandler.postDelayed(mOnOffRunnable, 30 * 1000);
                }
            }

        }
    };


    @Override
    public void enableWatchDog() {
        // Enable and feed write the same value to port C pin 0.
        Gpio.writeGpio('C', 0, 110);
        LogUtils.i("DeviceMeiRui", "开启喂狗");
    }

    @Override
    public void feedWatchDog() {
        Gpio.writeGpio('C', 0, 110);
    }

    @Override
    public void disableWatchDog() {
        Gpio.writeGpio('C', 0, 120);
        LogUtils.i("DeviceMeiRui", "关闭喂狗");
    }


    @Override
    public int readGpioValue(int index) {

        try {
            if (index < GPIO_O.length) {
                // Indices from 4 up return −1 without touching Gpio.
                return Gpio.readGpio('O', GPIO_O[index]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int setGpioValue(int index, int value) {
        try {
            if (index < GPIO_O.length) {
                // 0 means written; −1 covers a bad index and a caught Gpio exception.
                Gpio.writeGpio('O', GPIO_O[index], value);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public void setGpioMulSel(int index, int value) {


        try {
            Gpio.setMulSel('O', GPIO_O[index], value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
