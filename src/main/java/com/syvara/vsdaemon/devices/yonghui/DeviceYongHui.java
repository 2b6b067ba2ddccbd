/*
 * Extends the AiDiWei device for the YH board, sending sleep, wakeup and reboot to native calls.
 * GPIO reads and writes go to a human-sensor manager instead. Both GPIO methods share one handle
 * in fd, which is opened lazily on first use and reopened after a failed read.
 */
package com.syvara.vsdaemon.devices.yonghui;

import android.content.Context;

import com.yf.humansensor.humansensor_manager;
import com.syvara.vsdaemon.devices.aidiwei.DeviceAiDiWei;

/**
 * 人体感应模块设备
 */
public class DeviceYongHui extends DeviceAiDiWei {
    public static final String DEVICE = "Allwinner-YF_XXXG-tulip_ads";
    public static final String BUILD_INFO = "Android/rk3288/MXC89K/xiao";

    /**
     * Handle returned by humansensor_manager.open(); -1 means no handle is open.
     */
    int fd = -1;

    public DeviceYongHui(Context context) {
        super(context);
        mBoard = "YH";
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
    public int readGpioValue(int gpio) {
        try {
            // The gpio argument is ignored here, so any pin number returns the single sensor
            // value. -1 is returned for a failed read, for unsupported hardware and after an
            // exception.
            if(humansensor_manager.isSupport()){
                if(fd ==-1){
                    fd = humansensor_manager.open();
                }
                int result = humansensor_manager.get_humansensor_value(fd);
                // A -1 reading is taken as a lost handle, so the next call opens a fresh one.
                if(result == -1){
                    fd = -1;
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int setGpioValue(int gpio, int status) {
        try {
            if(humansensor_manager.isSupport()){
                if(fd ==-1){
                    fd = humansensor_manager.open();
                }
                // Only pins 1 and 2 map to setters. Any other number writes nothing but still
                // returns 0.
                switch (gpio){
                    case 1:{
                        humansensor_manager.set_gpio1_value(fd, status);
                    }break;
                    case 2:{
                        humansensor_manager.set_gpio2_value(fd, status);
                    }break;
                }
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean isA64(){
        // True only when the inherited sDeviceInfo equals DEVICE exactly.
        return DEVICE.equals(sDeviceInfo);
    }
}
