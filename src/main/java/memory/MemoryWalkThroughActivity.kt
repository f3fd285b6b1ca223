/*
 * Loads every memory card, shows them in a horizontal list scrolled to the last stored position,
 * and on a tap prepares that one card's resource before opening the memory screen. A tap runs
 * startDownloadMemoryBundle, which checks the local copy and downloads it when invalid. Each
 * card's outcome goes into resultMap, and notifyDownFinish turns those outcomes into a JSON
 * callback. On state 1 the position is saved and startChallenge routes onward with the card and
 * its course data. courseDataList, resultMap and taskMap are shared between these steps, and each
 * new download call replaces or clears them.
 */
package memory

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.ConfigManager
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.data.repo.CourseDataRepo
import com.baijiahulian.maodou.rnlib.R
import com.baijiahulian.maodou.rnlib.viewmodel.DownLoadModelV3
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.deleteFile
import com.baijiahulian.maodou.utils.getAvailableMemorySize
import com.baijiahulian.maodou.utils.getMemoryDir
import com.facebook.react.bridge.Callback
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class MemoryWalkThroughActivity : BaseActivity() {
    private var loadingLayout: ConstraintLayout? = null
    private var loadingAnimation: LottieAnimationView? = null
    private var loadingTipText: TextView? = null
    private var commonBackView: ImageView? = null
    /**
     * Blocks a second navigation once startChallenge has run; only onResume sets it back to false.
     */
    private var startChallengeCalled = false

    private val compositeDisposable = CompositeDisposable()

    private val allCardList = mutableListOf<CardBean>()

    /**
     * Built once with the activity; it gets its rows only when initView hands it allCardList.
     */
    private var adapter = MemoryWalkThroughAdapter()

    private val downloadModel = DownLoadModelV3(CourseDataRepo.instance)
    /**
     * Filled by both startDownloadMemoryBundle and startChallenge, and each of them clears it
     * first, so it holds only the latest call's cards.
     */
    private val courseDataList = arrayListOf<CourseBaseInfo>()

    private var resultMap = mutableMapOf<Int, Int>() // key-cardId value-state -1-未完成下载，1-下载成功,2-下载失败
    /**
     * An entry appears only when a network download really starts. Entries are never removed, so
     * onDestroy and the error path in notifyDownFinish dispose every download started on this
     * screen.
     */
    private var taskMap = mutableMapOf<Int, Disposable>() // key-cardId value-Disposable

    override fun getLayout(): Int {
        return R.layout.activity_memory_walk_through
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findView()
        requestData()
    }

    private fun findView() {
        commonBackView = findViewById(R.id.commonBack)
        commonBackView?.setOnClickListenerWithEffect {
            finish()
        }
        loadingLayout = findViewById(R.id.loadingCl)
        loadingAnimation = findViewById(R.id.loadingAv)
        loadingTipText = findViewById(R.id.loadingTipFtv)
    }

    /**
     * Hiding also cancels the Lottie animation. The tip text is overwritten on every call, so
     * passing "" clears any earlier message.
     */
    private fun showLoadingView(isShow: Boolean, content: String) {
        if (isShow) {
            loadingLayout?.visibility = View.VISIBLE
            loadingAnimation?.apply {
                imageAssetsFolder = "images"
            }
            loadingAnimation?.apply {
                setAnimation("lottie_loading.json")
                playAnimOnViewWithoutSystemScaleValue(this)
            }
        } else {
            loadingLayout?.visibility = View.GONE
            loadingAnimation?.cancelAnimation()
        }
        loadingTipText?.apply {
            if (content.isNotEmpty()) {
                text = content
            } else {
                text = ""
            }
        }
    }


    /**
     * Runs only after getAllCard succeeds, so the adapter and click listener never exist while the
     * list is still loading or if it failed.
     */
    private fun initView() {
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.memoryRecyclerView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.memoryRecyclerView).adapter = adapter
        adapter.setData(allCardList)

        // Posting defers the scroll until the RecyclerView has laid out its items. The stored
        // index is used only inside [0, size): with 3 cards, a stored 5 or -1 leaves the list at
        // the start.
        findViewById<RecyclerView>(R.id.memoryRecyclerView).post {
            XLog.debug(
                TAG,
                "之前看到的位置:${ConfigManager.instance.getMemoryWalkThroughPosition()} 总数：${allCardList.size}"
            )
            if (ConfigManager.instance.getMemoryWalkThroughPosition() >= 0 && ConfigManager.instance.getMemoryWalkThroughPosition() < allCardList.size) {
                findViewById<RecyclerView>(R.id.memoryRecyclerView).scrollToPosition(
                    ConfigManager.instance.getMemoryWalkThroughPosition()
                )
            }
        }

        // Each tap downloads just the tapped card, wrapped in a one-item list, and the loading
        // view stays up until the callback reports.
        adapter.setItemClickListener(object : MemoryWalkThroughAdapter.ItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                showLoadingView(true, "下载中")
                val list = arrayListOf<CardBean>()
                list.add(allCardList[position])
                startDownloadMemoryBundle(list, Callback { args ->
                    val downloadState = Gson().fromJson(args[0].toString(), MemoryDownloadState::class.java)
                    XLog.debug(TAG, "state:$downloadState")
                    if (downloadState.state == 1) {
                        showLoadingView(false, "")
                        XLog.debug(TAG, "startDownloadMemoryBundle 成功")
                        ConfigManager.instance.setMemoryWalkThroughPosition(position)
                        startChallenge(list)
                    } else {
                        showLoadingView(false, "")
                        XLog.debug(TAG, "startDownloadMemoryBundle 失败")
                    }
                })
            }
        })

    }


    /**
     * On error the failure is only logged, so allCardList stays empty and initView never runs,
     * leaving no list on screen.
     */
    private fun requestData() {
        showLoadingView(true, "")
        compositeDisposable.add(WhiteRepo().getAllCard().ioToMain().subscribe({
            showLoadingView(false, "")
            allCardList.clear()
            allCardList.addAll(it)
            initView()
        }, {
            showLoadingView(false, "")
            XLog.debug(TAG, "getAllCard error :${it.message}")
        }))
    }

    override fun onResume() {
        super.onResume()
        startChallengeCalled = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the card request and the local-check subscriptions. Downloads kept only in
        // taskMap are not part of compositeDisposable, so they are disposed separately.
        compositeDisposable.clear()
        taskMap.values.forEach { it.dispose() }
    }

    /**
     * 查询并下载资源
     */
    fun startDownloadMemoryBundle(array: List<CardBean>, callback: Callback) {
        // An empty array returns before resultMap is reset and without calling the callback, so
        // the caller's loading view is never hidden.
        courseDataList.clear()
        if (array.isEmpty()) {
            XLog.debug(TAG, "记忆卡片列表为空")
            return
        }
        // Presetting every card to -1 makes notifyDownFinish wait until each card has reported.
        // Cards with the same id share one entry.
        resultMap = mutableMapOf() // 每次进入重新赋值
        for (card in array) {
            val cardId = card.id
            resultMap[cardId] = -1
        }
        XLog.debug(TAG, "resultMap.size:${resultMap.size} array.size:${array.size}")
        for (card in array) {
            val cardId = card.id
            val resourceUrl = card.resourceUrl
            val source = card.lessonId
            val returnTime = card.updateTime

            if (!TextUtils.isEmpty(resourceUrl)) {
                // The path is the memory directory plus the URL after its first "/". For
                // "a/b/c.zip" it keeps "b/c.zip"; a URL with no "/" gives indexOf -1, plus 1 is 0,
                // so the whole URL is kept.
                val localPath =
                    FileUtils2.getMemoryDir() + resourceUrl.substring(
                        resourceUrl.indexOf(
                            "/",
                            0,
                            false
                        ) + 1
                    )
                // For card 12 from lesson 7 the key is "12_7", the key used by checkCourse and
                // loadCourse.
                val key = "${cardId}_$source"
                val courseBaseInfo = CourseBaseInfo(
                    cardId,
                    resourceUrl,
                    localPath,
                    key,
                    returnTime
                )
                courseDataList.add(courseBaseInfo)

                XLog.debug(TAG, "courseBaseInfo:$courseBaseInfo")
                // This check runs on the calling thread before the Observable is built; its result
                // is captured and read later in the subscriber.
                val isValid = downloadModel.checkCourse(
                    courseBaseInfo.courseKey,
                    courseBaseInfo.version
                ) //检查文件是否有效
                // Only loadCourse moves to the io thread, and the result returns to the main
                // thread, which the view and map updates need.
                Observable
                    .just(1)
                    .subscribeOn(Schedulers.io())
                    .map {
                        XLog.debug(TAG, "it:$it")
                        XLog.debug(
                            TAG,
                            "loadCourse:${Thread.currentThread().name}"
                        ) //对压缩包进行验证操作 boolean
                        downloadModel.loadCourse(courseBaseInfo.courseKey)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ loadFlag ->
                        XLog.debug(TAG, "isValid:$isValid loadFlag:$loadFlag")
                        // The local copy counts as usable only when checkCourse passed and
                        // loadFlag is exactly true. Anything else deletes it and downloads again.
                        if (isValid && loadFlag == true) {
                            XLog.debug(TAG, "本地资源有效")
                            resultMap[cardId] = 1 // 下载成功
                            notifyDownFinish(callback)
                            return@subscribe
                        } else {
                            // Deletes the path with ".zip" removed, not the zip path itself, so a
                            // fresh download starts without that older folder.
                            FileUtils2.deleteFile(courseBaseInfo.zipPath.replace(".zip", ""))
                            XLog.debug(TAG, "本地资源无效")
                            val downloadResource = downloadModel.downloadResource(
                                courseBaseInfo
                            )
                            val memorySize = FileUtils2.getAvailableMemorySize()
                            XLog.debug(TAG, "initView memorySize: $memorySize")
                            // The download is requested before this check but is subscribed only
                            // when the available size reported is at least 200.
                            if (memorySize < 200) {
                                showToast("存储空间不足，请清理磁盘空间后重试")
                                resultMap[cardId] = 2
                                notifyDownFinish(callback)
                            } else {
                                // With no download source the card is marked as failed (2).
                                if (downloadResource == null) {
                                    resultMap[cardId] = 2
                                    notifyDownFinish(callback)
                                    return@subscribe
                                }
                                // onNext is ignored. Completion marks the card 1 and an error
                                // marks it 2. The Disposable goes into taskMap, not
                                // compositeDisposable.
                                val disposable = downloadResource
                                    .ioToMain()
                                    .subscribe({
                                    }, {
                                        showToast(
                                            "下载失败,请稍后重试"
                                        )
                                        resultMap[cardId] = 2
                                        notifyDownFinish(callback)
                                    }, {
                                        resultMap[cardId] = 1
                                        notifyDownFinish(callback)
                                    })
                                taskMap[cardId] = disposable
                            }
                        }
                    }, {
                        // Errors from loadCourse or from the success handler above both mark the
                        // card as failed.
                        XLog.debug(TAG, "checkCourse error :${it.message}")
                        resultMap[cardId] = 2
                        notifyDownFinish(callback)
                    }).addTo(compositeDisposable)
            } else {
                // The break stops the loop, so cards after this one keep -1 and start no check.
                // The 2 already stored still makes the callback report failure.
                XLog.debug(TAG, "resourceUrl为空，直接报错")
                resultMap[cardId] = 2
                notifyDownFinish(callback)
                break
            }
        }
    }

    /**
     * 判断是否记忆录音下载完成，待全部检查完后才通知
     */
    private fun notifyDownFinish(callback: Callback) {
        // resultMap is a LinkedHashMap, so entries are read in card order and the loop stops at
        // the first -1. For {1:1, 2:-1, 3:2}, index is 1 and hasError is false, so nothing is
        // reported until card 2 finishes.
        XLog.debug(TAG, "notifyDownFinish is called")
        var index = 0
        var hasError = false
        for (entry in resultMap.entries) {
            if (entry.value == -1) {
                XLog.debug(TAG, "说明还有下载没有完成")
                break
            }
            if (entry.value == 2) { // 已进行下载，但报错
                XLog.debug(TAG, "已进行下载，但报错，下载失败")
                hasError = true
            } else if (entry.value == 1) { // 下载成功
                XLog.debug(TAG, "已进行下载，未报错，下载成功")
            }
            index++
        }
        XLog.debug(TAG, "index:$index")
        // Any failure seen so far cancels every download in taskMap and reports state 0 at once,
        // without waiting for the other cards.
        if (hasError) {
            taskMap.entries.forEach {
                it.value.dispose()
            }

            val result = JSONObject()
            result.put("state", 0)
            callback.invoke(result.toString())
        } else if (index == resultMap.size) {
            val result = JSONObject()
            if (hasError) {
                result.put("state", 0)
            } else {
                result.put("state", 1)
            }
            XLog.debug(TAG, "json:$result")
            callback.invoke(result.toString())
        }
    }

    //开启挑战
    fun startChallenge(array: List<CardBean>) {
        // Rebuilds the same CourseBaseInfo data as startDownloadMemoryBundle, but a card with an
        // empty URL gets "" as its local path instead of failing.
        XLog.debug(TAG, "startChallenge startChallengeIsCalled:${startChallengeCalled}")
        courseDataList.clear()
        // courseDataList is cleared above this guard, so an ignored repeat call still empties it.
        if (startChallengeCalled) return
        startChallengeCalled = true
        val list = arrayListOf<CardBean>()
        // Each card goes on as a copy.
        for (card in array) {
            val cardId = card.id
            val resourceUrl = card.resourceUrl
            val source = card.lessonId
            val returnTime = card.updateTime
            list.add(card.copy())
            val localPath = if (!TextUtils.isEmpty(resourceUrl)) {
                FileUtils2.getMemoryDir() + resourceUrl.substring(
                    resourceUrl.indexOf(
                        "/",
                        0,
                        false
                    ) + 1
                )
            } else {
                ""
            }
            val key = "${cardId}_$source"
            val courseBaseInfo = CourseBaseInfo(cardId, resourceUrl, localPath, key, returnTime)
            courseDataList.add(courseBaseInfo)
        }
        // Sends the course list, the copied cards and this screen's userType extra, which is 2
        // when the intent lacks it.
        ARouter.getInstance().build("/memory/MemoryActivity")
            .withParcelableArrayList(
                "course_data",
                courseDataList
            )
            .withInt("userType", intent.getIntExtra("userType", 2))
            .withParcelableArrayList("course_map", list)
            .navigation()
        // The flag is cleared in onResume, once this screen is shown again.
    }

    companion object {
        private const val TAG = "MemoryWalkThroughActivity"
    }
}
