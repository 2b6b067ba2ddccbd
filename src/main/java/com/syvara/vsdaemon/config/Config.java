package com.syvara.vsdaemon.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.syvara.vsdaemon.VsApplication;

import java.io.File;

/**
 * Daemon settings, kept in SharedPreferences, and the daemon's folders on external storage. The
 * folders do not depend on the settings, so they can be used before initConfig.
 */
public class Config {

    private static final String PREFS_NAME = "vsdaemon_config";
    private static final String KEY_ENABLE_WATCHDOG = "enable_watchdog";

    public static boolean sEnableWatchDog;
    /**
     * Set by boards that switch the screen off and on instead of powering down.
     */
    public static boolean sReplaceShutdown;

    public static void initConfig() {
        sEnableWatchDog = getPreferences().getBoolean(KEY_ENABLE_WATCHDOG, false);
    }

    public static void setEnableWatchDog(boolean enable) {
        sEnableWatchDog = enable;
        getPreferences().edit().putBoolean(KEY_ENABLE_WATCHDOG, enable).apply();
    }

    public static String getLogDir() {
        return getVsDaemonDir() + File.separator + "log";
    }

    public static String getZcUpdateDir() {
        return getVsDaemonDir() + File.separator + "update";
    }

    private static String getVsDaemonDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "vsdaemon";
    }

    private static SharedPreferences getPreferences() {
        return VsApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
