package com.mitara.pro.uikit.common.media.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class Utils {

    /**
     * Asks the media scanner to add the saved file to the gallery.
     */
    public static void galleryAddPic(Context context, File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
    }
}
