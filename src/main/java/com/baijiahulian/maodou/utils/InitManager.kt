/*
 * Runs the app's one-time start-up. `init` stores the Application and installs a crash-logging
 * handler. In the main process only, it then configures device parameters, logging, analytics,
 * login, payment, push, speech, DNS and player SDKs one after another on the calling thread. It
 * finishes by launching a single IO coroutine that opens the resource database, extracts bundled
 * zip assets into internal storage and registers them with ResourceManager. Extraction is skipped
 * when the version stored under "cur_version" and the existing target folders and index.html files
 * show the content is already in place.
 */
package com.baijiahulian.maodou.utils

import android.app.Application
import android.content.IntentFilter
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.aliyun.player.AliPlayerGlobalSettings
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.config.AppConfigManager
import com.ixtavan.ei.common.http.CommonParams
import com.ixtavan.ei.common.http.HttpDnsHelper
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.utils.ProcessUtils
import com.baijiahulian.maodou.utils.ZipUtils
import com.ixtavan.lib.log.FileLogger
import com.ixtavan.lib.speech.SpeechFacade
import com.ixtavan.maodou.extern_course.CourseFileConfig
import com.ixtavan.maodou.extern_course.storage.MMKVHolder
import com.baijiahulian.maodou.CourseApplication
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.widget.common.AppContextHolder
import com.baijiahulian.maodou.common_share.WeChatApiHolder
import com.baijiahulian.maodou.common_share.b.ShareChannel
import com.baijiahulian.maodou.res.database.ResDatabaseManager
import com.baijiahulian.maodou.res.task.ResourceManager
import com.baijiahulian.maodou.res.util.ResFileUtils
import com.baijiahulian.maodou.push.PushManager
import com.baijiahulian.pay.sdk.PayExtraKeys
import com.bytedance.applog.encryptor.EncryptorUtil
import com.channel.reader.util.ChannelReaderUtil
import com.cicada.player.utils.Logger
import com.growingio.android.sdk.collection.Configuration
import com.growingio.android.sdk.collection.GrowingIO
import com.tencent.android.tpush.XGPushConfig
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.tencent.msdk.dns.DnsConfig
import com.tencent.msdk.dns.MSDKDnsResolver
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.valravia.hubble.sdk.HubbleStatisticsSDK
import com.valravia.hubble.sdk.api.UrlConstants
import com.valravia.hubble.sdk.model.AppInfo
import com.valravia.hubble.sdk.model.DevicePlatform
import com.valravia.hubble.sdk.model.ReportMode
import com.valravia.hubble.sdk.utils.AESUtil
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every private `init*` helper reads the `application` field, which is set at the very start of
 * `init`, so none of them may be called before it.
 */
class InitManager {
    companion object {
        /**
         * Process-wide instance; `lazy` in its default synchronized mode builds only one
         * InitManager even if several threads touch it first at once.
         */
        val app: InitManager by lazy { InitManager() }
        val TAG = "initManager"
    }

    /**
     * Null until `init` assigns it; most helpers dereference it with `!!`, which throws if they
     * are reached earlier.
     */
    private var application: Application? = null

    fun init(application: Application) {
        this.application = application
        // The previous handler is captured before being replaced, so after the stack trace is
        // logged the crash is still handed on to it.
        val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            //记录程序崩溃异常
            XLog.instance.debug("jsmith", "${e.stackTraceToString()}")
            defaultExceptionHandler.uncaughtException(t, e)
        }
        // Any process other than the main one stops here and gets only the crash handler, none of
        // the set-up below.
        if (!isMainProcess()) {
            return
        }
        val androidId = Settings.System.getString(AppConfig.instance.application.contentResolver, Settings.Secure.ANDROID_ID);
        // Device id and model are written into CommonParams before any of the SDK steps below run.
        CommonParams.did = androidId

        CommonParams.deviceModel = Build.MODEL

        // Logging is configured first, so the XLog calls made by later steps and by the player log
        // callback go to an initialised logger.
        initIxtavanCommon()

        initVolcengine()

        initOAID()

        initGrowingIO()

        initActivity()

        initShanyanSDK()

