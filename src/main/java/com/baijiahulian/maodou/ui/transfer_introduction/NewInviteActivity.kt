/*
 * Runs the poster-sharing screen: it loads the poster list and the dialog configuration in
 * parallel, then fills a paged carousel of posters. The two share buttons capture the visible
 * poster as a bitmap and open a share dialog. Each successful share triggers a report request. The
 * dialog map fetched at start decides what happens on back press, and on return to the screen
 * after a share. Both requests start in onCreate, are switched to the main thread and are tied to
 * compositeDisposable; UI changes run inside lifecycleScope.launchWhenCreated.
 */
package com.baijiahulian.maodou.ui.transfer_introduction

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.svideo.common.utils.DateTimeUtils
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.utils.ImageUtil
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common_share.helper.ImageShareHelper
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.dialog.PosterCenterStainDialog
import com.baijiahulian.maodou.dialog.TransIntroShareSuccessDialog
import com.baijiahulian.maodou.dialog.TransferIntroductionDialogFragment
import com.baijiahulian.maodou.ui.transfer_introduction.bean.PosterBean
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.ProfileViewModel
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.maodou.widget.display.zhunyuan1
import com.baijiahulian.maodou.widget.indicator.Vp2IndicatorView
import io.reactivex.rxkotlin.addTo
import me.jessyan.autosize.utils.AutoSizeUtils
import kotlin.math.abs

/**
 * Implements View.OnClickListener itself, so the share buttons and the invite-record button all
 * share the single onClick below, which picks the branch by comparing the clicked view.
 */
class NewInviteActivity : BaseMvvmActivity<ProfileViewModel>(), View.OnClickListener {
    companion object {
        const val TAG = "NewInviteActivity"
        private const val bindBackPop = "bindBackPop"
        const val intent_access_source = "access_source"
        private const val shareBackAppPop = "shareBackAppPop"

        /** The poster being shared, captured for the share dialog. */
        var bitmap: Bitmap? = null
    }

    /**
     * Filled once from the poster response and never cleared; the carousel indexes, the indicator
     * count and the bitmap lookup in shareWeiXin all read this list.
     */
    private val dataSource = mutableListOf<PosterBean>()
    private val adapter = PosterPageAdapter()
    /**
     * Starts empty and stays empty until requestDialogPopData succeeds. Until then, back press
     * finishes at once and no share-return dialog is shown.
     */
    private var popMap: Map<String, CommonRouteDialogBean> = mutableMapOf()

    override fun getLayout(): Int = R.layout.activity_transfer_introduction_new

    override fun getViewModelFactory(): ViewModelProvider.Factory =
        ViewModelFactoryHolder.getFactory()

    override fun getMiddleView(context: Context): View {
        return TextView(context).apply {
            text = "分享海报赢现金"
            textSize = 17f
            typeface = zhunyuan1
            setTextColor(resources.getColor(R.color.color_222222, null))
        }
    }

