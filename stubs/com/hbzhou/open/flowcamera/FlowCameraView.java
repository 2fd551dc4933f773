// Stand-in for FlowCamera's FlowCameraView (com.hbzhou.open.flowcamera): the camera capture view. A plain
// stand-in for a camera device, which is not here: it shows a back button (the left-click listener) and a
// capture button that writes a plain file of the kind asked to the cache dir and hands it on: in the
// record-only mode (0x102) a recording with no frames (an MP4 holding only its movie header, as long as the
// longest recording allowed), otherwise a black JPEG picture.
package com.hbzhou.open.flowcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.hbzhou.open.flowcamera.listener.ClickListener;
import com.hbzhou.open.flowcamera.listener.FlowCameraListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FlowCameraView extends FrameLayout {
    private LifecycleOwner lifecycleOwner;
    private int captureMode;
    private int recordVideoMaxTime;
    private FlowCameraListener flowCameraListener;
    private ClickListener leftClickListener;

    public FlowCameraView(Context context) {
        this(context, null);
    }

    public FlowCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        addButton(context, "返回", Gravity.BOTTOM | Gravity.START).setOnClickListener(v -> {
            if (leftClickListener != null) leftClickListener.onClick();
        });
        addButton(context, "拍摄", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).setOnClickListener(v -> {
            if (flowCameraListener == null) return;
            boolean video = captureMode == 0x102;
            File file = new File(context.getCacheDir(), System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (video) out.write(movie());
                else Bitmap.createBitmap(480, 640, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                flowCameraListener.onError(0, e.getMessage(), e);
                return;
            }
            if (video) flowCameraListener.recordSuccess(file);
            else flowCameraListener.captureSuccess(file);
        });
    }

    /** An ftyp box and a moov box holding only the mvhd: time scale 1000, unit rate, volume and matrix. */
    private byte[] movie() {
        ByteBuffer mp4 = ByteBuffer.allocate(136);
        mp4.putInt(20).put("ftypisom".getBytes()).putInt(0x200).put("isom".getBytes());
        mp4.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putLong(0)
                .putInt(1000).putInt(recordVideoMaxTime * 1000).putInt(0x10000).putShort((short) 0x100);
        mp4.putInt(72, 0x10000).putInt(88, 0x10000).putInt(104, 0x40000000).putInt(132, 1);
        return mp4.array();
    }

    private TextView addButton(Context context, String text, int gravity) {
        TextView button = new TextView(context);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    public void setBindToLifecycle(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public void setCaptureMode(int captureMode) {
        this.captureMode = captureMode;
    }

    public void setRecordVideoMaxTime(int seconds) {
        this.recordVideoMaxTime = seconds;
    }

    public void setFlowCameraListener(FlowCameraListener listener) {
        this.flowCameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        this.leftClickListener = listener;
    }

    public void stopVideoPlay() {
    }

    public void destroy() {
        flowCameraListener = null;
        leftClickListener = null;
    }
}
