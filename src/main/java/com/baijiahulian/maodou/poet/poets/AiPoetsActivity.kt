/*
 * Shows a horizontal pager of poets fetched from the view model and, on request, opens a poet's
 * theme screen once that poet's animation resources are on the device. initData fills the adapter
 * and moves the pager to a far-out start position; onPageSelected folds the raw position back into
 * a list index and updates the number image, lock icon and jump button. Tapping jump re-fetches
 * the list to confirm the poet is in state 1, then either reuses downloaded resources or starts a
 * download. The download listener callbacks drive the progress overlay and finally the navigation,
 * and resetJumpButton re-enables the jump button after success or failure.
 */
package com.baijiahulian.maodou.poet.poets

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.svideo.common.utils.ThreadUtils
import com.ixtavan.ei.VolcReportConstants as EventReporter
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.http.ApiResponse
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.ClickSoundPool
import com.ixtavan.ei.common.utils.DeviceUtils
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.lib.log.Logger2
import com.ixtavan.maodou.extern_course.utils.dimenPx
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.home.HomeInfoManager
import com.baijiahulian.maodou.memory.R as MemoryR
import com.baijiahulian.maodou.poet.AIPoetConstants
import com.baijiahulian.maodou.poet.res.AIPoetAnimDownloadListener
import com.baijiahulian.maodou.poet.res.AIPoetAnimRes
import com.baijiahulian.maodou.poet.res.AIPoetAnimUtils
import com.baijiahulian.maodou.poet.poets.data.AIPoetItemData
import com.baijiahulian.maodou.poet.poets.data.AIPoetsData
import com.baijiahulian.maodou.poet.poets.data.AIPoetsViewModel
import com.baijiahulian.maodou.poet.poets.viewpager.AiPoetsPageTransformer
import com.baijiahulian.maodou.poet.poets.viewpager.AiPoetsViewPagerAdapter
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.widget.FontTextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import me.jessyan.autosize.utils.AutoSizeUtils

