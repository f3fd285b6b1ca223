/*
 * Shows the review screen, with today's task cards in a vertical list and already-learned cards in
 * a three-column grid, both filled from the view model in getMemoryList. Tapping a learned card
 * floats a copy of it over the screen and makes today's cards shake. Tapping one of today's cards
 * then animates the two cards trading places, swaps the beans between the two lists and reports
 * the new set of today's ids. The start button checks or downloads each of today's card resources,
 * tracking each card in resultMap until notifyDownFinish gives a verdict, and then opens a
 * challenge screen. A CommonBusEvent of type 3 reloads the lists and can play the treasure-box
 * sequence that shows the earned stone count.
 */
package com.baijiahulian.maodou.review_consolidate

import android.animation.Animator
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieDrawable
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.event_bus.CommonBusEvent
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.review_consolidate.adapter.HasLearnPoemAdapter
import com.baijiahulian.maodou.review_consolidate.adapter.TodayTaskAdapter
import com.baijiahulian.maodou.rnlib.viewmodel.DownLoadModelV3
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.deleteFile
import com.baijiahulian.maodou.utils.getAvailableMemorySize
import com.baijiahulian.maodou.utils.getMemoryDir
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_review_consolidate.*
import kotlinx.coroutines.launch
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Collections

/**
 * mViewModel and compositeDisposable are not declared here and come from BaseMvvmActivity; every
 * Rx subscription in this class is added to that composite.
 */
class ReviewConsolidateActivity : BaseMvvmActivity<DownLoadModelV3>() {

    companion object {
        private const val TAG = "ReviewConsolidateActivity"
    }

    /**
     * The adapter's canClick flag is set true only when a learned card has been floated, and false
     * again when a task card is tapped or the pick is cancelled.
     */
    private val todayTaskAdapter = TodayTaskAdapter()

    private val hasLearnPoemAdapter = HasLearnPoemAdapter()

    /**
     * Floating copy of the tapped learned card, inflated anew on each tap and added to rootView.
     * It moves in the swap animation and is removed after a swap or on cancel. It stays null until
     * the first learned card is tapped.
     */
    private var topView: View? = null

    /**
     * 已学过的卡片
     */
    private var dataSourceForHasLearn = mutableListOf<CardBean>()

    /**
     * 今日任务的卡片
     */
    private var dataSourceForToday = mutableListOf<CardBean>()

    /**
     * 用户点击了那首诗
     */
    private var hasLearnClickBean: CardBean = CardBean()

    /**
     * 宝箱打开状态
     */
    private var boxOpenState = 4

    /**
     * Index of the last grid item visible once the learned cards are first laid out. The scroll
     * listener compares the first fully visible index against it to decide whether the
     * back-to-start button appears.
     */
    private var lastVisibleItemPosition = 0

    /**
     * Copied from each memory list response; a non-zero value shows todayTaskFinishBtn, both on
     * load and whenever the shaking state is cleared.
     */
    private var courseTableLevelId: Int = 0

    /**
     * 获取到的石头的【个数】
     */
    private var getStoneValNum: Int = 0

