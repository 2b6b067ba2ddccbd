package com.syvara.vsdaemon.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.syvara.vsdaemon.DaemonTestSupport;
import com.syvara.vsdaemon.service.DaemonService;
import com.techvision.providers.timer.TimerProvider;

import giada.timer.TimerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The run (not part of the test suite): plays the host's part. It boots the app as the board given
 * by -Dboard ("key=value" words: system properties, or Build fields as Build.MODEL=...), starts
 * DaemonService as a boot does, then runs the lines of -Dscript (a file) or -Dcommands (lines
 * separated by ';'): "am broadcast -a ACTION [--es|--ei|--el|--ez|--esal|--eba KEY VALUE]..." and
 * "sleep SECONDS", and "link up" / "link down" (the host's ethernet link changes). A --el value
 * "+N" means N seconds from now; --esal and --eba take comma lists. Everything the daemon sends,
 * starts or shows is printed; an activity it starts becomes the host's top task.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DaemonRun {

    private Application app;
    private final Set<Intent> sentByRun = new HashSet<>();
    private int broadcastsSeen;
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        for (String word : System.getProperty("board", "").trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            String[] kv = word.split("=", 2);
            if (kv[0].startsWith("Build.")) {
                ReflectionHelpers.setStaticField(Build.class, kv[0].substring(6), kv[1]);
            } else {
                ShadowSystemProperties.override(kv[0], kv[1]);
            }
        }
        app = RuntimeEnvironment.getApplication();
        // the board's own timer services, for the HuiWei and RoSH boards
        Robolectric.setupContentProvider(TimerProvider.class, "com.techvision.providers.timer");
        TimerManager.register(app);
        System.out.println("== booted as " + System.getProperty("board", "(Robolectric's board)"));
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(DaemonService.class, service).create().startCommand(0, 1);
        }
        pass(1);

        List<String> lines = new ArrayList<>();
        String script = System.getProperty("script");
        if (script != null) {
            lines.addAll(Files.readAllLines(Paths.get(script)));
        }
        lines.addAll(Arrays.asList(System.getProperty("commands", "").split(";")));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+");
            if (words[0].equals("sleep")) {
                pass(Integer.parseInt(words[1]) * 10);
            } else if (words[0].equals("link") && words.length == 2) {
                link(words[1].equals("up"));
                pass(1);
            } else if (words[0].equals("am") && words[1].equals("broadcast")) {
                broadcast(parse(words));
                pass(1);
            } else {
                System.out.println("?? not a line of the run: " + line);
            }
        }
    }

    private static Intent parse(String[] words) {
        Intent intent = new Intent();
        for (int i = 2; i < words.length; i++) {
            String option = words[i];
            if (option.equals("-a")) {
                intent.setAction(words[++i]);
                continue;
            }
            String key = words[++i];
            String value = words[++i];
            switch (option) {
                case "--es":
                    intent.putExtra(key, value);
                    break;
                case "--ei":
                    intent.putExtra(key, Integer.parseInt(value));
                    break;
                case "--el":
                    intent.putExtra(key, value.startsWith("+")
                            ? System.currentTimeMillis() + 1000L * Long.parseLong(value.substring(1))
                            : Long.parseLong(value));
                    break;
                case "--ez":
                    intent.putExtra(key, Boolean.parseBoolean(value));
                    break;
                case "--esal":
                    intent.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList(value.split(","))));
                    break;
                case "--eba": {
                    String[] items = value.split(",");
                    byte[] bytes = new byte[items.length];
                    for (int b = 0; b < items.length; b++) {
                        bytes[b] = Byte.parseByte(items[b]);
                    }
                    intent.putExtra(key, bytes);
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown option " + option);
            }
        }
        return intent;
    }

    /** Reports the ethernet network as connected or not, then sends the ethernet service's broadcast. */
    private void link(boolean up) {
        DaemonTestSupport.setEthernetLink(app, up);
        broadcast(new Intent("android.net.ethernet.ETHERNET_STATE_CHANGED"));
    }

    private void broadcast(Intent intent) {
        sentByRun.add(intent);
        app.sendBroadcast(intent);
    }

    /** Lets steps of 100 ms pass, in real time and on every looper's clock, printing what happened. */
    private void pass(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(100);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            DaemonTestSupport.idleLoopersOnce();
            report();
        }
    }

    private void report() {
        List<Intent> broadcasts = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            Intent intent = broadcasts.get(broadcastsSeen);
            if (!sentByRun.contains(intent)) {
                System.out.println("<< broadcast " + intent.getAction() + extras(intent));
            }
        }
        Intent activity;
        while ((activity = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("<< activity " + activity);
            // it becomes the top task; one this host can't resolve (Settings) leaves no known top
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = activity.resolveActivity(app.getPackageManager());
            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(am).setTasks(task.topActivity == null
                    ? Collections.emptyList() : Collections.singletonList(task));
        }
        if (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("<< toast " + ShadowToast.getTextOfLatestToast().replace('\n', ' '));
        }
    }

    private static String extras(Intent intent) {
        if (intent.getExtras() == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : intent.getExtras().keySet()) {
            // deepToString prints arrays (int[], String[]) by value
            String value = Arrays.deepToString(new Object[] {intent.getExtras().get(key)});
            sb.append(' ').append(key).append('=').append(value, 1, value.length() - 1);
        }
        return sb.toString();
    }
}
