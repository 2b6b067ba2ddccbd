/*
 * Every method only prints its arguments and returns; nothing is kept between calls.
 */
package com.android.xhapimanager;

/**
 * Stand-in for the XH board's vendor API. Each call is printed.
 */
public class XHApiManager {

    public void XHOpenOrCloseLCD(boolean open) {
        System.out.println("[XHApiManager] XHOpenOrCloseLCD " + open);
    }

    public void XHAudioOpenOrClose(boolean close, int channel) {
        System.out.println("[XHApiManager] XHAudioOpenOrClose " + close + " " + channel);
    }

    public void XHReboot() {
        System.out.println("[XHApiManager] XHReboot");
    }

    public void XHWatchDogEnable(boolean enable) {
        System.out.println("[XHApiManager] XHWatchDogEnable " + enable);
    }

    public void XHWatchDogFeed() {
        System.out.println("[XHApiManager] XHWatchDogFeed");
    }

    public void XHSetPowerOffOnTime(String off, String on, boolean enable) {
        System.out.println("[XHApiManager] XHSetPowerOffOnTime off " + off + " on " + on + " " + enable);
    }
}
