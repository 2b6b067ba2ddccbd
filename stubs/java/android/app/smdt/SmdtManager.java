/*
 * GPIO levels live per instance, so each create starts with all eight pins low, and a port outside
 * 0 to 7 throws ArrayIndexOutOfBoundsException; the screenshot file is dir plus name joined with
 * no separator added.
 */
package android.app.smdt;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the GuoWei boards' system manager, reached by reflection. The external GPIO pins
 * keep the levels written to them; a screenshot writes a small placeholder PNG. Each call is
 * printed.
 */
public class SmdtManager {
    /** An 8x8 plain grey PNG. */
    private static final byte[] PLACEHOLDER_PNG = {
            (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 8, 0, 0, 0, 8,
            8, 2, 0, 0, 0, 0x4b, 0x6d, 0x29, (byte) 0xdc, 0, 0, 0, 15, 'I', 'D', 'A', 'T', 0x78, (byte) 0xda,
            0x63, 0x68, (byte) 0xc0, 1, 0x18, (byte) 0x86, (byte) 0x96, 4, 0, (byte) 0x82, (byte) 0xf3, 0x60, 1,
            0x25, (byte) 0x95, (byte) 0xb3, 0x63, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xae, 0x42, 0x60,
            (byte) 0x82};

    private final boolean[] mGpio = new boolean[8];

    public static SmdtManager create(Context context) {
        System.out.println("[SmdtManager] create");
        return new SmdtManager();
    }

    public void setBackLight(int on) {
        System.out.println("[SmdtManager] setBackLight " + on);
    }

    public void smdtWatchDogEnable(char enable) {
        System.out.println("[SmdtManager] smdtWatchDogEnable " + (int) enable);
    }

    public void smdtWatchDogFeed() {
        System.out.println("[SmdtManager] smdtWatchDogFeed");
    }

    public int smdtReadExtrnalGpioValue(int port) {
        return mGpio[port] ? 1 : 0;
    }

    public int smdtSetExtrnalGpioValue(int port, boolean high) {
        System.out.println("[SmdtManager] smdtSetExtrnalGpioValue " + port + " " + high);
        mGpio[port] = high;
        return 0;
    }

    public void setPowerOnOff(byte offHour, byte offMin, byte onHour, byte onMin, byte opCode) {
        System.out.println("[SmdtManager] setPowerOnOff off " + offHour + ":" + offMin + " on " + onHour + ":"
                + onMin + " op " + opCode);
    }

    public int smdtTakeScreenshot(String dir, String name, Context context) throws IOException {
        System.out.println("[SmdtManager] smdtTakeScreenshot " + dir + name);
        try (FileOutputStream out = new FileOutputStream(dir + name)) {
            out.write(PLACEHOLDER_PNG);
        }
        return 0;
    }
}