    override fun getLeftView(context: Context): View {
        return ImageView(context).apply {
            setImageResource(R.drawable.trans_intro_back_icon)
            setOnClickListenerWithoutEffect {
                onBackPressed()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        XLog.debug("NewInviteActivity", "onNewIntent is called")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the shared flag that onResume checks, so a value left from an earlier visit
        // cannot open the share-success dialog on this screen's first resume.
        ImageShareHelper.hasShared = false
        window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        initListener()
        requestDialogPopData()
        requestPosterData()
        val paramMap = HashMap<String, Any>()
        // A missing extra is reported as an empty string rather than omitted.
        paramMap["access_source"] = intent.getStringExtra(intent_access_source) ?: ""
        ReportConstants.report("visit_poster_center_page", ReportConstants.buildParams(paramMap))
    }

    private fun requestPosterData() {
        showLoadingView(true)
        mViewModel.getInvitePoster()
            .ioToMain()
            .subscribe({
                // Defers the view updates until the lifecycle is at least CREATED, because the
                // response may arrive on the main thread while the activity is in another state.
                lifecycleScope.launchWhenCreated {
                    XLog.debug("NewInviteActivity", it.toString())
                    showLoadingView(false)
                    XLog.debug("NewInviteActivity", "海报数据集合:${it.posterList.size}")
                    // On an empty list the loading view is hidden but the share buttons get no
                    // listener and the pager gets no adapter, so the screen shows no posters.
                    if (it.posterList.isEmpty()) {
                        XLog.debug("NewInviteActivity", "海报数据为空")
                        return@launchWhenCreated
                    }
                    findViewById<FontTextView>(R.id.cashTextView).text = "${it.cash}元"
                    findViewById<FontTextView>(R.id.goldCoinTextView).text = "${it.goldCoin}金豆"


                    // The share buttons are wired only here, after posters exist; shareWeiXin
                    // depends on dataSource being non-empty.
                    findViewById<FontTextView>(R.id.leftBottomText).setOnClickListenerWithoutEffect(this@NewInviteActivity)
                    findViewById<FontTextView>(R.id.rightBottomText).setOnClickListenerWithoutEffect(this@NewInviteActivity)
                    dataSource.addAll(it.posterList)
                    (1..dataSource.size).forEach { size ->
                        dataSource[size - 1].indicator = size.toString()
                    }
                    XLog.debug("NewInviteActivity", "dataSource:$dataSource")
                    // Passes false, so the adapter is told not to loop and pager positions map
                    // one-to-one to dataSource indexes.
                    initViewPager(false)
                }
            }, {
                lifecycleScope.launchWhenCreated {
                    showLoadingView(false)
                }
            })
            .addTo(compositeDisposable)
    }

    /**
     *  我的邀请--初始化ViewPager2
     */
    private fun initViewPager(needLoop: Boolean) {
        val nextItemVisible = resources.getDimension(R.dimen.viewpager_next_item_visible)
        val currentItemHorizontalMargin =
            resources.getDimension(R.dimen.viewpager_current_item_horizontal_margin)

        // The transformer runs for every attached page on each scroll. It shifts all pages by the
        // same 5 dp and shrinks their height by 30% per page of distance. The centred page
        // (position 0) keeps scaleY 1.0, a page halfway off becomes 0.85 and a full neighbour
        // becomes 0.7.
        val pageTransformer = ViewPager2.PageTransformer { page, position ->
            val translateX = AutoSizeUtils.dp2px(this@NewInviteActivity, 5f).toFloat()

            page.translationX = translateX
            page.scaleY = 1 - (0.3f * abs(position))
        }


        findViewById<ViewPager2>(R.id.viewPager).setPageTransformer(pageTransformer)
        findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
        adapter.needLoop = needLoop
        // The indicator count is set before the adapter data and before setup links it to the
        // pager.
        findViewById<Vp2IndicatorView>(R.id.vp2IndicatorView).setRealCount(dataSource.size)
        adapter.setData(dataSource)
        findViewById<ViewPager2>(R.id.viewPager).layoutDirection = View.LAYOUT_DIRECTION_LTR
        findViewById<Vp2IndicatorView>(R.id.vp2IndicatorView).setup(findViewById(R.id.viewPager))
        // Keeps one page on each side attached. That makes the neighbours visible in the padding,
        // and it limits the views shareWeiXin can search to the current page and its neighbours.
        findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 1
        // ViewPager2 holds its pages in an internal RecyclerView as its first child; the padding
        // is applied to that inner view.
        val recyclerView = findViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView
        XLog.debug("NewInviteActivity", " adapter.realWidth：${adapter.realWidth}")
        // When the adapter has no width yet, the padding is applied in a posted runnable, so
        // setRealPadding reads adapter.realWidth later instead of using 0 now. Otherwise the
        // padding is applied straight away.
        if (adapter.realWidth == 0) {
            recyclerView.post {
                recyclerView.setPadding(
                    AutoSizeUtils.dp2px(this, setRealPadding()), 0,
                    AutoSizeUtils.dp2px(this, setRealPadding()), 0
                )
                // Lets the neighbouring pages draw inside the side padding, so they peek in on
                // both sides of the current poster.
                recyclerView.clipToPadding = false
            }
        } else {
            recyclerView.setPadding(
                AutoSizeUtils.dp2px(this, setRealPadding()), 0,
                AutoSizeUtils.dp2px(this, setRealPadding()), 0
            )
            recyclerView.clipToPadding = false
        }
    }

    /**
     * 设置左右padding
     */
    private fun setRealPadding(): Float {
        XLog.debug("NewInviteActivity", "setRealPadding：${adapter.realWidth}")
        // The padding is a fixed fraction of the adapter width: a realWidth of 850 gives 40, which
        // the callers pass to dp2px as dp.
        return (adapter.realWidth * 0.047058824f).apply {
            XLog.debug("NewInviteActivity", "padding:${this}")
        }
    }

    /**
     * Shows or hides the loading overlay. Showing it also sets the Lottie asset folder and file
     * and starts playback; hiding it cancels the animation.
     */
    private fun showLoadingView(isShow: Boolean) {
        if (isShow) {
            findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.loadingAv).setImageAssetsFolder("images")
            findViewById<LottieAnimationView>(R.id.loadingAv).setAnimation("lottie_loading.json")
            findViewById<LottieAnimationView>(R.id.loadingAv).playAnimOnViewWithoutSystemScaleValue(
                findViewById(R.id.loadingAv)
            )
        } else {
            findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.loadingAv).cancelAnimation()
        }
    }

