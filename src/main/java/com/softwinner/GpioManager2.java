/*
 * Polls a set of GPIO pins on one background thread, every 100 ms, and broadcasts an event when a
 * pin reaches its trigger level. getInstance hands out one shared manager. startRead stops any
 * running reader and starts a new ReadThread over a new list holding the same configs, so the
 * caller's later adds or removes do not reach the thread. Each ReadThread keeps the last level it
 * saw for each pin in mLevels, indexed like mConfigs and seeded from ioDefault, and compares every
 * new read against it.
 */
package com.softwinner;

import android.content.Intent;

import com.syvara.vsdaemon.VsApplication;
import com.syvara.vsdaemon.devices.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches GPIO pins on a background thread and broadcasts com.vsservice.GPIO_TRIGGER (extras IO
 * and value) each time a pin moves to its trigger level from another level.
 */
public class GpioManager2 {

    /**
     * Sleep between full passes over the pins, so a pin that visits its trigger level for less
     * than about this long can go unseen.
     */
    private static final long READ_INTERVAL_MILLIS = 100;
    private static GpioManager2 sGpioManager2;

    private ReadThread mReadThread;

    /**
     * The instance is created lazily under the class lock, so concurrent first callers all get the
     * same manager.
     */
    public static synchronized GpioManager2 getInstance() {
        if (sGpioManager2 == null) {
            sGpioManager2 = new GpioManager2();
        }
        return sGpioManager2;
    }

    /**
     * Replaces what is being watched. Each pin starts from its ioDefault level.
     */
    public synchronized void startRead(List<GpioConfig> configs) {
        // The old thread is only interrupted, not joined, so it may finish its current pass while
        // the new thread starts.
        stopRead();
        mReadThread = new ReadThread(new ArrayList<>(configs));
        mReadThread.start();
    }

    public synchronized void stopRead() {
        if (mReadThread != null) {
            // The interrupt either wakes the sleep, whose catch returns from run, or is seen by
            // the loop condition. Clearing the field makes a second stopRead do nothing.
            mReadThread.interrupt();
            mReadThread = null;
        }
    }

    private static class ReadThread extends Thread {
        private final List<GpioConfig> mConfigs;
        private final int[] mLevels;

        ReadThread(List<GpioConfig> configs) {
            super("GpioManager2");
            mConfigs = configs;
            // Starting from ioDefault means a pin already at its trigger level on the first read
            // fires only when ioDefault differs from trigger.
            mLevels = new int[configs.size()];
            for (int i = 0; i < mLevels.length; i++) {
                mLevels[i] = configs.get(i).ioDefault;
            }
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                for (int i = 0; i < mConfigs.size(); i++) {
                    GpioConfig config = mConfigs.get(i);
                    int value = Device.getDevice().readGpioValue(config.IO);
                    // Fires on the transition only. With trigger 0, previous level 1 and a read of
                    // 0, it broadcasts. The next read of 0 does not, because mLevels now holds 0.
                    if (value == config.trigger && mLevels[i] != config.trigger) {
                        Intent intent = new Intent("com.vsservice.GPIO_TRIGGER");
                        intent.putExtra("IO", config.IO);
                        intent.putExtra("value", value);
                        VsApplication.getAppContext().sendBroadcast(intent);
                    }
                    // Stored after every read, fired or not, so the pin must leave the trigger
                    // level before it can fire again.
                    mLevels[i] = value;
                }
                try {
                    Thread.sleep(READ_INTERVAL_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
