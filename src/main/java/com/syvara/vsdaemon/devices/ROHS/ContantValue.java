/*
 * Holds the shared constants for talking to the timer manager over broadcasts: intent actions,
 * extra keys for requests and replies, operation types, result codes, power types and validation
 * error codes. Device_M3_rk3188 builds its requests and decodes the replies with these values, so
 * both sides must agree on every string and number here.
 */
package com.syvara.vsdaemon.devices.ROHS;

public class ContantValue{
    public static final String ACTION_TIMER_ADD = "giada.intent.action.ADD_TIMER";
    public static final String ACTION_TIMER_DELETE = "giada.intent.action.DELETE_TIMER";
    public static final String ACTION_TIMER_UPDATE = "giada.intent.action.UPDATE_TIMER";
    public static final String ACTION_TIMER_GET = "giada.intent.action.GET_TIMERS";
    // Broadcast that will set next timer;
    public static final String ACTION_RESP_SET_NEXT_TIMER = "giada.intent.action.SET_NEXT_TIMER";
    // Broadcast that receiver the response from timer_mgr
    public static final String ACTION_RESP_TIMER_MGR = "giada.intent.action.TIMER_MANAGER";

    // Request constant
    public static final String TIMER_REQUEST_WHERE = "request_where";
    /**
     * Extra keys for a query request: getDataFromServices fills projection, selection, arguments
     * and sort order, and deleteAlarmForService puts its delete clause under TIMER_REQUEST_WHERE.
     */
    public static final String TIMER_REQUEST_PROJECTION = "request_projection";
    public static final String TIMER_REQUEST_SELECTION = "request_selection";
    public static final String TIMER_REQUEST_SELECTION_ARGS = "request_selection_args";
    public static final String TIMER_REQUEST_SORT_ORDER = "request_sort_order";

    /**
     * Keys read from a timer manager reply: the operation type, its result code and the payload,
     * which for a GET is a list of Bundles.
     */
    public static final String TIMER_RESP_TYPE = "response_type";
    public static final String TIMER_RESP_CODE = "response_code";
    public static final String TIMER_RESP_VALUE = "response_value";
    public static final String TIMER_RESP_ALARM_TYPE = "response_alarm_type";

    /**
     * Compared against the TIMER_RESP_TYPE extra to decide which operation a reply answers.
     */
    public static final int TIMER_TYPE_ADD = 0;
    public static final int TIMER_TYPE_DELETE = 1;
    public static final int TIMER_TYPE_UPDATE = 2;
    public static final int TIMER_TYPE_GET = 3;

    /**
     * Each operation has its own success and failure code, so a code alone also identifies the
     * operation.
     */
    public static final int TIMER_CODE_ADD_SUCCESS = 100;
    public static final int TIMER_CODE_ADD_FAILED = 200;
    public static final int TIMER_CODE_DELETE_SUCCESS = 300;
    public static final int TIMER_CODE_DELETE_FAILED = 400;
    public static final int TIMER_CODE_UPDATE_SUCCESS = 500;
    public static final int TIMER_CODE_UPDATE_FAILED = 600;
    public static final int TIMER_CODE_GET_SUCCESS = 700;
    public static final int TIMER_CODE_GET_FAILED = 800;

    // TYPE POWER
    public static final int TYPE_POWER_ON = 0;
    public static final int TYPE_POWER_OFF = 1;

    /**
     * Default for missing int extras; -1 matches none of the types or codes above, so a reply
     * without them falls through the switch and is ignored.
     */
    public static final int INVALID_INTEGER = -1;

    /** Error code base */
    public static final int TIMER_CODE_INVALID_ID = 1;
    public static final int TIMER_CODE_INVALID_HOUR = 2;
    public static final int TIMER_CODE_INVALID_MINUTES = 3;
    public static final int TIMER_CODE_INVALID_TYPE = 4;
    public static final int TIMER_CODE_INVALID_DAYSOFWEEK = 5;
    public static final int TIMER_CODE_INVALID_ENABLED = 6;

    /**
     * 0x7f is 127, seven set bits, one per day; addAlarmForService checks the same upper bound
     * with a literal.
     */
    private static final int TIMER_MAX_DAYSOFWEEK = 0x7f;

    /**
     * Writes to standard output rather than to the Android log.
     */
    public static void syslog(String s){
        System.out.println(s);
    }
}
