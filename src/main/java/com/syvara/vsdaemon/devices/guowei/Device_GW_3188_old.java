/*
 * Adds only a BUILD_INFO constant to DeviceGuoWei; all behaviour is inherited unchanged.
 */
package com.syvara.vsdaemon.devices.guowei;

import android.content.Context;

public class Device_GW_3188_old extends DeviceGuoWei {
    public static final String BUILD_INFO = "rockchip/rk3188/KTU84Q/cjcheng";

    public Device_GW_3188_old(Context context){
        super(context);
    }

}
