package com.jni;

/**
 * Stand-in for the HuiWei board's sensor library: the sensor node reads 0. Each call is printed.
 */
public class HWGPIO {

    public static int readGpio(String path) {
        System.out.println("[HWGPIO] readGpio " + path);
        return 0;
    }
}
