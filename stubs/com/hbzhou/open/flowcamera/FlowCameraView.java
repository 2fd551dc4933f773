// Stand-in for FlowCamera's FlowCameraView (com.hbzhou.open.flowcamera): the camera capture view. A plain
// stand-in for a camera device, which is not here: it shows a back button (the left-click listener) and a
// capture button that reports onError, as no camera can be opened.
package com.hbzhou.open.flowcamera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.hbzhou.open.flowcamera.listener.ClickListener;
import com.hbzhou.open.flowcamera.listener.FlowCameraListener;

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
            if (flowCameraListener != null) flowCameraListener.onError(0, "No camera", null);
        });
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
