package com.syvara.vsdaemon;

import android.content.Context;

import com.syvara.vsdaemon.command.ClassHelper;
import com.syvara.vsdaemon.utils.LogUtils;
import com.syvara.vsdaemon.utils.ReflectionUtils;
import com.syvara.vsdaemon.utils.ShellUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs shell commands and reflective call chains for the device drivers.
 */
public class Vsplayer {

    public static boolean execShellCommand(String command) {
        return ShellUtils.execAutoRoot(command);
    }

    /**
     * Runs each method of the chain in order. Results are kept under their method names, so a
     * later step can use one as its receiver or as the class it is looked up on.
     *
     * @return false when the class, a method or a call fails
     */
    public static boolean execReflectCommand(ClassHelper classHelper) {
        try {
            Class<?> clazz = Class.forName(classHelper.mClassName);
            Map<String, Object> results = new HashMap<>();
            for (ClassHelper.MethodHelper methodHelper : classHelper.mMethodHelperList) {
                Class<?>[] types = new Class<?>[methodHelper.mArgList.size()];
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    ClassHelper.ArgHelper arg = methodHelper.mArgList.get(i);
                    types[i] = arg.clazz;
                    args[i] = arg.clazz == Context.class && "Context".equals(arg.value)
                            ? VsApplication.getAppContext() : arg.value;
                }
                Class<?> owner = "class".equals(methodHelper.mClassKey) ? clazz
                        : results.get(methodHelper.mClassKey).getClass();
                Object receiver = "class".equals(methodHelper.mReceiverKey) ? null
                        : results.get(methodHelper.mReceiverKey);
                Method method = ReflectionUtils.getDeclaredMethod(owner, methodHelper.mMethod, types);
                if (method == null) {
                    LogUtils.appLog2File("execReflectCommand: no method " + methodHelper.mMethod);
                    return false;
                }
                method.setAccessible(true);
                results.put(methodHelper.mMethod, method.invoke(receiver, args));
            }
            return true;
        } catch (Exception e) {
            LogUtils.appLog2File("execReflectCommand", e);
            return false;
        }
    }
}
