/*
 * DeviceGuoWei variant that shortens the watchdog feed timeout and sends power schedules through
 * SmdtManager instead of the native device file.
 */
package com.syvara.vsdaemon.devices.guowei;

import android.content.Context;

public class Device_ZC_V40 extends DeviceGuoWei {
    public static final String DEVICE = "Allwinner-magton-magton_perf";

    public Device_ZC_V40(Context context){
        super(context);

        if(smdtClass != null){
            // Replaces the parent's 20000 ms with 15000 ms, but only when SmdtManager was loaded.
            feedDogTimeout = 15000L;
        }
    }

    // SmdtManager takes the power-off time first, then the power-on time.
    @Override
    protected void setPowerOnOff(byte onHour, byte onMin, byte offHour, byte offMin, byte opCode){
        // When smdtClass is null, the resulting exception is caught here too, so the call does
        // nothing.
        try{
            smdtClass.getDeclaredMethod("setPowerOnOff", byte.class, byte.class, byte.class, byte.class, byte.class)
                    .invoke(smdt, offHour, offMin, onHour, onMin, opCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
