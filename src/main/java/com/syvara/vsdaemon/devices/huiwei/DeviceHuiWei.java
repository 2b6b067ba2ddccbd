/*
 * Runs one board type by sending broadcast intents for sleep, wake, reboot, shutdown and watchdog,
 * and reads a GPIO node through a native helper. Scheduled power on and off goes through a timer
 * content provider. setPowerOnOff turns both timestamps into a weekday bit and an HH:mm string. It
 * then calls deleteAll to remove every existing row, insertTimers to add one shutdown row and one
 * boot row, and logTimers to print the table. Because the rows are cleared before the insert, the
 * provider holds only the latest pair.
 */
package com.syvara.vsdaemon.devices.huiwei;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.jni.HWGPIO;
import com.syvara.vsdaemon.devices.Device;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DeviceHuiWei extends Device {
    public static final String BUILD_INFO = "Android/rk3288/LMY49F/lin,";
    /**
     * Node path that readGpioValue reads for port 1.
     */
    private final static String GPIO_1 = "/dev/sensor_ir_dyp";


    public DeviceHuiWei(Context context) {
        super(context);
        mBoard = "HW";
    }

    @Override
    public boolean sleep() {
        // sleep and wakeup send the same action with no extra, so the receiver alone decides the
        // resulting state; both return true at once, whatever the receiver does.
        Intent light = new Intent("android.intent.myaction.LED_HDMI_ON_OFF");
        mContext.sendBroadcast(light);
        return true;
    }

    @Override
    public boolean wakeup() {
        Intent light = new Intent("android.intent.myaction.LED_HDMI_ON_OFF");
        mContext.sendBroadcast(light);
        return true;
    }

    @Override
    public boolean reboot() {
        Intent reboot = new Intent("android.intent.myaction.REBOOT");
        mContext.sendBroadcast(reboot);
        return true;
    }

    @Override
    public void powerOff() {
        Intent shutdown = new Intent("android.intent.myaction.SHUTDOWN");
        mContext.sendBroadcast(shutdown);
    }

    @Override
    public void enableWatchDog() {
        Intent enable = new Intent("android.intent.myaction.WATCHDOG_ENABLE");
        mContext.sendBroadcast(enable);
    }

    @Override
    public void setPowerOnOff(long shutdown, long boot) {
        // A value of -1 on either side means there is no schedule, and the stored timers are left
        // as they are.
        if (boot == -1 || shutdown == -1) {
            return;
        }

        // one bit per day of the week, Sunday first
        byte[] week = new byte[]{0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40};


        Calendar calendar = Calendar.getInstance();
        Date dateBoot = new Date(boot);
        Date dateShutdown = new Date(shutdown);


        calendar.setTime(dateBoot);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes the table; a Wednesday
        // boot gives 4 - 1 = 3, which is 0x08.
        byte weekOfBoot = week[calendar.get(Calendar.DAY_OF_WEEK) - 1];

        calendar.setTime(dateShutdown);
        byte weekOfShutdown = week[calendar.get(Calendar.DAY_OF_WEEK) - 1];

        // Only hour and minute in the default time zone are kept and the date is dropped, so 7:05
        // in the morning becomes "07:05".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

        String bootStr = formatter.format(dateBoot);
        String shutdownStr = formatter.format(dateShutdown);


        // Deleting first keeps earlier schedules from piling up beside the new pair.
        deleteAll();
        insertTimers(bootStr, shutdownStr, weekOfBoot, weekOfShutdown);
        logTimers();
    }


    private void insertTimers(String bootStr, String shutdownStr, byte weekOfBoot, byte weekOfShutdown) {
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = Uri
                .parse("content://com.techvision.providers.timer/timers");
        ContentValues values = new ContentValues();
        // The shutdown row is marked power 0 and the boot row power 1, and both rows are inserted
        // enabled.
        values.put("time", shutdownStr);
        values.put("week", weekOfShutdown);
        values.put("power", 0);
        values.put("enabled", 1);
        resolver.insert(uri, values);

        ContentValues values2 = new ContentValues();
        values2.put("time", bootStr);
        values2.put("week", weekOfBoot);
        values2.put("power", 1);
        values2.put("enabled", 1);
        resolver.insert(uri, values2);
    }

    private void logTimers() {
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = Uri
                .parse("content://com.techvision.providers.timer/timers");

        // Rows come back in ascending _id order, so the log follows insertion order.
        Cursor c = resolver.query(uri, null, null, null, "_id asc");
        int id = 0;
        String time = "";
        int week = 0;
        while (c.moveToNext()) {
            id = c.getInt(c.getColumnIndex("_id"));
            time = c.getString(c.getColumnIndex("time"));
            week = c.getInt(c.getColumnIndex("week"));
            c.getInt(c.getColumnIndex("power"));
            c.getInt(c.getColumnIndex("enabled"));
            Log.i("dd", "id=" + id + ",time=" + time + ",week=" + week);
        }
        c.close();
    }

    private void deleteTimer(int id) {
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = Uri

                .parse("content://com.techvision.providers.timer/timers/" + id);
        resolver.delete(uri, null, null);
    }

    private void deleteAll() {
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = Uri
                .parse("content://com.techvision.providers.timer/timers");

        Cursor c = resolver.query(uri, null, null, null, "_id asc");
        int id = 0;
        while (c.moveToNext()) {
            // Each row is deleted by id while the cursor is still walking the query result.
            id = c.getInt(c.getColumnIndex("_id"));
            c.getString(c.getColumnIndex("time"));
            c.getInt(c.getColumnIndex("week"));
            c.getInt(c.getColumnIndex("power"));
            c.getInt(c.getColumnIndex("enabled"));

            deleteTimer(id);
        }
        c.close();
    }

    @Override
    public int readGpioValue(int port) {
        // Only port 1 maps to a node; any other port returns -1.
        switch (port) {
            case 1:
                return HWGPIO.readGpio(GPIO_1);
        }
        return -1;
    }

}
