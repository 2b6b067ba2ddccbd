package com.juli.settimezone.cn;

import java.util.Arrays;

/**
 * Stand-in for the JuLi board's power timer library. Each call is printed.
 */
public class Setopenandclose {

    public void Settime(int[] on, int[] off) {
        System.out.println("[Setopenandclose] Settime on " + Arrays.toString(on) + " off " + Arrays.toString(off));
    }

    public void clean() {
        System.out.println("[Setopenandclose] clean");
    }
}
