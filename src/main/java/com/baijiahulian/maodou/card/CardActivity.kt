/*
 * Shows the user's poem cards in a grid under a badge header with a progress bar, filled from one
 * achievement request made through the view model. Setup runs on the first onResume: initView
 * builds the grid and wave animation, initData fetches, and initListener wires the clicks, so the
 * adapter exists before a listener is attached to it. On success the badge, progress text and
 * flattened card list are shown, the grid scrolls to the current poem, and a looping dot animation
 * starts that hands off to a second dot animation once past half. Background music plays only
 * while resumed, and network failures switch to the error page, whose retry fetches again.
 */
package com.baijiahulian.maodou.card

import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieListener
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.VolcReportConstants as EventReporter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.PoemCard
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.ui.listener.OnItemClickListener
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CardViewModel
import io.reactivex.rxkotlin.addTo
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.android.synthetic.main.activity_card.*
import me.jessyan.autosize.internal.CustomAdapt
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException

/**
 * Screen sizing follows AutoSize's CustomAdapt contract: getSizeInDp and isBaseOnWidth make the
 * layout scale against a 667dp design width.
 */
class CardActivity : BaseMvvmActivity<CardViewModel>(), View.OnClickListener, CustomAdapt {
    companion object {
    }


    private lateinit var cardAdapter: CardAdapter
    /**
     * Guards the one-time setup in onResume so that coming back from a dialog or the background
     * does not add another item decoration, replace the adapter or refetch the data.
     */
    private var isFirstIn = true

    override fun getLayout(): Int {
        return R.layout.activity_card
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory() as ViewModelProvider.Factory?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventReporter.report("poetry_enter_poetry_card_page")
    }

    override fun onResume() {
        super.onResume()
        // Order matters: initListener reads the lateinit cardAdapter, which initView must have
        // assigned first, or it throws.
        if (isFirstIn) {
            initView()
            initData()
            initListener()
        }
        isFirstIn = false

        // Music restarts on every resume, not just the first, because onPause stops it each time
        // the screen leaves the foreground.
        playBgMusic(true)
    }

    override fun onPause() {
        super.onPause()
        playBgMusic(false)
        // The player is released after the music is stopped, so the next resume starts it from a
        // fresh player.
        MediaUtil.releasePlayer()
    }

