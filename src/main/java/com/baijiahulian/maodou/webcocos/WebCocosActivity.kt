package com.baijiahulian.maodou.webcocos

import android.Manifest
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_web_cocos.*
import java.io.File

/**
 * A Cocos web game (route /webcocos/WebCocosActivity): the Cocos shell the app unpacks at start
 * (files/web_cocos/web-mobile) plays the package of the "cocos_url" extra. The page asks for the
 * microphone with checkPermission and has its reading evaluated with speech; both answers go back
 * to it through window.callbackMap.
 */
class WebCocosActivity : BaseActivity(), SpeechManager.SpeechListener {

    private var cocosUrl = ""
    private var appId = -1
    private var sourceRuleName = ""
    private val disposable = CompositeDisposable()

    override fun getLayout(): Int = R.layout.activity_web_cocos

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cocosUrl = intent.getStringExtra(KEY_COCOS_URL).orEmpty()
        appId = intent.getIntExtra(KEY_APP_ID, -1)
        sourceRuleName = intent.getStringExtra(KEY_SOURCE_RULE_NAME).orEmpty()
        XLog.d(TAG, "onCreate cocosUrl:$cocosUrl appId:$appId sourceRuleName:$sourceRuleName")
        if (cocosUrl.isEmpty()) {
            finish()
            return
        }
        playBgMusic(false)
        initWebView()
    }

    @SuppressLint("SetJavaScriptEnabled", "addJavascriptInterface")
    private fun initWebView() {
        val settings = webCocosWebView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.mediaPlaybackRequiresUserGesture = false
        webCocosWebView.webViewClient = WebViewClient()
        webCocosWebView.addJavascriptInterface(WebCocosJsBridge(), "maodou")
        val index = File(filesDir, "web_cocos" + File.separator + "web-mobile" + File.separator + "index.html")
        val page = Uri.fromFile(index).buildUpon()
            .appendQueryParameter("sourcePackageUrl", cocosUrl)
            .appendQueryParameter("appId", appId.toString())
            .build()
        webCocosWebView.loadUrl(page.toString())
    }

    override fun finished(model: VoiceBackResultBean) {
        callPage("speech", Gson().toJson(model))
    }

    private fun callPage(name: String, json: String) {
        webCocosWebView.post {
            webCocosWebView.evaluateJavascript("window.callbackMap.$name(JSON.stringify($json))", null)
        }
    }

    override fun onDestroy() {
        disposable.dispose()
        webCocosWebView.destroy()
        super.onDestroy()
    }

    inner class WebCocosJsBridge : BaseJsBridge() {

        @JavascriptInterface
        fun speech(data: String) {
            SpeechManager.instance.speech(data, this@WebCocosActivity)
        }

        /**
         * data: the PermissionModel the page needs; the answer says which of them are granted.
         */
        @JavascriptInterface
        fun checkPermission(data: String) {
            val asked = Gson().fromJson(data, PermissionModel::class.java)
            val names = mutableListOf<String>()
            if (asked.isOpenAudio) names += Manifest.permission.RECORD_AUDIO
            if (asked.isOpenCamera) names += Manifest.permission.CAMERA
            if (asked.isOpenStore) names += Manifest.permission.WRITE_EXTERNAL_STORAGE
            val granted = PermissionModel()
            runOnUiThread {
                RxPermissions(this@WebCocosActivity).requestEach(*names.toTypedArray())
                    .subscribe({
                        when (it.name) {
                            Manifest.permission.RECORD_AUDIO -> granted.isOpenAudio = it.granted
                            Manifest.permission.CAMERA -> granted.isOpenCamera = it.granted
                            else -> granted.isOpenStore = it.granted
                        }
                    }, {
                        XLog.e(TAG, "checkPermission ${it.message}")
                    }, {
                        callPage("checkPermission", Gson().toJson(granted))
                    }).addTo(disposable)
            }
        }
    }

    companion object {
        const val TAG = "WebCocosActivity"
        const val KEY_COCOS_URL = "cocos_url"
        const val KEY_APP_ID = "app_id"
        const val KEY_SOURCE_RULE_NAME = "source_rule_name"
    }
}
