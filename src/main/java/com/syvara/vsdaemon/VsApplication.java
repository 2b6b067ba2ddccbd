/*
 * Sets up process-wide state when the application is created: static handles to the instance and
 * context, a main-thread handler, and a handler on a background thread. It initializes Device and
 * Config, then loads a serialized GPIO configuration map from the cache file "GpioConfig" on the
 * background thread and, if the map is not empty, starts GPIO reading with its values.
 * saveGpioConfig writes the same map back to that file on the same thread, so loads and saves run
 * in the order they were posted. When BaseApplication reports that it is dying, DaemonActivity is
 * launched in a new task.
 */
package com.syvara.vsdaemon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.softwinner.GpioConfig;
import com.softwinner.GpioManager2;
import com.syvara.vsdaemon.config.Config;
import com.syvara.vsdaemon.devices.Device;
import com.syvara.vsdaemon.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VsApplication extends BaseApplication implements BaseApplication.OnDyingListener {
    private static final String TAG = "VsApplication";
    /**
     * Assigned in onCreate and null before it.
     */
    public static VsApplication sVsApplication;
    public static Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onCreate runs, so readGpioConfig or saveGpioConfig called earlier would throw
     * NullPointerException.
     */
    public static Handler sThreadHandler;
    /**
     * Serialized and deserialized as a whole to the cache file.
     */
    public Map<Integer, GpioConfig> gpioConfigMap = new HashMap<>();
    private static Context mContext;


    /**
     * 判断是否为系统签名
     */
    public static boolean isSystemApp(Context context, String packageName) {
        boolean isSystemAPP = false;
        PackageManager pm = context.getPackageManager();
        // Returns true only when the package is granted this permission; the permission's status
        // is the test used.
        isSystemAPP = pm.checkPermission("android.permission.OVERRIDE_WIFI_CONFIG", packageName)
                == PackageManager.PERMISSION_GRANTED;
        Log.d(TAG, "系统应用" + isSystemAPP);
        return isSystemAPP;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The statics are set first so that static accessors already work during the rest of
        // startup.
        sVsApplication = this;
        mContext = this;
        setOnDyingListener(this);
        Device.init(this);
        // getLooper waits until the started thread has prepared its looper. The thread is never
        // quit here, so it lives as long as the process.
        HandlerThread ht = new HandlerThread("NetworkServiceThread");
        ht.start();
        sThreadHandler = new Handler(ht.getLooper());
        Config.initConfig();
        // Must follow the creation of sThreadHandler, because it posts to that handler.
        readGpioConfig();
        LogUtils.i("VsApplication-onCreate", "VsApplication-onCreate启动");
        Log.d(TAG, "已签名：   " + isSystemApp(getApplicationContext(), getPackageName()));
    }

    public static Context getAppContext() {
        return mContext;
    }

    @Override
    public void onDying() {
        restartApp();
    }

    private void restartApp() {
        Intent intent = new Intent(getApplicationContext(), DaemonActivity.class);
        // This flag is needed because the activity is started from an application context rather
        // than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void readGpioConfig() {
        sThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                File cacheFile = new File(getCacheDir(), "GpioConfig");
                if (cacheFile.exists()) {
                    FileInputStream fis = null;
                    ObjectInputStream ois = null;
                    try {
                        fis = new FileInputStream(cacheFile);
                        ois = new ObjectInputStream(fis);
                        // putAll merges into the current map and replaces entries that have equal
                        // keys. If reading or the cast fails, the error is only printed and the
                        // map keeps its earlier contents.
                        gpioConfigMap.putAll((Map<Integer, GpioConfig>) ois.readObject());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (ois != null) {
                            try {
                                ois.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // With no file, a failed read, or a saved empty map, GPIO reading is not started.
                if (!gpioConfigMap.isEmpty()) {
                    ArrayList<GpioConfig> gpioConfigArrayList = new ArrayList(gpioConfigMap.values());
                    GpioManager2.getInstance().startRead(gpioConfigArrayList);
                }
            }
        });
    }

    public void saveGpioConfig() {
        sThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fout = null;
                ObjectOutputStream ous = null;
                try {
                    // Opening the stream truncates any earlier file, so a failed write can leave
                    // the file incomplete.
                    fout = new FileOutputStream(new File(getCacheDir(),
                            "GpioConfig"));
                    ous = new ObjectOutputStream(
                            fout);
                    // Writes the map's contents as they are when the runnable runs, not when
                    // saveGpioConfig was called.
                    ous.writeObject(gpioConfigMap);
                    ous.flush();
                    fout.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (ous != null) {
                        try {
                            ous.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
