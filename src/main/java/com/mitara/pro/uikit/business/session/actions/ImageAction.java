/*
 * A "+" panel action. onClick opens the picture selector for one gallery image, using a request
 * code that carries this action's panel index. onActivityResult turns each returned picture into
 * an IM image message. sendImage builds that message for the container's account and session type
 * and hands it to the container's proxy to send.
 */
package com.mitara.pro.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.mitara.pro.R;
import com.mitara.pro.uikit.business.session.module.Container;
import com.mitara.pro.utils.GlideEngine;

import java.io.File;
import java.util.List;

/**
 * Picks a picture from the gallery and sends it.
 */
public class ImageAction extends BaseAction {

    /**
     * Fits in the 8 bits that makeRequestCode accepts. At panel index 2 it becomes ((2 + 1) << 8)
     * + 1 = 769.
     */
    protected static final int PICK_IMAGE_REQUEST = 1;

    public ImageAction() {
        this(R.drawable.nim_message_plus_photo, R.string.input_panel_photo);
    }

    /**
     * Lets subclasses reuse the picking and sending with their own icon and title.
     */
    protected ImageAction(int iconResId, int titleId) {
        super(iconResId, titleId);
    }

    @Override
    public void onClick() {
        // getActivity reads the container, so setContainer must have been called before the tap.
        PictureSelector.create(getActivity())
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.Companion.getInstance())
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .forResult(makeRequestCode(PICK_IMAGE_REQUEST));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a missing intent sends nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
        for (LocalMedia media : result) {
            // The real path is preferred and the plain path is the fallback; an entry with neither
            // is skipped.
            String path = TextUtils.isEmpty(media.getRealPath()) ? media.getPath() : media.getRealPath();
            if (!TextUtils.isEmpty(path)) {
                sendImage(new File(path));
            }
        }
    }

    private void sendImage(File file) {
        Container container = getContainer();
        // The file's own name is passed as the message's display name.
        IMMessage message = MessageBuilder.createImageMessage(container.account, container.sessionType, file, file.getName());
        container.proxy.sendMessage(message);
    }
}
