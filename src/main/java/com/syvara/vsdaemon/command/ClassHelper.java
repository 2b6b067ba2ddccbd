package com.syvara.vsdaemon.command;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of reflective calls on one class, run by Vsplayer.execReflectCommand. A method's
 * receiver key and class key are "class" for the class itself, or the name of an earlier method in
 * the chain, whose result is then used.
 */
public class ClassHelper {
    public String mClassName;
    public List<MethodHelper> mMethodHelperList = new ArrayList<>();

    public static class MethodHelper {
        public String mReceiverKey;
        public String mClassKey;
        public String mMethod;
        public List<ArgHelper> mArgList = new ArrayList<>();
    }

    /**
     * One argument: its declared type and its value. The value "Context" of type Context stands
     * for the application context.
     */
    public static class ArgHelper {
        public Class<?> clazz;
        public Object value;

        public ArgHelper() {
        }

        public ArgHelper(Class<?> clazz, Object value) {
            this.clazz = clazz;
            this.value = value;
        }
    }
}
