/*
 * A plain settings holder that VideoManager reads: the size sets the frame buffer and the fps sets
 * the delay between frames.
 */
package com.mitara.pro.activity.agora.processor.media.data;

/**
 * What the camera is asked to capture: size, frame rate, which camera, and the frames' format.
 */
public class VideoCaptureConfigInfo {

    public enum CaptureFormat {
        NV21
    }

    public enum CaptureType {
        BYTE_ARRAY
    }

    /**
     * The ints start at 0. VideoManager allocates width*height*3/2 bytes, so 640x480 gives 460800,
     * and a size left at 0 gives an empty frame.
     */
    private int videoCaptureWidth;
    private int videoCaptureHeight;
    /**
     * VideoManager waits 1000/max(1,fps) ms between frames: 15 gives 66 ms, and 0 is treated as 1,
     * which gives 1000 ms.
     */
    private int videoCaptureFps;
    /**
     * VideoManager copies this into facing and compares it with
     * Camera.CameraInfo.CAMERA_FACING_FRONT; any other value counts as the back camera there.
     */
    private int cameraFace;
    private CaptureFormat videoCaptureFormat = CaptureFormat.NV21;
    private CaptureType videoCaptureType = CaptureType.BYTE_ARRAY;

    public int getVideoCaptureWidth() {
        return videoCaptureWidth;
    }

    public void setVideoCaptureWidth(int videoCaptureWidth) {
        this.videoCaptureWidth = videoCaptureWidth;
    }

    public int getVideoCaptureHeight() {
        return videoCaptureHeight;
    }

    public void setVideoCaptureHeight(int videoCaptureHeight) {
        this.videoCaptureHeight = videoCaptureHeight;
    }

    public int getVideoCaptureFps() {
        return videoCaptureFps;
    }

    public void setVideoCaptureFps(int videoCaptureFps) {
        this.videoCaptureFps = videoCaptureFps;
    }

    public int getCameraFace() {
        return cameraFace;
    }

    public void setCameraFace(int cameraFace) {
        this.cameraFace = cameraFace;
    }

    public CaptureFormat getVideoCaptureFormat() {
        return videoCaptureFormat;
    }

    public void setVideoCaptureFormat(CaptureFormat videoCaptureFormat) {
        this.videoCaptureFormat = videoCaptureFormat;
    }

    public CaptureType getVideoCaptureType() {
        return videoCaptureType;
    }

    public void setVideoCaptureType(CaptureType videoCaptureType) {
        this.videoCaptureType = videoCaptureType;
    }
}
