package com.syvara.vsdaemon;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.syvara.vsdaemon.config.Config;
import com.syvara.vsdaemon.devices.Device;
import com.syvara.vsdaemon.service.DaemonService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Drives the app as the host does: broadcasts go to the manifest receiver, and idle() lets the
 * main looper and the daemon's handler threads run what was posted.
 */
public abstract class DaemonTestSupport {

    protected VsApplication app;
    private final String buildInfo = Device.sBuildInfo;
    private final String deviceInfo = Device.sDeviceInfo;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void resetStatics() {
        app = (VsApplication) RuntimeEnvironment.getApplication();
        DaemonService.sThreadHandler = null;
        Config.sReplaceShutdown = false;
        Device.isDeviceMeiRui = false;
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    /** What the stand-ins and the shell tools have printed in this test so far. */
    protected String printed() {
        return printed.toString();
    }

    /** How many times the text stands in what was printed. */
    protected int printedCount(String text) {
        return printed().split(Pattern.quote(text), -1).length - 1;
    }

    /**
     * Board properties, Build strings and the board outlive a test here, while Device.init keeps
     * the board it has when no branch matches: each test starts from Robolectric's properties and
     * no board.
     */
    @After
    public void resetBoard() throws ReflectiveOperationException {
        System.setOut(stdout);
        ShadowSystemProperties.reset();
        Device.sBuildInfo = buildInfo;
        Device.sDeviceInfo = deviceInfo;
        RecordingDevice.install(null);
    }

    /** Identifies the board from these Build strings, as Device.init does at start. */
    protected Device boardFromBuild(String buildInfo, String deviceInfo) {
        Device.sBuildInfo = buildInfo;
        Device.sDeviceInfo = deviceInfo;
        Device.init(app);
        return Device.getDevice();
    }

    /** A local time in March 2030 (the 15th is a Friday), in epoch milliseconds. */
    protected static long march2030(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2030, Calendar.MARCH, day, hour, minute);
        return c.getTimeInMillis();
    }

    /** Sends a broadcast as another app would, then lets every looper run. */
    protected void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    protected void idle() {
        for (int i = 0; i < 3; i++) {
            idleLoopersOnce();
        }
    }

    /** Runs what is due on the main looper, then on the app's and the daemon's handler threads. */
    public static void idleLoopersOnce() {
        ShadowLooper.idleMainLooper();
        idle(VsApplication.sThreadHandler.getLooper());
        if (DaemonService.sThreadHandler != null) {
            idle(DaemonService.sThreadHandler.getLooper());
        }
    }

    private static void idle(Looper looper) {
        shadowOf(looper).idle();
    }

    /** The host reports the ethernet network as connected (and available) or not. */
    public static void setEthernetLink(Context context, boolean up) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, up,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Boots: the receiver asks for DaemonService, and the host creates it as Android would. */
    protected void boot() {
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Robolectric.buildService(DaemonService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();
    }

    /** The broadcasts sent so far with this action, oldest first. */
    protected List<Intent> sent(String action) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    /** The is_success extra of the last reply with this action, which must have been sent. */
    protected boolean success(String action) {
        Intent reply = lastBroadcast(action);
        assertNotNull(action, reply);
        return reply.getBooleanExtra("is_success", false);
    }

    /** The last broadcast sent with this action, or null. */
    protected Intent lastBroadcast(String action) {
        List<Intent> intents = sent(action);
        return intents.isEmpty() ? null : intents.get(intents.size() - 1);
    }
}
