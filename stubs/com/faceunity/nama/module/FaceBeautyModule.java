// Stand-in for FaceUnity Nama's face-beauty module (the beauty settings that BeautyControlView edits). The
// stand-in renderer applies no beauty, so it holds none.
package com.faceunity.nama.module;

public class FaceBeautyModule {
}
