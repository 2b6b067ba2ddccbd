/*
 * Checks board kinds whose Device calls a vendor library instead of broadcasting, by matching the
 * lines those calls print through printed(). Each test builds the board from build strings, drives
 * sleep, GPIO, screenshots, the watchdog or the power timer, and compares the printed calls.
 * Timers set relative to now are checked as hours and minutes, and where the board acts at the off
 * time itself, the test moves the clock past it and runs the queued work.
 */
package com.syvara.vsdaemon.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvara.vsdaemon.DaemonTestSupport;
import com.syvara.vsdaemon.devices.guowei.DeviceGuoWei;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

/** Boards whose hardware is reached through a vendor library. */
@RunWith(RobolectricTestRunner.class)
public class VendorBoardsTest extends DaemonTestSupport {

    @Test
    public void guoWeiDrivesSmdtManager() {
        Device device = boardFromBuild("#", "Allwinner-DS83X-octopus_perf");
        // The library path gives a feed timeout; the shell fallback below reports 0.
        assertEquals(20000L, device.feedDogTimeout);
        assertTrue(device.sleep());
        assertTrue(printed().contains("[SmdtManager] setBackLight 0"));
        // A write returns 0, and reading the same pin returns the value written.
        assertEquals(0, device.setGpioValue(2, 1));
        assertEquals(1, device.readGpioValue(2));
        File dir = app.getFilesDir();
        assertTrue(device.takeScreenshot(dir.getPath(), "smdt.png"));
        assertTrue(new File(dir, "smdt.png").length() > 0);

        // off in 2 h 30 min, on 8 h 35 min after it; the half minute keeps the minutes whole
        long off = System.currentTimeMillis() + (150 * 60 + 30) * 1000L;
        device.setPowerOnOff(off, off + (8 * 60 + 35) * 60_000L);
        // The on time is counted from the off time, 8:35 after it, while the off time is counted
        // from now, 2:30.
        assertTrue(printed(), printed().contains("[posix] poweronoff on 8:35 off 2:30 op 3"));
        device.cancelPowerOnOff();
        // Cancelling calls the same function again, with op 0.
        assertTrue(printed().contains("[posix] poweronoff on 0:5 off 0:5 op 0"));
    }

    @Test
    public void guoWeiWithoutSmdtManagerFallsBackToTheShell() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Hides the vendor class only while the device is built, so the constructor takes its
        // fallback path; the finally restores the loader for later code on this thread.
        Thread.currentThread().setContextClassLoader(new ClassLoader(loader) {
            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException {
                if (name.equals("android.app.smdt.SmdtManager")) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name);
            }
        });
        Device device;
        try {
            device = new DeviceGuoWei(app);
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
        // Without the library there is no feed timeout, and GPIO reads return -1.
        assertEquals(0L, device.feedDogTimeout);
        assertEquals(-1, device.readGpioValue(1));
        device.wakeup();
        assertTrue(printed().contains("[su] root shell"));
        File dir = app.getFilesDir();
        assertTrue(device.takeScreenshot(dir.getPath(), "shell.png"));
        // The screenshot goes through screencap, with the path built from dir and the file name.
        assertTrue(printed().contains("[screencap] -p " + dir.getPath() + "/shell.png"));
    }

    @Test
    public void zcV40PassesTheOffTimeFirst() {
        Device device = boardFromBuild("#", "Allwinner-magton-magton_perf");
        assertEquals(15000L, device.feedDogTimeout);
        long off = System.currentTimeMillis() + (150 * 60 + 30) * 1000L;
        device.setPowerOnOff(off, off + (8 * 60 + 35) * 60_000L);
        // Same inputs as the test above, but this board's call takes the off interval before the
        // on interval.
        assertTrue(printed(), printed().contains("[SmdtManager] setPowerOnOff off 2:30 on 8:35 op 3"));
    }

    @Test
    public void xhZk322CallsXhApiManager() {
        Device device = boardFromBuild("#", "rockchip-ZK-R322-rk3288");
        device.setPowerOnOff(march2030(15, 22, 30), march2030(16, 7, 5));
        device.setPowerOnOff(march2030(15, 22, 30), -1);
        device.cancelPowerOnOff();
        device.sleep();
        device.enableWatchDog();
        device.feedWatchDog();
        // The block must appear in one piece, so of the set with on time -1 and the cancel, only
        // one prints a disabling call, which shows zero times as the epoch; sleep both switches
        // the screen off and makes an audio call.
        assertTrue(printed().contains("[XHApiManager] XHSetPowerOffOnTime off 2030-03-15-22-30 on 2030-03-16-07-05 true\n"
                + "[XHApiManager] XHSetPowerOffOnTime off 1970-01-01-00-00 on 1970-01-01-00-00 false\n"
                + "[XHApiManager] XHOpenOrCloseLCD false\n[XHApiManager] XHAudioOpenOrClose true 2\n"
                + "[XHApiManager] XHWatchDogEnable true\n[XHApiManager] XHWatchDogFeed\n"));
    }

    @Test
    public void juLiSetsBothTimesAndShutsDownAtTheOffTime() {
        Device device = boardFromBuild("rockchip/rk3188/KTU84Q/ubuntu", "#");
        long off = System.currentTimeMillis() + 60_000L;
        device.setPowerOnOff(off, off + 60_000L);
        // The schedule is printed at once, but the shutdown itself waits for the off time.
        assertTrue(printed().contains("[Setopenandclose] Settime on ["));
        // One second past the off time; idle() then runs what came due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        idle();
        assertEquals(1, sent("android.intent.action.off").size());
        device.cancelPowerOnOff();
        device.enableWatchDog();
        device.feedWatchDog();
        device.disableWatchDog();
        assertTrue(printed().contains("[Setopenandclose] clean\n[ForGpio] dog_open\n[ForGpio] feed_dog\n[ForGpio] dog_close\n"));
    }

    @Test
    public void lzSchedulesPowerOnAtTheOffTime() {
        Device device = boardFromBuild("rockchip/rk3188/KTU84Q/dev_e", "#");
        long off = System.currentTimeMillis() + 60_000L;
        device.setPowerOnOff(off, off + 32_400_000L);
        idle();
        // Before the off time nothing is scheduled for power-on.
        assertFalse(printed().contains("alarmPoweron"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        idle();
        // At the off time the power-on alarm is set for on minus off, 32 400 000 ms, printed as
        // 32400 s.
        assertTrue(printed().contains("[NativeLib] alarmPoweron in 32400 s"));
    }

    @Test
    public void yongHuiUsesTheHumanSensor() {
        Device device = boardFromBuild("Android/rk3288/MXC89K/dev_d", "#");
        // Both writes return 0 and go through the sensor library, which is opened before the first
        // write.
        assertEquals(0, device.setGpioValue(1, 1));
        assertEquals(0, device.setGpioValue(2, 0));
        assertEquals(0, device.readGpioValue(1));
        assertTrue(printed().contains("[humansensor_manager] open\n[humansensor_manager] set_gpio1_value 1 1\n"
                + "[humansensor_manager] set_gpio2_value 1 0\n"));
    }
}
