/*
 * Robolectric tests of app startup, built on app, send and lastBroadcast from DaemonTestSupport.
 * They check board detection and the version line in the daemon log, and that boot completion
 * starts DaemonService. They also check that an uncaught exception leads to DaemonActivity being
 * started, that both screens open, and a few receiver replies.
 */
package com.syvara.vsdaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import com.example.jarforsettime.MainActivity;
import com.syvara.vsdaemon.config.Config;
import com.syvara.vsdaemon.devices.Device;
import com.syvara.vsdaemon.devices.meirui.DeviceMeiRui;
import com.syvara.vsdaemon.service.DaemonService;
import com.syvara.vsdaemon.utils.FileUtils;
import com.syvara.vsdaemon.utils.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends DaemonTestSupport {

    @Test
    public void appStartIdentifiesBoardAndLogsVersion() {
        // With no board property set, the base Device is chosen and reports the unsupported board
        // name. The daemon log must carry that name joined with the app version.
        assertEquals(Device.class, Device.getDevice().getClass());
        assertEquals("Unsupported(不支持)", Device.getDevice().mBoard);
        String log = FileUtils.readString(Config.getLogDir() + File.separator + LogUtils.DAEMON_SERVICE_LOG_FILE);
        assertTrue(log, log.contains("Version: Unsupported(不支持)_1.0.1.3_Daemon"));

        // Overriding the board property and calling Device.init again picks DeviceMeiRui and sets
        // isZc328, the flag DaemonService checks for ethernet settings.
        ShadowSystemProperties.override("ro.pinhe.board", "ZC-328");
        Device.init(app);
        assertEquals(DeviceMeiRui.class, Device.getDevice().getClass());
        assertTrue(Device.getDevice().isZc328);
    }

    @Test
    public void bootCompletedStartsDaemonService() {
        // The shadow application records the service start that the boot broadcast causes.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DaemonService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void uncaughtExceptionRelaunchesDaemonActivity() throws InterruptedException {
        // The uncaught handler runs on the crashing thread before that thread ends, so join
        // returns only after the handler, and the onDying path that is expected to start
        // DaemonActivity, has run.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        thread.start();
        thread.join();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DaemonActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void screensOpen() {
        // setupActivity runs onCreate, so the service start from there is visible through the
        // activity's shadow.
        DaemonActivity daemon = Robolectric.setupActivity(DaemonActivity.class);
        assertNotNull(daemon.findViewById(android.R.id.content));
        assertEquals(DaemonService.class.getName(),
                shadowOf(daemon).getNextStartedService().getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A RoboMenu lets onCreateOptionsMenu run without a real window; true means the menu is
        // shown.
        Menu menu = new RoboMenu(controller.get());
        assertTrue(controller.get().onCreateOptionsMenu(menu));
    }

    @Test
    public void receiverAnswersWatchdogStateVersionAndDirs() {
        // With the watchdog off, the receiver replies state_result false. The default of true in
        // the getter makes a missing extra fail the check.
        send(new Intent("com.vsservice.WATCHDOGSTATE"));
        assertFalse(lastBroadcast("com.vsservice.WATCHDOGSTATE_RECEIVE").getBooleanExtra("state_result", true));

        // The app's own package reports version 1.0. An unknown package gets the text "null" from
        // PackageUtils.getAPPVersion.
        send(new Intent("com.vsservice.GET_VERSION").putExtra("package_name", app.getPackageName()));
        assertEquals("1.0", lastBroadcast("com.vsservice.GET_VERSION_RECEIVE").getStringExtra("version_name"));
        send(new Intent("com.vsservice.GET_VERSION").putExtra("package_name", "com.not.installed"));
        assertEquals("null", lastBroadcast("com.vsservice.GET_VERSION_RECEIVE").getStringExtra("version_name"));

        File dir = new File(app.getFilesDir(), "a/b");
        // The nested path a/b checks that missing parent folders are created as well.
        send(new Intent("com.vsservice.CREATE_DIRS")
                .putStringArrayListExtra("dirs", new ArrayList<>(Arrays.asList(dir.getPath()))));
        assertTrue(dir.isDirectory());
        assertNotNull(lastBroadcast("com.vsservice.CREATE_DIRS_RECEIVE"));
    }
}
