// Stand-in for FaceUnity Nama's FURenderer (a native beauty/effects renderer on the GL thread). Plain: it
// loads nothing and draws no effect.
package com.faceunity.nama;

import android.content.Context;

import com.faceunity.nama.module.FaceBeautyModule;

public class FURenderer {
    private final FaceBeautyModule faceBeautyModule = new FaceBeautyModule();

    public FURenderer(Context context) {
    }

    /** On the GL thread, once its surface exists. */
    public void onSurfaceCreated() {
    }

    public void onSurfaceDestroyed() {
    }

    public FaceBeautyModule getFaceBeautyModule() {
        return faceBeautyModule;
    }

    /** cameraFacing: Camera.CameraInfo.CAMERA_FACING_*; cameraOrientation: the sensor's rotation in degrees. */
    public void onCameraChanged(int cameraFacing, int cameraOrientation) {
    }
}
