/*
 * Adds a camera entry to the chat's action panel. A click opens the camera through PictureSelector
 * for a still image, with Glide as the image engine, and asks for the result under a request code
 * built from PICK_IMAGE_REQUEST.
 */
package com.mitara.pro.uikit.business.session.actions;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.mitara.pro.R;
import com.mitara.pro.utils.GlideEngine;

/**
 * Takes a picture with the camera and sends it.
 */
public class TakeAction extends ImageAction {

    public TakeAction() {
        super(R.drawable.nim_message_plus_take, R.string.input_panel_take);
    }

    @Override
    public void onClick() {
        PictureSelector.create(getActivity())
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.Companion.getInstance())
                .forResult(makeRequestCode(PICK_IMAGE_REQUEST));
    }
}
