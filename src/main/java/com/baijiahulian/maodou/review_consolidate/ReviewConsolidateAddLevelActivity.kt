/*
 * Shows a child's review cards grouped by memory level, and prepares a card's resources before
 * opening its practice screen. onCreate attaches the level strip and a four-column card grid, then
 * loads the level list through the view model; the level list and the recommended level decide
 * which cards are shown. Tapping a level swaps the grid's cards, and tapping a card either opens a
 * walkthrough route or checks and downloads that card's resource bundle. Each card's progress is
 * tracked in resultMap, and notifyDownFinish reads it to report success or failure to a
 * DownLoadListener. An event of type 3 reloads the list without scrolling.
 */
package com.baijiahulian.maodou.review_consolidate

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.event_bus.CommonBusEvent
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.course.review_class.MemoryLevel
import com.baijiahulian.maodou.course.review_class.MemoryListWithLevelBean
import com.baijiahulian.maodou.review_consolidate.adapter.ReviewContentAdapter
import com.baijiahulian.maodou.review_consolidate.adapter.ReviewLevelAdapter
import com.baijiahulian.maodou.rnlib.viewmodel.DownLoadModelV3
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.deleteFile
import com.baijiahulian.maodou.utils.getAvailableSize
import com.baijiahulian.maodou.utils.getResourceRootPath
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_review_consolidate_add_level.*
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Activity whose view model supplies the memory list and handles the per-course check, load and
 * download calls.
 */
class ReviewConsolidateAddLevelActivity : BaseMvvmActivity<DownLoadModelV3>() {

    private var reviewLevelAdapter = ReviewLevelAdapter()
    private var reviewContentAdapter = ReviewContentAdapter()

    /**
     * Holds the cards passed to startChallenge; the card click clears it and adds only the tapped
     * card, so it has one entry when a challenge starts.
     */
    private val dataSourceForToday = arrayListOf<CardBean>()

    /**
     * Starts as an empty bean so the null checks below pass before the first load. A successful
     * load replaces it with the server result, which may be null after the cast.
     */
    private var memoryListWithLevelBean: MemoryListWithLevelBean? =
        MemoryListWithLevelBean()
    /**
     * Level tabs rebuilt from levelList on each load; it is cleared first, so reloads never
     * duplicate tabs.
     */
    private val allLevels = arrayListOf<MemoryLevel>()
    /**
     * Card id to state for the current download round: -1 pending, 1 ready, 2 failed. It is
     * replaced with a new map at the start of each round, so results from an earlier round are not
     * read.
     */
    private var resultMap = mutableMapOf<Int, Int>()

    /**
     * Download subscriptions by card id. notifyDownFinish disposes all of them once any card
     * fails.
     */
    private val taskMap = mutableMapOf<Int, Disposable>()

