package com.softwinner;

import java.io.Serializable;

/**
 * One watched GPIO pin: its index on the board, the level it rests at, and the level that fires.
 */
public class GpioConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public int IO;
    public int ioDefault;
    public int trigger;
}
