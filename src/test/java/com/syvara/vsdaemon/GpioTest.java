/*
 * Tests GPIO watching and writing on a ZC-328 board, whose pins are driven through
 * Device.getDevice().setGpioValue. SET_GPIO and SET_GPIO_ARR ask the daemon to watch pins, and it
 * reports each trigger as a GPIO_TRIGGER broadcast. The watcher runs outside the loopers that
 * idle() drains, so these tests sleep in real time before reading what was sent. A watch request
 * also writes a GpioConfig file to the cache directory, and the application restores watching from
 * it when it is created again.
 */
package com.syvara.vsdaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.softwinner.GpioManager2;
import com.syvara.vsdaemon.devices.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** GPIO watching and output on a ZC-328 board, whose pins 0..3 are PO1..PO4. */
@RunWith(RobolectricTestRunner.class)
public class GpioTest extends DaemonTestSupport {

    @Before
    public void zc328Board() {
        // Picks the ZC-328 board, then sets all four pins to 0. A watch with default 0 therefore
        // sees nothing until a test raises a pin.
        ShadowSystemProperties.override("ro.pinhe.board", "ZC-328");
        Device.init(app);
        for (int pin = 0; pin < 4; pin++) {
            Device.getDevice().setGpioValue(pin, 0);
        }
    }

    @After
    public void stopWatching() {
        // Stops the read loop so that it does not keep sending events into the next test.
        GpioManager2.getInstance().stopRead();
    }

    /**
     * Collects the IO extra of each GPIO_TRIGGER broadcast, oldest first. Each event must carry
     * value 1, the trigger value that every watch here asks for.
     */
    private List<Integer> triggeredPins() {
        List<Integer> pins = new ArrayList<>();
        for (Intent intent : sent("com.vsservice.GPIO_TRIGGER")) {
            assertEquals(1, intent.getIntExtra("value", -1));
            pins.add(intent.getIntExtra("IO", -1));
        }
        return pins;
    }

    /** Waits, in real time, until the watcher has sent this many events (or a second passed). */
    private List<Integer> awaitTriggers(int count) throws InterruptedException {
        // Polls up to 20 times at 50 ms, about one second, until count events have arrived. The
        // extra 300 ms afterwards lets an unexpected further event show up in the caller's
        // assertion. For example, with count 1 the loop ends after the first event, and a
        // duplicate would make the list [2, 2].
        for (int i = 0; i < 20 && triggeredPins().size() < count; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        return triggeredPins();
    }

    /**
     * enable 1 starts watching pin io and 0 stops it. Default 0 and trigger 1 match the pins'
     * starting value and the raise that the tests make.
     */
    private Intent watch(int enable, int io) {
        return new Intent("com.vsservice.SET_GPIO").putExtra("enable", enable).putExtra("IO", io)
                .putExtra("default", 0).putExtra("trigger", 1);
    }

    @Test
    public void setGpioFiresOnceOnTriggerAndStops() throws InterruptedException {
        send(watch(1, 2));
        assertTrue(success("com.vsservice.SET_GPIO_RECEIVE"));
        // The wait gives any event fired without a pin change time to arrive before the list is
        // checked for emptiness.
        Thread.sleep(300);
        assertTrue(triggeredPins().isEmpty());

        Device.getDevice().setGpioValue(2, 1);
        assertEquals(List.of(2), awaitTriggers(1));

        // After the watch is disabled, the pin goes back to 0 and up again. awaitTriggers(2) waits
        // the full second and still finds only the first event.
        send(watch(0, 2));
        Device.getDevice().setGpioValue(2, 0);
        Thread.sleep(300);
        Device.getDevice().setGpioValue(2, 1);
        assertEquals(List.of(2), awaitTriggers(2));
    }

    @Test
    public void setGpioArrWatchesEachPin() throws InterruptedException {
        // IOArray holds the pin numbers as bytes. Pin 2 is left out, so only 0, 1 and 3 are
        // watched.
        send(new Intent("com.vsservice.SET_GPIO_ARR").putExtra("enable", 1).putExtra("IOArray", new byte[]{0, 1, 3})
                .putExtra("default", 0).putExtra("trigger", 1));
        Device.getDevice().setGpioValue(3, 1);
        assertEquals(List.of(3), awaitTriggers(1));
        Device.getDevice().setGpioValue(0, 1);
        // Events come in the order the pins were raised: 3, then 0.
        assertEquals(List.of(3, 0), awaitTriggers(2));
    }

    @Test
    public void watchingResumesAfterTheAppStartsAgain() throws InterruptedException {
        send(watch(1, 1));
        assertTrue(new File(app.getCacheDir(), "GpioConfig").exists());
        // Stopping the reader and clearing the in-memory map leaves only the GpioConfig file, as
        // after a process restart.
        GpioManager2.getInstance().stopRead();
        app.gpioConfigMap.clear();

        // onCreate reads the file back, restoring pin 1's configuration and its watching, so
        // raising pin 1 fires again.
        app.onCreate();
        idle();
        assertEquals(1, app.gpioConfigMap.get(1).IO);
        Device.getDevice().setGpioValue(1, 1);
        assertEquals(List.of(1), awaitTriggers(1));
    }

    @Test
    public void setGpioStatusWritesThePin() {
        // Boots the daemon first, unlike the watch tests, before writing a pin through
        // SET_GPIOSTATUS.
        boot();
        send(new Intent("com.vsservice.SET_GPIOSTATUS").putExtra("IO", 1).putExtra("value", 1));
        assertTrue(success("com.vsservice.SET_GPIOSTATUS_RECEIVE"));
        assertEquals(1, Device.getDevice().readGpioValue(1));

        // Pin 9 is outside pins 0..3, so the reply is false. The default of true in
        // getBooleanExtra makes a missing extra fail the check too.
        send(new Intent("com.vsservice.SET_GPIOSTATUS").putExtra("IO", 9).putExtra("value", 1));
        assertFalse(lastBroadcast("com.vsservice.SET_GPIOSTATUS_RECEIVE").getBooleanExtra("is_success", true));
    }
}