    private fun initListener() {
        // Only the invite-record button is wired at creation; the two share buttons wait for
        // poster data.
        findViewById<FontTextView>(R.id.hasInviteText).setOnClickListenerWithoutEffect(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            // Each branch compares the clicked view with a freshly looked-up view, so only those
            // three ids react; any other view falls to the empty else.
            findViewById<FontTextView>(R.id.leftBottomText) -> {
                shareWeiXin("friend")

                XLog.debug(
                    "NewInviteActivity",
                    "viewPager.currentItem:${findViewById<ViewPager2>(R.id.viewPager).currentItem}"
                )
                val paramMap = HashMap<String, Any>()
                // The reported poster name is the 1-based pager position, matching the indicator
                // labels assigned in requestPosterData.
                paramMap["poster_name"] = (findViewById<ViewPager2>(R.id.viewPager).currentItem + 1).toString()
                ReportConstants.report("click_the_share_to_wechat_group_button", ReportConstants.buildParams(paramMap))
            }
            findViewById<FontTextView>(R.id.rightBottomText) -> {
                shareWeiXin("circle")
                XLog.debug(
                    "NewInviteActivity",
                    "viewPager.currentItem:${findViewById<ViewPager2>(R.id.viewPager).currentItem}"
                )
                val paramMap = HashMap<String, Any>()
                paramMap["poster_name"] = (findViewById<ViewPager2>(R.id.viewPager).currentItem + 1).toString()
                ReportConstants.report("click_the_share_circle_of_friends_button", ReportConstants.buildParams(paramMap))
            }
            findViewById<FontTextView>(R.id.hasInviteText) -> {
                XLog.debug("NewInviteActivity", "已邀请好友按钮点击")
                // The phone number falls back to an empty string when no user info is loaded, so
                // the query always carries both parameters.
                val url =
                    "${BackendEnv.instance.apiUrl}/newinvite/myinvite?uid=${AuthManager.instance.userId}&phone=${AuthManager.instance.userInfo?.phone ?: ""}"
                XLog.debug("NewInviteActivity", "邀请记录页url:$url")
                ARouter.getInstance()
                    .build("/ui/PayWebViewActivity")
                    .withString("url", url)
                    .navigation(this)
            }
            else -> {
            }
        }
    }

    /**
     * 获取动态弹框信息
     */
    private fun requestDialogPopData() {
        mViewModel.getPopTransfer()
            .ioToMain()
            .subscribe({
                // Replaces the whole map with the response; an error keeps the previous, initially
                // empty map and is only logged.
                popMap = it
                XLog.debug("NewInviteActivity", "popMap:$popMap")
            }, {
                XLog.debug("NewInviteActivity", "${it.message}")

            })
            .addTo(compositeDisposable)
    }

