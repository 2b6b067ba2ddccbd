package com.szcontr.gpio.demo;

/**
 * Stand-in for the JuLi board's watchdog library. Each call is printed.
 */
public class ForGpio {

    public static void dog_open() {
        System.out.println("[ForGpio] dog_open");
    }

    public static void dog_close() {
        System.out.println("[ForGpio] dog_close");
    }

    public static void feed_dog() {
        System.out.println("[ForGpio] feed_dog");
    }
}
