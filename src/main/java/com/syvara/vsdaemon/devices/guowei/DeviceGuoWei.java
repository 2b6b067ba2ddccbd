/*
 * Controls GuoWei boards through the vendor SmdtManager class, which the constructor loads and
 * creates by reflection, and through a native posix binding to /dev/McuCom. smdtClass and smdt are
 * set once and read by every SmdtManager-based method; when smdtClass is null, those methods fall
 * back to shell commands, the base class, or a -1 result. Power scheduling turns absolute times
 * into hour/minute offsets and passes them to the overridable byte overload, which subclasses can
 * replace. Backlight control and GPIO reads try one SmdtManager method and then an alternative one
 * before giving up.
 */
package com.syvara.vsdaemon.devices.guowei;

import android.content.Context;

import com.xboot.stdcall.posix;
import com.syvara.vsdaemon.Vsplayer;
import com.syvara.vsdaemon.command.ClassHelper;
import com.syvara.vsdaemon.devices.Device;
import com.syvara.vsdaemon.utils.LogUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;

public class DeviceGuoWei extends Device{
    /**
     * Comma-separated list of board identifiers, one entry per supported model.
     */
    public static final String DEVICE = "unknown-SoftwinerEvb-wing_mbox203,Allwinner-DS83X-octopus_perf,Allwinner-ZC-83A-octopus_perf,rockchip-3280-rk3288" +
                                        ",rockchip-rk3399-mid-rk3399_mid,rockchip-3288-rk3288,Allwinner-QUAD-CORE R18 ads-tulip_ads";
    private static final String DEVICE_A64 = "Allwinner-QUAD-CORE R18 ads-tulip_ads";

    /**
     * SmdtManager instance returned by create, shared with subclasses.
     */
    Object smdt;
    /**
     * Null when the class could not be loaded; every SmdtManager-based method checks it first.
     */
    Class<?> smdtClass;

