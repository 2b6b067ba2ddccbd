/*
 * Drives PowerManager through its broadcasts and switch calls, then checks the GPIO writes its
 * watchdog timer makes and whether the screen switch reaches the device. Time moves one second at
 * a time on the fake clock, so each timer tick can post the next one.
 */
package com.syvara.vsdaemon.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syvara.vsdaemon.DaemonTestSupport;
import com.syvara.vsdaemon.RecordingDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** PowerManager's watchdog feeding and screen switch, on the boards that use them. */
@RunWith(RobolectricTestRunner.class)
public class WatchdogScreenTest extends DaemonTestSupport {
    private static final String ENABLE_OR_FEED = "[Gpio] writeGpio PC0 = 110";
    private static final String DISABLE = "[Gpio] writeGpio PC0 = 120";

    /** Lets the seconds pass one by one, so that each tick can post the next. */
    private void pass(int seconds) {
        for (int i = 0; i < seconds; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            idle();
        }
    }

    @Test
    public void watchdogIsResetThenFedEveryInterval() {
        ShadowSystemProperties.override("ro.pinhe.board", "ZC-20A");
        Device.init(app);
        boot();
        // Booting writes the disable value once.
        assertEquals(1, printedCount(DISABLE));

        send(new Intent("com.vsservice.SETWATCHDOG").putExtra("enable", true));
        // Enabling writes disable first, then the shared enable-or-feed value twice.
        assertTrue(printed(), printed().endsWith(DISABLE + "\n" + ENABLE_OR_FEED + "\n" + ENABLE_OR_FEED + "\n"));
        pass(20);
        // Three in all: the two from enabling and one feed after 20 s.
        assertEquals(3, printedCount(ENABLE_OR_FEED));

        send(new Intent("com.vsservice.WatchdogTimer").putExtra("time", 5000L));
        // the tick already due comes after 20 s, then one every 5 s
        pass(30);
        assertEquals(3 + 1 + 2, printedCount(ENABLE_OR_FEED));

        send(new Intent("com.vsservice.SETWATCHDOG").putExtra("enable", false));
        // Disabling writes the disable value a third time and stops the feeding, so the feed count
        // stays at 6 over the next minute.
        assertEquals(3, printedCount(DISABLE));
        pass(60);
        assertEquals(6, printedCount(ENABLE_OR_FEED));
    }

    @Test
    public void switchingOnWithinASecondKeepsTheScreenOn() throws ReflectiveOperationException {
        RecordingDevice device = new RecordingDevice(app).install();
        PowerManager.getInstance().onSwitchOff();
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        // The switch-on comes 500 ms after the switch-off, and no call is expected to reach the
        // device in the two seconds after.
        PowerManager.getInstance().onSwitchOn();
        pass(2);
        assertTrue(device.calls.isEmpty());
    }

    @Test
    public void aBoardThatCannotSleepShowsTheError() {
        // No board property is set here, so the default device is used, and its failure to sleep
        // ends in the error toast a second later.
        PowerManager.getInstance().onSwitchOff();
        pass(1);
        assertEquals(app.getString(com.linux.basics.R.string.screen_on_off_error), ShadowToast.getTextOfLatestToast());
    }
}
