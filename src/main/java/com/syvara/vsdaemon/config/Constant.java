/*
 * Holds one process-wide, mutable device tag that starts at NONE (0).
 */
package com.syvara.vsdaemon.config;

/**
 * Constant
 */

public class Constant {

    private static final int NONE = 0;
    /**
     * 0:无值可用
     */
    public static int deviceTag = NONE;

}
