/*
 * Runs the main screen of one extended-learning poem course. It takes a PictureModel from the
 * intent and sets up the poem list. It then loads data, straight away on devices DeviceUtils
 * flags, otherwise only once audio recording is granted. Loading first checks the course files on
 * disk and downloads them if they are missing, then reads the course from CourseManagerV3's cache
 * and sorts its child sessions into four lists by type. It fills the poem text and stars from the
 * view model, and makes each session button clickable only when its list has entries. A
 * ReciteFinishEvent received over EventBus updates the stars and the stored score.
 */
package com.baijiahulian.maodou.extend.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.data.Session2
import com.baijiahulian.maodou.course.question.manager.initExtendLearnQuestionConfig
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.data.vo.PicturePoemInfo
import com.baijiahulian.maodou.extend.ExtendPoemMainAdapter
import com.baijiahulian.maodou.extend.bridge.ExtendResourceDataBridge
import com.baijiahulian.maodou.learntools.event.ReciteFinishEvent
import com.baijiahulian.maodou.learntools.viewmodel.PictureHomeViewModel
import com.baijiahulian.maodou.utils.DeviceUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.getAvailableMemorySize
import com.baijiahulian.maodou.utils.PictureScoreUtils
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.extend_activity_picture_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File

class ExtendLearnMainActivity : BaseMvvmActivity<PictureHomeViewModel>(), View.OnClickListener {
    companion object {

    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun getLayout() = R.layout.extend_activity_picture_main

    /**
     * requestEach emits one result per requested permission. A granted result starts initData. A
     * denied one opens the settings dialog for that permission and does not call initData, so the
     * screen stays without data.
     */
    private fun requestPermission() {
        val rxPermissions = RxPermissions(this)
        val permission = arrayOf<String?>(Manifest.permission.RECORD_AUDIO)
        rxPermissions.requestEach(*permission)
                .subscribe(Consumer {
                    if (!it.granted) {
                        when (it.name) {
                            Manifest.permission.RECORD_AUDIO -> {
                                showPermissionDialog("audio_permission")
                            }
                            Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                                showPermissionDialog("storage_permission")
                            }
                        }
                    } else {
                        initData()
                    }
                }).addTo(compositeDisposable)
    }