        // initGrowingIO starts collection with every switch off, and setGrowingUser then turns
        // collection and the device-ID switches back on. On this path they therefore end up
        // enabled. Keep this order, because setGrowingUser works on the instance that
        // initGrowingIO started.
        setGrowingUser()

        initPay()

        initHubble()

        initYouMeng()

        regToWx()

        initEvaluatorEngine()

        initTencentDNSSDK()

        initDynamicRes()
        //初始化腾讯推送服务
        initTencentPush()
        openALiPlayerLog()
        // The rest runs on Dispatchers.IO inside one coroutine, so its steps run strictly in
        // sequence: database, bundled packages, loadResources, pay web, then Cocos light pages.
        // `init` returns without waiting, and GlobalScope ties the job to no component lifecycle.
        GlobalScope.launch(Dispatchers.IO) {
            //初始化119下载中用到的数据库
            initResDatabase()
            initHotResource()
            ResourceManager.instance.loadResources()
            initPayWeb()
            initCocosLight()
        }

    }

    private fun isMainProcess(): Boolean {
        application?.let {
            val processName = ProcessUtils.getProcessName(it)
            Log.d(TAG, "process $processName")
            if ("com.baijiahulian.maodou" == processName)
                return true
        }
        return false
    }

    /**
     * 初始化腾讯推送服务
     */
    private fun initTencentPush() {
        // Auto-init is switched on before PushManager starts, and PushManager receives the uid
        // that AuthManager holds at this moment.
        XGPushConfig.setAutoInit(true)
        PushManager.instance.init(application!!, AuthManager.instance.uid)
    }


    private fun initOAID() {
        // Only loads the native library. If the library is missing, System.loadLibrary throws
        // UnsatisfiedLinkError and the rest of `init` does not run.
        System.loadLibrary("msaoaidsec")
    }

    private fun initGrowingIO() {

        // Collection and every device-ID switch start disabled. The channel comes from
        // ChannelReaderUtil, or is null when `application` is null.
        val configuration = Configuration()
            .trackAllFragments()
            .disableDataCollect() // 初始化关闭收集，当用户同意隐私政策后，再调用enableDataCollect()打开收集
            .setAndroidIdEnable(false)  // 默认不采集AndroidID
            .setImeiEnable(false)    // 默认不采集Imei
            .setAndroidIdEnable(false)          // 默认不采集AndroidID
            .setGoogleAdIdEnable(false)         // 默认不采集GoogleAdId
            .setOAIDEnable(false)               // 默认不采集OAID
            .setReadClipBoardEnable(false)      // 默认不开启ReadClipboard
            .setTestMode(false)                 // 默认不开启该功能
            .setDebugMode(false)                 // 默认不开启调试模式
            .setChannel(
                application?.let { ChannelReaderUtil.getChannel(it) }
            )

        GrowingIO.startWithConfiguration(application, configuration)
    }

    private fun initTencentDNSSDK() {
        // The DNS resolver is set up only when HttpDnsHelper reports it enabled, and lookups time
        // out after 1000 ms.
        if (HttpDnsHelper.isEnabled()) {
            val dnsConfig = DnsConfig.Builder()
                .dnsId("YOUR_DNS_ID") // 填写控制台申请到的密钥信息
                .dnsKey("")
                .dnsIp("") // 配置加密DNS所需的Ip(不填请求的为DNSPOD公共ip地址)
                .https()
                .token("") // 配置防劫持本地缓存加密因子
                .logLevel(2) // 配置日志输出等级,1为ERROR，2为INFO，3为DEBUG，请在初始化前配置，默认为0表示不开启
                .preLookupDomains("") // 配置需要预解析提前缓存的域名,用,隔开,若不配置会影响首次调用的解析耗时
                .setCustomNetStack(3) //可以自定义网络类型(0 ~ 3)
                .timeoutMills(1000) //配置超时时间
                .enableReport(true) //是否打开上报功能
                .build()
            MSDKDnsResolver.getInstance().init(application, dnsConfig)
        }

    }

    private fun initActivity() {
        // Passes the Application to AppContextHolder; a null `application` is skipped silently.
        application?.let { AppContextHolder.instance.init(it) }
    }


    /**
     * 初始化数据库及相关的表
     */
    private suspend fun initResDatabase() {
        // Runs first inside the coroutine, so the database is initialised before any of the
        // resource steps that follow it.
        ResDatabaseManager.instance.initDatabase(application?.applicationContext)
    }

    private fun initDynamicRes() {
    }


    private fun initIxtavanCommon() {
        application!!.applicationContext.apply {
            // XLog receives the application context, a fixed package name, the uid and deviceId
            // that AuthManager holds now, and fixed version strings.
            XLog.instance.init(
                this,
                false,
                "com.baijiahulian.maodou",
                AuthManager.instance.uid,
                AuthManager.instance.deviceId,
                "1",
                "5.27.20",
            )
        }
        // A failure while opening file logging is printed and swallowed, so the rest of start-up
        // continues.
        try {
            XLog.instance.openFileLog(ConfigManager.instance.getLogCacheDays())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initVolcengine() {
        // Falls back to an empty channel when none is found. initHubble and initYouMeng repeat
        // this lookup but fall back to "testid" instead.
        var c = ChannelReaderUtil.getChannel(application!!) ?: ""
        val config = com.bytedance.applog.InitConfig("", c)
        // Every outgoing buffer is encrypted by passing it, with its length, straight to
        // EncryptorUtil.encrypt.
        config.setEncryptor(object : com.bytedance.applog.encryptor.IEncryptor {
            override fun encrypt(inputData: ByteArray?, length: Int): ByteArray? {
                return EncryptorUtil.encrypt(inputData, length)
            }
        })
        config.setUriConfig(com.bytedance.applog.UriConfig.createByDomain("https://gator.volces.com", null))
        config.setAutoStart(true)
        application?.apply {
            com.bytedance.applog.AppLog.init(this, config)
        }
        // userInfo is null before login, in which case a null unique id is set.
        com.bytedance.applog.AppLog.setUserUniqueID(AuthManager.instance.userInfo?.userId)
    }

    private fun initShanyanSDK() {
        //预取号
        val start = System.currentTimeMillis()
        // Code 1022 from the init callback triggers a phone-info prefetch whose result is ignored.
        // Any other code is ignored as well, so a failed prefetch never blocks start-up.
        com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().init(application, "", object : com.chuanglan.shanyan_sdk.listener.InitListener {
            override fun getInitStatus(code: Int, result: String?) {
                if (code == 1022) {
                    com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().getPhoneInfo(object : com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener {
                        override fun getPhoneInfoStatus(code: Int, result: String?) {
                        }
                    })
                } else {
                    //预取号失败
                }
            }
        })
    }


    private fun setGrowingUser() {
        // Re-enables the collection that initGrowingIO disabled and turns on all four device-ID
        // switches.
        GrowingIO.getInstance().enableDataCollect()
        GrowingIO.getInstance()
            .setAndroidIdEnable(true)
            .setImeiEnable(true)
            .setGoogleAdIdEnable(true)
            .setOAIDEnable(true)
        // A user id is attached only when a logged-in user has a non-empty id; otherwise no id is
        // set.
        AuthManager.instance.userInfo?.userId?.run {
            if (isNotEmpty())
                GrowingIO.getInstance().apply {
                    setUserId(AuthManager.instance.userInfo?.userId)
                }
        }
    }

    /**
     * 支付初始化
     */
    private fun initPay() {
        // Environments 0 and 1 map to TYPE_TEST, and every other value maps to TYPE_ONLINE. For
        // example, environment 2 gives TYPE_ONLINE. Server type and app info are set before
        // PayExtraKeys.init runs.
        PayExtraKeys.setServerType(
            if (AppConfigManager.environment != 0 && AppConfigManager.environment != 1) {
                PayExtraKeys.ServerType.TYPE_ONLINE
            } else {
                PayExtraKeys.ServerType.TYPE_TEST
            }
        )
        PayExtraKeys.setAppInfo(PayExtraKeys.AppType.APP_MAODOU, "")
        PayExtraKeys.init(application!!.applicationContext)
    }

    /**
     * 统计 SDK 初始化（支付 SDK 的页面统计也经由它上报）；服务地址和上报密钥是设置
     */
    private fun initHubble() {
        // Host and key come from the JVM system properties "maodou.hubbleUrl" and
        // "maodou.hubbleKey", each defaulting to an empty string when unset. Both are set before
        // initSDK is called.
        UrlConstants.setApiHost(System.getProperty("maodou.hubbleUrl", ""))
        AESUtil.setKey(System.getProperty("maodou.hubbleKey", ""))
        HubbleStatisticsSDK.initSDK(application!!, AppInfo().apply {
            userId = AuthManager.instance.uid
            channel = ChannelReaderUtil.getChannel(application!!) ?: "testid"
            // Reads versionName for the app's own package, which the package manager can always
            // resolve.
            version = application!!.packageManager.getPackageInfo(application!!.packageName, 0).versionName
            type = "maodou"
            bizName = "maodou"
            devicePlatform = DevicePlatform.Android
        }, ReportMode.realTime)
    }

    /**
     * 友盟初始化
     */
    private fun initYouMeng() {
        application!!.apply {
            // The channel falls back to "testid". After configuring the SDK, the current uid is
            // signed in as the profile.
            var c = ChannelReaderUtil.getChannel(application!!) ?: "testid"
            UMConfigure.init(this, "", c, UMConfigure.DEVICE_TYPE_PHONE, "")
            MobclickAgent.onProfileSignIn(AuthManager.instance.uid)
        }
    }

    /**
     * 注册微信
     */
    private fun regToWx() {
        // One API object is created, registered with the share app id, stored in
        // MainApplication.wxApi and handed to WeChatApiHolder. The receiver listens for the
        // refresh action named in the IntentFilter.
        MainApplication.wxApi = WXAPIFactory.createWXAPI(application, ShareChannel.WX.appId, true)
        MainApplication.wxApi.registerApp(ShareChannel.WX.appId)
        MainApplication.instance.registerReceiver(MainApplication.wxRegisterReceiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        WeChatApiHolder.setWxApi(MainApplication.wxApi)
    }

    /**
     * 评测引擎初始化
     */
    private fun initEvaluatorEngine() {
        application!!.apply {
            // The app id comes from the system property "maodou.speechAppId". Engine logs are
            // written to speech-eval.log in the external cache directory, and debug mode is off.
            SpeechFacade.init(this, System.getProperty("maodou.speechAppId", ""))
            val externalCacheDir = externalCacheDir
            val f = File(externalCacheDir, "speech-eval.log")
            SpeechFacade.setLogger(FileLogger(f))
            SpeechFacade.setDebugMode(false)
        }
    }

    private suspend fun initHotResource() {
        // MMKV returns 0 for a missing int key, so a fresh install reads 0 and runs every step.
        // Once the encode at the end has stored 52720, later starts return here at once.
        if (MMKV.defaultMMKV().decodeInt("cur_version") >= 52720) {
            return
        }
        // Most packages follow one pattern: delete the folder named after the zip, then call
        // updateResource with an app id, filesPath and a number. Only gushi_customer is extracted
        // from assets here, through doCopyAndZip. gushi_voice is updated without deleting any
        // folder first.
        val filesPath =
            CourseApplication.instance.filesDir.absolutePath + File.separator
        // 定制
        val customPath = filesPath + ResFileUtils.getFolderName("gushi_customer.zip")
        FileUtils2.delete(customPath)
        doCopyAndZip("gushi_customer.zip", "gushi_customer")

        val memoryPath = filesPath + ResFileUtils.getFolderName("Memory.zip")
        FileUtils2.delete(memoryPath)
        ResourceManager.instance.updateResource(
            "gushi_memory",
            filesPath,
            4
        )

        val reviewClassPath = filesPath + ResFileUtils.getFolderName("ReviewClass.zip")
        FileUtils2.delete(reviewClassPath)
        ResourceManager.instance.updateResource(
            "gushi_reviewclass",
            filesPath,
            6
        )
        // 游戏中心
        val gameCenterPath = filesPath + ResFileUtils.getFolderName("GameCenter.zip")
        FileUtils2.delete(gameCenterPath)
        ResourceManager.instance.updateResource(
            "gushi_gamehall",
            filesPath,
            3
        )
        // 语音
        ResourceManager.instance.updateResource(
            "gushi_voice",
            filesPath, 1655989472
        )
        //第一课本地包资源
        val readPoemPath = filesPath + ResFileUtils.getFolderName("ReadPoem.zip")
        FileUtils2.delete(readPoemPath)
        ResourceManager.instance.updateResource(
            "gushi_readpoem",
            filesPath, 3
        )
        // flush runs after the readpoem update; the interaction update below comes after it, and
        // no further flush follows in this method.
        ResourceManager.instance.flush()
        // 动画互动
        val interactionPath = filesPath + ResFileUtils.getFolderName("animationInteraction.zip")
        FileUtils2.delete(interactionPath)
        ResourceManager.instance.updateResource(
            "gushi_interaction",
            filesPath, 1
        )

        // These three web packages are checked before cur_version is written at the end. The
        // version is stored only after every step returns, so a run that throws part-way repeats
        // on the next start.
        initGxWebQuestion()

        initCocosMainWeb()

        initGxSmallGame()

        // 存储当前的版本号
        MMKV.defaultMMKV().encode("cur_version", 52720)


    }

    /**
     * 解压支付web资源包
     */

    private suspend fun initPayWeb(): Boolean {
        // The pay web package is extracted again in three cases: the payweb folder is missing, it
        // has no index.html, or the stored pay version is below 166. Returns true only when that
        // extraction succeeded.
        val filesPath = CourseApplication.instance.filesDir.absolutePath + File.separator
        val sphereWebDir = filesPath + "payweb"
        val sphereDirFile = File(sphereWebDir)
        if (!sphereDirFile.exists()) {
            return doCopyAndZipCustomer("payweb.zip", "gushi_payweb")
        }

        // 资源文件夹存在时，判断index.html是否存在
        val indexFile = File(sphereDirFile, "index.html")
        if (!indexFile.exists()) {
            return doCopyAndZipCustomer("payweb.zip", "gushi_payweb")
        }

        // 如果文件已存在，但版本号小就删除当前目录，重新copy
        if (166 > ConfigManager.instance.getPayVersion()){
            // Example: getPayVersion() returns 150, so 166 > 150 and the folder is deleted and
            // extracted again. doCopyAndZipCustomer then stores 166, so on the next start 166 >
            // 166 is false and the method returns false.
            FileUtils2.delete(sphereDirFile.absolutePath)
            return doCopyAndZipCustomer("payweb.zip", "gushi_payweb")
        }

        return false

    }

    private fun initCocosLight() {
        // The target is filesDir/web_cocos/web-mobile/. Extraction happens only when index.html is
        // missing. There is no version check here, so an existing index.html keeps whatever files
        // are already in place, and extraction errors are printed and ignored.
        val mainWebPath = StringBuilder().apply {
            append(application?.filesDir?.absolutePath)
            append(File.separator)
            append("web_cocos")
            append(File.separator)
        }.toString() + "web-mobile" + File.separator
        val mainDirFile = File(mainWebPath)
        val indexFile = File(mainDirFile, "index.html")
        if (!indexFile.exists()) {
            try {
                ZipUtils.unzipFromAssets(CourseApplication.instance, "web-mobile.zip", mainWebPath)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


    /**
     * Unzips asset `name` into filesDir plus the folder name ResFileUtils derives from it, then
     * saves that path under `appId`. On an exception it returns false and nothing is saved.
     */
    private suspend fun doCopyAndZip(name: String, appId: String): Boolean {
        val zipPath = CourseApplication.instance.filesDir.absolutePath + File.separator + ResFileUtils.getFolderName(name)
        try {
            ZipUtils.unzipFromAssets(CourseApplication.instance, name, zipPath)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        ResourceManager.instance.saveResource(appId, zipPath)
        return true
    }

    /**
     * Like doCopyAndZip, but on success it records pay version 166 and passes that version to
     * updateResource. The version is stored only after a successful unzip, so a failed extraction
     * leaves the old version and initPayWeb tries again on the next start.
     */
    private suspend fun doCopyAndZipCustomer(name: String, appId: String): Boolean {
        val zipPath = CourseApplication.instance.filesDir.absolutePath + File.separator + ResFileUtils.getFolderName(name)
        try {
            ZipUtils.unzipFromAssets(CourseApplication.instance, name, zipPath)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        val payVersion = 166
        ConfigManager.instance.setPayVersion(payVersion)
        ResourceManager.instance.updateResource(appId, zipPath, payVersion)
        return true
    }

    private fun openALiPlayerLog() {
        // Turns on console output, sets the player log level to trace and forwards each entry to
        // XLog under this class's TAG as "level__message".
        Logger.getInstance(application).enableConsoleLog(true)
        Logger.getInstance(application).apply {
            // 设置日志等级
            setLogLevel(Logger.LogLevel.AF_LOG_LEVEL_TRACE)
            var logCallback: Logger.OnLogCallback =
                Logger.OnLogCallback { level, message -> XLog.instance.debug(TAG, "${level}__$message") }
            setLogCallback(logCallback)
        }

        // Enables HTTP DNS for the player before its global option is set.
        com.aliyun.player.AliPlayerGlobalSettings.enableHttpDns(true)
        AliPlayerGlobalSettings.setOption(1, 1)
    }

    /**
     * Extracts the web question package when its directory is missing, its index.html is missing,
     * or the stored cur_version is below 52720. Example: a stored 52710 is below 52720, so it
     * extracts again; at 52720 or above, with the index present, it returns false. Returns true
     * only when extraction ran and succeeded.
     */
    private suspend fun initGxWebQuestion(): Boolean {
        val diskPathFile = File(CourseFileConfig.getWebQuestionDir())
        //网页的路径不存在
        if (!diskPathFile.exists()) {
            XLog.instance.debug(TAG, "")
            // The destination is built by plain string concatenation, so it lies at the same place
            // as the index path checked below only when getWebQuestionDir() ends with a separator.
            val destinationFolder = CourseFileConfig.getWebQuestionDir() + "gx_web_question"
            val exitFolder = diskPathFile.absolutePath
            // doResCopyAndZip deletes exitFolder plus the folder name derived from the zip, then
            // unzips into destinationFolder.
            return doResCopyAndZip(
                "gx_web_question",
                "gx_web_question.zip",
                destinationFolder,
                exitFolder
            )
        }

        val indexFile = File(diskPathFile, "gx_web_question/topic-pages/index.html")
        // 判断原目录下是否还存在index.html
        if (!indexFile.exists()) {
            XLog.instance.debug(TAG, "index.html ${indexFile.absolutePath}")
            val destinationFolder = CourseFileConfig.getWebQuestionDir() + "gx_web_question"
            val exitFolder = diskPathFile.absolutePath
            return doResCopyAndZip(
                "gx_web_question",
                "gx_web_question.zip",
                destinationFolder,
                exitFolder
            )
        }

        val curVersion = MMKVHolder.instance.decodeInt("cur_version")
        XLog.instance.debug(TAG, "curVersion 52720  version $curVersion")
        // 本地存储的版本号 小于 当前打包的版本号，需要重新解压
        if (curVersion < 52720) {
            // 主要使用的解压路径
            val destinationFolder = CourseFileConfig.getWebQuestionDir() + "gx_web_question"
            // 删除的路径
            val exitFolder = diskPathFile.absolutePath
            return doResCopyAndZip(
                "gx_web_question",
                "gx_web_question.zip",
                destinationFolder,
                exitFolder
            )

        }
        return false
    }

    private suspend fun initGxSmallGame(): Boolean {

        // Same three checks and version threshold as initGxWebQuestion, applied to the small-game
        // package. The threshold 52720 is shared with initHotResource, initGxWebQuestion and
        // initCocosMainWeb, so change all of them together.
        val diskPathFile = File(CourseFileConfig.getSmallGameDir())
        //网页的路径不存在
        if (!diskPathFile.exists()) {
            XLog.instance.debug(TAG, "")
            val destinationFolder = CourseFileConfig.getSmallGameDir() + "gx_small_game"
            val exitFolder = diskPathFile.absolutePath
            return doResCopyAndZip(
                "gx_small_game",
                "gx_small_game.zip",
                destinationFolder,
                exitFolder
            )
        }

        val indexFile = File(diskPathFile, "gx_small_game/topic-pages/index.html")
        // 判断原目录下是否还存在index.html
        if (!indexFile.exists()) {
            XLog.instance.debug(TAG, "index.html ${indexFile.absolutePath}")
            val destinationFolder = CourseFileConfig.getSmallGameDir() + "gx_small_game"
            val exitFolder = diskPathFile.absolutePath
            return doResCopyAndZip(
                "gx_small_game",
                "gx_small_game.zip",
                destinationFolder,
                exitFolder
            )
        }

        val curVersion = MMKVHolder.instance.decodeInt("cur_version")
        XLog.instance.debug(TAG, "curVersion 52720  version $curVersion")
        // 本地存储的版本号 小于 当前打包的版本号，需要重新解压
        if (curVersion < 52720) {
            // 主要使用的解压路径
            val destinationFolder = CourseFileConfig.getSmallGameDir() + "gx_small_game"
            // 删除的路径
            val exitFolder = diskPathFile.absolutePath
            return doResCopyAndZip(
                "gx_small_game",
                "gx_small_game.zip",
                destinationFolder,
                exitFolder
            )
        }

        return false
    }

    /**
     * 主包主要是播放动画的web路径
     */
    private suspend fun initCocosMainWeb(): Boolean {
        // Same three checks for the Cocos main package, but extraction goes through
        // doMainResCopyAndZip, which picks its own delete and unzip paths.
        val diskPathFile = File(CourseFileConfig.getCocosMainDir())
        //网页的路径不存在
        if (!diskPathFile.exists()) {
            XLog.instance.debug("initWeb", "")
            return doMainResCopyAndZip("gx_cocos_main.zip")
        }
        // File(parent, child) resolves this child under diskPathFile despite its leading slash.
        val indexFile = File(diskPathFile, "/gx_cocos_main/index.html")
        // 判断原目录下是否还存在index.html
        if (!indexFile.exists()) {
            XLog.instance.debug("initWeb", "index.html ${indexFile.absolutePath}")
            return doMainResCopyAndZip("gx_cocos_main.zip")
        }
        val curVersion = MMKVHolder.instance.decodeInt("cur_version")
        XLog.instance.debug("initWeb", "curVersion 52720  version $curVersion")
        // 本地存储的版本号 小于 当前打包的版本号，需要重新解压
        if (curVersion < 52720) {
            return doMainResCopyAndZip("gx_cocos_main.zip")
        }
        return false
    }


    /**
     * Deletes the folder under getCocosMainDir() named after the zip, then unzips into
     * getCocosMainUnzipPath(), which is a separate path from the one deleted. On success the unzip
     * path is saved under "gx_cocos_main". On failure the full stack trace goes to XLog and the
     * method returns false without saving.
     */
    private suspend fun doMainResCopyAndZip(
        name: String
    ): Boolean {
        // 使用zip文件名称去掉后缀作为文件夹名
        XLog.instance.debug("doCopyAndZip", "zip路径 START $name")
        val folderName = ResFileUtils.getFolderName(name)
        val diskPath = CourseFileConfig.getCocosMainDir() + folderName
        FileUtils2.delete(diskPath)
        val zipPath = CourseFileConfig.getCocosMainUnzipPath()
        try {
            ZipUtils.unzipFromAssets(application, name, zipPath)
        } catch (e: Exception) {
            e.printStackTrace()
            XLog.instance.debug(
                TAG,
                "doCopyAndZip error : ${e.stackTraceToString()}"
            )
            return false
        }
        ResourceManager.instance.saveResource("gx_cocos_main", zipPath)
        return true
    }


    /**
     * Deletes exitFolder plus the folder name derived from `name`, unzips the asset into
     * destinationFolder using AppConfig's application, and saves destinationFolder under appKey.
     * Any exception during unzip is logged and returns false, and nothing is saved.
     */
    private suspend fun doResCopyAndZip(
        appKey: String,
        name: String,
        destinationFolder: String,
        exitFolder: String
    ): Boolean {

        // 使用zip文件名称去掉后缀作为要删除的文件夹名
        XLog.instance.debug(TAG, "zip路径 START $name")
        FileUtils2.delete(exitFolder + ResFileUtils.getFolderName(name))
        try {
            ZipUtils.unzipFromAssets(AppConfig.instance.application, name, destinationFolder)
        } catch (e: Exception) {
            e.printStackTrace()
            XLog.instance.debug(TAG, "doCopyAndZip error : ${e.stackTraceToString()}")
            return false
        }
        ResourceManager.instance.saveResource(appKey, destinationFolder)
        return true
    }

}
