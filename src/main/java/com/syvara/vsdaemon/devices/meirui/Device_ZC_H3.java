/*
 * Drives this board entirely with six-byte frames on /dev/ttyS0 at 9600 baud. The constructor
 * opens the port and sends one frame. Sleep, wakeup, watchdog feeding and reboot each send fixed
 * frames. No reply is read, and the boolean results come from sendMessage.
 */
package com.syvara.vsdaemon.devices.meirui;

import android.content.Context;

import android_serialport_api.SerialPortManger;

import com.syvara.vsdaemon.config.Config;
import com.syvara.vsdaemon.devices.Device;
import com.syvara.vsdaemon.utils.HexDump;

import java.io.IOException;

public class Device_ZC_H3 extends Device {

    public static final String DEVICE = "Allwinner-dolphin-dolphin_fvd_p1,Allwinner-dolphin-dolphin_fvd_p2";
    public static final String SERIAL_PORT_H3 = "/dev/ttyS0";

    public Device_ZC_H3(Context context) {
        super(context);
        mBoard = "ZC";
        Config.sReplaceShutdown = true;
        // The watchdog window is 60 s here, against 20 s on the ZhuoChe boards.
        feedDogTimeout = 60 * 1000;

        /* 打开串口, 一参是串口地址, 二参是波特率　*/
        try {
            SerialPortManger.getInstance().openSerialPort(SERIAL_PORT_H3, 9600);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sent even if opening failed, because that exception is only printed. It is the same
        // frame wakeup sends first.
        SerialPortManger.getInstance().sendMessage(SERIAL_PORT_H3, HexDump.hexStringToByteArray("AA0500000055"));


    }

    @Override
    public boolean sleep() {
        // Two frames, in this order; both are sent, and both must be written.
        return SerialPortManger.getInstance().sendMessage(SERIAL_PORT_H3, HexDump.hexStringToByteArray("AA0400000055"))
                & SerialPortManger.getInstance().sendMessage(SERIAL_PORT_H3, HexDump.hexStringToByteArray("AA0200000055"));
    }

    /**
     * As in sleep, the non-short-circuit & sends both frames and is true only if both sends return
     * true.
     */
    @Override
    public boolean wakeup() {
        return SerialPortManger.getInstance().sendMessage(SERIAL_PORT_H3, HexDump.hexStringToByteArray("AA0500000055"))
                & SerialPortManger.getInstance().sendMessage(SERIAL_PORT_H3, HexDump.hexStringToByteArray("AA0300000055"));
    }

    @Override
    public void feedWatchDog() {
        SerialPortManger.getInstance().sendMessage(SERIAL_PORT_H3, HexDump.hexStringToByteArray("AA0000000055"));
    }

    @Override
    public boolean reboot() {
        // Returns true once the frame is written to the port; nothing confirms the reboot.
        return SerialPortManger.getInstance().sendMessage(SERIAL_PORT_H3, HexDump.hexStringToByteArray("AA0600000055"));
    }

}