    private fun initView() {
        showLoadingView(true)
        cardAdapter = CardAdapter()
        cardRecyclerView.adapter = cardAdapter
        // Five cards per row; the recycler's own context is used to build the layout manager.
        cardRecyclerView.layoutManager = GridLayoutManager(cardRecyclerView.context, 5)
        cardRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Each cell gets 9dp of space below, right and left but none above, so rows are
                // separated only by the bottom offset.
                outRect.bottom = AutoSizeUtils.dp2px(this@CardActivity, 9f)
                outRect.right = AutoSizeUtils.dp2px(this@CardActivity, 9f)
                outRect.left = AutoSizeUtils.dp2px(this@CardActivity, 9f)
            }
        })
        // A repeat count of -1 makes the wave loop without end, restarting from the first frame
        // each time.
        cardBgWave.repeatCount = -1
        cardBgWave.repeatMode = ValueAnimator.RESTART
        cardBgWave.setImageAssetsFolder("card/wave/images")
        cardBgWave.setAnimation("card/wave/data.json")
        cardBgWave.playAnimOnViewWithoutSystemScaleValue(cardBgWave)
    }

    private fun initData() {
        getAchieveInfo()
    }

    private fun initListener() {
        commonBack.setOnClickListenerWithEffect(this)
        badgeImage.setOnClickListenerWithoutEffect(this)
        cardAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, any: Any) {
                val data = any as PoemCard
                // Cards with status 0 ignore the click apart from the log line; any other status
                // opens the dialog with just this card, dialog type 3, and the activity's
                // saved-state flag.
                if (data.status != 0) {
                    val successDialogType =
                        3
                    CardDialogFragment.show(arrayListOf(data), successDialogType, this@CardActivity, null, isStateSaved)
                    report(data)
                }
                XLog.i("CardActivity", "onItemClick: ")
            }
        })
    }


    private fun report(data: PoemCard) {
        val map = HashMap<String, String>()
        // The reported value is the card name followed by a status label: status 1 adds "未激活",
        // status 2 adds "已激活", and any other status adds nothing, so a card named "A" with status
        // 2 reports "A已激活".
        map["course"] = "${data.name}" + when (data.status) {
            1 -> "未激活"
            2 -> "已激活"
            else -> ""
        }
        ReportConstants.reportEvent("card_list_click_card", ReportConstants.createJSONObject(map))
    }

    /**
     * 成就信息 获取
     */
    private fun getAchieveInfo() {
        mViewModel.getAchieveInfo().ioToMain()
            .subscribe({
                // The status layout only swaps loading for content when its loading view is up, as
                // happens after onNetworkRetry calls showLoading.
                if (mStatusLayoutManager?.isLoadingShowing()!!) {
                    mStatusLayoutManager!!.hideLoading()
                    mStatusLayoutManager!!.showContent()
                }
                showLoadingView(false)
                XLog.i("CardActivity", "getAchieveInfo: $it")
                val badge = it.badge
                cardGroup.visibility = View.VISIBLE
                badgeImage.setImageResource(getBadgeImgRes(badge.level))
                badgeProgressBar.progress = badge.progress
                currentProcessText.text = String.format(
                    resources.getString(R.string.badge_text),
                    badge.current,
                    badge.total
                )
                // Cards from all groups are joined in group order into one list, so adapter
                // positions equal indices in this list, which getPosition relies on.
                val groups = it.groups
                val cards = ArrayList<PoemCard>()
                for (i in 0 until groups.size) {
                    cards.addAll(groups[i].cards)
                }
                cardAdapter.setData(cards)

                // With index "/2-2" the dot animation loads images from "card/bg/2-2/images" and
                // data from "card/bg/2-2/2-2.json".
                playLottieAnim(cardPointBg, "/2-2")
                XLog.i("CardActivity", "getAchieveInfo it.curPoemId:  ${it.curPoemId}")
                val position = getPosition(it.curPoemId, cards)
                // getPosition returns -1 when curPoemId matches no card, and then the grid keeps
                // its current scroll position.
                if (position != -1) {
                    cardRecyclerView.scrollToPosition(position)
                }


            }, {
                showLoadingView(false)
                XLog.e("CardActivity", "getAchieveInfo error = [$it]")
                // Only HTTP errors, unknown hosts and socket timeouts show the network error page
                // and send the error event; any other error just hides the loading view and is
                // logged.
                if (it is HttpException
                    || it is UnknownHostException
                    || it is SocketTimeoutException) {
                    mStatusLayoutManager?.showNetworkError()
                    val map = HashMap<String, String>()
                    map["course"] = Constants.courseTitleWithOutCourseId
                    map["condition"] = "诗词卡片"
                    ReportConstants.reportEvent(
                        "enter_network_error_page",
                        ReportConstants.createJSONObject(map)
                    )
                }
                it.printStackTrace()
            }).addTo(compositeDisposable)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The refresh event is posted after super.onBackPressed, on both the system back key and
        // the back button, which calls this method.
        EventBus.getDefault().post(RefreshHomeEvent())
    }

    /**
     * Linear scan returning the index of the first card whose id equals targetId, or -1 when none
     * does or the list is empty.
     */
    private fun getPosition(targetId: Int, cards: ArrayList<PoemCard>): Int {
        for (i in cards.indices) {
            if (targetId == cards[i].id) {
                return i
            }
        }
        return -1
    }

    override fun onClick(view: View?) {
        when (view) {
            commonBack -> {
                onBackPressed()
            }

            // The dialog is built from its route path and cast to BaseDialogFragment, then shown
            // under the tag "BadgeDialogFragment".
            badgeImage -> {
                (ARouter.getInstance().build("/dialog/BadgeDialogFragment")
                    .navigation(this) as BaseDialogFragment<*>).show(
                    supportFragmentManager,
                    "BadgeDialogFragment"
                )
            }
        }
    }


    /**
     * 播放点动画，进度过半后播放第二个点动画
     */
    private fun playLottieAnim(view: LottieAnimationView, index: String) {
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
        }

        //路径以及后缀名
        val imageAssetsFolderName =
            StringBuilder().also { it.append("card/bg").append(index).append("/images") }
                .toString()
        XLog.i("CardActivity", "playLottieAnim imageAssetsFolderName : $imageAssetsFolderName")
        // The index is appended twice, once as the folder and once as the file name: "card/bg" +
        // "/2-2" + "/2-2" + ".json" gives "card/bg/2-2/2-2.json".
        val assetName =
            StringBuilder().also { it.append("card/bg").append(index).append(index).append(".json") }
                .toString()
        XLog.i("CardActivity", "playLottieAnim assetName : $assetName")


        // The composition loads asynchronously; the catch covers only exceptions thrown while the
        // load is being started, and the view is set up later in onResult.
        try {
            LottieCompositionFactory.fromAsset(this, assetName)
                .addListener(object : LottieListener<LottieComposition> {
                    override fun onResult(composition: LottieComposition) {
                        view.setImageAssetsFolder(imageAssetsFolderName)
                        view.repeatCount = -1
                        view.setComposition(composition)
                        view.playAnimOnViewWithoutSystemScaleValue(view)
                        // The first frame whose fraction passes 0.5 removes every update listener
                        // on this view, so the second dot animation starts only once while the
                        // first keeps looping.
                        view.addAnimatorUpdateListener {
                            val progress = (it as ValueAnimator).animatedFraction
                            XLog.i("CardActivity", "playLottieAnim progress: $progress")
                            if (progress > 0.5) {
                                view.removeAllUpdateListeners()

                                // The second dot uses the same "/2-2" assets, so both dots run the
                                // same animation offset by half a cycle.
                                playLottieAnimTwo(cardPointTwoBg, "/2-2")
                            }
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 播放第二个点动画
     */
    private fun playLottieAnimTwo(view: LottieAnimationView, index: String) {
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
        }

        //路径以及后缀名
        val imageAssetsFolderName =
            StringBuilder().also { it.append("card/bg").append(index).append("/images") }
                .toString()
        XLog.i("CardActivity", "playLottieAnim imageAssetsFolderName : $imageAssetsFolderName")
        val assetName =
            StringBuilder().also { it.append("card/bg").append(index).append(index).append(".json") }
                .toString()
        XLog.i("CardActivity", "playLottieAnim assetName : $assetName")
        try {
            LottieCompositionFactory.fromAsset(this, assetName)
                .addListener(object : LottieListener<LottieComposition> {
                    override fun onResult(composition: LottieComposition) {
                        view.setImageAssetsFolder(imageAssetsFolderName)
                        view.repeatCount = -1
                        view.setComposition(composition)
                        view.playAnimOnViewWithoutSystemScaleValue(view)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示与隐藏Loading页
     */
    private fun showLoadingView(isShow: Boolean) {
        // Showing loads and plays "lottie_loading.json" with images from the "images" folder;
        // hiding sets the container to GONE and cancels the animation, so it does not keep running
        // unseen.
        if (isShow) {
            loadingCl.visibility = View.VISIBLE
            loadingAv.setImageAssetsFolder("images")
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimOnViewWithoutSystemScaleValue(loadingAv)
        } else {
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    /**
     * Shows the status layout's loading state and fetches again; on success getAchieveInfo hides
     * that loading and shows the content.
     */
    override fun onNetworkRetry() {
        XLog.i("CardActivity", "onNetworkRetry() called")
        mStatusLayoutManager?.showLoading()
        initData()
    }

    override fun getSizeInDp(): Float = 667f

    override fun isBaseOnWidth(): Boolean = true

    /**
     * Maps badge levels 1 to 5 to their drawables, so level 3 gives gongshi_obtain; level 0,
     * negative levels and anything above 5 all fall back to tongsheng_obtain.
     */
    private fun getBadgeImgRes(level: Int) = when (level) {
        1 -> R.drawable.xiucai_obtain
        2 -> R.drawable.juren_obtain
        3 -> R.drawable.gongshi_obtain
        4 -> R.drawable.jinshi_obtain
        5 -> R.drawable.zhuangyuan_obtain
        else -> R.drawable.tongsheng_obtain
    }
}
