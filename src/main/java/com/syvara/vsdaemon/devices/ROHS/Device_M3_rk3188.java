/*
 * Drives power-on/off scheduling on this board entirely through broadcasts to a separate timer
 * manager. A set or cancel call records the requested times, resets a reply counter and sends two
 * GET queries, one for power-on timers and one for power-off timers. TimerReceiver, registered in
 * the constructor, deletes every timer returned by each successful query. After the second GET
 * reply it adds one new power-on timer and one power-off timer, unless either time is -1. The
 * fields mOn, mOff and count are the state shared between the public calls and the receiver.
 */
package com.syvara.vsdaemon.devices.ROHS;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.syvara.vsdaemon.devices.Device;

import java.util.ArrayList;
import java.util.Calendar;

public class Device_M3_rk3188 extends Device {
    public static final String DEVICE = "rockchip-rk30sdk-rk30sdk";

    // Parameters for broadcast with RoSH timer manager.
    public static final String _ID = "_id";
    /**
     * Extra keys for the fields of a timer record, used when adding a timer and when reading ids
     * out of query results.
     */
    public static final String HOUR = "hour";
    public static final String MINUTES = "minutes";
    public static final String DAYS_OF_WEEK = "daysofweek";
    public static final String ENABLED = "enabled";
    public static final String MESSAGE = "message";
    public static final String TYPE = "type";

    /**
     * Epoch milliseconds of the requested power-off and power-on; -1 means delete existing timers
     * and add nothing.
     */
    private long mOn, mOff;
    /**
     * GET replies received since the last set or cancel; the new timers are added only when it
     * reaches exactly 2.
     */
    private int count;

    public Device_M3_rk3188(Context context) {
        super(context);
        mBoard = "RoSH";
        IntentFilter filter = new IntentFilter();
        filter.addAction(ContantValue.ACTION_RESP_SET_NEXT_TIMER);
        filter.addAction(ContantValue.ACTION_RESP_TIMER_MGR);
        // The filter also admits ACTION_RESP_SET_NEXT_TIMER, but onReceive acts only on
        // ACTION_RESP_TIMER_MGR.
        context.registerReceiver(new TimerReceiver(), filter);
    }

    // Existing timers are removed; new ones are added only when neither time is -1.
    @Override
    public void setPowerOnOff(long off, long on) {
        mOn = on;
        mOff = off;
        // Reset before the queries go out, so that the second reply to this call is the one that
        // triggers adding.
        count = 0;
        getDataFromServices(ContantValue.TYPE_POWER_ON);
        getDataFromServices(ContantValue.TYPE_POWER_OFF);
    }

    @Override
    public void cancelPowerOnOff() {
        // Both set to -1 so that the receiver, after deleting the existing timers, skips adding
        // new ones.
        mOff = -1;
        mOn = -1;
        count = 0;
        getDataFromServices(ContantValue.TYPE_POWER_ON);
        getDataFromServices(ContantValue.TYPE_POWER_OFF);
    }

    /**
     * Asks the timer manager for all timers of one power type; the answer arrives later as a
     * TIMER_TYPE_GET reply in TimerReceiver.
     */
    private void getDataFromServices(int type){
        String[] selectArgs = {String.valueOf(type)};

        Intent intent = new Intent(ContantValue.ACTION_TIMER_GET);
        // The cast picks the String[] overload of putExtra, since a bare null would match several
        // overloads.
        intent.putExtra(ContantValue.TIMER_REQUEST_PROJECTION, (String[])null);
        intent.putExtra(ContantValue.TIMER_REQUEST_SELECTION, "type=?");
        intent.putExtra(ContantValue.TIMER_REQUEST_SELECTION_ARGS, selectArgs);
        // Yields "hour asc", so results come back ordered by hour.
        intent.putExtra(ContantValue.TIMER_REQUEST_SORT_ORDER, HOUR + " asc");

        mContext.sendBroadcast(intent);
    }

