/*
 * Installs a process-wide handler for uncaught exceptions at startup. The handler prints the stack
 * trace, appends it to the app log file, and then calls the registered OnDyingListener if one is
 * set.
 */
package com.syvara.vsdaemon;

import android.app.Application;

import com.syvara.vsdaemon.utils.LogUtils;

/**
 * Application that reports an uncaught exception in any thread to its OnDyingListener.
 */
public class BaseApplication extends Application {

    public interface OnDyingListener {
        void onDying();
    }

    private OnDyingListener mOnDyingListener;

    public void setOnDyingListener(OnDyingListener listener) {
        mOnDyingListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The previous default handler is neither kept nor called, so what happens after onDying
        // is up to the listener.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
                LogUtils.appLog2File(LogUtils.getThrowableString(e));
                if (mOnDyingListener != null) {
                    mOnDyingListener.onDying();
                }
            }
        });
    }
}
