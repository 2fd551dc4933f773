package com.mitara.pro.utils;

import android.graphics.Bitmap;

/**
 * Turns a camera frame in NV21 (a full-size Y plane, then interleaved V/U at half resolution)
 * into an ARGB bitmap.
 */
public class NV21ToBitmap {

    /**
     * @return the picture, or null when the data is missing or too short for the size
     */
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int frameSize = width * height;
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < frameSize + 2 * ((width + 1) / 2) * ((height + 1) / 2)) {
            return null;
        }
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * ((width + 1) / 2) * 2;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (0xff & nv21[j * width + i]) - 16);
                if ((i & 1) == 0) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }
                // BT.601, fixed point with 10 fraction bits
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.min(262143, Math.max(0, value));
    }
}
