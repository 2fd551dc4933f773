package com.mitara.pro.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object FileUtils {

    /**
     * Saves bitmap as a JPEG in the shared album (DCIM/Camera) through MediaStore, named after the
     * last part of path. Returns false when there is no bitmap or the write fails.
     */
    fun addPictureToAlbum(context: Context, bitmap: Bitmap?, path: String): Boolean {
        bitmap ?: return false
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, File(path).name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera")
        }
        return try {
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: return false
            context.contentResolver.openOutputStream(uri)?.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            } ?: false
        } catch (e: Exception) {
            false
        }
    }
}
