/*
 * Any action other than get or add is handled as a delete. Get and delete read only the first
 * selection argument and compare it as a string with the stored type or _id. An added timer keeps
 * every extra of its request plus a new _id, and each request gets one reply broadcast.
 */
package giada.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.syvara.vsdaemon.devices.ROHS.ContantValue;

import java.util.ArrayList;

/**
 * Stand-in for the RoSH boards' timer manager, registered by the tests and the run: it keeps the
 * timers in memory and answers GET_TIMERS (the timers of the asked type), ADD_TIMER and
 * DELETE_TIMER on TIMER_MANAGER with the type and code of ContantValue. Each request is printed.
 */
public class TimerManager extends BroadcastReceiver {
    private final ArrayList<Bundle> mTimers = new ArrayList<>();
    private int mNextId = 1;

    public static TimerManager register(Context context) {
        TimerManager manager = new TimerManager();
        IntentFilter filter = new IntentFilter(ContantValue.ACTION_TIMER_GET);
        filter.addAction(ContantValue.ACTION_TIMER_ADD);
        filter.addAction(ContantValue.ACTION_TIMER_DELETE);
        context.registerReceiver(manager, filter);
        return manager;
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        Intent reply = new Intent(ContantValue.ACTION_RESP_TIMER_MGR);
        String action = intent.getAction();
        if (ContantValue.ACTION_TIMER_GET.equals(action)) {
            String type = intent.getStringArrayExtra(ContantValue.TIMER_REQUEST_SELECTION_ARGS)[0];
            ArrayList<Bundle> found = new ArrayList<>();
            for (Bundle timer : mTimers) {
                if (type.equals(String.valueOf(timer.getInt("type")))) {
                    found.add(timer);
                }
            }
            System.out.println("[TimerManager] get type " + type + ": " + found.size() + " timers");
            reply.putExtra(ContantValue.TIMER_RESP_TYPE, ContantValue.TIMER_TYPE_GET);
            reply.putExtra(ContantValue.TIMER_RESP_CODE, ContantValue.TIMER_CODE_GET_SUCCESS);
            reply.putExtra(ContantValue.TIMER_RESP_VALUE, found);
        } else if (ContantValue.ACTION_TIMER_ADD.equals(action)) {
            Bundle timer = new Bundle(intent.getExtras());
            timer.putInt("_id", mNextId++);
            mTimers.add(timer);
            System.out.println("[TimerManager] add " + timer.getInt("_id") + " type " + timer.getInt("type") + " at "
                    + timer.getInt("hour") + ":" + timer.getInt("minutes") + " days " + timer.getInt("daysofweek"));
            reply.putExtra(ContantValue.TIMER_RESP_TYPE, ContantValue.TIMER_TYPE_ADD);
            reply.putExtra(ContantValue.TIMER_RESP_CODE, ContantValue.TIMER_CODE_ADD_SUCCESS);
            reply.putExtra(ContantValue.TIMER_RESP_VALUE, timer.getInt("_id"));
        } else {
            String id = intent.getStringArrayExtra(ContantValue.TIMER_REQUEST_SELECTION_ARGS)[0];
            boolean removed = mTimers.removeIf(timer -> id.equals(String.valueOf(timer.getInt("_id"))));
            System.out.println("[TimerManager] delete " + id);
            reply.putExtra(ContantValue.TIMER_RESP_TYPE, ContantValue.TIMER_TYPE_DELETE);
            reply.putExtra(ContantValue.TIMER_RESP_CODE,
                    removed ? ContantValue.TIMER_CODE_DELETE_SUCCESS : ContantValue.TIMER_CODE_DELETE_FAILED);
        }
        context.sendBroadcast(reply);
    }
}
