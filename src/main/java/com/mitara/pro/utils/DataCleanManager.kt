package com.mitara.pro.utils

import android.content.Context
import java.io.File

object DataCleanManager {

    /**
     * Total size of the files under dir, as "0MB" below 1 KB, else KB, MB or GB with two decimals.
     */
    fun getCacheSize(dir: File): String {
        val size = getFolderSize(dir).toDouble()
        val kb = size / 1024
        if (kb < 1) return "0MB"
        if (kb < 1024) return String.format("%.2fKB", kb)
        val mb = kb / 1024
        if (mb < 1024) return String.format("%.2fMB", mb)
        return String.format("%.2fGB", mb / 1024)
    }

    /**
     * Deletes everything inside the app's internal cache folder, keeping the folder itself.
     */
    fun cleanInternalCache(context: Context) {
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun getFolderSize(file: File): Long {
        if (!file.isDirectory) return file.length()
        return file.listFiles()?.sumOf { getFolderSize(it) } ?: 0L
    }
}
