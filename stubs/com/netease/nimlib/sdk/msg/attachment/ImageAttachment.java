// Stand-in for the NetEase IM (Yunxin) SDK's image attachment: a local picture with its size in pixels.
package com.netease.nimlib.sdk.msg.attachment;

import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Only the image bounds are decoded, at construction; an unreadable file leaves the width and
 * height at 0.
 */
public class ImageAttachment extends FileAttachment {
    private int width;
    private int height;

    public ImageAttachment(File file, String displayName) {
        super(file, displayName);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        width = Math.max(bounds.outWidth, 0);
        height = Math.max(bounds.outHeight, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    protected JSONObject json() throws JSONException {
        return super.json().put("w", width).put("h", height);
    }
}
