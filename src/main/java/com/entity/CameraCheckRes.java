/*
 * Mutable holder pairing an int result code with a message string.
 */
package com.entity;

public class CameraCheckRes {
    public int retcode;
    public String msg;

    public CameraCheckRes(int retcode, String msg) {
        this.retcode = retcode;
        this.msg = msg;
    }
}