    /**
     * @param hour H value, 0 ~ 23
     * @param minutes M value, 0 ~ 59
     * @param type 0 => power on, 1 => power off
     * @param message new timer tip
     * @param daysOfWeek A week bit mask. The value ranges 0 - 0b1111111(represent the whole week).
     * @param enabled true, enable the timer. otherwise, disable it.
     */
    private void addAlarmForService(int hour, int minutes, int type, String message, int daysOfWeek, boolean enabled){
        // Out-of-range values return without sending anything and without signalling the caller.
        if(hour > 23 || hour < 0){
            return;
        }

        if(minutes < 0 || minutes > 59){
            return;
        }

        if(type < 0 || type > 1){
            return;
        }

        // Seven-bit mask; as built by TimerReceiver, bit 0 is Monday and bit 6 is Sunday, so 127
        // covers every day.
        if(daysOfWeek < 0 || daysOfWeek > 127){
            return;
        }

        Intent intent = new Intent(ContantValue.ACTION_TIMER_ADD);
        intent.putExtra(DAYS_OF_WEEK, daysOfWeek);
        intent.putExtra(HOUR, hour);
        intent.putExtra(MINUTES, minutes);
        intent.putExtra(MESSAGE, "定时开关机");
        intent.putExtra(TYPE, type);
        // The enabled flag is sent as an int, 1 or 0.
        intent.putExtra(ENABLED, enabled ? 1 : 0);

        mContext.sendBroadcast(intent);
    }

    /**
     * Deletes one timer by its _id through a parameterised where clause.
     */
    private void deleteAlarmForService(int id){
        String[] selectArgs = {String.valueOf(id)};

        Intent intent = new Intent(ContantValue.ACTION_TIMER_DELETE);
        intent.putExtra(ContantValue.TIMER_REQUEST_WHERE, "_id=?");
        intent.putExtra(ContantValue.TIMER_REQUEST_SELECTION_ARGS, selectArgs);

        mContext.sendBroadcast(intent);
    }

    class TimerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action that reaches this receiver is ignored.
            if (ContantValue.ACTION_RESP_TIMER_MGR.equalsIgnoreCase(intent.getAction())) {
                int type = intent.getIntExtra(ContantValue.TIMER_RESP_TYPE, ContantValue.INVALID_INTEGER);
                int code = intent.getIntExtra(ContantValue.TIMER_RESP_CODE, ContantValue.INVALID_INTEGER);

                switch (type) {
                    case ContantValue.TIMER_TYPE_ADD:
                        if(code == ContantValue.TIMER_CODE_ADD_SUCCESS) {
                            int timerId =
                                    intent.getIntExtra(ContantValue.TIMER_RESP_VALUE,
                                            ContantValue.INVALID_INTEGER);
                        }
                        break;
                    case ContantValue.TIMER_TYPE_DELETE:
                        break;
                    case ContantValue.TIMER_TYPE_UPDATE:
                        break;
                    case ContantValue.TIMER_TYPE_GET:
                        if(code == ContantValue.TIMER_CODE_GET_SUCCESS) {
                            // A successful GET carries a list of Bundles; the _ID of each one is
                            // deleted, removing every timer of the queried type.
                            ArrayList list = (ArrayList)intent.getSerializableExtra(ContantValue.TIMER_RESP_VALUE);
                            if(list != null){
                                for(int i = 0; i < list.size(); i++){
                                    Bundle bundle = (Bundle)list.get(i);
                                    int id = bundle.getInt(_ID);
                                    deleteAlarmForService(id);
                                }
                            }
                        }
                        // Counted after the success check, so a failed query still moves the count
                        // toward 2.
                        count++;
                        // Only the second reply adds timers, so the deletes from that reply are
                        // sent before the new timers within this call.
                        if (count != 2 || mOff == -1 || mOn == -1) return;
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(mOn);
                        // Calendar numbers Sunday 1 to Saturday 7; subtracting 2 gives Monday 0
                        // through Saturday 5 and Sunday -1, which is moved to 6. Example:
                        // Wednesday is 4, 4 - 2 = 2, mask 1 << 2 = 4.
                        int day = c.get(Calendar.DAY_OF_WEEK) - 2;
                        if (day == -1) day = 6;
                        // Hour and minute are read in the default time zone, and the timer repeats
                        // only on that one weekday.
                        addAlarmForService(c.get(Calendar.HOUR_OF_DAY),
                                c.get(Calendar.MINUTE),
                                ContantValue.TYPE_POWER_ON,
                                null, (1 << day), true);
                        // The same Calendar is reused for the power-off time.
                        c.setTimeInMillis(mOff);
                        day = c.get(Calendar.DAY_OF_WEEK) - 2;
                        if (day == -1) day = 6;
                        addAlarmForService(c.get(Calendar.HOUR_OF_DAY),
                                c.get(Calendar.MINUTE),
                                ContantValue.TYPE_POWER_OFF,
                                null, (1 << day), true);
                        break;
                }
            }
        }
    }
}
