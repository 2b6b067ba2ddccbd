package com.softwinner;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Allwinner GPIO library of the board. Pin levels are kept in memory, so a read
 * returns what was last written (0 for a pin never written). Each call is printed.
 */
public class Gpio {
    private static final Map<String, Integer> sLevels = new HashMap<>();

    public static synchronized int writeGpio(char group, int num, int value) {
        System.out.println("[Gpio] writeGpio P" + group + num + " = " + value);
        sLevels.put("" + group + num, value);
        return 0;
    }

    public static synchronized int readGpio(char group, int num) {
        Integer level = sLevels.get("" + group + num);
        return level == null ? 0 : level;
    }

    public static int setMulSel(char group, int num, int value) {
        System.out.println("[Gpio] setMulSel P" + group + num + " = " + value);
        return 0;
    }

    public static int setPull(char group, int num, int value) {
        System.out.println("[Gpio] setPull P" + group + num + " = " + value);
        return 0;
    }
}
