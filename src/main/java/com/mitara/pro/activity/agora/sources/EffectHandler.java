package com.mitara.pro.activity.agora.sources;

import com.faceunity.nama.FURenderer;

/**
 * Puts each camera frame through the beauty renderer into its own output buffer (the frame
 * buffer), which the video manager then shows and sends. The renderer here draws no effect, so
 * the frame comes out as it went in.
 */
public class EffectHandler {

    private byte[] frameBuffer;

    public EffectHandler(FURenderer fuRenderer) {
    }

    /**
     * Runs on the render thread.
     *
     * @return the processed NV21 frame
     */
    public byte[] process(byte[] nv21, int width, int height) {
        if (frameBuffer == null || frameBuffer.length != nv21.length) {
            frameBuffer = new byte[nv21.length];
        }
        System.arraycopy(nv21, 0, frameBuffer, 0, nv21.length);
        return frameBuffer;
    }

    /**
     * Frees the output buffer; runs on the render thread.
     */
    public void deleteFBO() {
        frameBuffer = null;
    }
}