    override fun getLayout(): Int {
        return R.layout.activity_review_consolidate_add_level
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    /**
     * Subscribes to the event bus before the first load, so a type 3 event sent while that load
     * runs still triggers a refresh. Views are attached before getMemoryList so its result has
     * adapters to fill.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        playBgMusic(false)
        initView()
        getMemoryList(false)
        initListener()
        ReportConstants.report("browse_review_page")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        MediaUtil.releasePlayer()
    }

    /**
     * Type 3 reloads the list with isFromFinish true, so the grid keeps its position instead of
     * jumping to the recommended lesson. The call is moved onto the UI thread because it changes
     * views.
     */
    @Subscribe
    fun handleEvent(event: CommonBusEvent) {
        XLog.log(TAG, "handleEvent is called:${event.type}")
        if (event.type == 3) {
            runOnUiThread { getMemoryList(true) }
        }
    }

    private fun initListener() {
        backImageView?.setOnClickListenerWithEffect {
            finish()
        }

        // Choosing a level tab redraws the tabs and the grid for that level without scrolling.
        reviewLevelAdapter.itemClickListener = object : ReviewLevelAdapter.ItemClickListener {
            override fun onItemClick(view: View, position: Int, bean: MemoryLevel) {
                setDataForAdapter(bean.level, false)
            }
        }

        reviewContentAdapter.itemClickListener = object :
            ReviewContentAdapter.ItemClickListener {
            override fun onItemClick(view: View, position: Int, bean: CardBean) {
                XLog.log(TAG, "reviewContentAdapter position:$position")
                // isLow is fixed at true here, so a successful download always leads to the
                // MemoryActivity route in startChallenge.
                val isLow = true
                XLog.log(TAG, "是不是低龄isLow：$isLow")
                // A missing extra counts as userType 1. Only userType 2 opens the walkthrough
                // route; every other value goes through the download path.
                val userType = intent.getIntExtra("userType", 1)
                XLog.log(TAG, "userType:$userType")
                if (userType == 2) {
                    ARouter.getInstance().build("/rn2/base2/MemoryWalkThroughActivity")
                        .navigation()
                } else {
                    //进行资源下载，下载完成后跳转复习或者开始闯关。
                    dataSourceForToday.clear()
                    dataSourceForToday.add(bean)
                    startDownloadMemoryBundle(dataSourceForToday, object : DownLoadListener {
                        override fun download(success: Boolean) {
                            XLog.log(TAG, "success：$success")
                            if (success) {
                                startChallenge(isLow)
                            } else {
                                showToastOnTop("下载失败，请重试")
                            }

                        }
                    })
                }
                // The click is reported with the course name on both branches, whether or not a
                // download starts.
                val map = hashMapOf<String, Any>()
                map["course"] = bean.courseName
                ReportConstants.report("review_page_click_start", ReportConstants.toParams(map))
            }
        }
    }

    /**
     * Shows the loading overlay and starts its Lottie animation, or hides the overlay and cancels
     * the animation. Image assets are read from the "images" folder.
     */
    private fun showLoadingView(isShow: Boolean) {
        if (isShow) {
            loadingCl.visibility = View.VISIBLE
            loadingAv.imageAssetsFolder = "images"
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimOnViewWithoutSystemScaleValue(loadingAv)
        } else {
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    private fun initView() {
        contentRecyclerView.adapter = reviewContentAdapter
        contentRecyclerView.layoutManager = GridLayoutManager(contentRecyclerView.context, 4)
        levelRecyclerView.adapter = reviewLevelAdapter
        levelRecyclerView.layoutManager =
            LinearLayoutManager(levelRecyclerView.context, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Shows the loader, then requests the level list. On success it rebuilds the level tabs and
     * selects the recommended level. isFromFinish true (a refresh after an event) turns off
     * scrolling to the recommended lesson. On error it hides the loader and shows a network toast.
     * The subscription is kept in compositeDisposable.
     */
    private fun getMemoryList(isFromFinish: Boolean) {
        showLoadingView(true)
        mViewModel.getMemoryListV3WithLevel().ioToMain()
            .subscribe({
                showLoadingView(false)
                memoryListWithLevelBean = it as MemoryListWithLevelBean?
                getAllLevels()
                val level = memoryListWithLevelBean?.recommend?.level
                //从闯关页面完成返回过来的，刷新的时候，不滚动。否则滚动一下。
                setDataForAdapter(level, !isFromFinish)
            }, {
                showLoadingView(false)
                showToastOnTop("网络错误")
                XLog.log(TAG, "错误${it.message}")
            }).addTo(compositeDisposable)
    }

    /**
     * Copies each levelList entry's level number and name into allLevels, in server order. A null
     * levelList leaves allLevels empty.
     */
    private fun getAllLevels() {
        if (memoryListWithLevelBean == null) {
            XLog.log(TAG, "memoryListWithLevelBean == null")
            return
        }
        allLevels.clear()
        memoryListWithLevelBean?.levelList?.forEach {
            val index = it.level
            val memoryLevel = MemoryLevel(index, it.levelName)
            allLevels.add(memoryLevel)
        }
        XLog.log(TAG, "所有级别：allLevels：$allLevels  ${allLevels.size}")
    }

    /**
     * Updates the tab strip with the selected level first, then fills the grid for that level.
     */
    private fun setDataForAdapter(level: Int?, needScrollRecommend: Boolean) {
        reviewLevelAdapter.setData(level, allLevels)
        showLevelAndContent(level, needScrollRecommend)
    }

    //has cards shows，not，shows empty view
    private fun showLevelAndContent(
        level: Int?,
        needScrollRecommend: Boolean
    ) {
        XLog.log(TAG, "level:$level needScrollRecommend:$needScrollRecommend")
        if (memoryListWithLevelBean == null) {
            XLog.log(TAG, "memoryListWithLevelBean == null")
            return
        }
        memoryListWithLevelBean?.levelList?.forEach { me ->
            val meLevel = me.level
            if (level == null || meLevel != level) return@forEach
            if (me.cards.isEmpty()) {
                emptyView.visibility = View.VISIBLE
                contentRecyclerView.visibility = View.INVISIBLE
            } else {
                emptyView.visibility = View.GONE
                contentRecyclerView.visibility = View.VISIBLE
                // The recommended lesson id, or -1 when there is no recommendation, goes to the
                // adapter along with the cards.
                reviewContentAdapter.setData(me.cards, memoryListWithLevelBean!!.recommend?.lessonId ?: -1)
                //需要滚动到recommend的位置
                if (needScrollRecommend) {
                    // Posting waits until the grid has been laid out with the new cards before
                    // scrolling. The cast works because GridLayoutManager extends
                    // LinearLayoutManager. The row holding the first card with the recommended
                    // lessonId is scrolled to the top with no offset.
                    contentRecyclerView.post {
                        for ((index, bean) in me.cards.withIndex()) {
                            if (bean.lessonId == memoryListWithLevelBean!!.recommend!!.lessonId) {
                                val manager =
                                    contentRecyclerView.layoutManager as LinearLayoutManager
                                manager.scrollToPositionWithOffset(index, 0)
                                XLog.log(TAG, "index:$index")
                                break
                            }

                        }
                    }
                }
            }
            return
        }
    }

    /**
     * Turns each card in dataSourceForToday into a CourseBaseInfo keyed "id_lessonId". Its zip
     * path is the resource root plus the URL after its first slash. For example "res/a/b.zip"
     * gives root + "a/b.zip", and a URL without a slash is appended whole because indexOf returns
     * -1. The courses and the cards are then passed to the chosen route.
     */
    private fun startChallenge(isLow: Boolean) {
        val courses = arrayListOf<CourseBaseInfo>()
        val data = arrayListOf<CardBean>()
        dataSourceForToday.forEach {
            data.add(it)
            var sourcePath = ""
            if (!TextUtils.isEmpty(it.resourceUrl)) {
                sourcePath = "${FileUtils2.getResourceRootPath()}${
                it.resourceUrl?.substring(
                        it.resourceUrl!!.indexOf("/") + 1
                    )
                }"
            }
            courses.add(
                CourseBaseInfo(
                    courseId = it.id,
                    courseKey = "${it.id}_${it.lessonId}",
                    url = it.resourceUrl,
                    zipPath = sourcePath,
                    version = it.updateTime
                )
            )
        }
        if (isLow) {
            ARouter.getInstance()
                .build("/memory/MemoryActivity")
                .withParcelableArrayList("course_data", courses)
                .withInt("userType", 1)
                .withParcelableArrayList("course_map", data)
                .navigation()
        } else {
            ARouter.getInstance()
                .build("/review/ReviewReciteActivity")
                .withParcelableArrayList("course_data", courses)
                .withParcelableArrayList("course_map", data)
                .navigation()
        }
    }

    /**
     * Starts a new round: every card id is marked pending (-1), and cards that share an id share
     * one entry. For each card with a URL, a local check runs. A usable bundle is marked 1;
     * otherwise the unpacked folder is deleted and the bundle is downloaded. Each result calls
     * notifyDownFinish.
     */
    private fun startDownloadMemoryBundle(
        array: List<CardBean>,
        callback: DownLoadListener
    ) {
        resultMap = mutableMapOf()
        array.forEach {
            resultMap[it.id] = -1
        }
        XLog.log(TAG, "resultMap.size:${resultMap.size} array.size:${array.size}")

        array.forEach {
            val cardId = it.id
            val resourceUrl = it.resourceUrl
            val subId = it.lessonId
            val time = it.updateTime
            if (!TextUtils.isEmpty(resourceUrl)) {
                // Builds the same path as startChallenge, taking the URL after its first slash.
                val sourcePath =
                    FileUtils2.getResourceRootPath() + resourceUrl?.substring(
                        resourceUrl.indexOf("/") + 1
                    )
                val courseBaseInfo =
                    CourseBaseInfo(courseKey = "${cardId}_$subId", courseId = cardId, url = resourceUrl, zipPath = sourcePath, version = time)
                XLog.log(TAG, "courseBaseInfo:$courseBaseInfo")
                // The version check runs right away on the calling thread. loadCourse runs later
                // on an io thread, and its result is combined with this check on the main thread.
                val isValid = mViewModel.checkCourse(courseBaseInfo.courseKey, courseBaseInfo.version)
                val task = Observable.just(1).subscribeOn(Schedulers.io())
                    .map {
                        XLog.log(TAG, "it:$it")
                        XLog.log(TAG, "loadCourse:${Thread.currentThread().name}")
                        mViewModel.loadCourse(courseBaseInfo.courseKey)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ loadFlag: Boolean? ->
                        XLog.log(TAG, "isValid:$isValid loadFlag:$loadFlag")
                        // Both conditions are needed: the stored version must pass checkCourse and
                        // loadCourse must return exactly true. A null loadFlag counts as not
                        // loaded.
                        if (isValid && true == loadFlag) {
                            XLog.log(TAG, "本地资源有效")
                            resultMap[cardId] = 1
                            notifyDownFinish(callback)
                        } else {
                            // Removes the folder path formed by dropping ".zip" from the zip path,
                            // so the download starts with no leftover files.
                            FileUtils2.deleteFile(courseBaseInfo.zipPath.replace(".zip", ""))
                            XLog.log(TAG, "本地资源无效")
                            val observable = mViewModel.downloadResource(courseBaseInfo)
                            val memorySize = FileUtils2.getAvailableSize()
                            XLog.log(TAG, "initView memorySize: $memorySize")
                            // When available space is under 200 (in the units getAvailableSize
                            // returns), the card fails without downloading. A null download
                            // observable also fails the card.
                            if (memorySize < 200) {
                                showToastOnTop("存储空间不足，请清理磁盘空间后重试")
                                resultMap[cardId] = 2
                                notifyDownFinish(callback)
                            } else if (observable == null) {
                                resultMap[cardId] = 2
                                notifyDownFinish(callback)
                            } else {
                                downloadLottie?.run{
                                    playAnimOnViewWithoutSystemScaleValue(downloadLottie)

                                }
                                // Turns a progress percentage into a horizontal offset across
                                // 210dp. For example, progress 50 gives 50 × (210dp in px / 100),
                                // which is 105dp, and 100 reaches the full width.
                                val scale = AutoSizeUtils.dp2px(this, 210f).toFloat()/100
                                downloadConstraintLayout?.visibility = View.VISIBLE
                                observable?.run { ioToMain() }
                                        ?.subscribe({
                                            XLog.log(TAG,"下载进度:${it.progress}")
                                            downloadLottie?.run{
                                                setTranslationX(it.progress*scale)
                                            }
                                            downloadText?.run{
                                                setText("下载中${it.progress}%")
                                            }
                                        },{
                                            // On a download error the bar is reset and hidden, and
                                            // the card is marked failed.
                                            showToastOnTop("下载失败,请稍后重试")
                                            downloadLottie?.run{
                                                setTranslationX(0f)
                                            }
                                            downloadConstraintLayout?.visibility = View.GONE
                                            downloadLottie?.run{
                                                pauseAnimation()
                                            }
                                            resultMap[cardId] = 2
                                            notifyDownFinish(callback)
                                        },{
                                            // On completion the bar is reset and hidden, and the
                                            // card is marked ready.
                                            downloadLottie?.run{
                                                pauseAnimation()
                                            }
                                            downloadLottie?.run{
                                                setTranslationX(0f)
                                            }
                                            downloadConstraintLayout?.visibility = View.GONE
                                            resultMap[cardId] = 1
                                            notifyDownFinish(callback)
                                        })?.apply {
                                            taskMap.put(cardId, this)
                                        }?.addTo(compositeDisposable)
                            }
                        }
                    },
                        {
                            // An error while checking or loading locally marks the card failed
                            // instead of leaving it pending.
                            XLog.log(TAG, "${it.message}")
                            resultMap[cardId] = 2
                            notifyDownFinish(callback)
                        }
                    )
                task.addTo(compositeDisposable)
            } else {
                // A card with no resource URL fails at once. The return leaves
                // startDownloadMemoryBundle itself, because forEach is inline, so cards after it
                // are never processed.
                XLog.log(TAG, "resourceUrl为空，直接报错")
                resultMap[cardId] = 2
                notifyDownFinish(callback)
                return
            }
        }
    }

    /**
     * Walks resultMap in insertion order and counts entries until it reaches the first pending
     * one. Any failure seen before that disposes every stored download and reports false, even if
     * other cards are still pending. Success is reported only when every entry was counted,
     * meaning none are pending. Example: {5:1, 7:-1} gives index 1 and no callback; later {5:1,
     * 7:1} gives index 2, which equals the size, so download(true) is reported.
     */
    private fun notifyDownFinish(callback: DownLoadListener) {
        XLog.log(TAG, "notifyDownFinish is called")
        var index = 0
        var flag = false//是否有报错
        for ((_, value) in resultMap) {
            if (value == -1) {
                XLog.log(TAG, "说明还有下载没有完成")
                break
            } else if (value == 2) {
                XLog.log(TAG, "已进行下载，但报错，下载失败")
                flag = true
            } else if (value == 1) {
                XLog.log(TAG, "已进行下载，未报错，下载成功")
            }
            index++
        }
        XLog.log(TAG, "index:$index")
        //下载结束后，goto challenge page
        if (flag) {
            taskMap.forEach {
                it.value.dispose()
            }
            callback.download(false)
            return
        }
        if (index == resultMap.size) {
            callback.download(!flag)
        }
    }

    /**
     * Receives the round's result once: true when every card is ready, false as soon as a failure
     * is seen.
     */
    interface DownLoadListener {
        fun download(success: Boolean)
    }

    companion object {
        private const val TAG = "ReviewConsolidateAddLevelActivity"
    }
}
