package com.implus.api;

import android.content.Context;

/**
 * Stand-in for the LZ boards' power library, loaded by reflection. Each call is printed.
 */
public class NativeLib {

    public static NativeLib load(Context context, Object listener) {
        System.out.println("[NativeLib] load");
        return new NativeLib();
    }

    public void alarmPoweron(int seconds) {
        System.out.println("[NativeLib] alarmPoweron in " + seconds + " s");
    }
}
