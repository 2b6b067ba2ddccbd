/*
 * Mutable holder grouping a Camera, its SurfaceView, a result flag, a busy flag and an action
 * string.
 */
package com.entity;

import android.hardware.Camera;
import android.view.SurfaceView;

public class CheckCamera {
    public Camera camera;
    public boolean checkRes;
    public boolean isCameraChecking;
    public SurfaceView surfaceView;
    public String checkCameraAction;
}