    public DeviceGuoWei(Context context){
        super(context);
        mBoard = "GW";
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try{
            smdtClass = classLoader.loadClass("android.app.smdt.SmdtManager");
            Method createMethod = smdtClass.getDeclaredMethod("create", Context.class);
            smdtClass.getDeclaredMethods();
            // smdt is created with the application context rather than with the context passed in.
            smdt = createMethod.invoke(smdtClass, context.getApplicationContext());
            // Reached only when loading and create both succeed; on any failure the exception is
            // printed and feedDogTimeout keeps its inherited value.
            feedDogTimeout = 20000L;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setPowerOnOff(long off, long on){
        if (on != -1 && off != -1) {
            Calendar c = Calendar.getInstance();
            // The off offset is measured from now and the on offset from the off time. Example:
            // now 08:00, off 22:30, on 07:00 the next day gives off 14 h 30 min and on 8 h 30 min.
            // The byte cast keeps only the low eight bits, so offsets of 128 hours or more wrap.
            long mseconds = off - c.getTimeInMillis();
            byte offH = (byte)(mseconds / 1000 / 3600);
            byte offM = (byte)((mseconds / 1000 / 60) % 60);

            mseconds = on - off;
            byte onH = (byte)(mseconds / 1000 / 3600);
            byte onM = (byte)((mseconds / 1000 / 60) % 60);

            // Goes through the overridable overload, so Device_ZC_V40 receives these values and
            // reorders them itself.
            setPowerOnOff(onH, onM, offH, offM, (byte)3);
        }
    }

    protected void setPowerOnOff(byte onHour, byte onMin, byte offHour, byte offMin, byte opCode){
        try{
            // open read/write with mode 0666
            int fd = posix.open("/dev/McuCom", 3, 0666);
            posix.poweronoff(onHour, onMin, offHour, offMin, opCode, fd);
            posix.close(fd);
        }catch(Exception | LinkageError e){
            LogUtils.appLog2File("DeviceGuoWei" + "-setPowerOnOff找不到本地方法!");
        }
    }

    @Override
    public void cancelPowerOnOff(){
        try{
            // Also dispatched virtually, so a subclass that overrides the byte overload handles
            // cancelling too.
            setPowerOnOff((byte)0, (byte)5, (byte)0, (byte)5, (byte)0);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean sleep(){
        if(smdtClass != null){
            try{
                // setBackLight is tried first and smdtSetLcdBackLight second; the hdmi_ctrl shell
                // write runs only when both fail or SmdtManager is absent.
                Method method = smdtClass.getDeclaredMethod("setBackLight", int.class);
                method.invoke(smdt, 0);
                return true;
            } catch (Exception e){
                e.printStackTrace();
                try{
                    Method method = smdtClass.getDeclaredMethod("smdtSetLcdBackLight", int.class);
                    method.invoke(smdt, 0);
                    return true;
                } catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        }
        // Sleep writes 1 and wakeup writes 0 to hdmi_ctrl; the result is whatever execShellCommand
        // reports.
        String command = "echo " + 1 + " > /sys/devices/platform/disp/hdmi_ctrl";
        return Vsplayer.execShellCommand(command);
    }

    @Override
    public boolean wakeup(){
        if(smdtClass != null){
            try{
                Method method = smdtClass.getDeclaredMethod("setBackLight", int.class);
                method.invoke(smdt, 1);
                return true;
            } catch (Exception e){
                e.printStackTrace();
                try{
                    Method method = smdtClass.getDeclaredMethod("smdtSetLcdBackLight", int.class);
                    method.invoke(smdt, 1);
                    return true;
                } catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        }
        String command = "echo " + 0 + " > /sys/devices/platform/disp/hdmi_ctrl";
        return Vsplayer.execShellCommand(command);
    }

    @Override
    public boolean takeScreenshot(String dirPath, String name){
        if(smdtClass != null){
            // Describes a two-step reflective call for execReflectCommand, create and then
            // smdtTakeScreenshot; the second step's receiver key matches the first step's method
            // name.
            ClassHelper classHelper = new ClassHelper();
            classHelper.mClassName = "android.app.smdt.SmdtManager";

            ClassHelper.MethodHelper methodHelper0 = new ClassHelper.MethodHelper();
            methodHelper0.mMethod = "create";
            methodHelper0.mReceiverKey = "class";
            methodHelper0.mClassKey = "class";
            methodHelper0.mArgList.add(new ClassHelper.ArgHelper(Context.class, "Context"));

            classHelper.mMethodHelperList.add(methodHelper0);

            ClassHelper.MethodHelper methodHelper = new ClassHelper.MethodHelper();
            methodHelper.mMethod = "smdtTakeScreenshot";
            methodHelper.mReceiverKey = "create";
            methodHelper.mClassKey = "class";
            // A trailing separator is appended to dirPath before it is passed.
            methodHelper.mArgList.add(new ClassHelper.ArgHelper(String.class, dirPath + File.separator));
            methodHelper.mArgList.add(new ClassHelper.ArgHelper(String.class, name));
            methodHelper.mArgList.add(new ClassHelper.ArgHelper(Context.class, "Context"));
            classHelper.mMethodHelperList.add(methodHelper);

            return Vsplayer.execReflectCommand(classHelper);
        }
        // Without SmdtManager, the base class screenshot is used.
        return super.takeScreenshot(dirPath, name);
    }

    @Override
    public void enableWatchDog(){
        if(smdtClass != null){
            try{
                Method method = smdtClass.getDeclaredMethod("smdtWatchDogEnable",char.class);
                // The SmdtManager method takes a char: 1 here enables the watchdog, and
                // disableWatchDog passes 0.
                method.invoke(smdt, (char)1);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void feedWatchDog(){
        if(smdtClass != null){
            try{
                Method method = smdtClass.getDeclaredMethod("smdtWatchDogFeed");
                method.invoke(smdt);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void disableWatchDog(){
        if(smdtClass != null){
            try{
                Method method = smdtClass.getDeclaredMethod("smdtWatchDogEnable", char.class);
                method.invoke(smdt, (char)0);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public int readGpioValue(int gpioNumber) {
        // Stays -1 when SmdtManager is absent or every read attempt fails.
        int result = -1;
        if (smdtClass != null) {
            try{
                Method method = smdtClass.getDeclaredMethod("smdtReadExtrnalGpioValue", int.class);
                result = (int)method.invoke(smdt, gpioNumber);
            } catch (Exception e) {
                e.printStackTrace();

                // fall back to the per-pin read methods
                try{
                    // The per-pin fallback exists only for pins 1 and 2; any other pin number
                    // keeps -1.
                    if (gpioNumber == 1) {
                        Method method1 = smdtClass.getDeclaredMethod("smdtReadExternalGpio1");
                        result = (int)method1.invoke(smdt);
                    } else if (gpioNumber == 2) {
                        Method method1 = smdtClass.getDeclaredMethod("smdtReadExternalGpio2");
                        result = (int)method1.invoke(smdt);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public int setGpioValue(int gpioNumber, int value) {
        int result = -1;
        if (smdtClass != null) {
            try {
                Method method = smdtClass.getDeclaredMethod("smdtSetExtrnalGpioValue", int.class, boolean.class);
                // Any value other than 1 is sent as false, so 2 behaves like 0.
                result = (int)method.invoke(smdt, gpioNumber, value == 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public boolean reboot(){
        // Delegates to reboot_native from the base class.
        return reboot_native();
    }
}
