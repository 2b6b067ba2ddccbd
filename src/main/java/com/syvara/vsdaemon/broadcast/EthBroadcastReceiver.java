package com.syvara.vsdaemon.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvara.vsdaemon.VsApplication;
import com.syvara.vsdaemon.utils.EthernetUtils;
import com.syvara.vsdaemon.utils.LogUtils;

/**
 * Registered by ETCONFIG in dynamic mode: once an ethernet state broadcast finds the link up, it
 * sends the saved config as ETCONFIG_RECEIVE and unregisters itself.
 */
public class EthBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!EthernetUtils.isIntenetConnected(context)) {
            return;
        }
        Bundle bundle;
        try {
            bundle = EthernetUtils.getEthernet();
            bundle.putBoolean("is_success", true);
        } catch (ClassNotFoundException e) {
            LogUtils.appLog2File("EthBroadcastReceiver", e);
            bundle = new Bundle();
            bundle.putBoolean("is_success", false);
        }
        bundle.putBoolean("is_dynamic", true);
        context.sendBroadcast(new Intent("com.vsservice.ETCONFIG_RECEIVE").putExtras(bundle));
        VsApplication.sVsApplication.unregisterReceiver(this);
    }
}
