/*
 * Robolectric tests that drive DaemonService through com.vsservice broadcasts and check both the
 * replies and what reached the board. Before each test a RecordingDevice is installed; it records
 * board calls as strings in calls, and then boot starts the daemon. Each test sends intents with
 * send, reads the answers with lastBroadcast or success, and compares the recorded calls in order.
 * Shell commands are checked through printed, whose text is expected to show each command with its
 * program name in brackets.
 */
package com.syvara.vsdaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;

import com.syvara.vsdaemon.config.Config;
import com.syvara.vsdaemon.devices.Device;
import com.syvara.vsdaemon.service.DaemonService;
import com.syvara.vsdaemon.utils.LogUtils;
import com.syvara.vsdaemon.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DaemonServiceTest extends DaemonTestSupport {

    private RecordingDevice device;

    @Before
    public void startDaemon() throws ReflectiveOperationException {
        // The device is installed before boot, so the service starts with it already in place.
        device = new RecordingDevice(app).install();
        boot();
    }

    @Test
    public void watchdogSettingIsSavedAndReloaded() {
        // SETWATCHDOG stores the flag through Config.setEnableWatchDog, and WATCHDOGSTATE then
        // reports it as true.
        send(new Intent("com.vsservice.SETWATCHDOG").putExtra("enable", true));
        assertTrue(success("com.vsservice.SETWATCHDOG_RECEIVE"));
        send(new Intent("com.vsservice.WATCHDOGSTATE"));
        assertTrue(lastBroadcast("com.vsservice.WATCHDOGSTATE_RECEIVE").getBooleanExtra("state_result", false));

        // The static is cleared by hand, so only RELOAD, by re-reading the preferences in
        // Config.initConfig, can bring it back to true.
        Config.sEnableWatchDog = false;
        send(new Intent("com.vsservice.RELOAD"));
        assertNotNull(lastBroadcast("com.vsservice.RELOAD_RECEIVE"));
        assertTrue(Config.sEnableWatchDog);

        // WatchdogTimer writes feedDogTimeout directly and sends no reply.
        send(new Intent("com.vsservice.WatchdogTimer").putExtra("time", 5000L));
        assertEquals(5000L, Device.getDevice().feedDogTimeout);
    }

    @Test
    public void timingSetsOrCancelsTheBoardTimer() {
        // The off time is one hour ahead and the on time two hours ahead, so both are valid future
        // times.
        long off = System.currentTimeMillis() + 3_600_000L;
        long on = off + 3_600_000L;
        send(new Intent("com.vsservice.TIMING").putExtra("power_off_time", off).putExtra("power_on_time", on));
        // The receiver answers TIMING with an empty serial_result; the service sends no reply for
        // this code.
        assertEquals("", lastBroadcast("com.vsservice.TIMING_RECEIVE").getStringExtra("serial_result"));
        assertEquals(Arrays.asList("setPowerOnOff " + off + " " + on), device.calls);
        // On boards other than isDeviceMeiRui, setTiming also calls showOnOff, which is expected
        // to show a toast naming the power-on time.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Power on time"));

        // A -1 on time makes setTiming cancel, RESET cancels, and com.getevnet also leads to a
        // cancel. That gives three cancelPowerOnOff calls after the first set.
        send(new Intent("com.vsservice.TIMING").putExtra("power_off_time", off).putExtra("power_on_time", -1L));
        send(new Intent("com.vsservice.RESET"));
        assertTrue(success("com.vsservice.RESET_RECEIVE"));
        send(new Intent("com.getevnet"));
        assertEquals(Arrays.asList("setPowerOnOff " + off + " " + on, "cancelPowerOnOff", "cancelPowerOnOff",
                "cancelPowerOnOff"), device.calls);
    }

    @Test
    public void replacedShutdownSwitchesTheScreenAtBothTimes() {
        // With sReplaceShutdown set, the board timer is not touched; the two screen-switch
        // runnables are posted on the service handler instead.
        Config.sReplaceShutdown = true;
        long now = System.currentTimeMillis();
        send(new Intent("com.vsservice.TIMING").putExtra("power_off_time", now + 10_000L)
                .putExtra("power_on_time", now + 60_000L));
        assertTrue(device.calls.isEmpty());
        // Advancing past 10 s makes mSwitchOffRun due, and idle runs the posted work.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        idle();
        // the screen goes off one second after the switch-off
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        idle();
        assertEquals(Arrays.asList("sleep"), device.calls);
        // At 62 s the 60 s on time has passed, so wakeup follows sleep.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
        idle();
        assertEquals(Arrays.asList("sleep", "wakeup"), device.calls);
    }

    @Test
    public void openAndCloseUseTheSingleTimers() {
        send(new Intent("com.vsservice.OPEN").putExtra("power_on_time", 1000L));
        assertTrue(success("com.vsservice.OPEN_RECEIVE"));
        // No power_on_time extra reads as -1, so this OPEN cancels the pending power-on.
        send(new Intent("com.vsservice.OPEN"));
        send(new Intent("com.vsservice.CLOSE").putExtra("power_off_time", 2000L));
        assertTrue(success("com.vsservice.CLOSE_RECEIVE"));
        // An explicit -1 is treated the same as a missing extra and cancels the power-off.
        send(new Intent("com.vsservice.CLOSE").putExtra("power_off_time", -1L));
        assertEquals(Arrays.asList("setPowerOnAtTime 1000", "cancelPowerOn", "setPowerOffAtTime 2000",
                "cancelPowerOff"), device.calls);
    }

    @Test
    public void failingCommandRepliesFalseAndTheHandlerGoesOn() {
        // failTimers makes OPEN's power-on call fail. The false reply comes from the catch in
        // handleMessage, and CLOSE succeeding afterwards shows the handler thread kept running.
        device.failTimers = true;
        send(new Intent("com.vsservice.OPEN").putExtra("power_on_time", 1000L));
        assertFalse(success("com.vsservice.OPEN_RECEIVE"));
        send(new Intent("com.vsservice.CLOSE").putExtra("power_off_time", 2000L));
        assertTrue(success("com.vsservice.CLOSE_RECEIVE"));
    }

    @Test
    public void receiverOnlyPowerCommandsReachTheBoard() {
        // REBOOT, SLEEP and AWAKE are answered by the receiver, yet they still reach the device,
        // in the order they were sent.
        send(new Intent("com.vsservice.REBOOT"));
        send(new Intent("com.vsservice.SLEEP"));
        send(new Intent("com.vsservice.AWAKE"));
        assertNotNull(lastBroadcast("com.vsservice.REBOOT_RECEIVE"));
        assertNotNull(lastBroadcast("com.vsservice.SLEEP_RECEIVE"));
        assertNotNull(lastBroadcast("com.vsservice.AWAKE_RECEIVE"));
        assertEquals(Arrays.asList("reboot", "sleep", "wakeup"), device.calls);
    }

    @Test
    public void rotateSetsThePropertyThenReboots() throws Exception {
        // ROTATE writes the rotation to persist.sys.rotation and then reboots.
        send(new Intent("com.vsservice.ROTATE").putExtra("rotation", "90"));
        assertTrue(success("com.vsservice.ROTATE_RECEIVE"));
        assertEquals("90", Device.getPropStr("persist.sys.rotation"));
        assertEquals(Arrays.asList("reboot"), device.calls);

        // An empty rotation replies false, and the call list still holds only the earlier reboot.
        send(new Intent("com.vsservice.ROTATE").putExtra("rotation", ""));
        assertFalse(success("com.vsservice.ROTATE_RECEIVE"));
        assertEquals(1, device.calls.size());
    }

    @Test
    public void packagesAreInstalledAndRemovedThroughTheShell() throws Exception {
        // The apk file has to exist for install to succeed. The /missing.apk install below replies
        // false.
        File apk = new File(app.getFilesDir(), "player.apk");
        FileUtils.createFileAlways(apk);
        send(new Intent("com.vsservice.INSTALL").putExtra("apk_path", apk.getPath()));
        assertTrue(success("com.vsservice.INSTALL_RECEIVE"));
        // printed() is passed as the message, so a failing check shows the captured output.
        assertTrue(printed(), printed().contains("[pm] install -r " + apk.getPath()));
        send(new Intent("com.vsservice.Repair").putExtra("apk_path", apk.getPath()));
        assertTrue(success("com.vsservice.Repair_RECEIVE"));
        assertTrue(printed().contains("[pm] install -r -d " + apk.getPath()));
        send(new Intent("com.vsservice.INSTALL").putExtra("apk_path", "/missing.apk"));
        assertFalse(success("com.vsservice.INSTALL_RECEIVE"));

        send(new Intent("com.vsservice.UNINSTALL").putExtra("package_name", "com.example.player"));
        assertTrue(success("com.vsservice.UNINSTALL_RECEIVE"));
        assertTrue(printed().contains("[pm] uninstall com.example.player"));
        // An empty package_name replies false without any shell run, because handle checks it with
        // TextUtils.isEmpty.
        send(new Intent("com.vsservice.UNINSTALL").putExtra("package_name", ""));
        assertFalse(success("com.vsservice.UNINSTALL_RECEIVE"));
    }

    @Test
    public void systemBarsAndSettingsGoThroughTheShellAndSystem() {
        send(new Intent("com.vsservice.HIDE"));
        assertTrue(printed().contains("[settings] put global policy_control immersive.full=*"));
        send(new Intent("com.vsservice.SHOW"));
        assertTrue(printed().contains("[settings] put global policy_control null"));
        // HIDE and SHOW are answered by the receiver; DaemonService sends no reply for either
        // code.
        assertNotNull(lastBroadcast("com.vsservice.HIDE_RECEIVE"));
        assertNotNull(lastBroadcast("com.vsservice.SHOW_RECEIVE"));

        send(new Intent("com.vsservice.SYSTEM"));
        assertTrue(success("com.vsservice.SYSTEM_RECEIVE"));
        // SYSTEM opens the system Settings screen in a new task, started from the service context.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        send(new Intent("com.vsservice.SYNC_TIME"));
        assertNotNull(lastBroadcast("com.vsservice.SYNC_TIME_RECEIVE"));
        // SYNC_TIME sets Settings.Global.AUTO_TIME to 1 and replies through the receiver.
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0));
    }

    @Test
    public void setTimeMovesTheClock() {
        // The check reads uptimeMillis after the wall time is set, relying on the shadow clock
        // moving uptime along with it.
        long target = SystemClock.uptimeMillis() + 3_600_000L;
        send(new Intent("com.vsservice.SET_TIME").putExtra("time", target));
        assertTrue(success("com.vsservice.SET_TIME_RECEIVE"));
        assertTrue(SystemClock.uptimeMillis() >= target);
    }

    @Test
    public void screenshotIsTakenAndFilesDeleted() {
        String dir = new File(app.getFilesDir(), "shots").getPath();
        send(new Intent("com.vsservice.TAKESCREENSHOT").putExtra("pic_path", dir).putExtra("name", "a.png"));
        Intent reply = lastBroadcast("com.vsservice.TAKESCREENSHOT_RECEIVE");
        assertTrue(reply.getBooleanExtra("is_success", false));
        assertEquals(dir + File.separator + "a.png", reply.getStringExtra("path"));
        // The screenshot file must be non-empty, not just created.
        assertTrue(new File(dir, "a.png").length() > 0);

        send(new Intent("com.vsservice.DELETEFILE").putExtra("path", dir + File.separator + "a.png"));
        assertTrue(success("com.vsservice.DELETEFILE_RECEIVE"));
        assertFalse(new File(dir, "a.png").exists());
        // A second delete of the same path replies false, because the file no longer existed
        // beforehand.
        send(new Intent("com.vsservice.DELETEFILE").putExtra("path", dir + File.separator + "a.png"));
        assertFalse(success("com.vsservice.DELETEFILE_RECEIVE"));
    }

    @Test
    public void resultsOfOtherAppsArePassedOn() {
        // USER_INSTALL and WifiHot extras come back unchanged on their _RECEIVE actions.
        // TEMP_ETHERNET is answered on ETCONFIG_RECEIVE.
        send(new Intent("com.vsservice.USER_INSTALL").putExtra("package_name", "p").putExtra("is_success", true));
        assertEquals("p", lastBroadcast("com.vsservice.USER_INSTALL_RECEIVE").getStringExtra("package_name"));
        send(new Intent("com.vsservice.WifiHot").putExtra("ssid", "board"));
        assertEquals("board", lastBroadcast("com.vsservice.WifiHot_RECEIVE").getStringExtra("ssid"));
        send(new Intent("com.vsservice.TEMP_ETHERNET").putExtra("ip_address", "10.0.0.2"));
        assertEquals("10.0.0.2", lastBroadcast("com.vsservice.ETCONFIG_RECEIVE").getStringExtra("ip_address"));
    }

    @Test
    public void cameraCheckAnswersTheRequestAction() {
        send(new Intent("com.vsservice.CHECK_CAMERA"));
        String result = lastBroadcast("com.vsservice.CHECK_CAMERA_RECEIVE").getStringExtra("result");
        // The result text must contain "retcode":0.
        assertTrue(result, result.contains("\"retcode\":0"));
        // A second request action is answered on its own name plus _RECEIVE, since the service
        // builds the reply action from msg.obj.
        send(new Intent("android.intent.action.saic_check"));
        assertNotNull(lastBroadcast("android.intent.action.saic_check_RECEIVE"));
    }

    @Test
    public void appCommandsUseThePackageManager() {
        // RUNAPP on the app's own package starts its launcher activity, which is DaemonActivity.
        send(new Intent("com.vsservice.RUNAPP").putExtra("package_name", app.getPackageName()));
        assertNotNull(lastBroadcast("com.vsservice.RUNAPP_RECEIVE"));
        ComponentName started = shadowOf(app).getNextStartedActivity().getComponent();
        assertEquals(DaemonActivity.class.getName(), started.getClassName());

        send(new Intent("com.vsservice.ONTOP").putExtra("package_name", app.getPackageName()));
        // No running tasks are set yet, so isTopActivity sees an empty list and reports false.
        assertFalse(lastBroadcast("com.vsservice.ONTOP_RECEIVE").getBooleanExtra("app_state", true));

        // With one task whose top activity is the DaemonActivity just started, the same query now
        // reports true.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = started;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        send(new Intent("com.vsservice.ONTOP").putExtra("package_name", app.getPackageName()));
        assertTrue(lastBroadcast("com.vsservice.ONTOP_RECEIVE").getBooleanExtra("app_state", false));
    }

    @Test
    public void commandsSentWithoutExtrasAreAnswered() {
        // Every command here is sent without extras and must still be answered, or, for RUNAPP,
        // start nothing.
        send(new Intent("com.vsservice.ONTOP"));
        assertFalse(lastBroadcast("com.vsservice.ONTOP_RECEIVE").getBooleanExtra("app_state", true));
        send(new Intent("com.vsservice.GET_VERSION"));
        assertEquals("null", lastBroadcast("com.vsservice.GET_VERSION_RECEIVE").getStringExtra("version_name"));
        send(new Intent("com.vsservice.RUNAPP"));
        assertNull(shadowOf(app).getNextStartedActivity());
        send(new Intent("com.vsservice.ROTATE"));
        assertFalse(success("com.vsservice.ROTATE_RECEIVE"));
        // ROTATE without a rotation must neither reboot nor call the device in any other way.
        assertTrue(device.calls.isEmpty());
        send(new Intent("com.vsservice.LANGUAGE"));
        assertNotNull(lastBroadcast("com.vsservice.LANGUAGE_RECEIVE"));
        send(new Intent("com.vsservice.TEMP_ETHERNET"));
        assertNotNull(lastBroadcast("com.vsservice.ETCONFIG_RECEIVE"));
    }

    @Test
    public void recoverLanguageAndTimingAckAreHandled() {
        // RECOVER replies, and also sends the alarm-reset and MASTER_CLEAR broadcasts.
        send(new Intent("com.vsservice.RECOVER"));
        assertNotNull(lastBroadcast("com.vsservice.RECOVER_RECEIVE"));
        assertNotNull(lastBroadcast("android.need.alarm.reset"));
        assertNotNull(lastBroadcast("android.intent.action.MASTER_CLEAR"));

        send(new Intent("com.vsservice.LANGUAGE").putExtra("change_language", "zh"));
        assertNotNull(lastBroadcast("com.vsservice.LANGUAGE_RECEIVE"));

        // com.event.timingrev sends no broadcast. Its only visible effect is an acknowledgement
        // line in the daemon log file.
        send(new Intent("com.event.timingrev"));
        String log = FileUtils.readString(Config.getLogDir() + File.separator + LogUtils.DAEMON_SERVICE_LOG_FILE);
        assertTrue(log.contains("收到系统反馈已收到开关机广播"));
    }
}
