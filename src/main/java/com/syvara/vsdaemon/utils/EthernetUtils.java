/*
 * Reads and changes Ethernet settings through platform APIs reached by reflection.
 * ethUpdateDevInfo and setEthernetEnabled use the getInstance singleton of
 * android.net.ethernet.EthernetManager. The 328 variants use the service named by
 * Context.ETHERNET_SERVICE and an IpConfiguration. Settings travel in a Bundle with the keys
 * is_open, is_dynamic, ip_address, netmask, dns and gw, and getEthernet fills the address keys the
 * same way, adding the MAC from sysfs. Both update methods first switch the interface on or off,
 * and write addresses only when switching it on.
 */
package com.syvara.vsdaemon.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.syvara.vsdaemon.Vsplayer;
import com.syvara.vsdaemon.command.ClassHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.regex.Pattern;

public class EthernetUtils {

    public static void ethUpdateDevInfo(Bundle bundle) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // With is_open absent the default is false, so such a bundle only disables Ethernet.
        boolean isopen = bundle.getBoolean("is_open", false);
        if (isopen) {
            setEthernetEnabled(true);
            Class<?> clazz = Class.forName("android.net.ethernet.EthernetManager");
            Method getInstanceMethod = ReflectionUtils.getDeclaredMethod(clazz, "getInstance");
            // getInstance is static, and the class object itself is passed as the receiver.
            Object etherNetManager = ReflectionUtils.invoke(clazz, getInstanceMethod);
            Method method = ReflectionUtils.getDeclaredMethod(etherNetManager.getClass(), "getSavedConfig");
            Object ethDevInfo = ReflectionUtils.invoke(etherNetManager, method);
            // With no saved config, a new EthernetDevInfo is created so the setters below have an
            // object to fill.
            if (ethDevInfo == null) {
                ethDevInfo = Class.forName("android.net.ethernet.EthernetDevInfo").newInstance();
            }
            boolean isDyna = bundle.getBoolean("is_dynamic");

            method = ReflectionUtils.getDeclaredMethod(ethDevInfo.getClass(), "setConnectMode", int.class);
            // Mode 1 is written for dynamic and 0 for static. If is_dynamic is missing, getBoolean
            // returns false and the static branch runs with whatever strings the bundle holds,
            // which may be null.
            ReflectionUtils.invoke(ethDevInfo, method, isDyna ? 1 : 0);
            if (!isDyna) {
                method = ReflectionUtils.getDeclaredMethod(ethDevInfo.getClass(), "setIpAddress", String.class);
                ReflectionUtils.invoke(ethDevInfo, method, bundle.getString("ip_address"));

                method = ReflectionUtils.getDeclaredMethod(ethDevInfo.getClass(), "setNetMask", String.class);
                ReflectionUtils.invoke(ethDevInfo, method, bundle.getString("netmask"));

                method = ReflectionUtils.getDeclaredMethod(ethDevInfo.getClass(), "setDnsAddr", String.class);
                ReflectionUtils.invoke(ethDevInfo, method, bundle.getString("dns"));

                method = ReflectionUtils.getDeclaredMethod(ethDevInfo.getClass(), "setGateWay", String.class);
                ReflectionUtils.invoke(ethDevInfo, method, bundle.getString("gw"));
            }

            // The parameter type for the lookup is the runtime class of ethDevInfo.
            method = ReflectionUtils.getDeclaredMethod(etherNetManager.getClass(), "updateDevInfo", ethDevInfo.getClass());
            ReflectionUtils.invoke(etherNetManager, method, ethDevInfo);
        } else {
            setEthernetEnabled(false);
        }
    }

    private static int maskStr2InetMask(String maskStr) {
        StringBuffer sb;
        String str;
        int inetmask = 0;
        int count = 0;
        /**
         * check the subMask format
         */
        Pattern pattern = Pattern.compile("(^((\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])\\.){3}(\\d|[01]?\\d\\d|2[0-4]\\d|25[0-5])$)|^(\\d|[1-2]\\d|3[0-2])$");
        if (pattern.matcher(maskStr).matches() == false) {
            return 0;
        }

        String[] ipSegment = maskStr.split("\\.");
        for (int n = 0; n < ipSegment.length; n++) {
            sb = new StringBuffer(Integer.toBinaryString(Integer.parseInt(ipSegment[n])));
            // Reversing the string leaves the count unchanged. The inner loop jumps i to each next
            // '1' and counts it.
            str = sb.reverse().toString();
            count = 0;
            for (int i = 0; i < str.length(); i++) {
                i = str.indexOf("1", i);
                if (i == -1)
                    break;
                count++;
            }
            inetmask += count;
        }
        return inetmask;
    }

    public static Object isDynamic() throws ClassNotFoundException {
        Class<?> clazz = Class.forName("android.net.ethernet.EthernetManager");
        Method getInstanceMethod = ReflectionUtils.getDeclaredMethod(clazz, "getInstance");
        Object etherNetManager = ReflectionUtils.invoke(clazz, getInstanceMethod);
        Method method = ReflectionUtils.getDeclaredMethod(etherNetManager.getClass(), "getSavedConfig");
        Object ethDevInfo = ReflectionUtils.invoke(etherNetManager, method);
        // Returns the saved config's mode field as a plain Object, so callers do their own
        // comparison.
        return ReflectionUtils.getFieldValue(ethDevInfo, "mode");
    }

    public static Bundle getEthernet() throws ClassNotFoundException {
        Class<?> clazz = Class.forName("android.net.ethernet.EthernetManager");
        Method getInstanceMethod = ReflectionUtils.getDeclaredMethod(clazz, "getInstance");
        Object etherNetManager = ReflectionUtils.invoke(clazz, getInstanceMethod);
        Method method = ReflectionUtils.getDeclaredMethod(etherNetManager.getClass(), "getSavedConfig");
        Object ethDevInfo = ReflectionUtils.invoke(etherNetManager, method);
        // The fields are read by name rather than through getters, and their values are stored in
        // the bundle as they are.
        String ipaddr = (String) ReflectionUtils.getFieldValue(ethDevInfo, "ipaddr");
        String netmask = (String) ReflectionUtils.getFieldValue(ethDevInfo, "netmask");
        String gw = (String) ReflectionUtils.getFieldValue(ethDevInfo, "gw");
        String dns = (String) ReflectionUtils.getFieldValue(ethDevInfo, "dns");
        String mac = getMacAddress();
        Bundle bundle = new Bundle();
        bundle.putString("ip_address", ipaddr);
        bundle.putString("netmask", netmask);
        bundle.putString("gw", gw);
        bundle.putString("dns", dns);
        bundle.putString("mac", mac);
        return bundle;
    }

    public static String loadFileAsString(String fileName) throws java.io.IOException {
        // The whole file is read in 1024-char chunks. The 1000 only sets the buffer's starting
        // capacity, which grows as needed.
        final int BUFFER_SIZE = 1000;
        StringBuffer buffer = new StringBuffer(BUFFER_SIZE);
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        char[] chars = new char[1024];
        int numChars;
        while ((numChars = reader.read(chars)) != -1) {
            buffer.append(String.valueOf(chars, 0, numChars));
        }
        reader.close();
        return buffer.toString();
    }

    public static String getMacAddress() {
        String macAddress = null;
        try {
            // A MAC in text form is 17 characters: six hex pairs and five colons. Cutting there
            // drops the trailing newline. If the file can't be read, null is returned.
            macAddress = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    public static boolean isIntenetConnected(Context context) {
        boolean isConnected = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the Ethernet network counts, so a Wi-Fi or mobile connection gives false, as
            // does a null context.
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    public static void setEthernetEnabled328(Context context,boolean isEnabled){
        try {
            // ETHERNET_SERVICE is read by reflection. A missing field or method, or a failing
            // call, is printed and otherwise ignored.
            Field field = Context.class.getField("ETHERNET_SERVICE");
            String name = (String) field.get(null);
            Object sysService = context.getSystemService(name);
            Method method = sysService.getClass().getMethod("setEthernetEnabled", boolean.class);
            method.invoke(sysService,isEnabled);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static void setEthernetEnabled(boolean isEnabled) {
        // Builds a two-step reflection script for Vsplayer.execReflectCommand. The first step
        // calls getInstance with the receiver key class. The second names getInstance as its
        // receiver key and calls setEnabled with one argument.
        ClassHelper bridgeInfo = new ClassHelper();
        bridgeInfo.mClassName = "android.net.ethernet.EthernetManager";

        ClassHelper.MethodHelper mBridgeMethodInfo = new ClassHelper.MethodHelper();
        mBridgeMethodInfo.mReceiverKey = "class";
        mBridgeMethodInfo.mClassKey = "class";
        mBridgeMethodInfo.mMethod = "getInstance";
        bridgeInfo.mMethodHelperList.add(mBridgeMethodInfo);

        mBridgeMethodInfo = new ClassHelper.MethodHelper();
        mBridgeMethodInfo.mClassKey = "class";
        mBridgeMethodInfo.mReceiverKey = "getInstance";
        mBridgeMethodInfo.mMethod = "setEnabled";

        ClassHelper.ArgHelper mArgInfo = new ClassHelper.ArgHelper();
        // Boolean.TYPE is the primitive boolean class, so the argument type matches
        // setEnabled(boolean) rather than Boolean.
        mArgInfo.clazz = Boolean.TYPE;
        mArgInfo.value = isEnabled;
        mBridgeMethodInfo.mArgList.add(mArgInfo);
        bridgeInfo.mMethodHelperList.add(mBridgeMethodInfo);

        Vsplayer.execReflectCommand(bridgeInfo);
    }

    /**
     * The same settings as ethUpdateDevInfo, handed to the service of Context.ETHERNET_SERVICE as an
     * IpConfiguration: DHCP, or a static address with its prefix length taken from netmask.
     */
    public static void ethUpdateDevInfo328(Context context, Bundle bundle) throws ClassNotFoundException,
            IllegalAccessException, InstantiationException, NoSuchFieldException, NoSuchMethodException,
            InvocationTargetException {
        // A missing is_open disables Ethernet and returns before any configuration is built.
        if (!bundle.getBoolean("is_open", false)) {
            setEthernetEnabled328(context, false);
            return;
        }
        setEthernetEnabled328(context, true);
        Object sysService = context.getSystemService((String) Context.class.getField("ETHERNET_SERVICE").get(null));
        Class<?> ipConfigurationClass = Class.forName("android.net.IpConfiguration");
        // The raw Class type lets Enum.valueOf look up the nested enum's constants by name.
        Class ipAssignmentClass = Class.forName("android.net.IpConfiguration$IpAssignment");
        Object ipConfiguration = ipConfigurationClass.newInstance();
        Method setIpAssignment = ipConfigurationClass.getMethod("setIpAssignment", ipAssignmentClass);
        if (bundle.getBoolean("is_dynamic")) {
            setIpAssignment.invoke(ipConfiguration, Enum.valueOf(ipAssignmentClass, "DHCP"));
        } else {
            Class<?> staticIpClass = Class.forName("android.net.StaticIpConfiguration");
            Object staticIp = staticIpClass.newInstance();
            try {
                // A numeric address string is parsed directly, but a host name here would need a
                // DNS lookup.
                InetAddress ip = InetAddress.getByName(bundle.getString("ip_address"));
                staticIpClass.getField("ipAddress").set(staticIp, Class.forName("android.net.LinkAddress")
                        .getConstructor(InetAddress.class, int.class)
                        .newInstance(ip, maskStr2InetMask(bundle.getString("netmask"))));
                staticIpClass.getField("gateway").set(staticIp, InetAddress.getByName(bundle.getString("gw")));
                ((List<InetAddress>) staticIpClass.getField("dnsServers").get(staticIp))
                        .add(InetAddress.getByName(bundle.getString("dns")));
            } catch (UnknownHostException e) {
                // UnknownHostException is wrapped to fit the declared throws list, and callers
                // reach it through getCause.
                throw new InvocationTargetException(e);
            }
            // The STATIC assignment and the static config go on the same IpConfiguration, which
            // setConfiguration then hands to the service in one call.
            setIpAssignment.invoke(ipConfiguration, Enum.valueOf(ipAssignmentClass, "STATIC"));
            ipConfigurationClass.getMethod("setStaticIpConfiguration", staticIpClass).invoke(ipConfiguration, staticIp);
        }
        sysService.getClass().getMethod("setConfiguration", ipConfigurationClass).invoke(sysService, ipConfiguration);
    }
}
