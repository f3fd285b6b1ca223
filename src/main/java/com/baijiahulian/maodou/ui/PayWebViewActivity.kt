package com.baijiahulian.maodou.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.PayStatusManager
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.event_bus.CommonBusEvent
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.VisitorLoginEvent
import com.ixtavan.ei.utils.KeyboardManager
import com.ixtavan.ei.utils.UrlHandler
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common_log.LogReporter
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.common_share.WeChatApiHolder
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.data.repo.HomeCourseRepo
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.data.vo.PayOrderInfo
import com.baijiahulian.maodou.data.vo.PayOrderState
import com.baijiahulian.maodou.dialog.PayCancelDialogFragment
import com.baijiahulian.maodou.dialog.PayDialogFragment
import com.baijiahulian.maodou.dialog.PayStayDetailDialogFragment
import com.baijiahulian.maodou.dialog.SharePoemCardRetainDialogFragment
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.home.UnlockExperienceClassRefreshHomeEvent
import com.baijiahulian.maodou.module_network.constant.PayConfigConstant
import com.baijiahulian.maodou.res.database.ResourceRepository
import com.baijiahulian.maodou.rnlib.module.PayFinishedEvent
import com.baijiahulian.maodou.share.ShareActivityHolder
import com.baijiahulian.maodou.ui.transfer_introduction.ShareUploadEvent
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.RouteDistributor
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.PayViewModel
import com.baijiahulian.maodou.wxapi.WXSkip
import com.baijiahulian.maodou.wxapi.WebCallMiniBean
import com.baijiahulian.pay.sdk.PaySdk
import com.bytedance.labcv.resource.file.FileUtils
import com.google.gson.Gson
import com.growingio.android.sdk.autoburry.VdsAgent
import com.meituan.android.walle.WalleChannelReader
import com.tencent.mmkv.MMKV
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_common_webview.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.Serializable

/**
 * Open so that subclasses can override needReSetAutoSize and the open bridge methods. The type
 * parameter V is not used by the shown code.
 */
open class PayWebViewActivity<V> : BaseMvvmActivity<PayViewModel>() {

    /**
     * True only while the order-state polling started by a RESULT_OK pay result is running. Poll
     * results 2 and 3 reset it to false. While it is true, onBackPressed does nothing, so the user
     * cannot leave in the middle of a poll.
     */
    private var isPaySuccess = false

    /**
     * Time at which the native pay screen returned RESULT_OK. When polling later reports success,
     * it is subtracted from the current time to give the order_callback_success duration.
     */
    private var paySuccessTime = 0L

