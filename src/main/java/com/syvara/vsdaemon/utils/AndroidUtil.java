/*
 * Small Android helpers: an API-level check, a probe that opens and releases camera 0, and a JSON
 * string reporting the probe's result.
 */
package com.syvara.vsdaemon.utils;

import android.hardware.Camera;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.entity.CameraCheckRes;

public class AndroidUtil {
    //判断当前Android版本是否为6.0及以上
    public static boolean isMarshMallowOrLater() {
        if (Build.VERSION.SDK_INT >= 23) {
            return true;
        }
        return false;
    }

    /**
     * 判断摄像头是否可用
     */
    public static boolean canUseCamera() {
        Camera camera = null;
        boolean canUse = false;
        try {
            // true is set only after camera 0 opens. The camera is released straight after, so the
            // probe does not keep it.
            camera = Camera.open(0);
            canUse = true;
        }              catch (Exception e) {
            LogUtils.appLog2File("相机打开错误...");
        }
        if (camera != null) {
            camera.release();
        }
        return canUse;

    }

    public static String checkCameraRes(boolean isAvailable) {

        // Available gives code 0 with 成功, otherwise code 1 with 失败.
        return JSONObject.toJSONString(new CameraCheckRes(isAvailable ? 0 : 1, isAvailable ? "成功" : "失败"));

    }

}