    /**
     * Back press closes the screen only when no bindBackPop entry exists or its value is null.
     * Otherwise it opens PosterCenterStainDialog with that entry and the activity stays open; if
     * navigation yields a different type, nothing is shown.
     */
    override fun onBackPressed() {
        if (popMap.containsKey(bindBackPop)) {
            val commonDialogInfo: CommonRouteDialogBean? = popMap[bindBackPop]
            XLog.debug("NewInviteActivity", "onBackPressed commonDialogInfo:$commonDialogInfo")
            if (commonDialogInfo != null) {
                (ARouter.getInstance()
                    .build("/dialog/PosterCenterStainDialog")
                    .withSerializable("can_buy_bean", commonDialogInfo)
                    .navigation() as? PosterCenterStainDialog)
                    ?.show(supportFragmentManager, "PosterCenterStainDialog")
            } else {
                XLog.debug("NewInviteActivity", "接口返回数据为null")
                finish()
            }
        } else {
            XLog.debug("NewInviteActivity", "接口返回数据为空")
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        XLog.debug("NewInviteActivity", "onResume ${ImageShareHelper.hasShared}")
        // The flag is cleared before the dialog is shown, so each time it is set the dialog is
        // shown at most once, however many later resumes follow.
        if (ImageShareHelper.hasShared) {
            ImageShareHelper.hasShared = false
            showShareDialog()
        }
    }

    /**
     * 每日首次分享，点开回到APP显示弹框信息，第二天以后可以继续弹框
     */
    private fun showShareDialog() {
        val todayTime = DateTimeUtils.getTodayTime()
        XLog.debug(
            "NewInviteActivity",
            "todayTime:$todayTime hasShowPosterShareDialog:${ConfigManager.instance.getHasShowPosterShareDialog()}"
        )
        // The stored value is compared with today's value from DateTimeUtils. An empty stored
        // value, or one from another day, lets the dialog through; a match for today skips it.
        if (ConfigManager.instance.getHasShowPosterShareDialog().isNotEmpty() && ConfigManager.instance.getHasShowPosterShareDialog() == todayTime) {
            XLog.debug("NewInviteActivity", "今天已经弹窗")
        } else {
            if (popMap.containsKey(shareBackAppPop)) {
                val commonDialogInfo: CommonRouteDialogBean? = popMap[shareBackAppPop]

                XLog.debug("NewInviteActivity", "showShareDialog commonDialogInfo:$commonDialogInfo")
                if (commonDialogInfo != null) {
                    (ARouter.getInstance()
                        .build("/dialog/TransIntroShareSuccessDialog")
                        .withSerializable("can_buy_bean", commonDialogInfo)
                        .navigation() as? TransIntroShareSuccessDialog)
                        ?.also {
                            // The dialog's button dismisses it and starts a new share in the
                            // "circle" mode, the same path as the right button.
                            it.onClickListener = object : TransIntroShareSuccessDialog.OnClickListener {
                                override fun onClick() {
                                    it.dismiss()
                                    shareWeiXin("circle")
                                }
                            }
                        }
                        ?.also { it.show(supportFragmentManager, "TransIntroShareSuccessDialog") }
                } else {
                    XLog.debug("NewInviteActivity", "shareBackAppPop 接口数据为null")
                }
            } else {
                XLog.debug("NewInviteActivity", "shareBackAppPop 接口数据为空")
            }
        }
    }

    private fun shareReport() {
        // The response body is ignored and errors are only logged, so a failed report does not
        // affect the share flow.
        mViewModel.inviteShareReport()
            .ioToMain()
            .subscribe({ }, {
                XLog.debug("NewInviteActivity", "${it.message}")
            })
            .addTo(compositeDisposable)
    }

    private fun shareWeiXin(method: String) {
        // The result is hard-cast, so this route must return a TransferIntroductionDialogFragment;
        // the listener fires shareReport when the dialog reports an action.
        val dialog =
            ARouter.getInstance().build("/dialog/TransferIntroductionDialogFragment")
                .withString("share_method", method)
                .navigation(this) as TransferIntroductionDialogFragment
        dialog.setOnActionListener(object : TransferIntroductionDialogFragment.OnActionListener {
            override fun onAction() {
                shareReport()
            }
        })
        try {
            XLog.debug(
                "NewInviteActivity",
                "viewPager.currentItem:${findViewById<ViewPager2>(R.id.viewPager).currentItem}"
            )
            val recyclerView = (findViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView)
            XLog.debug("NewInviteActivity", "recyclerView:$recyclerView")
            // In non-loop mode currentItem is already below the list size, so the modulo leaves it
            // unchanged. In loop mode, a size of 3 and currentItem 4 give index 1. An empty list
            // makes the modulo throw, and the catch below absorbs it.
            val realPosition = findViewById<ViewPager2>(R.id.viewPager).currentItem % dataSource.size
            XLog.debug("NewInviteActivity", "realPosition:$realPosition  recyclerView.count:${recyclerView.childCount}")
            // Searches the attached page views for the one whose tvTime text equals the current
            // poster's time, and captures its llContainer. If nothing matches, bitmap keeps its
            // previous value.
            for (i in 0 until recyclerView.childCount) {
                val itemView = recyclerView.getChildAt(i)
                val findText = itemView.findViewById<TextView>(R.id.tvTime)
                if (findText.text == dataSource[realPosition].time) {
                    val targetView = itemView.findViewById<View>(R.id.llContainer)
                    XLog.debug("NewInviteActivity", "生成bitmap")
                    bitmap = ImageUtil.captureView(targetView, targetView)
                    break
                }
            }
        } catch (e: Exception) {
            XLog.debug("NewInviteActivity", "e:${e.message}")
        }

        // The dialog is shown even when the capture failed or threw, since the try block only
        // guards the bitmap lookup.
        dialog.show(this.supportFragmentManager, "TransferIntroductionDialogFragment")
    }
}
