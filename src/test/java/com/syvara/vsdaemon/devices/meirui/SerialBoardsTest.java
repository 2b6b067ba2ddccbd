/*
 * Checks boards whose power timer is set by writing a frame to a serial port and waiting for a
 * reply on the port's read thread. Each test sets the board property, builds and boots the device,
 * sends the timing broadcast and matches the frame printed for the port. Because the reply arrives
 * on its own thread, awaitAcks waits in real time, while the fake clock is moved forward to
 * release the result broadcast and the shutdown at the off time.
 */
package com.syvara.vsdaemon.devices.meirui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android_serialport_api.SerialPort;
import android_serialport_api.SerialPortManger;

import com.syvara.vsdaemon.DaemonTestSupport;
import com.syvara.vsdaemon.devices.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.security.InvalidParameterException;
import java.time.Duration;

/** The boards whose power timer sits behind a serial port, with the board stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class SerialBoardsTest extends DaemonTestSupport {
    private static final String SHUTDOWN = "wits.com.simahuan.shutdown";

    private void board(String pinheBoard) {
        ShadowSystemProperties.override("ro.pinhe.board", pinheBoard);
        Device.init(app);
        boot();
    }

    /**
     * Waits, in real time, until the board stand-in has answered this many times and the board's
     * listener has taken the answer.
     */
    private void awaitAcks(String ack, int count) throws InterruptedException {
        // At most 40 polls of 50 ms, about 2 s, before the count is asserted.
        for (int i = 0; i < 40 && printedCount(ack) < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(printed(), count, printedCount(ack));
        // Gives the listener time to take the reply after it was printed.
        Thread.sleep(200);
    }

    private void pass(Duration duration) {
        ShadowSystemClock.advanceBy(duration);
        idle();
    }

    private Intent timing(long off, long on) {
        return new Intent("com.vsservice.TIMING").putExtra("power_off_time", off).putExtra("power_on_time", on);
    }

    @Test
    public void meiRuiRepliesWithTheAckedFrameAndShutsDownAtTheOffTime() throws InterruptedException {
        board("ZC-328");
        long off = System.currentTimeMillis() + 3_600_000L;
        send(timing(off, off + 3_600_000L));
        // 7200 s until power-on is 00 1C 20 (or 00 1C 1F once a second has gone by)
        assertTrue(printed(), printed().contains("/dev/ttyS3 <- 00 AA FF 55 01 00 1C"));
        awaitAcks("-> 66", 1);
        // The ack alone does not publish the result; it goes out only once 3 s have passed on the
        // fake clock.
        assertNull(lastBroadcast("com.vsservice.TIMING_RECEIVE"));
        pass(Duration.ofSeconds(3));
        String result = lastBroadcast("com.vsservice.TIMING_RECEIVE").getStringExtra("serial_result");
        assertTrue(result, result.startsWith("00 AA FF 55 01 00 1C"));
        // 61 minutes passes the off time, set one hour ahead, so the shutdown broadcast is sent.
        pass(Duration.ofMinutes(61));
        assertNotNull(lastBroadcast(SHUTDOWN));

        // -1 for both times makes the device write an all-zero frame.
        send(timing(-1, -1));
        assertTrue(printed().contains("/dev/ttyS3 <- 00 AA FF 55 00 00 00 00 00"));
        awaitAcks("-> 66", 2);
        pass(Duration.ofSeconds(3));
        // The result echoes the frame that was acked.
        assertEquals("00 AA FF 55 00 00 00 00 00",
                lastBroadcast("com.vsservice.TIMING_RECEIVE").getStringExtra("serial_result"));
        // the port's read thread survived both acks: no crash relaunched the app
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void zhuoCheAndZc20BoardsUseTheSameHandshake() throws InterruptedException {
        String[][] boards = {{"ZC-326", "/dev/ttyS3"}, {"ZC-339", "/dev/ttyS4"}, {"ZC-20A", "/dev/ttyS2"}};
        int acks = 0;
        for (String[] board : boards) {
            // Cleared for each board, so the previous board's shutdown cannot satisfy the check
            // below.
            shadowOf(app).clearBroadcastIntents();
            board(board[0]);
            long off = System.currentTimeMillis() + 60_000L;
            send(timing(off, off + 60_000L));
            assertTrue(board[0], printed().contains(board[1] + " <- 00 AA FF 55 01 00 00"));
            // Acks add up across the boards in the printed log, so each board expects one more
            // than the last.
            awaitAcks("-> 66", ++acks);
            assertNull(board[0], lastBroadcast(SHUTDOWN));
            pass(Duration.ofSeconds(61));
            assertNotNull(board[0], lastBroadcast(SHUTDOWN));
        }
    }

    @Test
    public void aFailedAckSwitchesToTheFixedTrailer() throws InterruptedException {
        board("ZC-326");
        DeviceZhuoChe326 device = (DeviceZhuoChe326) Device.getDevice();
        // line noise instead of an ack
        device.mOnDataReceivedListener.onDataReceived(new byte[]{0x12}, 1);
        long off = System.currentTimeMillis() + 60_000L;
        send(timing(off, off + 60_000L));
        // The frame now ends in one more byte and 55, and the reply to wait for changes from 66 to
        // 55.
        assertTrue(printed(), printed().matches("(?s).*/dev/ttyS3 <- 00 AA FF 55 01 00 00 .. 55\\R.*"));
        awaitAcks("-> 55", 1);
        pass(Duration.ofSeconds(61));
        assertNotNull(lastBroadcast(SHUTDOWN));
    }

    @Test
    public void zcH3SendsItsFixedFrames() {
        boardFromBuild("#", "Allwinner-dolphin-dolphin_fvd_p1");
        send(new Intent("com.vsservice.SLEEP"));
        send(new Intent("com.vsservice.AWAKE"));
        send(new Intent("com.vsservice.REBOOT"));
        Device.getDevice().feedWatchDog();
        // Drops every line that is not a write to this port, leaving only the frames, in order.
        String frames = printed().replaceAll("(?m)^(?!\\[SerialPort] /dev/ttyS0 <- ).*\\R", "");
        // The list fixes the order and the count of every frame written, including any sent before
        // the three broadcasts.
        assertEquals(String.join("\n", "AA 05 00 00 00 55",
                "AA 04 00 00 00 55", "AA 02 00 00 00 55", "AA 05 00 00 00 55", "AA 03 00 00 00 55",
                "AA 06 00 00 00 55", "AA 00 00 00 00 55", ""),
                frames.replace("[SerialPort] /dev/ttyS0 <- ", ""));
    }

    @Test
    public void serialPortsAreSharedUntilTheLastClose() throws Exception {
        SerialPortManger manager = SerialPortManger.getInstance();
        SerialPort first = manager.openSerialPort("/dev/ttyS8", 9600);
        // A second open of the same path returns the same object.
        assertSame(first, manager.openSerialPort("/dev/ttyS8", 9600));
        manager.closeSerialPort("/dev/ttyS8");
        // One close per open: after the first close the port still takes messages.
        manager.sendMessage("/dev/ttyS8", new byte[]{0x01});
        manager.closeSerialPort("/dev/ttyS8");
        try {
            // After the last close, sending to the path throws.
            manager.sendMessage("/dev/ttyS8", new byte[]{0x01});
            fail("sent to a closed port");
        } catch (InvalidParameterException expected) {
            assertTrue(printed().contains("[SerialPort] close /dev/ttyS8"));
        }
    }
}