    /**
     * 宝箱打开中动画的监听
     */
    private val openIngAnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            XLog.log(TAG, "openIngAnimatorListener onAnimationStart")
        }

        // Second stage of the box sequence: switches to the looping result animation, reveals the
        // stone icon, multiplier and count, plays the appear sound, and after 2000 ms hides the
        // whole box layer.
        override fun onAnimationEnd(animation: Animator) {
            XLog.log(TAG, "openIngAnimatorListener onAnimationEnd")
            XLog.log(TAG, "宝箱打开完成动效")

            boxOpenLottie?.setImageAssetsFolder("lottie/memory/box_open_result/images")
            boxOpenLottie?.setAnimation("lottie/memory/box_open_result/data.json")
            boxOpenLottie?.repeatCount = LottieDrawable.INFINITE
            boxOpenLottie?.playAnimation()

            boxOpenLottie?.playAnimOnViewWithoutSystemScaleValue(boxOpenLottie)

            XLog.log(TAG, "getStoneValNum:$getStoneValNum")
            stoneIcon?.visibility = View.VISIBLE
            stoneMul?.visibility = View.VISIBLE
            stoneNum?.visibility = View.VISIBLE
            // getStoneValNum was stored from the stone-value response in showBoxOpen before the
            // box animations started.
            stoneNum.text = getStoneValNum.toString()

            MediaUtil.playMp3("review_consolidate_gold_bean_appear.mp3", 1)

            // Only the parent boxConstraintLayout is set GONE here; boxOpenLottie keeps its own
            // visibility and animation settings for the next run.
            boxConstraintLayout?.postDelayed({
                boxOpenLottie?.pauseAnimation()
                boxOpenLottie?.playAnimation()
                boxConstraintLayout?.visibility = View.GONE
            }, 2000)

        }

        override fun onAnimationCancel(animation: Animator) {
            XLog.log(TAG, "openIngAnimatorListener onAnimationCancel")
        }

        override fun onAnimationRepeat(animation: Animator) {
            XLog.log(TAG, "openIngAnimatorListener onAnimationRepeat")
        }
    }

    /**
     * Supplies the shared factory from ViewModelFactoryHolder that is used to create the
     * DownLoadModelV3 view model.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactoryHolder.getFactory()
    }

    /**
     * Shows the magic stone total taken from the memory list response.
     */
    private fun showMagicStoneNum(stoneVal: Int) {
        magicStoneNumber.text = stoneVal.toString()
    }

    /**
     * Wires both lists. It runs before initListener and before any data arrives, and the layout
     * managers set here are what the scroll listener and getMemoryList later cast.
     */
    private fun initView() {
        hasLearnRecyclerView.apply {
            adapter = hasLearnPoemAdapter
            layoutManager = GridLayoutManager(context, 3)
            // Every grid cell gets 10 dp of space below it and 20 dp to its right, converted to
            // pixels by AutoSizeUtils.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.bottom = AutoSizeUtils.dp2px(this@ReviewConsolidateActivity, 10f)
                    outRect.right = AutoSizeUtils.dp2px(this@ReviewConsolidateActivity, 20f)
                }
            })
        }
        // Checks only when scrolling settles. GridLayoutManager extends LinearLayoutManager, so
        // the cast holds. Example: if the first screen ends at index 5, the button shows once
        // index 6 or later is the first fully visible item, and hides when index 5 or earlier is
        // first again.
        hasLearnRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstVisibleItemPosition = (hasLearnRecyclerView.layoutManager as LinearLayoutManager)
                        .findFirstCompletelyVisibleItemPosition()
                    XLog.log(TAG, "firstVisibleItemPosition：$firstVisibleItemPosition")
                    // 滑过了首屏才显示回到开头的按钮
                    if (firstVisibleItemPosition > lastVisibleItemPosition) {
                        backStartBtn.visibility = View.VISIBLE
                    } else {
                        backStartBtn.visibility = View.GONE
                    }
                }
            }
        })
        todayTaskRecyclerView.apply {
            adapter = todayTaskAdapter
            layoutManager = LinearLayoutManager(context)
        }
    }

    /**
     * Loads both card lists. Passing false means the treasure box is never shown on this first
     * load.
     */
    private fun initData() {
        getMemoryList(false)
    }

    private fun initListener() {
        // Hides itself, then jumps to the first learned card without smooth scrolling.
        backStartBtn?.setOnClickListenerWithEffect {
            backStartBtn?.visibility = View.GONE
            hasLearnRecyclerView.scrollToPosition(0)
        }
        backImageView?.setOnClickListenerWithEffect {
            finish()
        }
        // The close button and a tap on the overlay both undo a learned-card pick in the same way.
        closeMantleImageView?.setOnClickListenerWithEffect {
            cancelMantle()
        }
        mantleImageView?.setOnClickListener {
            cancelMantle()
        }
        // Any boxOpenState other than 4, as set by the latest memory list load, leads to
        // MemoryActivity, and 4 leads to ReviewReciteActivity. userType comes from the launching
        // intent and defaults to 1. A value of 2 opens the walkthrough route directly, with no
        // download.
        startReviewBtn?.setOnClickListenerWithEffect {
            var isLow = false
            isLow = boxOpenState != 4
            XLog.log(TAG, "是不是低龄isLow：$isLow")
            val userType = intent.getIntExtra("userType", 1)
            XLog.log(TAG, "userType:$userType")
            if (userType == 2) {
                ARouter.getInstance().build("/rn2/base2/MemoryWalkThroughActivity").navigation()
            } else {
                // The loading overlay stays up until startChallenge hides it or the download
                // reports failure.
                showLoadingView(true)
                startDownloadMemoryBundle(dataSourceForToday, object : DownLoadListener {
                    override fun download(success: Boolean) {
                        XLog.log(TAG, "success：$success")
                        if (success) {
                            startChallenge(isLow)
                        } else {
                            showToast("下载失败，请重试")
                            showLoadingView(false)
                        }
                    }
                })
            }
            // The click is reported on every path, right after navigation or after the download
            // round has been started.
            ReportConstants.report("review_page_click_start")
        }
        // canClick is cleared at once, before the 100 ms delay and the 300 ms swap animation run.
        todayTaskAdapter.itemClickListener = object : TodayTaskAdapter.ItemClickListener {
            override fun onItemClick(view: View, position: Int, bean: CardBean) {
                XLog.log(TAG, "todayTaskAdapter position:$position")
                todayTaskAdapter.canClick = false
                // The tapped card is enlarged to 1.15 times while the swap runs and is reset to 1
                // when the swap animation ends.
                view.scaleX = 1.15f
                view.scaleY = 1.15f
                view.postDelayed({
                    // Each view moves by the difference between the two global top-left corners.
                    // With the task card at (100, 400) and the floating card at (600, 200), the
                    // task card moves by +500, -200 and the floating card by -500, +200.
                    val rect = Rect()
                    view.getGlobalVisibleRect(rect)
                    val topRect = Rect()
                    topView?.getGlobalVisibleRect(topRect)
                    // 今日任务卡片和浮起的已学卡片互换位置
                    val itemAnimation = TranslateAnimation(
                        0f, -rect.left.toFloat() + topRect.left,
                        0f, -rect.top.toFloat() + topRect.top
                    )
                    itemAnimation.duration = 300
                    itemAnimation.interpolator = DecelerateInterpolator()
                    val topViewAnimation = TranslateAnimation(
                        0f, rect.left.toFloat() - topRect.left,
                        0f, rect.top.toFloat() - topRect.top
                    )
                    topViewAnimation.duration = 300
                    topViewAnimation.interpolator = DecelerateInterpolator()
                    topViewAnimation.setAnimationListener(object : Animation.AnimationListener {
                        // TranslateAnimation only moves what is drawn, so the real swap happens
                        // here in the data. The learned bean takes the tapped task's slot at the
                        // same position, and the task bean joins the learned list, which is then
                        // shuffled before rebinding.
                        override fun onAnimationEnd(animation: Animation?) {
                            XLog.log(TAG, "onAnimationEnd")
                            view.scaleX = 1f
                            view.scaleY = 1f
                            dataSourceForToday.remove(bean)
                            dataSourceForToday.add(position, hasLearnClickBean)
                            todayTaskAdapter.setData(dataSourceForToday)
                            dataSourceForHasLearn.remove(hasLearnClickBean)
                            dataSourceForHasLearn.add(bean)
                            Collections.shuffle(dataSourceForHasLearn)
                            hasLearnPoemAdapter.setData(dataSourceForHasLearn)
                            mantleImageView.visibility = View.GONE
                            closeMantleImageView.visibility = View.GONE
                            replaceImageView.visibility = View.GONE
                            rootView.removeView(topView)
                            // Today's ids are joined with commas in list order, so ids 11, 12 and
                            // 13 give 11,12,13 and an empty list gives an empty string. The result
                            // is sent through memoryReport.
                            val curDayChoice = StringBuffer()
                            var index = 0
                            for (item in dataSourceForToday) {
                                curDayChoice.append(item.id)
                                if (index != dataSourceForToday.size - 1) {
                                    curDayChoice.append(",")
                                }
                                index++
                            }
                            XLog.log(TAG, "curDayChoice:$curDayChoice")
                            reportMemoryTask(curDayChoice.toString())
                            // Stops the shaking and restores the normal background and zero top
                            // margin on today's cards.
                            clearOrAddAnimationForTodayRecycleView(true)
                        }

                        override fun onAnimationRepeat(animation: Animation?) {}

                        override fun onAnimationStart(animation: Animation?) {}
                    })
                    topView?.startAnimation(topViewAnimation)
                    view.startAnimation(itemAnimation)
                }, 100)
            }
        }
        hasLearnPoemAdapter.setOnItemClickListener(object : HasLearnPoemAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, bean: CardBean) {
                XLog.log(TAG, "hasLearnPoemAdapter position:$position")
                // Re-adding goldBeanConstraintLayout at index 0 puts it first in drawing order,
                // beneath every other child of rootView, while a card is being picked.
                rootView?.removeView(goldBeanConstraintLayout)
                rootView?.addView(goldBeanConstraintLayout, 0)
                // Remembered so that the later task-card tap knows which learned bean to swap in.
                hasLearnClickBean = bean
                todayTaskAdapter.canClick = true
                mantleImageView?.visibility = View.VISIBLE
                closeMantleImageView?.visibility = View.VISIBLE
                replaceImageView?.visibility = View.VISIBLE
                val rect = Rect()
                // The tapped card's global position becomes the copy's left and top margins,
                // anchored to the parent's top-left, so the copy is placed where the original card
                // appears.
                view.getGlobalVisibleRect(rect)
                // 在被点击卡片的位置上浮起一张同样的卡片
                topView = LayoutInflater.from(this@ReviewConsolidateActivity)
                    .inflate(R.layout.adapter_review_consolidate_has_learn_item, null, false)
                val layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.leftMargin = rect.left
                layoutParams.topMargin = rect.top
                // The copy is inserted at the index of the first child that is either
                // replaceImageView or todayTaskRecyclerView, so it is drawn beneath that child. If
                // neither is found, the copy is inflated but never added.
                val replaceImageViewIndex = rootView.children.indexOfFirst {
                    it.id == replaceImageView.id || it.id == todayTaskRecyclerView.id
                }
                XLog.log(TAG, "replaceImageViewIndex:$replaceImageViewIndex")
                if (replaceImageViewIndex != -1) {
                    rootView?.addView(topView, replaceImageViewIndex, layoutParams)
                }
                topView?.translationY = AutoSizeUtils.dp2px(this@ReviewConsolidateActivity, -1f).toFloat()
                // The copy is styled here rather than by the adapter: the card image is loaded
                // with Glide, the background is set to the light drawable, and three child views
                // are hidden.
                topView?.findViewById<ImageView>(2131297104)?.let {
                    Glide.with(this@ReviewConsolidateActivity).load(bean.imageUrl).into(it)
                }
                topView?.findViewById<ImageView>(2131297103)
                    ?.setImageResource(R.drawable.review_consolidate_has_learn_item_bg_light)
                topView?.findViewById<TextView>(2131296672)?.visibility = View.GONE
                topView?.findViewById<ImageView>(2131296671)?.visibility = View.GONE
                topView?.findViewById<ImageView>(2131296670)?.visibility = View.GONE
                // Names longer than 8 characters are split after the seventh character. A
                // 10-character name shows 7 characters, then 3 on the next line, with a 3 dp
                // bottom margin. Names of 8 or fewer characters stay on one line with a 9 dp
                // margin.
                if (bean.name.length > 8) {
                    // 名字过长时分两行显示
                    val name = bean.name.substring(0, 7) + "\n" + bean.name.substring(7, bean.name.length)
                    topView?.findViewById<TextView>(2131297105)?.text = name
                    val params = topView?.findViewById<TextView>(2131297105)?.layoutParams
                    val nameParams = params as ConstraintLayout.LayoutParams
                    nameParams.bottomMargin = AutoSizeUtils.dp2px(this@ReviewConsolidateActivity, 3f)
                    topView?.findViewById<TextView>(2131297105)?.layoutParams = nameParams
                } else {
                    topView?.findViewById<TextView>(2131297105)?.text = bean.name
                    val params = topView?.findViewById<TextView>(2131297105)?.layoutParams
                    val nameParams = params as ConstraintLayout.LayoutParams
                    nameParams.bottomMargin = AutoSizeUtils.dp2px(this@ReviewConsolidateActivity, 9f)
                    topView?.findViewById<TextView>(2131297105)?.layoutParams = nameParams
                }
                // Starts the shaking of today's cards to signal that one of them can now be
                // chosen.
                clearOrAddAnimationForTodayRecycleView(false)
            }
        })
    }

    /**
     * Registers for bus events before the data load starts, so a type 3 event can trigger a
     * reload. initView runs before initData and initListener because both of them use the adapters
     * and layout managers set there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        playBgMusic(false)
        initView()
        initData()
        initListener()
        ReportConstants.report("browse_review_page")
    }


    /**
     * Per-card download state keyed by card id: -1 means pending, 1 means ready and 2 means
     * failed. It is recreated at the start of each download round, and cards with the same id
     * share one entry.
     */
    private var resultMap = mutableMapOf<Int, Int>()

    /**
     * Latest subscription stored for each card id, either the check task or its follow-up
     * download. notifyDownFinish disposes all of them once a failure is seen.
     */
    private var taskMap = mutableMapOf<Int, Disposable>()

    /**
     * Receives the verdict of a download round from notifyDownFinish, or false straight away when
     * today's list is empty.
     */
    interface DownLoadListener {
        fun download(success: Boolean)
    }

    /**
     * Balances the EventBus registration made in onCreate and releases any player MediaUtil still
     * holds.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        MediaUtil.releasePlayer()
    }

    override fun getLayout(): Int {
        return R.layout.activity_review_consolidate
    }

    /**
     * Only type 3 is acted on. It reloads both lists with isFromFinish set to true, which opens
     * the box if the response says this is the first opening today.
     */
    @Subscribe
    fun handleEvent(event: CommonBusEvent) {
        XLog.log(TAG, "handleEvent is called:" + event.type)
        if (event.type == 3) {
            getMemoryList(true)
        }
    }

    /**
     * Fetches the stone value first, then plays the closed-box animation once along with the
     * finish sound. When that sound completes, it moves on to the opening animation, whose end
     * triggers openIngAnimatorListener. Errors from the fetch are only logged, and no box appears.
     */
    private fun showBoxOpen() {
        val task = mViewModel.getMemoryStoneVal().ioToMain().subscribe({ result ->
            getStoneValNum = result.stoneVal
            runOnUiThread {
                lifecycleScope.launch {
                    // Re-adding goldBeanConstraintLayout with no index puts it last in drawing
                    // order, above the other children, for the box sequence.
                    rootView?.removeView(goldBeanConstraintLayout)
                    rootView?.addView(goldBeanConstraintLayout)
                    boxConstraintLayout?.visibility = View.VISIBLE
                    boxOpenLottie?.visibility = View.VISIBLE
                    boxOpenLottie?.setImageAssetsFolder("lottie/memory/box_init_close/images")
                    boxOpenLottie?.setAnimation("lottie/memory/box_init_close/data.json")
                    boxOpenLottie?.repeatCount = 0
                    boxOpenLottie?.playAnimation()
                    boxOpenLottie?.playAnimOnViewWithoutSystemScaleValue(boxOpenLottie)
                    MediaUtil.playMp3("review_consolidate_finish_today_task.mp3", 1)
                    // The opening stage is chained to the completion of the finish sound. The
                    // listener is attached to whatever player MediaUtil holds right after playMp3.
                    MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                        XLog.log(TAG, "review_consolidate_finish_today_task onCompletionListener")
                        XLog.log(TAG, "宝箱打开动效")
                        MediaUtil.releasePlayer()
                        boxOpenLottie?.playAnimation()
                        boxOpenLottie?.setImageAssetsFolder("lottie/memory/box_open_ing/images")
                        boxOpenLottie?.setAnimation("lottie/memory/box_open_ing/data.json")
                        boxOpenLottie?.repeatCount = 0
                        // openIngAnimatorListener is added on every call to showBoxOpen.
                        boxOpenLottie?.addAnimatorListener(openIngAnimatorListener)
                        boxOpenLottie?.playAnimOnViewWithoutSystemScaleValue(boxOpenLottie)
                        MediaUtil.playMp3("review_consolidate_box_open.mp3", 1)
                    }
                }
            }
        }, {
            XLog.log(TAG, "getMemoryStone error:${it.message}")
        })
        task.addTo(compositeDisposable)
    }

    /**
     * Only the item views currently attached to todayTaskRecyclerView are changed. The finish
     * button's visibility is set inside the loop, once per child.
     */
    private fun clearOrAddAnimationForTodayRecycleView(isClear: Boolean) {
        for (child in todayTaskRecyclerView.children) {
            if (isClear) {
                if (courseTableLevelId != 0) {
                    todayTaskFinishBtn?.visibility = View.VISIBLE
                } else {
                    todayTaskFinishBtn?.visibility = View.GONE
                }
                child.clearAnimation()
                child.findViewById<ImageView>(2131298383)
                    ?.setImageResource(R.drawable.review_consolidate_today_task_item_bg)
                val layoutParams = child.layoutParams as RecyclerView.LayoutParams
                layoutParams.topMargin = AutoSizeUtils.dp2px(this, 0f)
                child.layoutParams = layoutParams
            } else {
                todayTaskFinishBtn?.visibility = View.GONE
                // 可替换时今日任务卡片左右摇晃
                val animation = RotateAnimation(
                    -3f, 3f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                )
                animation.interpolator = LinearInterpolator()
                animation.duration = 80
                animation.repeatCount = Animation.INFINITE
                animation.repeatMode = Animation.REVERSE
                child.findViewById<ImageView>(2131298383)
                    ?.setImageResource(R.drawable.review_consolidate_today_task_item_bg_light)
                child.startAnimation(animation)
                val layoutParams = child.layoutParams as RecyclerView.LayoutParams
                // The 12 dp top margin shifts the shaking cards down; clearing sets the margin
                // back to 0.
                layoutParams.topMargin = AutoSizeUtils.dp2px(this, 12f)
                child.layoutParams = layoutParams
            }
        }
    }

    /**
     * Undoes a learned-card pick without swapping. It turns off the adapter flag and the shaking,
     * removes the floating copy, hides the overlay views, and clears isSelected on every learned
     * bean before rebinding.
     */
    private fun cancelMantle() {
        todayTaskAdapter.canClick = false
        clearOrAddAnimationForTodayRecycleView(true)
        rootView?.removeView(topView)
        closeMantleImageView?.visibility = View.GONE
        mantleImageView?.visibility = View.GONE
        replaceImageView?.visibility = View.GONE
        for (bean in dataSourceForHasLearn) {
            bean.isSelected = false
        }
        hasLearnPoemAdapter.setData(dataSourceForHasLearn)
    }

    /**
     * Showing the overlay reloads the loading animation from assets each time; hiding it cancels
     * the animation.
     */
    private fun showLoadingView(isShow: Boolean) {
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
     * Sends today's comma-joined ids. The success result is ignored and errors are only logged.
     */
    private fun reportMemoryTask(curDayChoice: String) {
        val task = mViewModel.memoryReport(curDayChoice).ioToMain().subscribe({
        }, {
            XLog.log(TAG, "memoryReport error:${it.message}")
        })
        task.addTo(compositeDisposable)
    }

    /**
     * Applies one memory list response to the screen state: the level id and finish button, the
     * stone total, boxOpenState and both card lists. Errors are only logged and leave the current
     * screen as it is.
     */
    private fun getMemoryList(isFromFinish: Boolean) {
        XLog.log(TAG, "getMemoryList is called isFromFinish:$isFromFinish")
        val task = mViewModel.getMemoryList().ioToMain().subscribe({ memoryList ->
            XLog.log(TAG, "otherCardList:" + memoryList.otherCardList.size)
            XLog.log(TAG, "cardList:" + memoryList.cardList.size)
            courseTableLevelId = memoryList.courseTableLevelId
            if (memoryList.courseTableLevelId != 0) {
                todayTaskFinishBtn.visibility = View.VISIBLE
            } else {
                todayTaskFinishBtn.visibility = View.GONE
            }
            showMagicStoneNum(memoryList.magicStoneNum)
            boxOpenState = memoryList.boxOpenState
            // Today's list is refilled in place, so the same list object is passed to the adapter
            // on every load.
            dataSourceForToday.clear()
            dataSourceForToday.addAll(memoryList.cardList)
            todayTaskAdapter.setData(dataSourceForToday)
            // With no learned cards, the grid is made INVISIBLE, which keeps its space, and the
            // previous dataSourceForHasLearn is left unchanged.
            if (memoryList.otherCardList.isEmpty()) {
                hasLearnRecyclerView.visibility = View.INVISIBLE
                continueLearnText.visibility = View.VISIBLE
            } else {
                hasLearnRecyclerView.visibility = View.VISIBLE
                continueLearnText.visibility = View.GONE
                dataSourceForHasLearn.clear()
                dataSourceForHasLearn.addAll(memoryList.otherCardList)
                hasLearnPoemAdapter.setData(dataSourceForHasLearn)
                // Posted so that the grid has laid out before the last visible index is read. That
                // index feeds the back-to-start check.
                hasLearnRecyclerView?.post {
                    val manager = hasLearnRecyclerView.layoutManager as LinearLayoutManager
                    lastVisibleItemPosition = manager.findLastVisibleItemPosition()
                    XLog.log(TAG, "lastVisibleItemPosition:$lastVisibleItemPosition")
                }
            }
            XLog.log(
                TAG,
                "是不是今天首次打开宝箱 isFirstOpenToday:${memoryList.isFirstOpenToday} isFromFinish:$isFromFinish"
            )
            if (memoryList.isFirstOpenToday && isFromFinish) {
                XLog.log(TAG, "游戏完成 线上Lottie")
                showBoxOpen()
            }
        }, {
            XLog.log(TAG, "getMemoryList error:${it.message}")
        })
        task.addTo(compositeDisposable)
    }

    /**
     * Builds two lists from today's cards in the same order: the beans themselves and one
     * CourseBaseInfo for each. Both are passed as parcelable extras to the chosen screen.
     */
    private fun startChallenge(isLow: Boolean) {
        val courseMap = ArrayList<CardBean>()
        val courseData = ArrayList<CourseBaseInfo>()
        val list = dataSourceForToday
        for (i in 0 until list.size) {
            val bean = list[i]
            courseMap.add(bean)
            // The local path is the memory directory plus the last segment of resourceUrl, so a
            // resourceUrl of a/b/c.zip gives the memory directory plus c.zip. An empty URL gives
            // an empty path. The key joins id and lessonId, so 5 and 9 give 5_9.
            val localPath = if (!TextUtils.isEmpty(bean.resourceUrl)) {
                FileUtils2.getMemoryDir() + bean.resourceUrl.substring(bean.resourceUrl.lastIndexOf("/") + 1)
            } else {
                ""
            }
            courseData.add(
                CourseBaseInfo(bean.id, bean.resourceUrl, localPath, "${bean.id}_${bean.lessonId}", bean.updateTime)
            )
        }
        if (isLow) {
            ARouter.getInstance().build("/memory/MemoryActivity")
                .withParcelableArrayList("course_data", courseData)
                .withInt("userType", 1)
                .withParcelableArrayList("course_map", courseMap)
                .navigation()
        } else {
            ARouter.getInstance().build("/review/ReviewReciteActivity")
                .withParcelableArrayList("course_data", courseData)
                .withParcelableArrayList("course_map", courseMap)
                .navigation()
        }
        // The loading overlay is hidden right after the navigation call.
        showLoadingView(false)
    }

    /**
     * For each card, either reuses a valid local copy or downloads it, writing 1 or 2 into
     * resultMap and then calling notifyDownFinish. The callback fires from there once the map
     * allows a verdict.
     */
    private fun startDownloadMemoryBundle(array: List<CardBean>, callback: DownLoadListener) {
        resultMap = mutableMapOf()
        if (array.isEmpty()) {
            callback.download(false)
            return
        }
        // Every card is marked -1 before any check starts, so notifyDownFinish can see which cards
        // are still pending.
        for (i in 0 until array.size) {
            resultMap[array[i].id] = -1
        }
        XLog.log(TAG, "resultMap.size:${resultMap.size} array.size:${array.size}")
        for (i in 0 until array.size) {
            val bean = array[i]
            val courseId = bean.id
            val resourceUrl = bean.resourceUrl
            val lessonId = bean.lessonId
            val updateTime = bean.updateTime
            if (!TextUtils.isEmpty(resourceUrl)) {
                val localPath = FileUtils2.getMemoryDir() + resourceUrl.substring(resourceUrl.lastIndexOf("/") + 1)
                val courseBaseInfo = CourseBaseInfo(courseId, resourceUrl, localPath, "${courseId}_$lessonId", updateTime)
                XLog.log(TAG, "courseBaseInfo:$courseBaseInfo")
                var isValid = false
                // checkCourse runs on the calling thread, before the loadCourse step is scheduled.
                isValid = mViewModel.checkCourse(courseBaseInfo.courseKey, courseBaseInfo.version)
                // loadCourse runs on an IO thread, and its boolean result is handled on the main
                // thread.
                val task = Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .map {
                        XLog.log(TAG, "it:$it")
                        XLog.log(TAG, "loadCourse:" + Thread.currentThread().name)
                        mViewModel.loadCourse(courseBaseInfo.courseKey)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ loadFlag ->
                        XLog.log(TAG, "isValid:$isValid loadFlag:$loadFlag")
                        // The local copy is reused only when checkCourse passed for this key and
                        // version and loadCourse also returned true.
                        if (isValid && loadFlag) {
                            XLog.log(TAG, "本地资源有效")
                            resultMap[courseId] = 1
                            notifyDownFinish(callback)
                            return@subscribe
                        }
                        // Deletes the path given by zipPath with .zip removed, before a fresh
                        // download.
                        FileUtils2.deleteFile(courseBaseInfo.zipPath.replace(".zip", ""))
                        XLog.log(TAG, "本地资源无效")
                        val downloadObservable = mViewModel.downloadResource(courseBaseInfo)
                        val memorySize = FileUtils2.getAvailableMemorySize()
                        XLog.log(TAG, "initView memorySize: $memorySize")
                        // Checked after downloadResource has returned its observable but before
                        // subscribing to it. A value below 200 fails this card with a toast.
                        if (memorySize < 200) {
                            showToast("存储空间不足，请清理磁盘空间后重试")
                            resultMap[courseId] = 2
                            notifyDownFinish(callback)
                            return@subscribe
                        }
                        if (downloadObservable != null) {
                            // Only the error and completion callbacks change state: completion
                            // marks the card 1 and an error marks it 2.
                            val tempTask = downloadObservable.ioToMain().subscribe({
                            }, {
                                showToast("下载失败,请稍后重试")
                                resultMap[courseId] = 2
                                notifyDownFinish(callback)
                            }, {
                                resultMap[courseId] = 1
                                notifyDownFinish(callback)
                            })
                            taskMap[courseId] = tempTask
                            tempTask.addTo(compositeDisposable)
                        } else {
                            resultMap[courseId] = 2
                            notifyDownFinish(callback)
                        }
                    }, {
                        XLog.log(TAG, "loadCourse error:${it.message}")
                        resultMap[courseId] = 2
                        notifyDownFinish(callback)
                    })
                taskMap[courseId] = task
                task.addTo(compositeDisposable)
            } else {
                // A card with no resourceUrl is marked failed at once and the loop stops, so cards
                // after it are not started.
                XLog.log(TAG, "resourceUrl为空，直接报错")
                resultMap[courseId] = 2
                notifyDownFinish(callback)
                break
            }
        }
    }

    /**
     * Reads resultMap in insertion order and stops at the first pending entry; index counts the
     * entries read before that point. If any failure was read, every stored task is disposed and
     * false is reported. Otherwise true is reported only when all entries were read. For example,
     * states 1, 1, 1 give index 3, which equals the size of 3. States 1, -1, 1 return without
     * calling back.
     */
    private fun notifyDownFinish(callback: DownLoadListener) {
        XLog.log(TAG, "notifyDownFinish is called")
        var index = 0
        var hasSomeErrorCase = 0
        for ((_, downState) in resultMap) {
            if (downState == -1) {
                // 说明还有下载没有完成
                XLog.log(TAG, "说明还有下载没有完成")
                break
            } else if (downState == 2) {
                XLog.log(TAG, "已进行下载，但报错，下载失败")
                hasSomeErrorCase = 1
            } else if (downState == 1) {
                XLog.log(TAG, "已进行下载，未报错，下载成功")
            }
            index++
        }
        XLog.log(TAG, "index:$index")
        if (hasSomeErrorCase != 0) {
            // 有下载失败时，取消所有下载任务
            for ((_, task) in taskMap) {
                task.dispose()
            }
            callback.download(false)
        } else {
            if (index == resultMap.size) {
                callback.download(hasSomeErrorCase == 0)
            }
        }
    }
}
