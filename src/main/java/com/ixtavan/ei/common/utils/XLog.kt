/*
 * Singleton logger that sends each message to Logcat when openLog is set and, while openFileLog is
 * set, to Logan file storage with a level number. init must run first, since openFileLog reads the
 * stored context and debug flag to set up Logan. uploadFile sends the identity fields saved by
 * init or setUserId. Every level method follows one pattern: optional Logcat output, then Logan.w
 * inside a try block.
 */
package com.ixtavan.ei.common.utils

import android.content.Context
import android.util.Log
import com.dianping.logan.Logan
import com.dianping.logan.LoganConfig
import com.dianping.logan.SendLogCallback
import java.io.File

object XLog {

    private var appContext: Context? = null
    private var buildDebug: Boolean = false
    /**
     * Starts false, and while false, messages go only to the file path.
     */
    private var openLog: Boolean = false
    /**
     * Starts true, so the level methods write to Logan whether or not openFileLog has been called.
     */
    private var openFileLog: Boolean = true
    /**
     * Read on every access, so a JVM system property with this key overrides the default upload
     * endpoint.
     */
    private val uploadUrl get() = System.getProperty("maodou.logUploadUrl", "https://logs.example/logan/upload.json")

    private var appId: String = ""        //String，用户appId
    private var userId: String = ""        //String，用户userId
    private var deviceId: String = ""      //String，用户deviceId
    private var buildVersion: String = ""  //String，用户buildVersion
    private var appVersion: String = ""    //String，用户appVersion

    /**
     * Returns the object itself, giving callers an instance-style accessor to the same singleton.
     */
    val instance: XLog
        get() = this

    fun d(tag: String, content: String) = debug(tag, content)

    fun log(tag: String, content: String) = debug(tag, content)

    fun i(tag: String, content: String) = info(tag, content)

    fun w(tag: String, content: String) = warn(tag, content)

    fun e(tag: String, content: String) = error(tag, content)

    fun flush() = Logan.f()

    fun init(
        context: Context,
        isBuildDebug: Boolean,
        appId: String,
        userId: String,
        deviceId: String,
        buildVersion: String,
        appVersion: String
    ) {
        appContext = context
        buildDebug = isBuildDebug
        this.appId = appId
        this.userId = userId
        this.deviceId = deviceId
        this.buildVersion = buildVersion
        this.appVersion = appVersion
    }

    fun openFileLog(logCacheDays: Int) {
        openFileLog = true
        val path = appContext?.filesDir?.absolutePath + File.separator + "logan"
        val fileDir = File(path)

        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        if (!appContext?.filesDir?.absolutePath.isNullOrEmpty()) {
            //初始化
            val curLogCacheDays = if (logCacheDays == 0) 7 else logCacheDays
            Logan.init(
                LoganConfig.Builder()
                    .setCachePath(appContext?.filesDir?.absolutePath)    //String，日志文件目录
                    .setPath(fileDir.absolutePath)    //String，日志文件保存目录
                    .setEncryptKey16("0123456789012345".toByteArray())    //byte[]，16位加密key
                    .setEncryptIV16("0123456789012345".toByteArray())    //byte[]，16位加密iv
                    .setDay(curLogCacheDays.toLong())     //日志保留天数(默认为7天)
                    .setMaxFile(10)     //long，日志文件占用的最大磁盘空间
                    .build()
            )
            // Debug mode follows the flag stored by init, which is why init must come before this
            // method.
            Logan.setDebug(buildDebug)
        }
    }

    fun info(tag: String, content: String) {
        if (openLog) {
            Log.i(tag, content)
        }
        if (openFileLog) {
            try {
                // The second argument is the level: verbose 1, debug 2, info 3, warn 4, error 5.
                // Failures are printed and swallowed, so logging never throws to the caller.
                Logan.w("TAG: $tag, content: $content", 3)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun verbose(tag: String, content: String) {
        if (openLog) {
            Log.v(tag, content)
        }
        if (openFileLog) {
            try {
                Logan.w("TAG: $tag, content: $content", 1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun debug(tag: String, content: String) {
        // Shadows the parameter so both outputs carry the thread name, e.g. "main___loaded" for
        // content "loaded" logged on the main thread.
        val content = Thread.currentThread().name + "___" + content
        if (openLog) {
            Log.d(tag, content)
        }

        if (openFileLog) {
            try {
                Logan.w("TAG: $tag, content: $content", 2)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun debug(content: String) {
        // Uses the fixed tag "maodou", the same tag errorDefault uses.
        debug("maodou", content)
    }

    fun warn(tag: String, content: String) {
        if (openLog) {
            Log.w(tag, content)
        }
        if (openFileLog) {
            try {
                Logan.w("TAG: $tag, content: $content", 4)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun error(tag: String, content: String) {
        if (openLog) {
            Log.e(tag, content)
        }
        if (openFileLog) {
            try {
                Logan.w("TAG: $tag, content: $content", 5)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun errorDefault(content: String) {
        error("maodou", content)
    }

    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun uploadFile() {
        val map = Logan.getAllFilesInfo()
        map?.let {

            // Each key of the file map is sent as its own Logan.s request together with the
            // identity fields, one upload per stored entry. A null map sends nothing.
            for (entry in map.entries) {
                Logan.s(
                    uploadUrl,
                    entry.key,
                    appId,
                    userId,
                    deviceId,
                    buildVersion,
                    appVersion,
                    // 上传结果不做处理
                    SendLogCallback { _, _ -> }
                )
            }
        }
    }

}
