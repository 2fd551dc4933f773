/*
 * Wraps an app-update download library behind one shared instance. setUpdateApp builds an update
 * configuration from the caller's values, keeps the library's download manager and starts the
 * download. cancelRequest releases the kept manager, and it does nothing if called before any
 * setUpdateApp, because the manager is still null then.
 */
package com.mitara.pro.utils

import android.content.Context
import android.graphics.Color

import com.azhon.appupdate.config.UpdateConfiguration
import com.azhon.appupdate.listener.OnButtonClickListener
import com.azhon.appupdate.listener.OnDownloadListener
import com.azhon.appupdate.manager.DownloadManager
import com.mitara.pro.config.SPConfig

import java.io.File

class VersionUtils {
    private var manager: DownloadManager? = null

    /**
     * instance and getInstance() both return the single object held here.
     */
    object Holder {
        val INSTANCE = VersionUtils()
    }

    companion object {
        @JvmField val instance: VersionUtils = Holder.INSTANCE
        @JvmStatic fun getInstance() = instance
    }

    fun cancelRequest() {
        manager?.release()
    }

    fun setUpdateApp(context: Context, url: String?, apkVersionCode: Int, apkVersionName: String?, apkDescription: String?, forcedUpgrade: Int, onButtonClickListener: OnButtonClickListener?) {
        // Only forcedUpgrade equal to 1 forces the upgrade; any other value, 0 included, leaves it
        // optional. The download listener ignores every event.
        val configuration: UpdateConfiguration = UpdateConfiguration()
                        .setEnableLog(false)
                        .setJumpInstallPage(true)
                        .setDialogButtonTextColor(Color.WHITE)
                        .setShowNotification(true)
                        .setShowBgdToast(true)
                        .setForcedUpgrade(forcedUpgrade == 1)
                        .setButtonClickListener(onButtonClickListener)
                        .setOnDownloadListener(object : OnDownloadListener {
                            override fun start() {}
                            override fun downloading(max: Int, progress: Int) {}
                            override fun done(apk: File?) {}
                            override fun cancel() {}
                            override fun error(e: Exception?) {}
                        })
        manager = DownloadManager.getInstance(context)
        // Each call replaces the kept manager and downloads to the fixed file name set here. The
        // safe calls skip the rest of the chain if any step returns null.
        manager?.setApkName("syc.apk")?.setApkUrl(url)?.setSmallIcon(SPConfig.app_lunch())?.setShowNewerToast(true)?.setConfiguration(configuration)?.setApkVersionCode(apkVersionCode)?.setApkVersionName(apkVersionName)?.setApkDescription(apkDescription)?.download()
    }
}
