/*
 * Shows a web page in a WebView screen built on WebBrowserActivity, signed in with a token that
 * AuthTokenViewModel fetches once the view is set up. getRealUrl picks the host from the backend
 * API URL and adds user and pay-config data as query parameters before loadUrl runs. File inputs
 * on the page reach JockeyWebChromeClient, which keeps the WebView callback and calls chooseFile
 * to open a picker (request 1002) or the camera (request 1050). onActivityResult offers each
 * result to the JsBridge first and then completes the waiting callback. Back events go to the page
 * for URLs in the two lists and are handled natively for all others.
 */
package com.baijiahulian.maodou.common_athena.ui

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.utils.FileUriUtil
import com.ixtavan.ei.common.utils.GenericTypeUtils
import com.ixtavan.ei.common.utils.KeyboardUtils
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.utils.KeyboardManager
import com.baijiahulian.maodou.common_athena.R
import com.baijiahulian.maodou.common_athena.constant.AthenaHost
import com.baijiahulian.maodou.common_athena.jsbridge.JsBridge
import com.baijiahulian.maodou.common_athena.utils.createFile
import com.baijiahulian.maodou.common_athena.viewmodel.AuthTokenViewModel
import com.baijiahulian.maodou.module_network.constant.PayConfigConstant
import java.io.File
import java.net.URLEncoder
import io.reactivex.rxkotlin.addTo
import me.jessyan.autosize.internal.CancelAdapt
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject

/**
 * Implementing CancelAdapt turns off AutoSize screen adaptation for this activity.
 */
class AthenaWebViewActivity : WebBrowserActivity(), CancelAdapt {
    /**
     * Set by onShowFileChooser and waiting for a result; onActivityResultAboveL or
     * cancelFilePathCallback must answer it and set it back to null.
     */
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Written by takePhoto and read again for request 1050, because a capture that writes to
     * EXTRA_OUTPUT may return no data intent.
     */
    private var photoUri: Uri? = null
    private var photoSaveFile: File? = null
    /**
     * Read from the intent extra in getIntentData; it is false when the extra is absent.
     */
    private var shouldBoostLight = false
    /**
     * Height of the root layout, measured once after layout; the keyboard callbacks size the
     * layout from this value.
     */
    private var contentHeight = 0

    /**
     * Both lists are checked against webView.url by exact string match in onBackPressed.
     * pageBackByNative(0) removes the current URL from both.
     */
    val handleBackEventByH5Urls = arrayListOf<String>()//由H5自行处理back事件的地址
    val handleJsBridgeBackEventByH5Urls = arrayListOf<String>()//back事件通过JsBridge交给js处理的地址

    private var defaultLight = 255f

    /**
     * Replaced in initJsBridge by the default instance after events are registered on this
     * activity's WebView; released in onDestroy.
     */
    private var jsBridge = JsBridge.getDefault()

