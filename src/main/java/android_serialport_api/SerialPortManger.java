/*
 * Keeps one shared SerialPort per device path, keyed by a digest of the path, with a use count so
 * repeated opens share the port and only the last matching close releases it. Listeners registered
 * for a path are fed by a background thread, started when the first listener is added, that reads
 * the port in chunks of up to 64 bytes and hands each chunk to every listener. A path must be
 * opened before sending or adding listeners, or those methods throw. The instance methods lock on
 * the singleton, while the static release() tears down every port at once regardless of use
 * counts.
 */
package android_serialport_api;

import android.text.TextUtils;

import com.syvara.vsdaemon.utils.MessageDigestUtils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 串口管理器
 *
 */

public class SerialPortManger {
    /**
     * Created by the first getInstance call; release() reads it directly, so getInstance must have
     * run before release is called.
     */
    private static SerialPortManger sSerialPortManger;
    /**
     * Keyed by MessageDigestUtils.getHashKeyByMD5(path), so one path string maps to one entry; the
     * synchronized instance methods guard it with this object's lock.
     */
    private Map<String, SerialPortItem> mSerialPortItemMap = new HashMap<>();

    public static SerialPortManger getInstance() {
        if (sSerialPortManger == null) {
            sSerialPortManger = new SerialPortManger();
        }
        return sSerialPortManger;
    }


    /**
     * 打开串口
     *
     * @param path     节点路径
     * @param baudRate 波特率
     * @return SerialPort
     * @throws SecurityException
     * @throws IOException
     * @throws InvalidParameterException
     */
    public SerialPort openSerialPort(String path, int baudRate) throws SecurityException, IOException, InvalidParameterException {
        // Flags default to 0.
        return openSerialPort(path, baudRate, 0);
    }

    /**
     * 打开串口
     *
     * @param path     节点路径
     * @param baudRate 波特率
     * @param flags    标志
     * @return SerialPort
     * @throws SecurityException
     * @throws IOException
     * @throws InvalidParameterException
     */
    public synchronized SerialPort openSerialPort(String path, int baudRate, int flags) throws SecurityException, IOException, InvalidParameterException {
        // A null or empty path, or a baud rate of 0 or less, is rejected before any lookup.
        if (TextUtils.isEmpty(path) || baudRate < 1) {
            throw new InvalidParameterException();
        }
        String lKey = MessageDigestUtils.getHashKeyByMD5(path);
        SerialPortItem lSerialPortItem = mSerialPortItemMap.get(lKey);
        // Only the first open of a path constructs the SerialPort; later opens return that same
        // port and ignore their baudRate and flags. If the constructor throws, nothing is stored
        // and no count is taken.
        if (lSerialPortItem == null) {
            lSerialPortItem = new SerialPortItem();
            lSerialPortItem.mSerialPort = new SerialPort(new File(path), baudRate, flags);
            mSerialPortItemMap.put(lKey, lSerialPortItem);
        }
        // Example: opening "/dev/ttyS1" twice leaves mUseHandle at 2, so the first close lowers it
        // to 1 and returns, and only the second tears the port down.
        lSerialPortItem.mUseHandle++;
        return lSerialPortItem.mSerialPort;
    }


