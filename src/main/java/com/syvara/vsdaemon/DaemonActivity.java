/*
 * Starts DaemonService every time this screen is created, so opening the launcher entry is enough
 * to bring the daemon up.
 */
package com.syvara.vsdaemon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linux.basics.R;
import com.syvara.vsdaemon.service.DaemonService;

/**
 * Launcher screen; opening it starts the daemon service.
 */
public class DaemonActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daemon);
        startService(new Intent(this, DaemonService.class));
    }
}
