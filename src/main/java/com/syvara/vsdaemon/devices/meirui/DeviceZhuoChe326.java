/*
 * Drives the board through broadcasts, GPIO and a 9600-baud serial link. Screen on and off go out
 * as broadcasts, and the watchdog and four output pins go through Gpio. Power-on/off and cancel
 * requests go out as 9-byte serial frames, and the data listener judges each reply by its last
 * byte. On success the listener schedules the shutdown broadcast for mOff and returns to state 0.
 * On a bad reply it flips isVerify and posts mOnOffRunnable, which resends the pending request 30
 * s later with the other trailer.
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

public class DeviceZhuoChe326 extends Device {

    private static final String TAG = "DeviceZhuoChe326";

    /**
     * Maps index 0–3 to pin numbers on port O. It is static, so every instance shares it, and a
     * board string matching neither model below leaves all four at 0.
     */
    private static int[] GPIO_O = new int[4];


    /**
     * Posted, with delay mOff minus now, only after the board accepts a state-1 request.
     */
    private Runnable mShutdownRunnable = new Runnable() {
        @Override
        public void run() {
            powerOff();
        }
    };

    /**
     * Retry task posted 30 s after a rejected reply. It replays the request named by state and
     * does nothing in state 0.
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
     * 0 means no exchange pending and the listener not registered, 1 a power-on/off request
     * awaiting a reply, and 2 a cancel awaiting a reply.
     */
    private int state;


    public DeviceZhuoChe326(Context context, String board) {
        super(context);

        // Both checks run, so a string containing both names ends up with the ZC-328E pins.
        if (board.contains("ZC-326")) {

            GPIO_O[0] = 14;
            GPIO_O[1] = 15;
            GPIO_O[2] = 16;
            GPIO_O[3] = 17;

        }

        if (board.contains("ZC-328E")) {

            GPIO_O[0] = 4;
            GPIO_O[1] = 3;
            GPIO_O[2] = 14;
            GPIO_O[3] = 15;

        }


        // mBoard stays ZC-326 even when the ZC-328E pins were chosen.
        mBoard = "ZC-326";
        feedDogTimeout = 20 * 1000;

        /* 打开串口, 一参是串口地址, 二参是波特率　*/
        try {
            // Set before opening, so later sends and listener calls name the port even if opening
            // throws.
            mSerialDevice = "/dev/ttyS3";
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
     * Sends flag 0 with time 0 and clears any pending shutdown at once rather than waiting for the
     * reply.
     */
    @Override
    public void cancelPowerOnOff() {
        // The listener is added only when leaving state 0, so a retry from state 1 or 2 reuses the
        // registration. The success path removes it again.
        if (state == 0) {
            SerialPortManger.getInstance().addOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
        }
        state = 2;
        // failureTime counts sends since the last accepted reply. After six, logging stops but
        // retries go on.
        if (failureTime < 6)
            LogUtils.appLog2File("取消串口设置定时开关机");
        VsApplication.sThreadHandler.removeCallbacks(mOnOffRunnable);
        SerialPortManger.getInstance().sendMessage(mSerialDevice, longToByteArray(0, 0));
        VsApplication.sThreadHandler.removeCallbacks(mShutdownRunnable);
        failureTime++;
    }

    /**
     * mOn and mOff are epoch milliseconds, and only mOn goes into the frame, as whole seconds from
     * now. With mOn two hours away, time = 7200 = 0x001C20, giving bytes 01 00 1C 20 and checksum
     * 0x3D. mOff is kept for the shutdown posted after a good reply.
     */
    @Override
    public void setPowerOnOff(long mOff, long mOn) {
        if (state == 0) {
            // Drops a shutdown left by an earlier accepted request so only the new mOff applies.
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
        // Only the low 24 bits of time are sent. Example flag=1, time=3600:
        // 00 AA FF 55 01 00 0E 10 1F.
        byte[] result = new byte[9];
        result[0] = 0x0;
        result[1] = (byte) 0xAA;
        result[2] = (byte) -1;
        result[3] = 0x55;
        result[4] = (byte) flag;
        result[5] = (byte) ((time >> 16) & 0xFF);
        result[6] = (byte) ((time >> 8) & 0xFF);
        result[7] = (byte) ((time >> 0) & 0xFF);

        if (isVerify) {
            // Java bytes are signed, but masking the int sum with 0xFF gives the same low byte as
            // an unsigned sum.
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


    /**
     * Chooses both the trailer sent and the reply expected: a checksum frame must be answered with
     * last byte 0x66, a 0x55 frame with 0x55.
     */
    private boolean isVerify = true;
    SerialPortManger.OnDataReceivedListener mOnDataReceivedListener = new SerialPortManger.OnDataReceivedListener() {
        @Override
        public void onDataReceived(byte[] buffer, int size) {


            if (isVerify) {
                if (size > 0 && (buffer[size - 1] & 0xFF) == 0x66) {

                    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                    LogUtils.appLog2File("串口设置开关机成功->校验");

                    if (state == 1) {
                        LogUtils.appLog2File("开机时间:" + mSimpleDateFormat.format(mOn));
                        // A cancel (state 2) that succeeds schedules nothing.
                        VsApplication.sThreadHandler.postDelayed(mShutdownRunnable, mOff - System.currentTimeMillis());
                    }

                    // Resetting failureTime brings back logging muted after six failed sends.
                    failureTime = 0;
                    state = 0;

                    SerialPortManger.getInstance().removeOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
                } else {
                    if (failureTime < 6)
                        LogUtils.appLog2File("串口设置开关机失败->校验状态:" + state);

                    // The retry uses the other trailer, and isVerify then stays at whichever mode
                    // last worked.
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
        // Enable and feed write the same value; only disable writes another.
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
    public void setGpioMulSel(int index, int value) {


        try {
            Gpio.setMulSel('O', GPIO_O[index], value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int readGpioValue(int index) {

        try {
            // An index of 4 or more gives −1, as does a Gpio exception, which is only printed.
            if (index < GPIO_O.length) {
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
            // Returns 0 after the write, and −1 for an index outside the table or a Gpio
            // exception.
            if (index < GPIO_O.length) {
                Gpio.writeGpio('O', GPIO_O[index], value);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

}