    /**
     * 关闭串口
     *
     * @param path
     */
    public synchronized void closeSerialPort(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException("空字符");
        }
        String lKey = MessageDigestUtils.getHashKeyByMD5(path);
        SerialPortItem lSerialPortItem = mSerialPortItemMap.get(lKey);
        // Closing a path that is not open does nothing.
        if (lSerialPortItem != null) {
            lSerialPortItem.mUseHandle--;
            if (lSerialPortItem.mUseHandle > 0) {
                return;
            }
            mSerialPortItemMap.remove(lKey);
            // The reader is flagged to quit and interrupted before its port is closed.
            if (lSerialPortItem.mReadThread != null) {
                lSerialPortItem.mReadThread.isQuit = true;
                lSerialPortItem.mReadThread.interrupt();
            }
            lSerialPortItem.mSerialPort.close();
        }
    }

    /**
     * 发送信息
     *
     * @param path 路径
     * @param data 数据
     */
    public synchronized boolean sendMessage(String path, byte[] data) {
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException("空字符");
        }
        String lKey = MessageDigestUtils.getHashKeyByMD5(path);
        SerialPortItem lSerialPortItem = mSerialPortItemMap.get(lKey);
        // A port must be opened before sending. A write IOException is printed and gives false.
        if (lSerialPortItem == null) {
            throw new InvalidParameterException("请先创建串口设备");
        }
        try {
            // The whole array goes to the port's output stream in one write call.
            lSerialPortItem.mSerialPort.getOutputStream().write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 释放
     */
    public static void release() {
        // Unlike the other methods this one takes no lock and ignores mUseHandle: every port is
        // closed and the map emptied, so later closeSerialPort calls for those paths find no entry
        // and return.
        Iterator<Map.Entry<String, SerialPortItem>> iterator = sSerialPortManger.mSerialPortItemMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, SerialPortItem> entry = iterator.next();
            SerialPortItem lSerialPortItem = entry.getValue();
            if (lSerialPortItem != null) {
                if (lSerialPortItem.mReadThread != null) {
                    lSerialPortItem.mReadThread.isQuit = true;
                    lSerialPortItem.mReadThread.interrupt();
                }
                lSerialPortItem.mSerialPort.close();
            }
        }
        sSerialPortManger.mSerialPortItemMap.clear();
    }


    /**
     * 添加数据接收监听器
     *
     * @param path     节点路径
     * @param listener 监听器
     */
    public synchronized void addOnDataReceivedListener(String path, OnDataReceivedListener listener) {
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException("空字符");
        }
        String lKey = MessageDigestUtils.getHashKeyByMD5(path);
        SerialPortItem lSerialPortItem = mSerialPortItemMap.get(lKey);
        if (lSerialPortItem == null) {
            throw new InvalidParameterException("请先实例化串口设备");
        }
        // Adding the first listener for a path starts that path's reader thread.
        lSerialPortItem.addOnDataReceivedListener(listener);
    }


    /**
     * 移除数据接收监听器
     *
     * @param path     节点路径
     * @param listener 监听器
     */
    public synchronized void removeOnDataReceivedListener(String path, OnDataReceivedListener listener) {
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException("空字符");
        }
        String lKey = MessageDigestUtils.getHashKeyByMD5(path);
        SerialPortItem lSerialPortItem = mSerialPortItemMap.get(lKey);
        if (lSerialPortItem == null) {
            throw new InvalidParameterException("请先实例化串口设备");
        }
        lSerialPortItem.removeOnDataReceivedListener(listener);
    }


    /**
     * 数据接收器
     */
    public interface OnDataReceivedListener {
        void onDataReceived(byte[] buffer, int size);
    }


    private class SerialPortItem {
        SerialPort mSerialPort;
        /**
         * Copy-on-write so the reader thread can loop over listeners while add or remove runs on
         * another thread; a listener added twice is called twice per chunk.
         */
        List<OnDataReceivedListener> mOnDataReceivedListenerList = new CopyOnWriteArrayList<>();
        /**
         * Count of openSerialPort calls for this path not yet matched by closeSerialPort.
         */
        int mUseHandle;
        ReadThread mReadThread;

        public void addOnDataReceivedListener(OnDataReceivedListener listener) {
            if (mReadThread == null) {
                mReadThread = new ReadThread();
                mReadThread.start();
            }
            mOnDataReceivedListenerList.add(listener);
        }

        public void removeOnDataReceivedListener(OnDataReceivedListener listener) {
            mOnDataReceivedListenerList.remove(listener);
            // When the last listener is removed the thread is flagged to quit and dropped, so a
            // later add starts a fresh one; the old thread checks the flag only between reads.
            if (mOnDataReceivedListenerList.size() <= 0 && mReadThread != null) {
                mReadThread.isQuit = true;
                mReadThread = null;
            }
        }

        private class ReadThread extends Thread {
            /**
             * Volatile because caller threads set it while this thread reads it.
             */
            private volatile boolean isQuit = false;

            @Override
            public void run() {
                super.run();
                while (!isQuit) {
                    // A new array on each pass, so a listener may keep the buffer it was given;
                    // only the first size bytes are valid.
                    byte[] buffer = new byte[64];
                    try {
                        if (mSerialPort == null) {
                            return;
                        }
                        // Reads up to 64 bytes; a result of 0 or less delivers nothing and the
                        // loop goes on.
                        int size = mSerialPort.getInputStream().read(buffer);
                        if (size > 0) {
                            for (OnDataReceivedListener listener : mOnDataReceivedListenerList) {
                                listener.onDataReceived(buffer, size);
                            }
                        }
                    } catch (IOException e) {
                        // A read error ends the thread; mReadThread still refers to it, so adding
                        // another listener does not start a new one.
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    }
}
