/*
 * Checks, one board kind per test, how a Device picked from build strings turns an off time and an
 * on time into the broadcasts or provider rows its board expects, and what cancelling, sleeping,
 * rebooting or watchdog calls send. Each test calls the device, then reads back the last broadcast
 * with a given action, or every one sent, and compares its extras with values traced from the
 * fixed instants OFF and ON. The timer-row tests first set up the provider or timer service that
 * receives the device's writes.
 */
package com.syvara.vsdaemon.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.syvara.vsdaemon.DaemonTestSupport;
import com.syvara.vsdaemon.devices.ROHS.ContantValue;
import com.syvara.vsdaemon.devices.jinglingda.DeviceJingLingDa;
import com.techvision.providers.timer.TimerProvider;

import giada.timer.TimerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Boards that drive their timer and screen through broadcasts or a content provider. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastBoardsTest extends DaemonTestSupport {
    /** Friday 2030-03-15 22:30 and Saturday 2030-03-16 07:05, local time. */
    private static final long OFF = march2030(15, 22, 30);
    /**
     * ON falls on the next day, so the tests that send dates can tell the two days apart.
     */
    private static final long ON = march2030(16, 7, 5);

    @Test
    public void aiDiWeiAndShiXinSendAbsoluteTimes() {
        Device device = boardFromBuild("rockchip/rk3188/KTU84Q/root", "#");
        device.setPowerOnOff(OFF, ON);
        Intent set = lastBroadcast("android.56iq.intent.action.setpoweronoff");
        // Months arrive 1-based: March is 3.
        assertArrayEquals(new int[]{2030, 3, 16, 7, 5}, set.getIntArrayExtra("timeon"));
        assertArrayEquals(new int[]{2030, 3, 15, 22, 30}, set.getIntArrayExtra("timeoff"));
        assertTrue(set.getBooleanExtra("enable", false));
        device.cancelPowerOnOff();
        Intent cancel = lastBroadcast("android.56iq.intent.action.setpoweronoff");
        // A cancel reuses the same action, with enable false and a timeon array of five zeros.
        assertFalse(cancel.getBooleanExtra("enable", true));
        assertArrayEquals(new int[5], cancel.getIntArrayExtra("timeon"));

        device = boardFromBuild("softwinners/sugar_adtv/JDQ39/dev_g", "#");
        // Each of the three calls must return true; the checks below each look for their own
        // action, so they need no order between them.
        assertTrue(device.sleep() && device.wakeup() && device.reboot());
        assertNotNull(lastBroadcast("android.action.adtv.sleep"));
        assertNotNull(lastBroadcast("android.action.adtv.wakeup"));
        assertNotNull(lastBroadcast("android.intent.action.reboot"));
    }

    @Test
    public void yiShengSendsSecondsToo() {
        Device device = boardFromBuild("#", "unknown-SoftwinerEvb-sugar_ref001");
        device.setPowerOnOff(OFF, ON);
        Intent set = lastBroadcast("android.intent.action.setpoweronoff");
        // This board's arrays carry a sixth field for seconds, which is 0 because both instants
        // fall on whole minutes.
        assertArrayEquals(new int[]{2030, 3, 16, 7, 5, 0}, set.getIntArrayExtra("timeon"));
        assertArrayEquals(new int[]{2030, 3, 15, 22, 30, 0}, set.getIntArrayExtra("timeoff"));
        device.setPowerOnOff(OFF, -1);
        device.cancelPowerOnOff();
        // Two broadcasts in all, the first set and the cancel, so a call whose on time is -1 is
        // expected to send nothing.
        assertEquals(2, sent("android.intent.action.setpoweronoff").size());
        assertFalse(lastBroadcast("android.intent.action.setpoweronoff").getBooleanExtra("enable", true));
    }

    @Test
    public void jingLingDaSendsHoursAndMinutes() {
        new DeviceJingLingDa(app).setPowerOnOff(OFF, ON);
        Intent set = lastBroadcast("com.qmjianqian.spot.autoboot");
        // start carries the on time and stop the off time, each as HH:mm with no date; now depends
        // on the clock, so it is only checked to be present.
        assertEquals("07:05", set.getStringExtra("start"));
        assertEquals("22:30", set.getStringExtra("stop"));
        assertNotNull(set.getStringExtra("now"));
    }

    @Test
    public void zhongYunSendsEachTimeOnItsOwn() {
        Device device = boardFromBuild("rockchip/rk3188/LMY48Y/server", "#");
        device.setPowerOnOff(OFF, ON);
        // On and off go out as two separate broadcasts, each with a yyyy-MM-dd day and an HH:mm
        // time of its own.
        Intent on = lastBroadcast("zysd.alarm.poweron.time");
        assertEquals("2030-03-16", on.getStringExtra("poweronday"));
        assertEquals("07:05", on.getStringExtra("powerontime"));
        Intent off = lastBroadcast("zysd.alarm.poweroff.time");
        assertEquals("2030-03-15", off.getStringExtra("poweroffday"));
        assertEquals("22:30", off.getStringExtra("powerofftime"));
        device.cancelPowerOnOff();
        assertNotNull(lastBroadcast("zysd.alarm.poweroff.cancel"));
    }

    @Test
    public void mdAdxxxSendsMessagesAndWatchdogBroadcasts() {
        Device device = boardFromBuild("Android/rk3288/LMY49F/dev_a", "#");
        device.setPowerOnOff(OFF, ON);
        // Hour, minute, month and day are zero-padded: 07,05 with 03,16 for the on time, 22,30
        // with 03,15 for the off time.
        assertEquals("1,0,0,07,05,30,03,16", lastBroadcast("com.example.jt.boottime").getStringExtra("message"));
        assertEquals("1,0,0,22,30,30,03,15", lastBroadcast("com.example.jt.shutdowntime").getStringExtra("message"));
        // Cancelling sends both actions again: the boot message with every field zero, the
        // shutdown message with the word cancel.
        device.cancelPowerOnOff();
        assertEquals("0,0,0,0,0,0,0,0", lastBroadcast("com.example.jt.boottime").getStringExtra("message"));
        assertEquals("cancel", lastBroadcast("com.example.jt.shutdowntime").getStringExtra("message"));
        device.enableWatchDog();
        device.feedWatchDog();
        device.disableWatchDog();
        // Enabling and feeding both send the enable action, hence two; disabling has an action of
        // its own.
        assertEquals(2, sent("android.intent.action.pubds_watchdogenable").size());
        assertNotNull(lastBroadcast("android.intent.action.pubds_watchdogdisable"));
    }

    @Test
    public void tupAndN200cRebootByBroadcast() {
        assertTrue(boardFromBuild("#", "Allwinner-tulip-Daemon-tulip_Daemon").reboot());
        assertNotNull(lastBroadcast("com.yh.reboot"));
        assertTrue(boardFromBuild("#", "CSHC-CAA4V2-n200C").reboot());
        assertNotNull(lastBroadcast("com.hc.reboot"));
    }

    @Test
    public void huiWeiReplacesTheTimerRows() {
        // Registers the timer provider under its authority, so the device's writes land in a table
        // the test can query.
        Robolectric.setupContentProvider(TimerProvider.class, "com.techvision.providers.timer");
        Uri timers = Uri.parse("content://com.techvision.providers.timer/timers");
        ContentValues old = new ContentValues();
        old.put("time", "12:00");
        // A row left from before; since only two rows remain below, the device deletes the old
        // rows rather than adding to them.
        app.getContentResolver().insert(timers, old);

        boardFromBuild("Android/rk3288/LMY49F/dev_c", "#").setPowerOnOff(OFF, ON);
        List<String> rows = new ArrayList<>();
        // Sorted by _id so the rows come back in insertion order.
        try (Cursor c = app.getContentResolver().query(timers, null, null, null, "_id asc")) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex("time")) + " " + c.getInt(c.getColumnIndex("week")) + " "
                        + c.getInt(c.getColumnIndex("power")) + " " + c.getInt(c.getColumnIndex("enabled")));
            }
        }
        // Friday is bit 0x20, Saturday 0x40; the shutdown row comes first
        assertEquals(List.of("22:30 32 0 1", "07:05 64 1 1"), rows);
    }

    @Test
    public void rk3188ReplacesTheTimersAfterBothReplies() {
        // Registers the timer service that receives the add and delete broadcasts.
        TimerManager.register(app);
        Device device = boardFromBuild("#", "rockchip-rk30sdk-rk30sdk");
        device.setPowerOnOff(OFF, ON);
        idle();
        // The first set adds two timers, one per instant.
        assertEquals(2, sent(ContantValue.ACTION_TIMER_ADD).size());
        // Moving the off time one minute later, to 22:31, makes the device delete the two earlier
        // timers and add two new ones, so adds reach four.
        device.setPowerOnOff(OFF + 60_000L, ON);
        idle();
        assertEquals(2, sent(ContantValue.ACTION_TIMER_DELETE).size());
        List<Intent> added = sent(ContantValue.ACTION_TIMER_ADD);
        assertEquals(4, added.size());
        // Indexes 2 and 3 are the second pair, sent on time first.
        Intent on = added.get(2);
        Intent off = added.get(3);
        assertEquals(List.of(ContantValue.TYPE_POWER_ON, 7, 5, 1 << 5), List.of(on.getIntExtra("type", -1),
                on.getIntExtra("hour", -1), on.getIntExtra("minutes", -1), on.getIntExtra("daysofweek", -1)));
        // This board's weekday mask puts Friday at 1 << 4 and Saturday at 1 << 5, one bit lower
        // than the provider rows above.
        assertEquals(List.of(ContantValue.TYPE_POWER_OFF, 22, 31, 1 << 4), List.of(off.getIntExtra("type", -1),
                off.getIntExtra("hour", -1), off.getIntExtra("minutes", -1), off.getIntExtra("daysofweek", -1)));

        // Cancelling deletes the current pair and adds nothing, leaving four of each.
        device.cancelPowerOnOff();
        idle();
        assertEquals(4, sent(ContantValue.ACTION_TIMER_DELETE).size());
        assertEquals(4, sent(ContantValue.ACTION_TIMER_ADD).size());
    }
}