    /**
     * Created while the activity is constructed, so it runs on the main looper; its only task is
     * the delayed log upload, which onDestroy removes.
     */
    private var mainHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets ARouter inject route parameters into this instance once the base onCreate has run.
        ARouter.getInstance().inject(this);
    }

    override fun initView() {
        super.initView()
        // The WebView is set up and the bridge registered before requestToken. The page loads
        // later, only when the token request succeeds.
        initWebView()
        initJsBridge()
        requestToken()
        initListener()
        sendLog()
    }

    private fun initListener(){
        findViewById<ImageView>(R.id.closeBtn).setOnClickListenerWithEffect(this)
    }

    private fun sendLog() {
        // Uploads the log file 20000 ms (20 s) after initView, unless onDestroy has removed the
        // callback first.
        mainHandler.postDelayed(Runnable {
            XLog.instance.uploadFile()
        }, 20000)
    }

    /**
     * The request runs on an IO thread and its result comes back on the main thread. The
     * disposable goes into compositeDisposable.
     */
    private fun requestToken(){
        val d = (mViewModel as AuthTokenViewModel).getAthenaAuthToken()
            .ioToMain()
            .subscribe(
                {
                    XLog.instance.debug(TAG,"接口返回token")
                    webUrl = getRealUrl(it.imToken)
                    // getRealUrl always returns the host plus "/auth/authorize?…", so this check
                    // only guards the nullable webUrl.
                    if (!TextUtils.isEmpty(webUrl)) {
                        loadUrl(webUrl!!)
                    }
                    // Posted so keyboard handling starts after the layout pass that follows
                    // loadUrl.
                    webView.post{
                        handleH5KeyBoard()
                    }
                }, {
                    XLog.instance.debug(TAG,"网络错误"+it.message)
                    showToastOnTop("网络错误")
                })
        d.addTo(compositeDisposable)
    }

    /**
     * 键盘适配
     */
    private fun handleH5KeyBoard() {
        // Posted because the root height is 0 until layout. The title height is 44 dp in pixels.
        // Example: root 1800 px and keyboard 700 px give 1100 px on show and 1800 px again on
        // hide.
        webView.post {
            val titleheight = AutoSizeUtils.dp2px(this@AthenaWebViewActivity, 44f)
            contentHeight = findViewById<ConstraintLayout>(R.id.rootLayout).height
            KeyboardManager.assistActivity(this@AthenaWebViewActivity, titleheight, 0, contentHeight, object : KeyboardManager.OnSoftKeyboardListener {
                override fun onShow(keyboardHeight: Int) {
                    findViewById<ConstraintLayout>(R.id.rootLayout).layoutParams.height = contentHeight - keyboardHeight
                }

                override fun onHide() {
                    findViewById<ConstraintLayout>(R.id.rootLayout).layoutParams.height = contentHeight
                }
            }, true)
        }
    }

    /**
     * Builds the authorize URL for the current backend environment.
     */
    private fun getRealUrl(token: String): String {
        var im_vendor_host: String = ""
        val apiUrl = BackendEnv.instance.apiUrl

        // Matches apiUrl exactly. Any other value, even one with a trailing slash, falls to the
        // else branch and uses the PRODUCT host.
        when (apiUrl) {
            "https://api.app.example" -> {
                XLog.instance.debug(TAG,"线上环境")
                im_vendor_host = AthenaHost.PRODUCT.host
            }
            "https://beta-api.app.example" -> {
                XLog.instance.debug(TAG,"BETA 环境")
                im_vendor_host = AthenaHost.BETA.host
            }
            "https://test-api.app.example" ->{
                XLog.instance.debug(TAG,"TEST 环境")
                im_vendor_host = AthenaHost.DEV.host
            }
            else -> {
                XLog.instance.debug(TAG,"其他环境")
                im_vendor_host = AthenaHost.PRODUCT.host
            }
        }
        XLog.instance.debug(TAG,"im_vendor_host:$im_vendor_host")

        val authToken = "authToken=${token}"
        val from = "&from=sample_app"
        val kefuNumber = "&kefuNumber=100000310"
        // Names are encoded with URLEncoder, so a space becomes "+". Mobile and customerId go in
        // unencoded, and a null userInfo puts the text "null" in the URL.
        val avatar = "&avatar=${Uri.encode(AuthManager.instance.userInfo?.avatar, "utf-8")}"
        val displayName = "&displayName=${URLEncoder.encode(AuthManager.instance.userInfo?.nickName, "utf-8")}"
        val mobile = "&mobile=${AuthManager.instance.userInfo?.phone}"
        val userName = "&userName=${URLEncoder.encode(AuthManager.instance.userInfo?.nickName, "utf-8")}"
        val homepage = "&homepage=App${Uri.encode("首页", "utf-8")}"
        val customerId = "&customerId=${AuthManager.instance.userInfo?.userId}"
        val titlebarLess = "&titlebarLess=1"
        //增加扩展信息 会员权益
        val userLevel = ConfigManager.instance.getVipName()
        val extend = "{\"会员权益\":\"${userLevel}\"}"
        XLog.instance.debug(TAG,"extend:$extend")

        val product: java.lang.StringBuilder = java.lang.StringBuilder()
        try {
            //支付页商品信息
            var infoArray = ArrayList<Map<String, *>>()
            // Product names are used only when globalPayConfig is a Map and its "productInfo"
            // entry is a List. Any exception is only logged, and product keeps whatever was
            // appended before it.
            if (PayConfigConstant.globalPayConfig is Map<*, *>) {
                val payConfig = PayConfigConstant.globalPayConfig as Map<String, *>
                if (payConfig["productInfo"] is List<*>) {
                    infoArray = payConfig["productInfo"] as ArrayList<Map<String, *>>
                }
            }
            XLog.instance.debug(TAG,"array:${infoArray.size}")
            // Joins the names with "、": entries A, B, C give "A、B、C". An entry without "proName"
            // adds the text "null".
            for (item in 0 until infoArray.size) {
                product.append(infoArray[item]["proName"])
                if (item != infoArray.size - 1) {
                    product.append("、")
                }
            }

            XLog.instance.debug(TAG,"productType:$product")
        } catch (e: Exception) {
            XLog.instance.debug(TAG,"e:${e.message}")

        }
        // This JSON is URL-encoded and sent as the extend parameter. Example: VIP name X and
        // products "A、B" give {"会员权益":"X","支付页商品":"A、B"}.
        val resultExtend = "{\"会员权益\":\"${userLevel}\",\"支付页商品\":\"$product\"}"
        val resultUrl = "$im_vendor_host/auth/authorize?" +
                "$authToken$from$kefuNumber$avatar$displayName$mobile$userName$homepage$customerId" +
                "&extend=${URLEncoder.encode(resultExtend, "utf-8")}$titlebarLess"

        // Hides the token in the log by replacing the whole "authToken=<token>" text.
        XLog.instance.debug(TAG,"resultUrl:${resultUrl.replace(authToken, "authToken=***")}")
        return resultUrl
    }

    override fun getIntentData() {
        super.getIntentData()
        shouldBoostLight = intent.getBooleanExtra("shouldBoostLight", false)
    }

    private fun initJsBridge(){
        // Needs the WebView to exist, so it runs from initView after super.initView.
        jsBridge = JsBridge.getDefault().apply {
            registerJsBridgeEvents(this@AthenaWebViewActivity, webView)
        }
    }

    private fun initWebView() {
        // 支持Cookie的第三方跨域
        try {
            // Lets the page keep third-party cookies. Any failure is printed and ignored.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // 支持webview下载功能
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            try {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse(url)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * An inner class, so it can store the pending callback and call chooseFile on the activity.
     */
    inner class JockeyWebChromeClient : BaseWebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            XLog.instance.debug(TAG,"onShowFileChooser")

            mUploadCallbackAboveL = filePathCallback
            chooseFile(fileChooserParams)
            // Returning true takes ownership of filePathCallback. It must then be answered, with
            // results or null, before the WebView can open another chooser.
            return true
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // Returning true marks page console messages as handled.
            return true
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }

    override fun getWebChromeClient(): WebChromeClient {
        return JockeyWebChromeClient()
    }

    private fun chooseFile(fileChooserParams: WebChromeClient.FileChooserParams?) {
        val type = if (fileChooserParams?.isCaptureEnabled == true) {
            run captureType@{
                fileChooserParams?.acceptTypes?.forEach {
                    XLog.instance.debug(TAG,"acceptTypes.forEach=$it")
                    when (it) {
                        "image/*" -> return@captureType 4
                        "video/*" -> return@captureType 5
                    }
                }
                0
            }
        } else {
            fileChooserParams?.acceptTypes?.fold(0) { type, it ->
                XLog.instance.debug(TAG,"acceptTypes.forEach=$it")
                return@fold when (it) {
                    "image/*" -> 1
                    "video/*" -> if (type == 1) 3 else 2
                    else -> type
                }
            } ?: 0
        }
        XLog.instance.debug(TAG,"chooseFile: chooseType=$type")
        when (type) {
            // Every picker branch uses request 1002 and allows more than one item, so results may
            // come back in ClipData.
            1 -> {
                // picture
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(
                    Intent.createChooser(i, "Image Chooser"),
                    1002
                )
            }
            2 -> {
                // video
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "video/*"
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(
                    Intent.createChooser(i, "Video Chooser"),
                    1002
                )
            }
            3 -> {
                // image + video
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "*/*"
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(
                    Intent.createChooser(i, "Image Chooser"),
                    1002
                )
            }
            4 -> {
                // picture capture
                takePhoto(4)
            }
            5 -> {
                // video capture
                takePhoto(5)
            }
            else -> {
                // file
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "*/*"
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1002
                )
            }
        }
    }

    /**
     * @param targetCode 4-image 5-video
     */
    private fun takePhoto(targetCode: Int){
        // The file goes under DCIM/camera on external storage and is named with the current time
        // in milliseconds, .jpg for code 4 and .mp4 otherwise.
        val takePictureIntent = Intent()
        photoSaveFile = if (targetCode == 4) {
            takePictureIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
            createFile("${Environment.getExternalStorageDirectory().path}/DCIM/camera" + "/IMG_${System.currentTimeMillis()}" + ".jpg")
        } else {
            takePictureIntent.action = MediaStore.ACTION_VIDEO_CAPTURE
            createFile("${Environment.getExternalStorageDirectory().path}/DCIM/camera" + "/VIDEO_${
                System.currentTimeMillis()}" + ".mp4")
        }

        // 添加这一句表示对目标应用临时授权该Uri所代表的文件
        if (Build.VERSION.SDK_INT >= 24) {
            // Grants the camera app read access to the URI on API 24 and above.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        photoUri = FileUriUtil.getUriForFile(
            this,
            photoSaveFile
        )
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        // The capture result is handled under request 1050 in onActivityResult.
        startActivityForResult(
            takePictureIntent,
            1050
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The close button uses the same back routing as the hardware back key.
            R.id.closeBtn -> {
                onBackPressed()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        XLog.instance.debug(TAG,"onActivityResult: requestCode=$requestCode, resultCode=$resultCode, data is " +
                "null=${data == null}")
        // The bridge gets the result first. If it reports the result as handled, the pending file
        // callback is left as it is.
        if (jsBridge.onActivityResult(requestCode, resultCode, data)) {
            return
        }
        // Any result that is not OK and that the bridge did not handle cancels the pending chooser
        // with null.
        if (resultCode != Activity.RESULT_OK) {
            cancelFilePathCallback()
            return
        }
        // OK results for other request codes do nothing, so the callback keeps waiting.
        when (requestCode) {
            1002 -> {
                if (mUploadCallbackAboveL == null) return
                onActivityResultAboveL(data)
            }
            1050 -> {
                if (mUploadCallbackAboveL == null) return
                // Wraps photoUri in an intent so the capture goes through the same delivery path
                // as a picked file.
                onActivityResultAboveL(Intent().apply {
                    this.data = photoUri
                })
            }
        }
    }

    /**
     * ClipData items come first. Otherwise the single data URI is used, and with neither an empty
     * array is sent. The callback is cleared after every delivery.
     */
    private fun onActivityResultAboveL(data: Intent?) {
        if (mUploadCallbackAboveL == null) return
        var results: Array<Uri> = arrayOf()
        if (data != null) {
            val dataString = data.dataString
            val clipData: ClipData? = data.clipData
            if (clipData != null) {
                results = Array(clipData.itemCount) { i ->
                    clipData.getItemAt(i).uri
                }
            }
            // When both a data URI and clip items are present, the clip items are what get
            // delivered.
            if (clipData == null && dataString != null) {
                results = arrayOf(Uri.parse(dataString))
            }
        }
        mUploadCallbackAboveL?.onReceiveValue(results)
        mUploadCallbackAboveL = null
    }

    // 来自外部（非RESULT_OK）的FilePathCallback，取消，否则再次点击无响应
    private fun cancelFilePathCallback() {
        mUploadCallbackAboveL?.run {
            onReceiveValue(null)
            mUploadCallbackAboveL = null
        }
    }

    override fun onDestroy() {
        // Releases the bridge and cancels the delayed upload before the base teardown.
        jsBridge.release()
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Always consumes back, so the system's default back handling does not run as well.
            KeyEvent.KEYCODE_BACK -> {
                onBackPressed()
                true
            }
            else-> super.onKeyDown(keyCode, event)
        }
    }

    override fun onBackPressed() {
        XLog.instance.debug(TAG,"onBackPressed is called")
        // Hides the keyboard before choosing a route.
        KeyboardUtils.hideKeyboard(webView, this)
        if (handleJsBridgeBackEventByH5Urls.contains(webView.url)){
            val jsonObject = JSONObject()
            jsonObject.put("BackType",0)
            // Sends getPageBack with {"BackType":0} to the page and skips native back.
            webView.callHandler("getPageBack", jsonObject)
            return
        } else if (handleBackEventByH5Urls.contains(webView.url)) {
            HashMap<String, Any>().apply {
                put("BackType", 0)
            }
            // For these URLs it returns without any native navigation.
            return
        } else {
            pageBackByNative(0)
        }
    }

    /**
     * backType 0 removes the current URL from both lists and runs the base back handling; any
     * other value finishes the activity at once.
     */
    fun pageBackByNative(backType: Int){
        XLog.instance.debug(TAG,"pageBackByNative:$backType")
        if (backType==0){
            handleBackEventByH5Urls.remove(webView.url)//清除由H5处理返回事件的Url
            handleJsBridgeBackEventByH5Urls.remove(webView.url)//清除需要JsBridge触发返回事件的Url
            super.onBackPressed()
        } else{
            finish()
        }
    }

    override fun createViewModel(): AuthTokenViewModel {
        // Takes the view-model class from the generic type of the superclass and uses the base
        // factory when one is provided.
        val clazz = GenericTypeUtils.getActualType<AuthTokenViewModel>(this.javaClass.superclass!!)

        return if (getViewModelFactory() == null) {
            ViewModelProvider(this).get(clazz)
        } else {
            ViewModelProvider(this, getViewModelFactory()!!).get(clazz)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    companion object {
        private const val TAG = "AthenaWebViewActivity"
    }

}
