package com.yf.humansensor;

/**
 * Stand-in for the YongHui human sensor library: the sensor reads 0 and the outputs keep what is
 * written. Each call is printed.
 */
public class humansensor_manager {

    public static boolean isSupport() {
        return true;
    }

    public static int open() {
        System.out.println("[humansensor_manager] open");
        return 1;
    }

    public static int get_humansensor_value(int fd) {
        System.out.println("[humansensor_manager] get_humansensor_value " + fd);
        return 0;
    }

    public static int set_gpio1_value(int fd, int value) {
        System.out.println("[humansensor_manager] set_gpio1_value " + fd + " " + value);
        return 0;
    }

    public static int set_gpio2_value(int fd, int value) {
        System.out.println("[humansensor_manager] set_gpio2_value " + fd + " " + value);
        return 0;
    }
}
