/*
 * Lets a caller either open an already installed app or fetch its APK and hand it to the system
 * installer. download checks installation first. Otherwise startDownload writes the file into the
 * external cache and posts progress over EventBus, and on completion installApk wraps the file in
 * a FileProvider URI and starts the install screen. The target file is held in a field, so
 * installApk depends on startDownload having set it on the same instance.
 */
package com.baijiahulian.maodou.rnlib.module

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.FileProvider
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.rx.RetryOnError
import com.ixtavan.ei.common.utils.AppInstallUtils
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.download.DownloadUtil
import com.blankj.utilcode.util.AppUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.greenrobot.eventbus.EventBus
import java.io.File

class DownloadDelegate {
    /**
     * The APK of the most recently started download. startDownload sets it, and installApk reads
     * it and deletes it if launching the installer fails.
     */
    private var downloadedFile: File? = null

    /**
     * An installed package is launched, and an event with code 0 carrying source is posted instead
     * of downloading. An empty url only produces a log line, and only source 1 is reported as a
     * reading download start.
     */
    fun download(
        url: String,
        packageName: String,
        context: Context,
        disposable: CompositeDisposable,
        source: Int
    ) {
        if (AppInstallUtils.isAppInstalled(context, packageName)) {
            XLog.instance.debug(TAG, "已安装")
            AppUtils.launchApp(packageName)
            EventBus.getDefault().post(LoveReadDownLoadEvent(0, source = source))
        } else {
            XLog.instance.debug(TAG, "未安装 端内直接下载H5的渠道包")
            if (url.isNotEmpty()) {
                startDownload(url, packageName, context, disposable)
                if (source == 1) {
                    ReportConstants.report("start_download_reading")
                }
            } else {
                XLog.instance.debug(TAG, "下载链接为空")
            }
        }
    }

    private fun startDownload(
        url: String,
        packageName: String,
        context: Context,
        disposable: CompositeDisposable
    ) {
        XLog.instance.debug(TAG, "startDownload is called url:$url")
        // A repeated call for a url that is still downloading returns here, leaving the field and
        // the running subscription untouched.
        if (DownloadUtil.isDownloading(url)) {
            XLog.instance.debug(TAG, "downloading $url")
            return
        }
        // The name is derived from the package, e.g. com.example.app becomes com_example_app.apk.
        // Any older copy is removed first, so a stale file never stands in for the new download.
        downloadedFile =
            File(context.externalCacheDir, packageName.replace(".", "_") + ".apk").also {
                if (it.exists()) {
                    it.delete()
                }
            }
        val saveFilePath = downloadedFile?.absolutePath ?: ""
        // Errors go to RetryOnError(20) through retryWhen, so the error callback only runs once
        // that handler stops resubscribing.
        val observable = DownloadUtil.downloadFile(url, saveFilePath).retryWhen(RetryOnError(20))
        // Each progress emission is posted as an event with code 3 and the progress value. A
        // failure posts code 0 and shows a toast.
        val subscription = observable.ioToMain().subscribe({
            XLog.instance.debug(TAG, "下载 progress:${it.progress}")
            EventBus.getDefault().post(LoveReadDownLoadEvent(3, it.progress))
        }, {
            it.printStackTrace()
            EventBus.getDefault().post(LoveReadDownLoadEvent(0))
            showToastOnTop("下载错误")
        }, {
            XLog.instance.debug(TAG, "VerificationPoemDialogFragment is  show")
            // Both branches end in installApk, since checkAndInstall only delegates to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                checkAndInstall(context)
            } else {
                installApk(context)
            }
            (context as Activity).onBackPressed()
        })
        // Adding the subscription to the caller's CompositeDisposable lets the caller cancel the
        // download and its callbacks by clearing it.
        subscription.addTo(disposable)
    }

    fun checkAndInstall(context: Context) {
        return installApk(context)
    }

    fun installApk(context: Context) {
        try {
            val installIntent = Intent()
            installIntent.action = Intent.ACTION_VIEW
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            installIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            // From Android N, the installer gets read access to the content URI through this flag,
            // because a FileProvider URI is used instead of a raw file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            installIntent.addCategory(Intent.CATEGORY_DEFAULT)
            // The authority has to match a provider declared for the app. If downloadedFile is
            // null or lies outside the provider's paths, the resulting exception is caught below.
            val uri = FileProvider.getUriForFile(
                context,
                "com.baijiahulian.maodou.fileprovider",
                File(downloadedFile!!.path)
            )
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive")
            context.startActivity(installIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed launch discards the downloaded APK.
            downloadedFile?.delete()
        }
    }

    companion object {
        const val TAG = "DownloadDelegate"
    }
}
