/*
 * A Device whose power hooks do nothing but append a line to calls, so a test can see which hooks
 * the daemon used, in what order and with which arguments. The sleep, wakeup and reboot hooks
 * report success. install puts a device in the static sDevice field that Device.getDevice() reads.
 * install(null) clears that field, as DaemonTestSupport does after each test.
 */
package com.syvara.vsdaemon;

import com.syvara.vsdaemon.devices.Device;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A board that records each hook the daemon calls on it, installed in place of the one that
 * Device.init picked.
 */
public class RecordingDevice extends Device {
    /**
     * record adds to this list under the instance lock; code that reads the public list takes no
     * lock.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * When set, setPowerOnAtTime throws instead of recording, so a test can see how the daemon
     * copes with a failing timer.
     */
    public boolean failTimers;

    public RecordingDevice(VsApplication app) {
        super(app);
    }

    public RecordingDevice install() throws ReflectiveOperationException {
        install(this);
        return this;
    }

    /** Makes the device the board that Device.getDevice() returns. */
    public static void install(Device device) throws ReflectiveOperationException {
        // Writing this private static field replaces whatever board Device.init chose until the
        // next init or install.
        Field field = Device.class.getDeclaredField("sDevice");
        field.setAccessible(true);
        field.set(null, device);
    }

    private synchronized void record(String call) {
        calls.add(call);
    }

    @Override
    public boolean sleep() {
        record("sleep");
        return true;
    }

    @Override
    public boolean wakeup() {
        record("wakeup");
        return true;
    }

    @Override
    public boolean reboot() {
        record("reboot");
        return true;
    }

    @Override
    public void setPowerOnOff(long tOff, long tOn) {
        // Recorded as "setPowerOnOff <tOff> <tOn>", so a test can compare both times in one
        // string.
        record("setPowerOnOff " + tOff + " " + tOn);
    }

    @Override
    public void setPowerOnAtTime(long time) {
        if (failTimers) {
            throw new IllegalStateException("timer chip does not answer");
        }
        record("setPowerOnAtTime " + time);
    }

    @Override
    public void setPowerOffAtTime(long time) {
        record("setPowerOffAtTime " + time);
    }

    @Override
    public void cancelPowerOnOff() {
        record("cancelPowerOnOff");
    }

    @Override
    public void cancelPowerOn() {
        record("cancelPowerOn");
    }

    @Override
    public void cancelPowerOff() {
        record("cancelPowerOff");
    }
}
