/*
 * open hands out descriptors counting up from 3, and close frees none.
 */
package com.xboot.stdcall;

/**
 * Stand-in for the native posix bridge of GuoWei boards (/dev/McuCom). Each call is printed.
 */
public class posix {
    private static int sNextFd = 3;

    public static synchronized int open(String path, int flags, int mode) {
        System.out.println("[posix] open " + path + " flags " + flags + " mode " + Integer.toOctalString(mode));
        return sNextFd++;
    }

    public static int poweronoff(byte onHour, byte onMin, byte offHour, byte offMin, byte opCode, int fd) {
        System.out.println("[posix] poweronoff on " + onHour + ":" + onMin + " off " + offHour + ":" + offMin
                + " op " + opCode + " fd " + fd);
        return 0;
    }

    public static int close(int fd) {
        System.out.println("[posix] close " + fd);
        return 0;
    }
}
