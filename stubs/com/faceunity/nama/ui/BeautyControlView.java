// Stand-in for FaceUnity Nama's beauty control panel (sliders that edit the face-beauty module). Plain:
// an empty panel, since the stand-in renderer applies no beauty.
package com.faceunity.nama.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.faceunity.nama.module.FaceBeautyModule;

public class BeautyControlView extends FrameLayout {
    public BeautyControlView(Context context) {
        super(context);
    }

    public BeautyControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFaceBeautyManager(FaceBeautyModule faceBeautyModule) {
    }
}