    /**
     * Set on the pay-success route dialog in realShowPaySuccessDialog. On dismiss it may chain a
     * second dialog, but only if the WeChat API holder is set, the app is installed, and a
     * CommonRouteDialogBean is stored under "paySuccessAgainPop" in the "home_mmkv" store. If any
     * of these is missing, nothing more is shown.
     */
    private val paySuccessDismissListener = object : DialogFragmentDismissListener {
        override fun onDismiss(which: Int, dialog: DialogInterface) {
            val iwxapi = WeChatApiHolder.api
            if (iwxapi == null || !iwxapi.isWXAppInstalled) {
                return
            }
            // The elvis return covers the case where no bean was ever stored, so that case quietly
            // shows nothing.
            val commonRouteDialogBean = MMKV.mmkvWithID("home_mmkv")
                .decodeParcelable("paySuccessAgainPop", CommonRouteDialogBean::class.java) ?: return
            val commonDialogFragment = ARouter.getInstance()
                .build("/dialog/verifiRouteDialog")
                .withSerializable("can_buy_bean", commonRouteDialogBean)
                .navigation(this@PayWebViewActivity) as BaseDialogFragment<*>
            commonDialogFragment.show(supportFragmentManager, "paySuccessAgain")
        }
    }
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity. Each MESSAGE_PAY_LOOP runs one order-state query. The loop keeps
     * itself going by posting a new delayed message, and only results 2 or 3, or the removal of
     * messages in onDestroy, end it.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MESSAGE_PAY_LOOP -> {
                    // The order id comes from the payOrderInfo set by the most recent buyCourse
                    // call. The query runs on IO and the result is handled on main through
                    // ioToMain.
                    val disposable = mViewModel.loopPayOrderState(
                        AuthManager.instance.userId,
                        payOrderInfo.order.orderId
                    )
                        .ioToMain()
                        .subscribe({ payOrderState: PayOrderState ->
                            when (payOrderState.type) {
                                // Order still in progress: query again after DELAY_TIME, which is
                                // one second.
                                1 -> {
                                    XLog.d(TAG, "handleMessage: PAY_RESULT_CODE_PAYING")
                                    sendEmptyMessageDelayed(MESSAGE_PAY_LOOP, DELAY_TIME)
                                }

                                // Order confirmed. Clearing isPaySuccess re-enables the back key.
                                // The page is told through its payCallBack, and hasBuySuccess is
                                // set so that the exit flow no longer shows the detail retention
                                // dialog.
                                2 -> {
                                    XLog.d(TAG, "handleMessage: PAY_RESULT_CODE_SUCCESS")
                                    isPaySuccess = false
                                    reportPaySuccess("客户端")
                                    val orderSuccessTime = System.currentTimeMillis()
                                    XLog.d(
                                        TAG,
                                        "orderSuccessTime:$orderSuccessTime  paySuccessTime:$paySuccessTime"
                                    )
                                    // Example: the pay screen returned at 10_000 ms and the
                                    // success arrived at 12_500 ms, so 2500 is reported both as
                                    // the string "2500" and as a number.
                                    val time = (orderSuccessTime - paySuccessTime)
                                    ReportConstants.report("order_callback_success",
                                        ReportConstants.createJSONObject(hashMapOf<String, Any>().apply {
                                            this["time"] = time.toString()
                                            this["time_int"] = time
                                        }))
                                    EventBus.getDefault().post(RefreshHomeEvent())//刷新首页
                                    showHideLoading(false)
                                    // The JS function name is whatever buyCourse read from the
                                    // payCallBack field. The result object is inlined as a JS
                                    // object literal.
                                    webView?.evaluateJavascript("javascript:window.callbackMap.${payCallBack}({\"result\":\"success\"})",
                                        null);
                                    showPaySuccessDialog(false)
                                    hasBuySuccess = true
                                    // goHome only navigates away when the from extra is "expand";
                                    // otherwise the activity stays on the page.
                                    goHome()
                                }

                                // Order failed. No new message is posted, so polling stops here
                                // and the page receives the fail result.
                                3 -> {
                                    XLog.d(TAG, "handleMessage: PAY_RESULT_CODE_FAILED")
                                    isPaySuccess = false
                                    showHideLoading(false)
                                    webView?.evaluateJavascript("javascript:window.callbackMap.${payCallBack}({\"result\":\"fail\"})",
                                        null);
                                    reportPayFailed(
                                        "{\"result\":\"fail\"}",
                                        -1,
                                        "客户端"
                                    )
                                }
                            }
                        }, { throwable: Throwable ->
                            showToast(R.string.pay_net_error)
                            // A request error is reported and then polling is rescheduled, so
                            // network errors do not end the loop. Only a definite 2 or 3 does.
                            reportPayFailed(
                                throwable.message ?: "",
                                -1,
                                "客户端获取结果"
                            )
                            sendEmptyMessageDelayed(MESSAGE_PAY_LOOP, DELAY_TIME)
                        })
                    // Collected into compositeDisposable together with the config request made in
                    // showPaySuccessDialog.
                    disposable.addTo(compositeDisposable)
                }
            }
        }
    }

    /**
     * The synthetic import binds webView, goBackBtn, closeBtn, webTitle, loadingCl, loadingTipFtv
     * and rootLayout from this layout.
     */
    override fun getLayout(): Int = R.layout.activity_common_webview
    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    /**
     * Hook for subclasses. When it returns true, onCreate sets the AutoSize screen width to the
     * current display width before super.onCreate runs.
     */
    open fun needReSetAutoSize(): Boolean = true

    /**
     * A default instance until buyCourse replaces it with the order parsed from the page's JSON.
     * showPayDialog and the poll loop both read it.
     */
    private var payOrderInfo = PayOrderInfo()

    /**
     * Non-null from showPayDialog until that dialog's dismiss callback or onDestroy clears it.
     */
    private var payDialogFragment: PayDialogFragment? = null

    /**
     * True between onResume and onPause. The pay dialog's dismiss handler only offers the cancel
     * dialog when dismissal happens while the activity is in front.
     */
    private var isActivityResume = false

    /**
     * Height of rootLayout, measured after a local page starts loading. The keyboard listener
     * shrinks the layout from this value and restores it when the keyboard hides.
     */
    private var contentHeight = 0

    /**
     * Replaced in initData by the arg_param_from_type extra, which defaults to 0 when the extra is
     * absent.
     */
    private var paramFromType = -1

    /**
     * From the page_source extra. initView appends it as the pageSource parameter of the remote
     * URL and of the customer page default base URL.
     */
    private var pageSource = ""

    /**
     * Second choice for the local pay page's pageSource, after a pageSource parameter on
     * originUrl.
     */
    private var payWebPageSourceFromIntent = ""

    /**
     * Filled as a side effect of localParamRemoved when the link carried paywebpagesource. It is
     * the third choice for the local pay page's pageSource.
     */
    private var payWebPageSourceFromLink = ""

    /**
     * Set by any purchase or redeem success. It makes doPayStayDetail skip the detail retention
     * dialog and simply finish.
     */
    private var hasBuySuccess = false

    /**
     * Set by the page through the methodsIsOk bridge call; here it is only logged in
     * doPayStayDetail.
     */
    private var methodsIsOk = false

    /**
     * Taken at the very start of onCreate. The methodsIsOk bridge call reports the time elapsed
     * since then as time_interval.
     */
    private var enterTime = 0L

    /**
     * Set by refreshWebView after a login. When the detail retention dialog is cancelled, it makes
     * the cancel path open HomePoemActivity with a cleared task before finishing.
     */
    private var isLoginSuccess = false //是否是登陆后的支付页

    /**
     * Holds the status from PayStatusManager: the local page status when a local page loads, the
     * native pay status when buyCourse is called.
     */
    private var payStatus = -1

    /**
     * From the from extra. Only the value "expand" makes goHome navigate to a home screen and
     * finish.
     */
    private var from = ""

    /**
     * Set at the end of onCreate. Exit reports divide the elapsed milliseconds by 1000 to get
     * whole seconds on the page.
     */
    private var startToLoad = 0L

    /**
     * Set from the afterGoTo field in callMiniprogram. The value "gotoMap" makes the next onResume
     * open the RN shareMap entry and finish.
     */
    private var afterGoToWeiXinMiniprogram = ""

    /**
     * The giftId query value of the stripped URL. It can be null when the parameter is missing,
     * which is why reports fall back to "".
     */
    private var giftId: String? = ""

    /**
     * The working URL. initData sets it without paywebpagesource, and initView then appends the
     * app parameters to it. Most page-type checks read it after that point.
     */
    private var url: String? = null

    /**
     * When false, a remote page loads originUrl without any of the appended parameters.
     */
    private var needExternParams = true

    /**
     * Snapshot of url after localParamRemoved but before initView appends parameters. Query
     * lookups for pageSource and appfrom read from it.
     */
    private var originUrl = ""

    /**
     * Read from the giftName extra only for KuoPing pages, and used as product_page in their
     * reports.
     */
    private var giftName = ""

    /**
     * Name of the window.callbackMap function that receives the native pay result, as sent by the
     * page in buyCourse.
     */
    private var payCallBack = ""

    /**
     * Pending WebView file-chooser callback. It is stored in onShowFileChooser and answered in
     * onActivityResult for FILE_SELECT.
     */
    private var filePath: ValueCallback<Array<Uri>>? = null

    /**
     * Order matters here. initData must run before initView, because initView builds the load URL
     * from url, originUrl and the page-source fields that initData fills. EventBus is registered
     * last, so events posted before that point are not received.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (needReSetAutoSize()) {
            AutoSizeConfig.getInstance().screenWidth = resources.displayMetrics.widthPixels;
        }
        enterTime = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
        initData()
        initView()
        initListener()
        ReportUtils.reportWithSelfServer(
            "route_product_detail",
            "successfully_entered_the_container"
        )

        // Checked against url as already extended by initView. The KuoPing test only looks for
        // substrings that survive that step.
        isKuoPingPage(url).let {
            if (it) {
                ReportConstants.report(
                    "browse_the_commodity_details_page",
                    ReportConstants.createJSONObject(hashMapOf<String, Any>().apply {
                        this["product_page"] = giftName
                    })
                )
            }
        }
        EventBus.getDefault().register(this)
        startToLoad = System.currentTimeMillis()

        // UV is only reported for product detail URLs.
        if (url?.contains("productDetails") == true) {
            reportUV()
        }
    }

    /**
     * Runs mViewModel.reportUV in lifecycleScope, so it is cancelled with the activity. The empty
     * exception handler swallows any failure so that it cannot crash the screen.
     */
    private fun reportUV(){
        this@PayWebViewActivity.lifecycleScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, _ -> }) {
            mViewModel.reportUV()
        }
    }

    /**
     * Reads every intent extra the screen depends on. Missing string extras become "", and missing
     * flags take the defaults shown.
     */
    private fun initData() {
        // A missing url extra yields "" rather than null, so the later url!! calls in initView do
        // not meet null.
        url =
            localParamRemoved(intent.getStringExtra("url"))
        needExternParams =
            intent.getBooleanExtra("pay_activity_key_need_extern_params", true)
        originUrl = url ?: ""
        paramFromType = intent.getIntExtra("arg_param_from_type", 0)
        pageSource = intent.getStringExtra("page_source") ?: ""
        payWebPageSourceFromIntent = intent.getStringExtra("paywebpagesource") ?: ""
        from = intent.getStringExtra("from") ?: ""
        XLog.d(TAG, "initData: url = ${url}")
        this@PayWebViewActivity.playBgMusic(false)
        // Parsed from the stripped URL, so paywebpagesource never interferes with it.
        giftId = getGiftId(url)
        isKuoPingPage(url).let {
            if (it) {
                giftName = intent.getStringExtra("giftName") ?: ""
                XLog.d(TAG, "giftName:$giftName")
            }
        }
    }

    /**
     * Removes the paywebpagesource parameter and keeps its value. Example:
     * "p?a=1&paywebpagesource=home&b=2" becomes "p?a=1&b=2", with payWebPageSourceFromLink set to
     * "home". A URL without that parameter is rebuilt unchanged, and null or empty input returns
     * "".
     */
    private fun localParamRemoved(url: String?): String {
        if (TextUtils.isEmpty(url)) return ""
        val uri = Uri.parse(url!!)
        val newUriBuilder: Uri.Builder =
            uri.buildUpon()
        val queryParameterNames =
            uri.queryParameterNames
        if (queryParameterNames.contains("paywebpagesource")) {
            // The query is cleared and rebuilt from the parameter names. Because getQueryParameter
            // returns only the first value for a name, a repeated key keeps just its first value,
            // and names that are empty are dropped.
            newUriBuilder.clearQuery()
            for (queryName in queryParameterNames) {
                if (TextUtils.isEmpty(queryName)) continue
                if (queryName != "paywebpagesource") {
                    newUriBuilder.appendQueryParameter(queryName, uri.getQueryParameter(queryName))
                } else {
                    payWebPageSourceFromLink =
                        uri.getQueryParameter(queryName) ?: ""
                }
            }
        }
        return newUriBuilder.build().toString()
    }

    /**
     * Both buttons send the same exit reports. The back button goes through onBackPressed, so it
     * walks the web history first, while the close button goes straight to the exit flow in
     * doPayStayDetail.
     */
    private fun initListener() {
        goBackBtn.setOnClickListenerWithoutEffect {
            if (isPayWeb()) {
                ReportUtils.reportWithSelfServer(
                    "route_product_detail",
                    "click_the_exit_button", hashMapOf<String, Any>().apply {
                        // Whole seconds since startToLoad. For example, 65_400 ms becomes 65.
                        this["time_int"] =
                            (((System.currentTimeMillis() - startToLoad) / (1000)).toInt())
                    })

            }
            if (isKuoPingPage(url)) {
                ReportConstants.report(
                    "click_exit_commodity_page_button",
                    ReportConstants.createJSONObject(hashMapOf<String, Any>().apply {
                        this["product_page"] = giftName
                    })
                )
            }
            onBackPressed()

        }
        closeBtn.setOnClickListenerWithoutEffect {
            if (isPayWeb()) {
                ReportUtils.reportWithSelfServer(
                    "route_product_detail",
                    "click_the_exit_button", hashMapOf<String, Any>().apply {
                        this["time_int"] =
                            (((System.currentTimeMillis() - startToLoad) / (1000)).toInt())
                    })
            }
            if (isKuoPingPage(url)) {
                ReportConstants.report(
                    "click_exit_commodity_page_button",
                    ReportConstants.createJSONObject(hashMapOf<String, Any>().apply {
                        this["product_page"] = giftName
                    })
                )
            }
            doPayStayDetail()
        }
    }

    /**
     * Configures the WebView and installs its clients. It then extends url in a fixed order
     * (appVersion, channel, pageSource, uid, isVisitor, androidAudit) and picks one of three load
     * paths: local pay page, local customer page, or remote URL.
     */
    private fun initView() {
        val websetting = webView?.settings;
        websetting?.setCacheMode(2); //不使用缓存，只从网络获取数据
        websetting?.setJavaScriptEnabled(true);
        websetting?.setDomStorageEnabled(true); // 开启 DOM storage
        websetting?.setUseWideViewPort(true);
        websetting?.setLoadWithOverviewMode(true);

        webView.settings.allowFileAccess = true // 设置允许访问文件数据
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = true

        // Exposed to page scripts as window.maodou. Only methods annotated with
        // JavascriptInterface are reachable from the page.
        webView.addJavascriptInterface(WebViewJsPay(), "maodou")
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                XLog.d(TAG, "onReceivedTitle title: $title")
                // The title shown comes from the back-forward list's current item, not from the
                // title argument.
                getWebTitle()
            }

            // Keeps the callback and opens the system image picker with request code FILE_SELECT.
            // Returning true tells the WebView that the app will answer the callback itself.
            override fun onShowFileChooser(
                mWebView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?,
            ): Boolean {
                XLog.d(TAG, "onShowFileChooser is called filePathCallback")
                this@PayWebViewActivity.filePath = filePathCallback
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = "image/*"
                startActivityForResult(intent, FILE_SELECT)
                return true
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                XLog.d(TAG, "onPageFinished url:${url} resources.displayMetrics.widthPixels:${resources.displayMetrics.widthPixels}")
               // Reset after every finished page load, so the AutoSize width keeps matching the
               // real display width.
               AutoSizeConfig.getInstance().screenWidth = resources.displayMetrics.widthPixels;
            }
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                XLog.d(TAG, "网页加载失败")
                // The error description is only added when the WebView supplied an error object.
                ReportUtils.reportWithSelfServer(
                    "route_product_detail",
                    "container_loaded_fail", hashMapOf<String, Any>().apply {
                        error?.let {
                            this["error"] = error.description.toString()
                        }
                    })
            }
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
            ): Boolean {
                // UrlHandler decides whether the app handles the navigation. Its boolean is passed
                // straight back as the override result.
                return UrlHandler(this@PayWebViewActivity).handleUrl(
                    view!!,
                    request?.url.toString(),
                )
            }
        }
        XLog.d(TAG, "拼接appVersion之前 url:$url")
        // Guarantees a "?" so every later step can append with "&". Example: "a/b" becomes "a/b?",
        // then "a/b?appVersion=5.27.20", then "…&channel=…" and so on. An existing "a/b?x=1" gets
        // "&appVersion=5.27.20" instead.
        if (!TextUtils.isEmpty(url) && !url!!.contains("?")) {
            url = "$url?"
        }

        //加上appversion
        if (!TextUtils.isEmpty(url) && !url!!.contains("appVersion")) {
            // The endsWith test avoids a "?&" sequence right after the "?" added above.
            url = if (url!!.endsWith("?")) {
                "${url}appVersion=5.27.20"
            } else {
                "$url&appVersion=5.27.20"
            }
        }

        // Channel name read from the installed APK, or "testid" when none is written in it.
        val channel = WalleChannelReader.getChannel(MainApplication.instance) ?: "testid"
        // Every one of these checks is a plain substring test on the whole URL. A parameter is
        // skipped if its name appears anywhere, for example inside the path.
        if (!TextUtils.isEmpty(url) && !url!!.contains("channel")) {
            url = "$url&channel=$channel"
        }

        if (!TextUtils.isEmpty(url) && !url!!.contains("pageSource")) {
            if (pageSource.isNotBlank()) {
                url = "$url&pageSource=$pageSource"
            } else {
                // Without a pageSource extra, the appfrom parameter of originUrl is used, and
                // "unknown" when that is missing too.
                val pageSourceParams = Uri.parse(originUrl).getQueryParameter("appfrom") ?: "unknown"
                url = "$url&pageSource=$pageSourceParams"
            }
        }
        if (!TextUtils.isEmpty(url) && !url!!.contains("uid")) {
            // If userInfo is null, string interpolation writes the literal text "null" as the
            // value.
            url = "$url&uid=${AuthManager.instance.userInfo?.uid}"
        }
        if (!TextUtils.isEmpty(url) && !url!!.contains("isVisitor")) {
            url =
                "$url&isVisitor=${AuthManager.instance.userInfo?.isVisitor}"
        }
        if (!TextUtils.isEmpty(url) && !url!!.contains("androidAudit")) {
            url = "$url&androidAudit=${if (AppConfig.isAudit()) 1 else 0}"
        }
        XLog.d(TAG, "拼接appVersion之后 url:$url")
        if (
            url!!.contains("&") && !url!!.contains("?")
        ) {
            url = url!!.replace("&", "?")
        }
        XLog.d(TAG, "处理参数后的 url:$url")

        // The pay page does not load the remote URL. It loads the gushi_payweb resource's
        // index.html from filesDir, with the parameters carried in the base URL instead.
        if (isPayWeb()) {
            payStatus = PayStatusManager.localPageStatus()
            lifecycleScope.launch {
                // The folder name is the resource file name with its extension removed and a
                // separator in front. For example, "pay.zip" gives "/pay" under filesDir.
                val path = File.separator + FileUtils.removeFileNameExtension(
                    ResourceRepository.getInstance().getResourceFileName("gushi_payweb")
                )
                val channel = WalleChannelReader.getChannel(this@PayWebViewActivity) ?: "testid"
                val uri = Uri.parse(originUrl)
                val uriPageSource = uri.getQueryParameter("pageSource")
                // Priority for pageSource: the pageSource parameter in originUrl, then the intent
                // extra, then the parameter taken from the link, then appfrom, and finally
                // "unknown". This local value shadows the field of the same name.
                val pageSource = if (!uriPageSource.isNullOrEmpty()) uriPageSource else {
                    if (!TextUtils.isEmpty(payWebPageSourceFromIntent)) {
                        payWebPageSourceFromIntent
                    } else if (!TextUtils.isEmpty(payWebPageSourceFromLink)) {
                        payWebPageSourceFromLink
                    } else {
                        uri.getQueryParameter("appfrom") ?: "unknown"
                    }
                }
                // The parameters follow "#/?", so they sit in the fragment of the document URL
                // rather than in a real query. The directory part makes relative asset paths in
                // index.html resolve inside the resource folder.
                val baseUrl =
                    "file://" + this@PayWebViewActivity.filesDir?.absolutePath + path + "/" + "#/" + "?channel=${channel}" + "&pageSource=${pageSource}" + "&appVersion=5.27.20&uid=${AuthManager.instance.userId}&phone=${AuthManager.instance.userInfo?.phone}&isVisitor=${AuthManager.instance.userInfo?.isVisitor}&envHost=${getH5HostEnvironment()}&androidAudit=${if (AppConfig.isAudit()) 1 else 0}"
                var data =
                    FileUtils2.readText(
                        this@PayWebViewActivity.filesDir.absolutePath + path + "/" + "index.html",
                    )
                // A missing or unreadable index.html gives an empty document instead of stopping
                // the load.
                if (data == null) {
                    data = ""
                }
                XLog.d(TAG, "baseUrl = ${baseUrl}")
                webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null)
                // Posted so that rootLayout has been laid out before its height is taken. When the
                // keyboard shows, the root height becomes contentHeight minus the keyboard height;
                // for example 1920 - 800 = 1120.
                webView.post {
                    val handHeight = AutoSizeUtils.dp2px(this@PayWebViewActivity,44f);
                    contentHeight = rootLayout.height
                    KeyboardManager.assistActivity(this@PayWebViewActivity, handHeight, 0, contentHeight, object : KeyboardManager.OnSoftKeyboardListener{
                        override fun onShow(keyboardHeight: Int) {
                            // 根布局的高度值 - 键盘高度值
                            rootLayout.layoutParams.height = contentHeight - keyboardHeight
                        }
                        override fun onHide() {
                            rootLayout.layoutParams.height = contentHeight
                        }
                    }, true)
                }
            }
        } else if (isCustomer()) {
            // Customer pages also load a local bundle, gushi_customer, but they reuse the query of
            // the working url instead of building their own.
            payStatus = PayStatusManager.localPageStatus()
            lifecycleScope.launch {
                val path = File.separator + FileUtils.removeFileNameExtension(
                    ResourceRepository.getInstance().getResourceFileName("gushi_customer")
                )
                val channel = WalleChannelReader.getChannel(this@PayWebViewActivity) ?: "testid"
                var baseUrl = "file://" + this@PayWebViewActivity.filesDir?.absolutePath + path + "/" + "#/" + "?"
                // Exactly two parts means one "?". The part after it is appended to "#/?"; for
                // example "p?a=1&b=2" gives "…#/?a=1&b=2". A URL with no "?" or with more than one
                // falls back to the default parameter set.
                val params: List<String>? = this@PayWebViewActivity.url?.split("?")
                if (params.isNullOrEmpty() || params.size != 2) {
                    baseUrl = "${baseUrl}channel=${channel}" + "&pageSource=${pageSource}" + "&appVersion=5.27.20&uid=${AuthManager.instance.userId}&phone=${AuthManager.instance.userInfo?.phone}&isVisitor=${AuthManager.instance.userInfo?.isVisitor}&envHost=${getH5HostEnvironment()}"
                } else {
                    val handledUrl = params[1]
                    baseUrl = "${baseUrl}${handledUrl}"
                }
                var data =
                    FileUtils2.readText(
                        this@PayWebViewActivity.filesDir.absolutePath + path + "/" + "index.html",
                    )
                if (data == null) {
                    data = ""
                }
                XLog.d(TAG, "baseUrl = ${baseUrl}")
                webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null)
                webView.post {
                    val handHeight = AutoSizeUtils.dp2px(this@PayWebViewActivity,44f);
                    contentHeight = rootLayout.height
                    KeyboardManager.assistActivity(this@PayWebViewActivity, handHeight, 0, contentHeight, object : KeyboardManager.OnSoftKeyboardListener{
                        override fun onShow(keyboardHeight: Int) {
                            // 根布局的高度值 - 键盘高度值
                            rootLayout.layoutParams.height = contentHeight - keyboardHeight
                        }
                        override fun onHide() {
                            rootLayout.layoutParams.height = contentHeight
                        }
                    }, true)
                }
            }
        } else {
            // Remote pages load either the extended url or the untouched originUrl, depending on
            // the pay_activity_key_need_extern_params extra.
            if (needExternParams) {
                url?.let { webView.loadUrl(it) }
            } else {
                webView.loadUrl(originUrl)
            }
        }
    }

    /**
     * Maps BackendEnv's API base URL to the envHost name the local pages expect: "beta", "test" or
     * "prod". Any host that is not listed also yields "prod".
     */
    private fun getH5HostEnvironment(): String {
        val environment = BackendEnv.instance.apiUrl
        when(environment) {
            "https://beta-api.app.example" -> {
                XLog.d(TAG, "BETA 环境")
                return "beta"
            }
            "https://test-api.app.example" -> {
                XLog.d(TAG, "TEST 环境")
                return "test"
            }
            "https://api.app.example" -> {
                XLog.d(TAG, "线上环境")
                return "prod"
            }
        }
        XLog.d(TAG, "其他环境")
        return "prod"
    }


    /**
     * The title is read again straight after goBack, from the current history item.
     */
    private fun onWebViewGoBack() {
        webView.goBack()
        getWebTitle()
    }

    /**
     * A null current item, for example when there is no history yet, leaves the title text
     * unchanged.
     */
    private fun getWebTitle() {
        val history = webView.copyBackForwardList()
        val item = history.currentItem
        if (item != null) {
            XLog.d(TAG, "getWebTitle item.title: ${item.title}")
            webTitle.text = item.title
        }
    }

    /**
     * Returns "" for empty input. Otherwise it returns the raw giftId value, or null when the URL
     * has no giftId parameter.
     */
    private fun getGiftId(pageUrl: String?): String? {
        if (TextUtils.isEmpty(pageUrl)) {
            return ""
        }
        return getUrlParamByKey(pageUrl, "giftId")
    }

    /* 获取链接中指定key的参数 */
    fun getUrlParamByKey(url: String?, key: String): String? {
        // Returns null when the key is absent or was dropped by getUrlParams.
        return getUrlParams(url).get(key)
    }


    /* 获取链接中的参数 */
    fun getUrlParams(pageUrl: String?): Map<String, String> {
        // Takes the text after the first "?" and splits it on "&". Only pieces with exactly one
        // "=" are kept, and values are not URL-decoded. Example: "p?k=v&x&y=1=2" gives {k=v}. A
        // later duplicate key overwrites an earlier one.
        val params = HashMap<String, String>()
        if (TextUtils.isEmpty(pageUrl)) return params
        val str = pageUrl?.substringAfter('?', "")
        if (TextUtils.isEmpty(str)) return params
        str?.split("&")?.forEach {
            val map = it.split("=")
            if (map.size == 2) {
                val key = map[0]
                val value = map[1]
                params[key] = value
            }
        }
        return params
    }
    /**
     * Proceeds to the pay dialog only when PaySdk accepts the order's appKey and uToken. Otherwise
     * the order_exception event is the only outcome.
     */
    private fun commonPay(gson: Gson) {
        if (
            PaySdk.checkToken(payOrderInfo.order.appKey, payOrderInfo.order.uToken)
        ) {
            showPayDialog()
        } else {
            XLog.d(TAG, "uToken is null")
            ReportUtils.reportWithSelfServer(
                "main_process",
                "order_exception", hashMapOf<String, Any>().apply {
                    this["condition"] = "uToken is null,key" + payOrderInfo.order.appKey
                    this["respone"] = "uToken is null,key" + payOrderInfo.order.appKey
                })
        }
    }

    /**
     * The three parts are joined with underscores. For example, ("timeout", -1, "客户端") gives the
     * condition "timeout_-1_客户端".
     */
    private fun reportPayFailed(result: String, code: Int, payMethod: String) {

        ReportConstants.report(
            "pay_failed",
            ReportConstants.createJSONObject(hashMapOf<String, Any>().apply {
                this["condition"] = "${result}_${code}_${payMethod}"
            }),
        )


    }

    /**
     * Besides reporting, it records the success in PayStatusManager and posts PaySuccessEvent for
     * other subscribers.
     */
    private fun reportPaySuccess(payMethod: String) {
        PayStatusManager.setPayStatus(PayStatusManager.paySuccessStatus())
        ReportConstants.report(
            "pay_success",
            ReportConstants.createJSONObject(hashMapOf<String, Any>().apply {
                this["pay_method"] = payMethod
            })
        )
        EventBus.getDefault().post(PaySuccessEvent()) //post 支付成功事件
    }

    private fun reportPayCancel(payMethod: String) {
        ReportConstants.report(
            "cancel_pay",
            ReportConstants.createJSONObject(hashMapOf<String, Any>().apply {
                this["pay_method"] = payMethod
            })
        )
    }

    /**
     * Always posts PayFinishedEvent, but only leaves the screen when from is "expand". appType 2
     * opens HomePoemActivity with FLAG_ACTIVITY_CLEAR_TASK; any other appType opens "/home/main".
     * It is wrapped in runOnUiThread because redeemSuccessed calls it from the bridge thread.
     */
    private fun goHome() {
        EventBus.getDefault().post(PayFinishedEvent())
        if (from == "expand") {
            runOnUiThread {
                XLog.d(TAG, "gotoHome for rn")
                webView.destroy()
                if (AuthManager.instance.appType == 2) {
                    ARouter.getInstance()
                        .build("/home/HomePoemActivity")
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .navigation(this)
                } else {
                    ARouter.getInstance()
                        .build("/home/main")
                        .navigation(this)
                }
                finish()
            }
        }
    }

    /**
     * Returning from the mini program is seen here. The pending action is cleared before
     * navigating, so it fires only once.
     */
    override fun onResume() {
        super.onResume()
        isActivityResume = true
        XLog.d(TAG, "afterGoToWeiXinMiniprogram:$afterGoToWeiXinMiniprogram")
        if (afterGoToWeiXinMiniprogram.isNotEmpty() && afterGoToWeiXinMiniprogram == "gotoMap") {
            afterGoToWeiXinMiniprogram = ""
            ARouter.getInstance()
                .build("/rn/base/RNBaseActivity")
                .withString("entryName", "shareMap")
                .navigation(this)
            finish()
        }
    }

    /**
     * The page is told through onPagePause, and any media player from MediaUtil is released.
     */
    override fun onPause() {
        super.onPause()
        MediaUtil.releasePlayer()
        isActivityResume = false
        webView?.evaluateJavascript("javascript:window.callbackMap.onPagePause()", null)
    }

    /**
     * The default tip depends on the page type; buyCourse passes loading_text instead. It touches
     * views, so callers on the bridge thread wrap it in runOnUiThread.
     */
    private fun showHideLoading(
        isShow: Boolean,
        tipResId: Int = if (isKuoPingPage(url)) R.string.pay_success_single else R.string.pay_success,
    ) {
        XLog.d(TAG, "showHideLoading() called with: isShow = [${isShow}]")
        if (isShow) {
            loadingCl.visibility = View.VISIBLE
            loadingTipFtv.text = getString(tipResId)
        } else {
            loadingCl?.visibility = View.GONE
        }
    }

    /**
     * Opens the pay dialog for the current payOrderInfo. A non-numeric orderNumber makes toLong
     * throw; that lands in the catch, which reports order_exception and shows a parse-error toast.
     */
    private fun showPayDialog() {
        try {
            val orderNumber = payOrderInfo.order.orderNumber.toLong()
            val price = payOrderInfo.price
            payDialogFragment =
                ARouter.getInstance()
                    .build("/dialog/PayDialogFragment")
                    .withSerializable("order_number", orderNumber as Serializable)
                    .withSerializable("price", price as Serializable)
                    .withSerializable("order_info", payOrderInfo as Serializable)
                    .navigation(this) as PayDialogFragment
            // The isAdded check keeps the same fragment instance from being shown twice.
            if (payDialogFragment?.isAdded == false) payDialogFragment?.show(
                supportFragmentManager,
                "PayDialogFragment",
            )
            // When the dialog closes without success while the activity is in front, the cancel
            // dialog is offered and the loading overlay is hidden. In every case the reference is
            // cleared.
            payDialogFragment?.setOnDismissListener(object : PayDialogFragment.OnDismissListener {
                override fun onDismiss(isPaySuccess: Boolean) {
                    if (isActivityResume && !isPaySuccess) {
                        showPayCancelDialog()
                        showHideLoading(false)
                    }
                    payDialogFragment = null
                }
            })
        } catch (e: Exception) {
            XLog.e(TAG, "error: $e")
            ReportUtils.reportWithSelfServer(
                "main_process",
                "order_exception",
                hashMapOf<String, Any>().apply {
                    this["condition"] = e.message.toString()
                    this["respone"] = e.message.toString()
                }
            )
            showToast(R.string.parse_data_error)
        }
    }

    /**
     * Skipped for KuoPing pages and in audit mode. In all other cases it shows the pay-cancel
     * dialog and sends an exposure report. "Buy now" reopens the pay dialog with the same order.
     */
    private fun showPayCancelDialog() {
        if(isKuoPingPage(url)) return
        if (AppConfig.isAudit()) return
        val isXiwo = isXiwoPage(url)
        val dialogFragment =
            ARouter.getInstance()
                .build("/dialog/PayCancelDialogFragment")
                .withBoolean("isXiwo", isXiwo)
                .navigation(this) as PayCancelDialogFragment
        dialogFragment.show(supportFragmentManager, "payCancelDialogFragment")
        dialogFragment.setBtnOnClickListener(object :
            PayCancelDialogFragment.OnSelectListener {
            override fun buyAtNow(dialog: DialogFragment) {
                showPayDialog()
                dialog.dismiss()
                //埋点上传
                ReportConstants.report(
                    "click_pop_up_commodity_window",
                    ReportConstants.createJSONObject(hashMapOf<String, Any>().apply {
                        this["product_page"] = giftId ?: ""
                        this["window_type"] = "支付挽留弹窗"
                    })
                )
            }

            override fun cancel(dialog: DialogFragment) {
                //取消上传
                ReportConstants.report(
                    "Close_pop_up_commodity_window",
                    ReportConstants.createJSONObject(hashMapOf<String, Any>().apply {
                        this["product_page"] = giftId ?: ""
                        this["window_type"] = "支付挽留弹窗"
                    })
                )

                dialog.dismiss()
            }
        })

        //曝光上传
        ReportConstants.report(
            "pop_up_commodity_window",
            ReportConstants.createJSONObject(hashMapOf<String, Any>().apply {
                this["product_page"] = giftId ?: ""
                this["window_type"] = "支付挽留弹窗"
            })
        )

    }

    /**
     * Retention dialog shown when leaving a detail page that has not been bought. "Buy now" asks
     * the page to create an order through notifyCreateOrder. "Cancel" reports the exit (except on
     * Xiwo pages), goes home if the user logged in on this screen, and finishes.
     */
    private fun showPayStayDetailDialog(isXiwo: Boolean) {
        if(isKuoPingPage(url)) return

        val payStayDetailDialogFragment =
            ARouter.getInstance()
                .build("/dialog/PayStayDetailDialogFragment")
                .withBoolean("isXiwo", isXiwo)
                .navigation(this) as PayStayDetailDialogFragment
        payStayDetailDialogFragment.setBtnOnClickListener(object :
            PayStayDetailDialogFragment.OnSelectListener {
            override fun buyAtNow(dialog: DialogFragment) {
                XLog.d(TAG, "payStayDetailDialogFragment buyAtNow")
                webView.evaluateJavascript("javascript:window.callbackMap.notifyCreateOrder()",
                    null)

                //点击马上购买上传
                ReportConstants.report(
                    "click_pop_up_commodity_window",
                    ReportConstants.createJSONObject(hashMapOf<String, Any>().apply {
                        this["product_page"] = giftId ?: ""
                        this["window_type"] = "详情页挽留弹窗"
                    })
                )

                dialog.dismiss()
            }

            override fun cancel(dialog: DialogFragment) {
                XLog.d(TAG, "payStayDetailDialogFragment cancel")

                //点击取消上传
                ReportConstants.report(
                    "Close_pop_up_commodity_window",
                    ReportConstants.createJSONObject(hashMapOf<String, Any>().apply {
                        this["product_page"] = giftId ?: ""
                        this["window_type"] = "详情页挽留弹窗"
                    })
                )

                if (!isXiwo) {
                    reportExitPay()
                }
                dialog.dismiss()

                if (isLoginSuccess) {
                    ARouter.getInstance()
                        .build("/home/HomePoemActivity")
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .navigation(this@PayWebViewActivity)
                }
                finish()
            }
        })
        payStayDetailDialogFragment.show(supportFragmentManager, "PayStayDetailDialogFragment")

        //曝光上传
        ReportConstants.report(
            "pop_up_commodity_window",
            ReportConstants.createJSONObject(hashMapOf<String, Any>().apply {
                this["product_page"] = giftId ?: ""
                this["window_type"] = "详情页挽留弹窗"
            })
        )
    }

    /**
     * Reports whole seconds on the page. It is sent from the detail retention dialog's cancel
     * path.
     */
    private fun reportExitPay() {
        ReportUtils.reportWithSelfServer(
            "route_product_detail",
            "exit_details_page",
            hashMapOf<String, Any>().apply {
                this["time_int"] = (((System.currentTimeMillis() - startToLoad) / (1000)).toInt())
            })
    }

    /**
     * Before finishing, the local pay page is told through closePage.
     */
    override fun finish() {
        XLog.d(TAG, "FINISH payStatus: ${PayStatusManager.getPayStatus()}")
        if (isPayWeb()) {
            webView?.evaluateJavascript("javascript:window.callbackMap.closePage()", null)
        }
        super.finish()
    }

    /**
     * A pay page needs both a productDetails URL and the remote pay-failed-QR flag. Without the
     * flag, a productDetails URL loads as an ordinary remote page.
     */
    private fun isPayWeb(): Boolean {
        return url?.contains("productDetails") == true
                && ConfigManager.instance.getPayFailedShowQR()
    }

    /**
     * Customer pages need the campClassLandingPage path and a URL that starts with the current API
     * base URL.
     */
    private fun isCustomer(): Boolean {
        return url?.contains("/campClassLandingPage") == true && url?.startsWith(BackendEnv.instance.apiUrl) == true
    }

    /**
     * Removing all handler messages stops the poll loop, so no order query starts after
     * destruction. Unregistering balances the register call in onCreate.
     */
    override fun onDestroy() {
        webView.destroy()
        if (url?.contains("newinvite/entry") == true) {
            ReportConstants.report(
                "click_the_exit_button_of_introduction_activity",
                ReportConstants.createJSONObject(hashMapOf<String, Any>().apply {
                    this["time_interval"] =
                        (((System.currentTimeMillis() - startToLoad) / (1000)).toString())
                })
            )
        }
        payDialogFragment = null
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Does nothing while polling runs. Otherwise it walks back through web history first, and only
     * with no history left does it enter the exit flow.
     */
    override fun onBackPressed() {
        XLog.d(TAG, "onBackPressed is called isPaySuccess:$isPaySuccess")
        if (isPaySuccess) {
            XLog.d(TAG, "轮询没有成功之前禁掉返回键:")
        } else {
            if (webView.canGoBack()) {
                onWebViewGoBack()
            } else {
                doPayStayDetail()
            }
        }
    }

    private fun sendRNEvent() {
        XLog.d(TAG, "sendRNEvent is called")
        EventBus.getDefault().post(CommonBusEvent(2))
    }

    /**
     * Decides how to leave the screen. The check uses the working url for pay pages, because they
     * are loaded from a local file and the WebView's own URL would not contain productDetails.
     * Audit mode or an empty URL finishes at once.
     */
    private fun doPayStayDetail() {
        XLog.d(TAG, "methodsIsOk:$methodsIsOk")
        sendRNEvent()
        XLog.d(TAG, "webView.url:${webView.url}")
        var currentUrl = webView.url
        currentUrl = if(!isPayWeb()){
            webView.url
        }else {
            url
        }
        XLog.d(TAG, "currentUrl:$currentUrl")
        if (TextUtils.isEmpty(currentUrl) || AppConfig.isAudit()) {
            finish()
            return
        }
        val isXiwo = isXiwoPage(url)
        // The first matching branch wins. An unbought productDetails or Xiwo page gets the detail
        // retention dialog; once hasBuySuccess is set, it falls through to the plain finish.
        when {
            /*购买码弹窗展示规则*/
            !hasBuySuccess && (currentUrl?.contains("productDetails") == true || isXiwo) -> {
                showPayStayDetailDialog(isXiwo)
            }
            //分享诗词卡退出加弹窗
            currentUrl?.contains("newinvite/shareActivity") == true -> {
                XLog.d(TAG, "分享诗词卡活动落地页 是不是参加活动:${ShareActivityHolder.getInstance().isParticipantState()}")
                ReportConstants.report("click_exit_sharing_activity_page_button")
                // When the user already takes part, this branch neither shows a dialog nor
                // finishes, so the page stays open.
                if(!ShareActivityHolder.getInstance().isParticipantState()) {
                    showSharePoemCardRetainDialog()
                }
            }
            else -> {
                isKuoPingPage(url).let {
                    if (it) {
                        val map = hashMapOf<String, Any>().apply {
                            this["time_int"] =
                                (((System.currentTimeMillis() - startToLoad) / (1000)).toInt())
                            this["product_page"] = giftName
                        }
                        ReportConstants.report(
                            "exit_commodity_page",
                            ReportConstants.createJSONObject(map)
                        )
                        XLog.d(TAG, "埋点:$map")
                    }
                }
                finish()
            }
        }
    }

    /**
     * The confirm button only forwards didClickPopupConfirm to the page. The page decides what
     * happens next.
     */
    private fun showSharePoemCardRetainDialog() {
        XLog.d(TAG, "showSharePoemCardRetainDialog is called")
        val sharePoemCardRetainDialogFragment =
            ARouter.getInstance()
                .build("/dialog/SharePoemCardRetainDialogFragment")
                .navigation(this) as SharePoemCardRetainDialogFragment
        sharePoemCardRetainDialogFragment.setOnConfirmListener(object : SharePoemCardRetainDialogFragment.OnConfirmListener{
            override fun onConfirm() {
                webView?.evaluateJavascript("javascript:window.callbackMap.didClickPopupConfirm()", null)
            }
        })
        sharePoemCardRetainDialogFragment.show(supportFragmentManager, "SharePoemCardRetainDialogFragment")

        ReportConstants.report("pop_up_sharing_activity_retention_window")
    }

    /**
     * Handles three request codes: FILE_SELECT answers the file chooser, 117 is the login started
     * by the bridge's login call, and 1001 carries the native payment outcome.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        XLog.d(TAG, "onActivityResult: $requestCode, $resultCode, $data")
        if (requestCode == FILE_SELECT) {
            // A cancelled pick answers the chooser with null so that the WebView's pending request
            // completes.
            if (resultCode == RESULT_CANCELED) {
                filePath?.onReceiveValue(null)
                return
            }
            if (resultCode == RESULT_OK) {
                if (filePath == null) {
                    return
                }
                // parseResult turns the picker's data into a Uri array. The callback is cleared
                // afterwards so it cannot be answered twice.
                filePath!!.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        data
                    )
                )
                filePath = null
            }
        } else if (requestCode == 117) {
            if (resultCode == RESULT_OK) {
                refreshWebView()
            }
        } else if (requestCode == 1001) {
            when (resultCode) {
                // A successful pay screen is not final. The first order-state query runs
                // immediately, and the back key stays disabled until polling ends.
                RESULT_OK -> {
                    isPaySuccess = true
                    paySuccessTime = System.currentTimeMillis()
                    showHideLoading(true)
                    handler.sendEmptyMessage(MESSAGE_PAY_LOOP)
                }
                RESULT_CANCELED -> {
                    showQR()
                    showHideLoading(false)
                    reportPayCancel("客户端")
                }
                // Result code 1 is a payment failure. The code and msg extras describe it, and the
                // page is offered the QR fallback when the config flag is on or the message is the
                // WeChat-not-installed text.
                1 -> {
                    LogReporter.instance.logEvent(
                        "route_product_detail",
                        "pay_fail"
                    )
                    val code = data?.getIntExtra("code", -1)
                    val msg = data?.getStringExtra("msg")
                    XLog.d(TAG, "code: $code, msg: $msg")
                    showToast(msg!!);
                    showHideLoading(false)
                    if (ConfigManager.instance.getPayFailedShowQR() || msg.contains("微信未安装")) {
                        showQR()
                    }
                    reportPayFailed(
                        msg,
                        code ?: -1,
                        "客户端"
                    )
                }
            }
        }
    }

    /**
     * Runs after a login. A user whose memberType is 2 on a productDetails page is sent home and
     * the screen finishes. Otherwise the page receives doLogin with uid and phone as strings; a
     * null phone becomes the text "null", for example {"uid":"123","phone":"null"}.
     */
    private fun refreshWebView() {
        val status = AuthManager.instance.userInfo?.memberInfo?.memberType
        XLog.d(TAG, "refreshWebView $status")
        if (AuthManager.instance.userInfo?.memberInfo != null && url?.contains("productDetails") == true) {
            if (AuthManager.instance.userInfo?.memberInfo
                    ?.memberType == 2
            ) {
                XLog.d(TAG, "是终生会员，退出支付页")
                ARouter.getInstance()
                    .build("/home/HomePoemActivity")
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .navigation(this)
                finish()
                return
            }
        }
        isLoginSuccess = true
        val userInfoParams = JSONObject()
        userInfoParams.put("uid", AuthManager.instance.userInfo?.uid.toString())
        userInfoParams.put("phone", AuthManager.instance.userInfo?.phone.toString())
        webView?.evaluateJavascript("javascript:window.callbackMap.doLogin($userInfoParams)",
            null)
        XLog.d(TAG, "refreshWebView url $url")
    }

    /**
     * Substring test on the URL. An empty or null URL is never Xiwo.
     */
    private fun isXiwoPage(pageUrl: String?): Boolean {
        if (TextUtils.isEmpty(pageUrl)) return false
        return pageUrl!!.contains("buy") && (pageUrl.contains("giftId=12"))
    }

    /**
     * Same substring approach as isXiwoPage, matching any one of three giftId values.
     */
    private fun isKuoPingPage(pageUrl: String?): Boolean {
        if (TextUtils.isEmpty(pageUrl)) return false
        return pageUrl!!.contains("buy") && (pageUrl.contains("giftId=13") || pageUrl.contains("giftId=14") || pageUrl.contains("giftId=15"))
    }

    /**
     * Sends a fail result to the page's getPayRes. The page decides whether to show its QR
     * payment.
     */
    private fun showQR() {
        XLog.d(TAG, "showQR")
        val json = "{\"result\":\"fail\"}"
        webView?.evaluateJavascript("javascript:window.callbackMap.getPayRes(${json})", null)
    }

    /**
     * Both reports are sent before any early return, so they fire for every success. Xiwo and
     * KuoPing pages, or a missing paySuccessNew popup config, get no dialog. Otherwise the route
     * dialog is shown with paySuccessDismissListener attached, so closing it can chain the second
     * popup.
     */
    private fun realShowPaySuccessDialog() {
        val paySuccessNew = ConfigManager.instance.getPopWindowMap()["paySuccessNew"]
        //曝光埋点
        ReportConstants.report(
            "pay_detail_pop_show_pay_success",
            ReportConstants.createJSONObject(hashMapOf<String, Any>().apply {
                this["entrance_mode"] = paySuccessNew?.entranceMode ?: ""
                this["condition"] =
                    "img : ${paySuccessNew?.img} video : ${paySuccessNew?.video} lottie : ${paySuccessNew?.lottie} image: ${paySuccessNew?.image}"
            })
        )

        //支付成功
        ReportConstants.report(
            "pay_detail_pay_success",
            ReportConstants.createJSONObject(hashMapOf<String, Any>().apply {
                this["course"] = isXiwoPage(url).toString()
                this["segment"] = isKuoPingPage(url).toString()
                this["condition"] = url ?: ""
            })
        )
        if (isXiwoPage(url)) return
        if (isKuoPingPage(url)) return
        XLog.d(TAG, "paySuccessNew :$paySuccessNew")
        if (paySuccessNew == null) {
            XLog.d(TAG, "route is null")
            return
        }

        // Orientation 1 is only logged; the dialog is shown either way.
        if (paySuccessNew.orientation == 1) {
            XLog.d(TAG, "竖版不能出现家长验证选项")
        }
        val commonRouteDialogBean = CommonRouteDialogBean.CONVERTER.convert(paySuccessNew)
        val commonDialogFragment = ARouter.getInstance()
            .build("/dialog/verifiRouteDialog")
            .withSerializable("can_buy_bean", commonRouteDialogBean)
            .navigation(this) as BaseDialogFragment<*>
        commonDialogFragment.setOnDismissListener(paySuccessDismissListener)
        commonDialogFragment.show(supportFragmentManager, "paySuccessNew")
    }

    /**
     * The config is refreshed first so that the popup reflects the latest popWindows. On error,
     * the cached config is used instead. The purchase report is sent at once, without waiting for
     * the request.
     */
    private fun showPaySuccessDialog(isRedeem: Boolean) {
        // 先拉取最新配置，再展示支付成功弹窗
        HomeCourseRepo.instance.getConfig(AuthManager.instance.userInfo?.uid ?: "")
            .ioToMain()
            .subscribe({ payConfigBean ->
                ConfigManager.instance.updatePopWindows(payConfigBean.popWindows)
                realShowPaySuccessDialog()

            }, {
                XLog.d(TAG,"HomeCourseRepo.instance.getConfig error ${it.stackTraceToString()}")
                realShowPaySuccessDialog()
            }, { }).addTo(compositeDisposable)

        val map = hashMapOf<String, Any>()
        val event = if (isRedeem) {
            "successfully_used_edemption_code_client"
        } else {
            // Purchase level and amount are added only for real purchases; a redeem sends an empty
            // map.
            map["purchase_level"] = payOrderInfo.purchaseLevel
            map["actual_purchase_amount"] = payOrderInfo.price
            "successful_purchase_of_goods_client"
        }
        ReportConstants.report(event, ReportConstants.createJSONObject(map))
    }

    /**
     * The guard stops JS from being evaluated on a WebView that is finishing or already destroyed.
     */
    @Subscribe
    fun transIntroShareUpload(event: ShareUploadEvent) {
        XLog.d(TAG, "transIntroShareUpload is called event:${event.state}")
        if (!isFinishing && !isDestroyed && webView != null) {
            webView.evaluateJavascript("window.callbackMap.updateShareState()", null)
        }
    }

    /**
     * runOnUiThread is used because refreshWebView calls into the WebView and the event may be
     * delivered off the main thread.
     */
    @Subscribe
    fun onVisitorLoginFinished(event: VisitorLoginEvent) {
        XLog.d(TAG, "onVisitorLoginFinished")
        runOnUiThread { refreshWebView() }
    }


    /**
     * Methods annotated with JavascriptInterface run on a WebView background thread, not the main
     * thread. That is why work on views or the WebView is wrapped in runOnUiThread here.
     */
    open inner class WebViewJsPay : BaseJsBridge() {
        /**
         * The argument is the name of a window.callbackMap function, which receives the global pay
         * config serialized with Gson. An empty name is ignored.
         */
        @JavascriptInterface
        open fun getPageSetting(data: String?) {
            XLog.d("BaseJsBridge", "getPageSetting is called data:$data")
            if (data.isNullOrEmpty()) return
            val result: String
            result = Gson().toJson(PayConfigConstant.globalPayConfig)
            XLog.d("BaseJsBridge", "result:$result")
            runOnUiThread {
                webView?.evaluateJavascript("javascript:window.callbackMap.$data($result)", null)
            }
        }

        /**
         * Marks the page as ready and reports the load time measured from enterTime.
         */
        @JavascriptInterface
        fun methodsIsOk() {
            XLog.d("BaseJsBridge", "methodsIsOk is called")
            methodsIsOk = true
            ReportUtils.reportWithSelfServer(
                "route_product_detail",
                "container_loaded_successfully", hashMapOf<String, Any>().apply {
                    this["time_interval"] = (System.currentTimeMillis() - enterTime).toString()
                })
        }

        /**
         * afterGoTo is stored before the validation, so it is kept even when the call returns
         * early on empty userName, appId or path. JSON errors are only logged.
         */
        @JavascriptInterface
        fun callMiniprogram(data: String) {
            XLog.d("BaseJsBridge", "callMiniprogram is called-----传递参数:$data")
            try {
                val bean = Gson().fromJson(data, WebCallMiniBean::class.java)
                afterGoToWeiXinMiniprogram = bean.afterGoTo ?: ""
                if (bean.userName.isEmpty() || bean.appId.isEmpty() || bean.path.isEmpty()) {
                    XLog.d("BaseJsBridge", "参数为空")
                    return
                }
                EventBus.getDefault().post(UnlockExperienceClassRefreshHomeEvent())
                WXSkip.skipToWeChatMiniProgram(bean, this@PayWebViewActivity)
            } catch (e: Exception) {
                XLog.d("BaseJsBridge", e.message.toString())
            }
        }

        /**
         * Malformed JSON throws JSONException back to the bridge. A missing customerUrl comes back
         * as "" from optString and is ignored.
         */
        @JavascriptInterface
        @Throws(JSONException::class)
        fun callWXCustomer(data: String) {
            XLog.d("BaseJsBridge", "callWXCustomer $data")
            val jsonObject = JSONObject(data)
            val url = jsonObject.optString("customerUrl")
            if (url.isNotEmpty()) {
                WXSkip.skipToWeChatCustomerService(url)
            }
        }

        /**
         * Starts a native purchase. It stores the callback name, shows loading, and parses the
         * whole JSON into payOrderInfo. A placeholder item (isPlaceholder 1) stops there. Both
         * productTypeToApp branches end in commonPay. Any parse error hides loading, reports a
         * failure and, if configured, offers the QR fallback.
         */
        @JavascriptInterface
        fun buyCourse(params: String?) {
            LogReporter.instance.logEvent(
                "route_product_detail",
                "call_native_pay"
            )
            payStatus = PayStatusManager.nativePayStatus()
            try {
                XLog.d("BaseJsBridge", "WebViewJs: $params")
                val jsBean = JSONObject(params)
                payCallBack = jsBean.optString("payCallBack")
                runOnUiThread { showHideLoading(true, R.string.loading_text) }
                val gson = Gson()
                payOrderInfo = gson.fromJson(params, PayOrderInfo::class.java)
                //判断是否是占位
                if (payOrderInfo.goods.isPlaceholder == 1) {
                    XLog.d("BaseJsBridge", "占位商品不能购买")
                    runOnUiThread { showHideLoading(false) }
                    return
                }
                XLog.d("BaseJsBridge", "productTypeToApp :${payOrderInfo.productTypeToApp}")
                if (payOrderInfo.productTypeToApp == "mall")
                {
                    XLog.d("BaseJsBridge", "本地json:payOrderInfo:$payOrderInfo")
                    commonPay(gson)
                } else
                {
                    commonPay(gson)
                }
            } catch (e: Exception) {
                XLog.e("BaseJsBridge", "error: $e")
                runOnUiThread {
                    showHideLoading(false)
                    showToast(R.string.get_pay_order_info_failed)
                }
                reportPayFailed(
                    e.message ?: "获取订单失败",
                    -1,
                    "获取订单失败"
                )
                if (ConfigManager.instance.getPayFailedShowQR()) {
                    runOnUiThread { showQR() }
                }
            }
        }

        /**
         * Page scripts may call gotoShare with or without an argument; this no-argument form
         * passes an empty access source.
         */
        @JavascriptInterface
        open fun gotoShare() {
            XLog.d("BaseJsBridge", "gotoShare is called")
            ARouter.getInstance()
                .build("/ui/transfer_introduction/InviteActivity")
                .withString("access_source", "")
                .navigation(this@PayWebViewActivity)
        }

        /**
         * Reads source from the JSON argument. Malformed JSON is logged and nothing opens.
         */
        @JavascriptInterface
        open fun gotoShare(data: String?) {
            XLog.d("BaseJsBridge", "gotoShare is called data:$data")
            try {
                val params = JSONObject(data)
                val source = params.optString("source")
                ARouter.getInstance()
                    .build("/ui/transfer_introduction/InviteActivity")
                    .withString("access_source", source)
                    .navigation(this@PayWebViewActivity)
            } catch (e: Exception) {
                XLog.d("BaseJsBridge", "gotoShare error:${e.message}")
            }
        }

        /**
         * The screen finishes only if RouteDistributor returns without throwing.
         */
        @JavascriptInterface
        fun goPageNotApp(data: String?) {
            XLog.d("BaseJsBridge", "goPageNotApp is called data:$data")
            try {
                RouteDistributor.instance.distribute(data, this@PayWebViewActivity)
                finish()
            } catch (e: Exception) {
                XLog.d("BaseJsBridge", "goPageNotApp error:${e.message}")
            }
        }

        /**
         * Parses a CommonRouteDialogBean from the page and shows it through the route dialog.
         * Errors while building or showing the dialog are logged.
         */
        @JavascriptInterface
        fun openCommonAlert(data: String?) {
            XLog.d("BaseJsBridge", "openCommonAlert is called data:$data")
            val commonRouteDialogBean =
                Gson().fromJson(data, CommonRouteDialogBean::class.java)
            try {
                val fragment =
                    ARouter.getInstance()
                        .build("/dialog/verifiRouteDialog")
                        .withSerializable("can_buy_bean", commonRouteDialogBean)
                        .navigation(this@PayWebViewActivity) as DialogFragment
                val manager = supportFragmentManager
                fragment.show(manager, "commonDialogFragment")
                VdsAgent.showDialogFragment(fragment, manager, "commonDialogFragment")
            } catch (e: Exception) {
                XLog.d("BaseJsBridge", "e : ${e.stackTraceToString()}")
            }
        }

        /**
         * Destroys the WebView and then goes through the activity's finish override.
         */
        @JavascriptInterface
        open fun finish() {
            XLog.d("BaseJsBridge", "finish")
            runOnUiThread {
                webView?.destroy()
                this@PayWebViewActivity.finish()
            }
        }

        @JavascriptInterface
        fun refundSuccess() {
            XLog.d("BaseJsBridge", "refundSuccess: ")
            EventBus.getDefault().post(RefreshHomeEvent())//刷新首页
        }

        /**
         * A null argument is ignored. A missing phone key stores "". Only the in-memory userInfo
         * is updated, and listeners are then told through RefreshPhone.
         */
        @JavascriptInterface
        @Throws(JSONException::class)
        fun bindPhone(params: String?) {
            XLog.d("BaseJsBridge", "bindPhone params: $params")
            if (params == null) {
                return
            }
            val jsonObject = JSONObject(params)
            val phone = jsonObject.optString("phone")
            XLog.d("BaseJsBridge", "bindPhone phone: $phone")
            AuthManager.instance.userInfo?.let {
                it.phone = phone
            }
            EventBus.getDefault().post(ProfileActivity.RefreshPhone())
        }

        /**
         * Unlike goHome, this always leaves the screen, and it does not add
         * FLAG_ACTIVITY_CLEAR_TASK for HomePoemActivity.
         */
        @JavascriptInterface
        open fun gotoHome() {
            runOnUiThread {
                XLog.d("BaseJsBridge", "gotoHome")
                EventBus.getDefault().post(RefreshHomeEvent())
                webView.destroy()
                if (AuthManager.instance.appType == 2) {
                    ARouter.getInstance()
                        .build("/home/HomePoemActivity")
                        .navigation(this@PayWebViewActivity)
                } else {
                    ARouter.getInstance()
                        .build("/home/main")
                        .navigation(this@PayWebViewActivity)
                }
                this@PayWebViewActivity.finish()
            }
        }

        /**
         * Result of a QR payment. State 2 follows the same success steps as a successful poll; any
         * other value offers the cancel dialog and reports a cancel.
         */
        @JavascriptInterface
        open fun payFinished(state: Int) {
            XLog.d("BaseJsBridge", "state : $state")
            runOnUiThread {
                if (state == 2) {
                    LogReporter.instance.logEvent(
                        "route_product_detail",
                        "scan_code_success"
                    )
                    webView?.evaluateJavascript("javascript:window.callbackMap.${payCallBack}({\"result\":\"success\"})", null)
                    showPaySuccessDialog(false)
                    hasBuySuccess = true
                    EventBus.getDefault().post(RefreshHomeEvent())//刷新首页
                    reportPaySuccess("二维码支付")
                    goHome()
                } else {
                    LogReporter.instance.logEvent(
                        "route_product_detail",
                        "scan_code_fail"
                    )
                    showPayCancelDialog()
                    reportPayCancel("二维码支付")
                }
            }
        }

        /**
         * Runs on the bridge thread. showPaySuccessDialog delivers its config result on main
         * through ioToMain, and goHome switches to the UI thread itself.
         */
        @JavascriptInterface
        open fun redeemSuccessed() {
            XLog.d("BaseJsBridge", "redeemSuccessed")
            showPaySuccessDialog(true)
            hasBuySuccess = true
            EventBus.getDefault().post(RefreshHomeEvent())//刷新首页
            reportPaySuccess("兑换码")
            goHome()
        }

        @JavascriptInterface
        fun refreshHomeInfo() {
            XLog.d("BaseJsBridge", "refreshHomeInfo is called")
            EventBus.getDefault().post(RefreshHomeEvent())
        }

        @JavascriptInterface
        fun refreshUserRight() {
            XLog.d("BaseJsBridge", "refreshUserRight is called")
            EventBus.getDefault().post(RefreshHomeEvent())
        }

        /**
         * Request code 117 routes the login result to onActivityResult, which calls refreshWebView
         * on RESULT_OK.
         */
        @JavascriptInterface
        fun login(params: Any?) {
            XLog.d("BaseJsBridge", "pay to login $params")
            ARouter.getInstance()
                .build("/ui/LoginPoemTransferActivity")
                .withString("from", "pay")
                .navigation(this@PayWebViewActivity, 117)
        }

        /**
         * Answers checkWechatCallback with isHasWechat set to 1 only when the API holder is set
         * and the app is installed.
         */
        @JavascriptInterface
        @Throws(JSONException::class)
        fun checkWechat() {
            val api = WeChatApiHolder.api
            val wxAppInstalled = api != null && api.isWXAppInstalled
            val result = JSONObject()
            result.put("isHasWechat", if (wxAppInstalled) 1 else 0)
            runOnUiThread { webView?.evaluateJavascript("javascript:window.callbackMap.checkWechatCallback($result)", null) }
        }
    }

    /**
     * MESSAGE_PAY_LOOP is the handler's poll message, DELAY_TIME is the one-second gap between
     * polls, and FILE_SELECT is the image picker's request code.
     */
    companion object {
        private const val TAG = "PayWebViewActivity"
        private const val MESSAGE_PAY_LOOP = 111
        private const val DELAY_TIME = 1000L
        private const val FILE_SELECT = 2
    }
}