class AiPoetsActivity : BaseMvvmActivity<AIPoetsViewModel>(),
    View.OnClickListener, AIPoetAnimDownloadListener {
    private var adapter: AiPoetsViewPagerAdapter? = null
    private var viewPager: ViewPager2? = null
    private var mData: AIPoetsData? = null
    /**
     * Index into mData.poets, already folded by the modulo in onPageSelected; stays -1 until the
     * first page is selected.
     */
    private var mCurrentPosition = -1
    private var mCurrentItemData: AIPoetItemData? = null
    private var mCurrentNum: AppCompatImageView? = null
    private var mCurrentPic: AppCompatImageView? = null
    private var mJump: AppCompatImageView? = null
    private var lock: AppCompatImageView? = null
    private var downloadLottie: LottieAnimationView? = null
    private var downloadConstraintLayout: ConstraintLayout? = null
    private var downloadText: FontTextView? = null
    /**
     * goDownloadAndJump ignores taps while this is true; onComplete and onFailed clear it.
     */
    private var downloading = false
    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun getLayout(): Int {
        // Tablets get their own layout; both layouts must provide every view id looked up in
        // onCreate.
        return if (DeviceUtils.isPad(this)) {
            R.layout.activity_ai_poets_pad
        } else {
            R.layout.activity_ai_poets
        }
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * The first idle scroll state comes from the initial placement, so it only flips this flag;
     * every later idle plays the click sound.
     */
    private var selectedIndexInitialized = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = AiPoetsViewPagerAdapter(this)
        viewPager = findViewById(R.id.viewPager)
        mCurrentNum = findViewById(R.id.ai_poet_num)
        mCurrentPic = findViewById(R.id.ai_poet_pic)
        lock = findViewById(R.id.lock)
        findViewById<View>(R.id.common_back).setOnClickListenerWithoutEffect { onBackPressed() }
        downloadLottie = findViewById<LottieAnimationView>(MemoryR.id.downloadLottie)
        downloadConstraintLayout =
                findViewById<ConstraintLayout>(MemoryR.id.downloadConstraintLayout)
        downloadText = findViewById<FontTextView>(MemoryR.id.downloadText)
        downloadConstraintLayout?.setOnClickListener(this)
        mJump = findViewById(R.id.jump)

        viewPager?.apply {
            adapter = this@AiPoetsActivity.adapter
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            CompositePageTransformer().apply {
                addTransformer(MarginPageTransformer(dimenPx(R.dimen.dp_16)))
                addTransformer(AiPoetsPageTransformer())
                setPageTransformer(this)
            }
            // Keeping four pages on each side attached, with clipping off, lets neighbouring pages
            // be drawn beside the current one with the margin and custom transformer applied.
            offscreenPageLimit = 4
            clipChildren = false
            clipToPadding = false
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    mData?.apply {
                        // Example with 3 poets: the start position 15000 gives 15000 % 3 = 0, the
                        // first poet, and position 15001 gives index 1.
                        mCurrentPosition = position % poets.size
                        mCurrentItemData = poets[mCurrentPosition]
                        mCurrentItemData?.apply {
                            // State 2 shows the locked number image and the lock and hides the
                            // jump button; any other state shows the normal number image and the
                            // jump button.
                            if (getState() == 2) {
                                Glide.with(this@AiPoetsActivity)
                                    .load(AIPoetConstants.getNumLockRes(getType()))
                                    .into(mCurrentNum!!)
                                lock?.visibility = View.VISIBLE
                                mJump?.visibility = View.GONE
                            } else {
                                Glide.with(this@AiPoetsActivity)
                                    .load(AIPoetConstants.getNumRes(getType()))
                                    .into(mCurrentNum!!)
                                lock?.visibility = View.GONE
                                mJump?.visibility = View.VISIBLE
                            }
                            // The `!!` on the image views throws if the active layout lacks those
                            // ids.
                            Glide.with(this@AiPoetsActivity).load(getImgUrl()).into(mCurrentPic!!)
                        }
                    }
                }
                override fun onPageScrollStateChanged(state: Int) {
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        if (selectedIndexInitialized) {
                            ClickSoundPool.getInstance().playClick()
                        } else {
                            selectedIndexInitialized = true
                        }
                    }
                }
            })
        }
        mJump?.setOnClickListenerWithEffect(this)
        initData()
        EventReporter.report("ente_poet_selection_page")
    }

    private fun hideNavigationBar() {
        window?.apply {
            decorView.systemUiVisibility = (decorView.systemUiVisibility
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    override fun onResume() {
        super.onResume()
        hideNavigationBar()
    }

    private fun initData() {
        // The result is used only when both data and poets are non-null; otherwise the pager stays
        // empty and no toast is shown.
        mViewModel.getAIPoetList()
            .ioToMain()
            .subscribe(
                {
                    it.data?.let { data ->
                        data.poets?.let { poets ->
                            mData = data
                            adapter?.setPoets(poets)
                            // A multiple of the list size, so the modulo in onPageSelected lands
                            // on index 0; with 4 poets the pager starts at 20000.
                            viewPager?.setCurrentItem(poets.size * 5000)
                        }
                    }
                },
                {
                    // Load failures are logged and reported with a toast; nothing retries.
                    Logger2.log("BaseActivity", "getAIPoetList -> error:" + it.message)
                    showToastOnTop("加载失败,请退出页面后重试")
                },
                {}
            )
            .addTo(compositeDisposable)
    }

    /**
     * Re-fetches the list to get the poet's current state. A match with state 1 is emitted, no
     * match emits null (treated as failure by goDownloadAndJump), and a response with null data
     * passes the original poet through unchanged.
     */
    private fun updatePoet(poet: AIPoetItemData): Observable<AIPoetItemData?> {
        return mViewModel.getAIPoetList()
            .map<AIPoetItemData?> { aiPoetsDataApiResponse: ApiResponse<AIPoetsData> ->
                val data = aiPoetsDataApiResponse.data
                if (data != null) {
                    data.poets.find { item ->
                        item.poetId == poet.poetId && item.getState() == 1
                    }
                } else {
                    poet
                }
            }
    }

    override fun onClick(v: View?) {
        if (v == mJump) {
            // State 2 only shows a toast. State 1 proceeds for VIP users, and for other users only
            // when the first poet in the list is selected. Other states do nothing.
            if (mCurrentItemData?.getState() == 2) {
                showToastOnTop("敬请期待")
                return
            }
            if (mCurrentItemData?.getState() == 1) {
                val homeInfo = HomeInfoManager.getHomeInfo()
                if (homeInfo?.isVip == true) {
                    goDownloadAndJump()
                    return
                }
                if (mCurrentPosition != 0) {
                    showToastOnTop("开通会员权益，解锁更多诗人")
                    return
                }
                goDownloadAndJump()
            }
        } else if (v == downloadConstraintLayout) {
        }
    }

    private fun resetJumpButton(success: Boolean) {
        // Posted to the UI thread so it can be called from the Rx subscriber and from the download
        // listener callbacks alike.
        ThreadUtils.runOnUiThread {
            mJump?.isEnabled = true
            if (!success) {
                showToastOnTop("下载资源失败，请退出页面后重试")
            }
        }
    }

    private fun checkDownloadAndJump(poet: AIPoetItemData) {
        // When resources are already present, the cached voice map is copied into the poet before
        // navigation so the theme screen receives it inside the serialized item.
        if (AIPoetAnimUtils.isDownloaded(poet.getAnimResId(), poet.getCoverUrl())) {
            val animRes = AIPoetAnimUtils.getAnimRes(poet.getAnimResId())
            animRes?.getVoiceMap()?.let {
                poet.getVoiceMap().putAll(it)
            }
            jumpTheme(poet)
        } else {
            // Progress and the result come back through onProgress, onComplete and onFailed on
            // this activity; the overlay is shown from a main-thread coroutine.
            AIPoetAnimUtils.download(poet, this)
            MainScope().launch {
                downloadLottie?.playAnimOnViewWithoutSystemScaleValue(downloadLottie)
                downloadConstraintLayout?.visibility = View.VISIBLE
            }
        }
    }

    private fun goDownloadAndJump() {
        if (downloading) {
            return
        }
        mCurrentItemData?.apply {
            // Stays disabled until resetJumpButton runs, which blocks repeated taps during the
            // fetch and download.
            mJump?.isEnabled = false
            updatePoet(this)
                .ioToMain()
                .subscribe({ data ->
                    if (data == null) {
                        resetJumpButton(false)
                    } else {
                        checkDownloadAndJump(data)
                    }
                }, {
                    resetJumpButton(false)
                }, {}).addTo(compositeDisposable)
        }
    }

    private fun jumpTheme(poet: AIPoetItemData) {
        // The poet, including any merged voice map, travels to the theme screen as a Serializable
        // extra under the key from AIPoetConstants.
        ARouter.getInstance().build("/poet/AIPoetThemeActivity")
            .withSerializable(AIPoetConstants.getItemDataKey(), poet)
            .navigation(this@AiPoetsActivity)
        // Re-enables the jump button after navigation with no toast.
        resetJumpButton(true)
    }

    /**
     * Pixels of overlay travel per percent of progress, computed once on the first progress call
     * as a 210dp track divided by 100.
     */
    var radio: Float? = null
    override fun onProgress(progress: Int) {
        Logger2.log("BaseActivity", "下载进度:$progress")
        radio = radio ?: (AutoSizeUtils.dp2px(this, 210f) / 100f)
        MainScope().launch {
            // Example: if 210dp is 420px, radio is 4.2, and progress 50 moves the animation 210px.
            downloadLottie?.translationX = progress * radio!!
            downloadText?.text = "下载中$progress%"
        }
    }

    /**
     * Hides and resets the overlay, then navigates only if the finished item is an AIPoetItemData,
     * as the poet passed to download is.
     */
    override fun onComplete(item: AIPoetAnimRes) {
        Logger2.log("BaseActivity", "onComplete -> item:" + Gson().toJson(item))
        downloading = false
        MainScope().launch {
            downloadLottie?.cancelAnimation()
            downloadLottie?.translationX = 0f
            downloadConstraintLayout?.visibility = View.GONE
        }
        (item as? AIPoetItemData)?.let { jumpTheme(it) }
    }

    override fun onFailed(error: Throwable) {
        downloading = false
        Logger2.log("BaseActivity", "onFailed -> error:" + error.message)
        MainScope().launch {
            showToastOnTop("下载失败,请稍后重试")
            downloadLottie?.translationX = 0f
            downloadConstraintLayout?.visibility = View.GONE
            downloadLottie?.cancelAnimation()
        }
        // resetJumpButton adds its own failure toast on top of the one shown above.
        resetJumpButton(false)
    }
}