    /** The app's page in the system settings, where the permission can be granted. */
    private fun startAppearanceAppSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }

    /**
     * name picks the dialog style through the route's "style" extra. The left button only
     * dismisses the dialog. The right button opens the app settings page and leaves the dialog
     * showing.
     */
    private fun showPermissionDialog(name: String) {

        // navigation returns the fragment registered for this route, and the cast throws if it is
        // of another type.
        val commonStyleDialogFragment = ARouter.getInstance().build("/commonui/CommonStyleDialogFragment")
                .withString("style", name)
                .navigation(this) as CommonStyleDialogFragment


        commonStyleDialogFragment.btnOnClickListener = object : BtnOnClickListener {
            override fun onLeftClick(v: View?) {
                commonStyleDialogFragment.dismiss()
            }

            override fun onRightClick(v: View?) {
                startAppearanceAppSettings()
            }
        }
        commonStyleDialogFragment.show(supportFragmentManager, "CommonStyleDialogFragment")

    }

    /**
     * 以onResume，onPause作为是否可见，可不可交互的标识
     */
    private var isResumed = false

    /**
     * parseIntent must run before initData, because the disk check and the download read
     * mPictureModel. initPoem must run before initData too, since initView later fills the adapter
     * it creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playBgMusic(false)
        initExtendLearnQuestionConfig()
        EventBus.getDefault().register(this)
        parseIntent()
        initListener()
        initPoem()
        // On devices where this check is true, no permission is requested and loading starts at
        // once.
        if (DeviceUtils.isXiaomi()) {
            XLog.debug("PictureMainActivity", "XIAOMI click into course")
            initData()
        } else {
            // 获取录音权限
            requestPermission()
        }

    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so recite events stop reaching the activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 课程列表
     */
    private val courseInfoList = mutableListOf<Session2>()

    /**
     * 课程列表
     */
    private val listenSessionList = mutableListOf<Session2>()
    /**
     * Children of sessions with type 21, filled only in initLearnModel. goToExercise sends the
     * first one.
     */
    private val exerciseSessionList = mutableListOf<Session2>()
    /**
     * Children of type 22 sessions. Its first entry is the session sent to the recite screen.
     */
    private val challengeSessionList = mutableListOf<Session2>()
    /**
     * Children of type 23 sessions. Its first entry is sent by goToExplain.
     */
    private val explainSessionList = mutableListOf<Session2>()

    /**
     * Set when the poem info response arrives. showExplainDialog reads it through ?., so before
     * that it passes null extras.
     */
    private var poemInfoBean: PicturePoemInfo? = null
    private var poemAdapter: ExtendPoemMainAdapter? = null
    /**
     * Starts as an empty model and is replaced in parseIntent when the extra is present.
     * handleReciteFinish writes score into it and initView writes coverUrl. It is attached to
     * every screen launched from here.
     */
    private var mPictureModel: PictureModel = PictureModel()

    /**
     * Expects the "pictureModel" extra, if present, to be a PictureModel. Without the extra the
     * default model is kept.
     */
    private fun parseIntent() {
        intent?.getSerializableExtra("pictureModel")?.let {
            mPictureModel = it as PictureModel
            XLog.debug("PictureMainActivity", "mPictureModel:${mPictureModel}")
        }


    }

    /**
     * The interpretation button is wired here unconditionally. The four session buttons are wired
     * later in handleViewIsShow, and only when their lists have entries.
     */
    private fun initListener() {
        commonBack.setOnClickListenerWithEffect {
            finish()
        }

        interpretationImageView.setOnClickListenerWithEffect(this)
    }

    /**
     * Indexing [0] is reached only through onClick, whose listener is set only when the list is
     * non-empty. Explain uses learn_type 1, like exercise.
     */
    private fun goToExplain() {
        ARouter.getInstance().build("/extend/ExtendLearningActivity")
                .withInt("learn_type", 1)
                .withSerializable("session", explainSessionList[0])
                .withSerializable("pictureModel", mPictureModel)
                .navigation(this)
    }

    private fun goToExercise() {
        ARouter.getInstance().build("/extend/ExtendLearningActivity")
                .withInt("learn_type", 1)
                .withSerializable("session", exerciseSessionList[0])
                .withSerializable("pictureModel", mPictureModel)
                .navigation(this)
    }

    /**
     * Listening is the only entry launched with learn_type 0.
     */
    private fun goToListen() {
        ARouter.getInstance().build("/extend/ExtendLearningActivity")
                .withInt("learn_type", 0)
                .withSerializable("session", listenSessionList[0])
                .withSerializable("pictureModel", mPictureModel)
                .navigation(this)

    }

    private fun goToPictureReciteActivity() {
        ARouter.getInstance().build("/extend/ExtendPictureReciteActivity")
                .withSerializable("session", challengeSessionList[0])
                .withSerializable("pictureModel", mPictureModel)
                .navigation(this)
    }

    /**
     * 资源校验
     */
    private fun verifyPictureResource(model: PictureModel): Boolean {
        // For courseId 12 this gives filesDir/picture/12/picture_book/, a subfolder of the folder
        // downPicture downloads the zip into.
        val baseFolder =
                this.filesDir.absolutePath + "/picture" + File.separator + model.courseId + "${File.separator}picture_book${File.separator}"
        XLog.debug("PictureMainActivity", "Picture Path :$baseFolder")
        return  mViewModel.verifyResourceV3(model, baseFolder)
    }

    /**
     * backgroundColorCover is hidden in both branches. The Lottie asset folder and animation are
     * set again every time the loading view is shown.
     */
    private fun showLoadingView(isShow: Boolean) {
        backgroundColorCover.visibility = View.GONE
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

    private fun downPicture(model: PictureModel) {
        pictureLoadingRootView.visibility = View.VISIBLE

        // For courseId 12 this is filesDir/picture/12/. The zip path below appends
        // picture_book.zip to it.
        val folder = filesDir.absolutePath + "/picture" + File.separator + model.courseId + File.separator

        // 检测存储空间
        val memorySize = FileUtils2.getAvailableMemorySize()
        XLog.debug("PictureMainActivity", "initView memorySize: $memorySize")
        // Checked before any folder is created or download started; below the threshold the method
        // hides the loading view, shows the toast and returns.
        if (memorySize < 200) {
            pictureLoadingRootView.visibility = View.GONE
            com.ixtavan.ei.common.utils.showToastOnTop("存储空间不足，请清理磁盘空间后重试")
            return
        }

        // The folder is created before the download so bookPath has a parent directory to be
        // written into.
        val extractFolder = File(folder)
        if (!extractFolder.exists()) {
            val isCreated = extractFolder.mkdirs()
            XLog.debug("PictureMainActivity", "Create picture book folder $isCreated : ${extractFolder.path}")
        }
        val bookPath = folder + "picture_book.zip"
        // The fourth argument is the cache key "courseType_courseId", for example type 3 and id 12
        // give "3_12". initLearnModel looks the course up under that same key once the download
        // completes.
        val data = CourseBaseInfo(model.courseId, model.resourceUrl, bookPath, model.courseType.toString() + "_" + model.courseId, model.resourceVersion)


        // Progress updates rewrite the loading text, e.g. 35 becomes "35%" in the picture_loading
        // string. An error hides the loading view and shows a message; on completion it is
        // hidden and the cache read through initLearnModel.
        mViewModel.downloadResource(data, bookPath).ioToMain().subscribeOn(Schedulers.io()).subscribe(
                Consumer {
                    loadingProcess.text = String.format(getString(R.string.picture_loading), it.progress.toString() + "%")
                },
                Consumer {
                    // On failure the screen stays without sessions, since initLearnModel is not
                    // called on this path.
                    pictureLoadingRootView.visibility = View.GONE
                    com.ixtavan.ei.common.utils.showToastOnTop("下载失败,请稍后重试")
                    it.printStackTrace()
                },
                Action {
                    pictureLoadingRootView.visibility = View.GONE
                    initLearnModel()
                }

        ).addTo(compositeDisposable)
    }

    /**
     * If the cache has nothing under the key, the method does nothing: initView is skipped and no
     * session button gets a listener. The lists are appended to without being cleared, so each
     * call adds the sessions again.
     */
    private fun initLearnModel() {
        // 初始化学习模块
        val courseModelWrapper = CourseManagerV3.getCourseFromCache(mPictureModel.courseType.toString() + "_" + mPictureModel.courseId)

        if (courseModelWrapper != null) {
            val bridge = ExtendResourceDataBridge.getInstance
            // The translated course holds top-level sessions that carry a type. It is their child
            // sessions that are sorted below.
            courseInfoList.addAll(bridge.translateCourseModel(courseModelWrapper.courseModel).sessions)
            if (courseInfoList.isNotEmpty()) {
                courseInfoList.forEach {
                    // For example, a top-level session of type 20 with three children adds three
                    // entries to listenSessionList. Types other than 20–23 are ignored.
                    when (it.type) {
                        20 -> {
                            listenSessionList.addAll(it.sessions)
                        }
                        21 -> {
                            exerciseSessionList.addAll(it.sessions)
                        }
                        22 -> {
                            challengeSessionList.addAll(it.sessions)
                        }
                        23 -> {
                            explainSessionList.addAll(it.sessions)
                        }
                        else -> {

                        }
                    }
                }
            }

            XLog.debug("PictureMainActivity", "explainSessionList:${explainSessionList.size}")
            XLog.debug("PictureMainActivity", "listenSessionList:${listenSessionList.size}")
            XLog.debug("PictureMainActivity", "exerciseSessionList:${exerciseSessionList.size}")
            XLog.debug("PictureMainActivity", "challengeSessionList:${challengeSessionList.size}")
            // initView fetches poem info asynchronously. handleViewIsShow wires the buttons right
            // away from the lists just filled.
            initView()
            handleViewIsShow()
        }
    }

    /**
     * Selects stars left to right, so 2 selects left and middle. A count outside 0–3 leaves the
     * stars unchanged.
     */
    private fun calStar(count: Int) {
        when (count) {
            0 -> {
                leftStarImageView.isSelected = false
                middleStarImageView.isSelected = false
                rightStarImageView.isSelected = false
            }
            1 -> {
                leftStarImageView.isSelected = true
                middleStarImageView.isSelected = false
                rightStarImageView.isSelected = false
            }
            2 -> {
                leftStarImageView.isSelected = true
                middleStarImageView.isSelected = true
                rightStarImageView.isSelected = false
            }
            3 -> {
                leftStarImageView.isSelected = true
                middleStarImageView.isSelected = true
                rightStarImageView.isSelected = true
            }
        }
    }

    /**
     * Either path ends in initLearnModel. A missing resource reaches it only after a completed
     * download.
     */
    private fun initData() {
        if (!verifyPictureResource(mPictureModel)) {
            XLog.debug("PictureMainActivity", "未下载")
            downPicture(mPictureModel)
        } else {
            XLog.debug("PictureMainActivity", "已下载")
            initLearnModel()
        }
    }

    private fun initPoem() {
        poemAdapter = ExtendPoemMainAdapter(this)
        poemRecyclerView.layoutManager = LinearLayoutManager(this)
        poemRecyclerView.adapter = poemAdapter
    }

    @Subscribe
    fun handleReciteFinish(event: ReciteFinishEvent) {
        // EventBus's default @Subscribe mode calls this on the posting thread, so the view updates
        // are moved to the UI thread.
        runOnUiThread {
            XLog.debug("PictureMainActivity", "handleReciteFinish $event")
            // The star count here comes from PictureScoreUtils, whereas initView maps the
            // poem-info score with its own thresholds.
            val star = PictureScoreUtils.calculateStar(event.score)
            // Stored on the model so screens launched afterwards receive the new score.
            mPictureModel.score = event.score

            calStar(star)
        }
    }

    private fun initView() {
        // Built inside the success callback and handed to the adapter in one replaceAll call.
        val poemRecord = mutableListOf<String>()
        showLoadingView(true)
        mViewModel.getPoemInfo(mPictureModel.courseId.toString())
                .ioToMain()
                .subscribe(Consumer {
                    showLoadingView(false)
                    Glide.with(this).load(it.poem.imageUrl).into(coverImageView)
                    mPictureModel.coverUrl = it.poem.imageUrl
                    poemInfoBean = it
                    titleText.text = it.poem.title
                    authorText.text = it.poem.dynasty + "  " + it.poem.author
                    // Entries equal to "。" or "," and empty strings are dropped. For example,
                    // ["line A", ",", "", "line B"] yields two rows.
                    it.poem.contents.forEach { content ->
                        if (!(content == ("。") || content == (","))) {
                            if (content.isNotEmpty()) {
                                poemRecord.add(content)
                            }
                        }
                    }
                    poemAdapter?.replaceAll(poemRecord)

                    // 当列表第一次加载完成之后再去调用方法
                    poemRecyclerView.post {
                        //获得recyclerview的管理器对象linearlayoutmanager
                        val linearlayoutManager: LinearLayoutManager =
                                poemRecyclerView.layoutManager as LinearLayoutManager
                        // Read inside post so it runs after the RecyclerView has laid out the new
                        // rows.
                        val lastVisiblePosition: Int =
                                linearlayoutManager.findLastCompletelyVisibleItemPosition()
                        XLog.debug("PictureMainActivity", "lastVisiblePosition:${lastVisiblePosition} 数据个数:${poemRecord.size}")
                        XLog.debug("PictureMainActivity", "isVerticalScrollBarEnabled:${poemRecyclerView.isVerticalScrollBarEnabled}")
                        // With 6 lines, a last fully visible index of 5 means everything fits and
                        // the scrollbars are hidden, while an index of 3 leaves them enabled. With
                        // no lines, the position -1 equals size - 1 and they are hidden too.
                        if (lastVisiblePosition >= poemRecord.size - 1) {
                            XLog.debug("PictureMainActivity", "不显示进度条")
                            poemRecyclerView.isVerticalScrollBarEnabled = false
                            poemRecyclerView.isHorizontalScrollBarEnabled = false
                            poemRecyclerView.scrollBarFadeDuration = 0
                            poemRecyclerView.scrollBarSize = 0
                            poemRecyclerView.invalidate()
                        }
                    }


                    // A score of 70 or more gives 3 stars, 40 up to 70 gives 2, and above 0 below
                    // 40 gives 1. Zero or less gives 0. For example, 55 gives 2.
                    var star = 0
                    if (it.score >= 70) {
                        //3颗星
                        star = 3
                    } else if (it.score >= 40) {
                        //2颗星
                        star = 2
                    } else if (it.score > 0) {
                        //1颗星
                        star = 1
                    }
                    calStar(star)
                }, Consumer {
                    // On error only the loading view is hidden and the message logged. The title,
                    // cover and lines stay empty.
                    showLoadingView(false)
                    XLog.debug("PictureMainActivity", it.message.toString())
                }).addTo(compositeDisposable)
    }

    /**
     * Only buttons with sessions behind them get a listener. This is what keeps the [0] lookups in
     * the goTo methods on non-empty lists.
     */
    private fun handleViewIsShow() {
        if (listenSessionList.isNotEmpty()) {
            listenImageView.setOnClickListenerWithEffect(this)
            listenText.setOnClickListenerWithEffect(this)
        }
        if (exerciseSessionList.isNotEmpty()) {
            exerciseImageView.setOnClickListenerWithEffect(this)
            exerciseText.setOnClickListenerWithEffect(this)
        }
        if (challengeSessionList.isNotEmpty()) {
            challengeImageView.setOnClickListenerWithEffect(this)
            challengeText.setOnClickListenerWithEffect(this)
        }
        if (explainSessionList.isNotEmpty()) {
            explainImageView.setOnClickListenerWithEffect(this)
            explainText.setOnClickListenerWithEffect(this)
        }
    }


    /**
     * Passes the poem's author, dynasty, title and interpretation list to the dialog route. The
     * result is cast to BaseDialogFragment so it can be shown.
     */
    private fun showExplainDialog() {
        val fragment =
                ARouter.getInstance().build("/dialog/ExtendPoemExplainDialog")
                        .withString("author", poemInfoBean?.poem?.author)
                        .withString("dynasty", poemInfoBean?.poem?.dynasty)
                        .withString("title", poemInfoBean?.poem?.title)
                        .withParcelableArrayList(
                                "interpretation",
                                poemInfoBean?.poem?.interpretation
                        ).navigation(this) as BaseDialogFragment<*>
        fragment.show(supportFragmentManager, "PoemExplainDialog")
    }


    /**
     * Dispatches on view identity. Text and image trigger the same action for each entry. Recite,
     * follow-up and listen also report a click event carrying the course name, while explain and
     * interpretation report nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            explainText, explainImageView -> {
                goToExplain()
            }
            challengeText, challengeImageView -> {
                goToPictureReciteActivity()
                ReportConstants.report(
                        "click_recite",
                        ReportConstants.buildParams(hashMapOf(
                                "course" to mPictureModel.courseName
                        ))
                )
            }
            exerciseText, exerciseImageView -> {
                goToExercise()
                ReportConstants.report(
                        "click_follow_up",
                        ReportConstants.buildParams(hashMapOf(
                                "course" to mPictureModel.courseName
                        ))
                )
            }
            listenImageView, listenText -> {
                goToListen()
                ReportConstants.report(
                        "click_listen_poetry",
                        ReportConstants.buildParams(hashMapOf(
                                "course" to mPictureModel.courseName
                        ))
                )


            }
            // Opens the interpretation dialog from whatever poem info has arrived so far.
            interpretationImageView ->{
                //诗词赏析弹窗
                showExplainDialog()
            }
        }

    }
}
