/*
 * Builds a course home screen for one picture-book model passed in the intent, making sure its
 * course package is on disk first and otherwise downloading it with a progress overlay. Once the
 * package is present, it reads the cached course and splits its sessions into reading items
 * (children of type 9) and practice items (children of type 10). It then fills in the poem text
 * and shows only the entries that have matching sessions. Taps on those entries route through
 * ARouter to other screens. The read entry first queries a ticket, may spend a coupon or download
 * a web package, and opens the reader only when the screen is still in the foreground. A
 * recite-finish event from EventBus updates the star row, and all Rx subscriptions are collected
 * in compositeDisposable.
 */
package com.baijiahulian.maodou.learntools.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.common.widget.roundedimageview.RoundedImageView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.data.CourseResource
import com.baijiahulian.maodou.course.data.Session2
import com.baijiahulian.maodou.course.manager.CourseManager
import com.baijiahulian.maodou.course.question.manager.initLearnQuestionConfig
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.data.vo.QueryTicket
import com.baijiahulian.maodou.dialog.PictureClickPromptFragment
import com.baijiahulian.maodou.learntools.adapter.PoemMainAdapter
import com.baijiahulian.maodou.learntools.event.ReciteFinishEvent
import com.baijiahulian.maodou.learntools.model.InviteInfo
import com.baijiahulian.maodou.learntools.viewmodel.PictureHomeViewModel
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.getAvailableMemorySize
import com.baijiahulian.maodou.utils.LottiePlayUtils
import com.baijiahulian.maodou.utils.PictureScoreUtils
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.view.waveview.WaveLoadingView
import com.baijiahulian.maodou.widget.FontTextView
import com.bumptech.glide.Glide
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File

/**
 * Depends on state filled in a fixed order: parseIntent sets pictureModel, loadCourseInfo fills
 * the session lists and readModel, and click handlers read those fields later.
 */
class LearnMainActivity : BaseMvvmActivity<PictureHomeViewModel>() {

    /**
     * Created in initView before any call to loadCourseInfo, because showPoemContent hands the
     * poem lines to it.
     */
    private var poemAdapter: PoemMainAdapter? = null
    /**
     * Stays null when the cache has no entry for the course key; loadCourseInfo then returns
     * early, leaving the lists empty and the entries as the layout defines them.
     */
    private var courseInfo: CourseResource? = null

    /**
     * Set in onResume and cleared in onPause; the web download's completion callback opens the
     * reader only while this is true.
     */
    private var isResumed: Boolean = false
    /**
     * Holds the child sessions of every top-level type-10 session; findResourceByType searches it
     * and updateViewVisibility reads the types 8, 10 and 11 from it.
     */
    private var resources: MutableList<Session2> = mutableListOf()
    /**
     * Holds the child sessions of every type-9 session; when it is non-empty, the read entry is
     * shown.
     */
    private var readResources: MutableList<Session2> = mutableListOf()
    private var sessionList: MutableList<Session2> = mutableListOf()
    /**
     * Keeps this default instance when the intent carries no "pictureModel" extra.
     */
    private var pictureModel: PictureModel = PictureModel()
    /**
     * Replaced in loadCourseInfo with the id, name and version of pictureModel plus the first
     * type-9 child's url; it is the model that the web package is checked and downloaded for.
     */
    private var readModel = PictureModel()
    /**
     * Replaced by each successful ticket query; handleReadCoupon reads canRead and
     * remaindReadCoupon from it.
     */
    private var queryTicket = QueryTicket()
    private var inviteInfo: InviteInfo = InviteInfo()

    override fun getLayout() = R.layout.activity_picture_main

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    /**
     * parseIntent must run before initListener and initView, because both read pictureModel;
     * initView may call loadCourseInfo synchronously when the package is already on disk.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLearnQuestionConfig()
        // Registration is paired with unregister in onDestroy; handleReciteFinish is the
        // subscriber method it enables.
        EventBus.getDefault().register(this)
        parseIntent()
        initListener()
        initView()
        playBgMusic(true)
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
        EventBus.getDefault().unregister(this)
    }

    private fun parseIntent() {
        // When the extra is present, it is cast to PictureModel; when it is absent, the default
        // field value is kept.
        val paramPictureModel = intent?.getSerializableExtra("pictureModel")
        paramPictureModel?.let {
            pictureModel = it as PictureModel
            XLog.debug("PictureMainActivity", "mPictureModel:$pictureModel")
        }

        val inviteInfoJson = intent.getSerializableExtra("invite_info")
        inviteInfoJson?.let {
            inviteInfo = it as InviteInfo
            XLog.debug("PictureMainActivity", "inviteInfo:$inviteInfo")
        }
    }

    /**
     * Opens the reading screen with the model, the invite info and the trial flag under the keys
     * "pictureModel", "invite_info" and "isTrialRead".
     */
    private fun openReadingActivity(currModel: PictureModel,isTrialRead: Boolean,inviteInfo: InviteInfo){
        ARouter.getInstance()
            .build("/ui/PictureReadingActivity")
            .withSerializable("pictureModel",currModel)
            .withSerializable("invite_info", inviteInfo)
            .withBoolean("isTrialRead", isTrialRead)
            .navigation(this@LearnMainActivity)
    }

    /**
     * Chooses the read path from the latest ticket. If canRead is 1, it opens a non-trial read.
     * Otherwise, if coupons remain, it prompts to spend one. Otherwise, it opens a trial read. For
     * example, canRead 0 with remaindReadCoupon 2 shows the prompt with count 2, while canRead 0
     * with 0 coupons opens a trial read. Each read path first checks the web package of readModel
     * and downloads it when it is missing.
     */
    private fun handleReadCoupon(view: View) {
        var readCouponCount = queryTicket.remaindReadCoupon
        XLog.debug("PictureMainActivity", "readCouponCount:$readCouponCount")
        var isUsed = queryTicket.canRead == 1
        XLog.debug("PictureMainActivity", "isUsed:$isUsed")
        if (isUsed) {
            if (verifyWebResource(readModel)) {
                openReadingActivity(pictureModel,false,inviteInfo)
            } else {
                downWebResource(view, readModel, false)
            }
        } else {
            if (readCouponCount > 0) {
                val imageView = findViewById<ImageView>(R.id.readImageView)
                showClickPrompt(imageView,readCouponCount)
            } else {
                if (verifyWebResource(readModel)) {
                    openReadingActivity(pictureModel,true,inviteInfo)
                } else {
                    downWebResource(view, readModel, true)
                }
            }
        }
    }


    /**
     * Returns the first session in resources whose type matches. When there is no match, for
     * example before loadCourseInfo has filled the list, it returns a new empty Session2, so
     * navigation always carries a non-null session.
     */
    private fun findResourceByType(type: Int): Session2 {
        resources.forEach {
            if (it.type == type) {
                return it
            }
        }
        return Session2()
    }

    private fun initListener() {
        val commonBack = findViewById<ImageView>(R.id.commonBack)
        commonBack.setOnClickListenerWithEffect {
            finish()
        }

        val readConstraintLayout = findViewById<ConstraintLayout>(R.id.readConstraintLayout)
        readConstraintLayout.setOnClickListenerWithEffect {
            // Every tap issues a fresh ticket query for the course id; the result replaces
            // queryTicket before handleReadCoupon reads it, so that assignment must come first.
            mViewModel.queryReadTicket(pictureModel.id.toString())
                .ioToMain()
                .subscribe({
                    queryTicket = it
                    XLog.debug("PictureMainActivity", "queryTicket:$queryTicket")
                    handleReadCoupon(readConstraintLayout)
                }, {
                    showToastOnTop("网路异常，请稍后重试")
                    it.printStackTrace()
                })
                .addTo(compositeDisposable)
        }

        val reciteChallengeConstraintLayout = findViewById<ConstraintLayout>(R.id.reciteChallengeConstraintLayout)
        reciteChallengeConstraintLayout.setOnClickListenerWithEffect {
            // Navigation happens first, then a "click_recite" event is reported with the course
            // name under the key "course".
            goToPictureRecite()

            val map = HashMap<String, Any>()
            map["course"] = pictureModel.name
            ReportConstants.report("click_recite",ReportConstants.toParams(map))
        }

        val listenRelativeLayout = findViewById<RelativeLayout>(R.id.listenRelativeLayout)
        listenRelativeLayout.setOnClickListenerWithEffect {
            // Opens the listen screen, then reports "click_listen_poetry" with the course name.
            goToListen()

            val map = HashMap<String, Any>()
            map["course"] = pictureModel.name
            ReportConstants.report("click_listen_poetry",ReportConstants.toParams(map))
        }

        val exerciseRelativeLayout = findViewById<RelativeLayout>(R.id.exerciseRelativeLayout)
        exerciseRelativeLayout.setOnClickListenerWithEffect {
            // Opens the follow screen, then reports "click_follow_up" with the course name.
            goToFollow()

            val map = HashMap<String, Any>()
            map["course"] = pictureModel.name
            ReportConstants.report("click_follow_up",ReportConstants.toParams(map))
        }
    }

    // each entry opens the session of its own type: follow 11, listen 10, recite 8
    private fun goToFollow() {
        // Opens ReciteActivity with learn_type 1 and the type-11 session; goToListen opens the
        // same screen with learn_type 0 and the type-10 session.
        ARouter.getInstance().build("/ui/ReciteActivity")
            .withInt("learn_type", 1)
            .withSerializable("session", findResourceByType(11))
            .withSerializable("pictureModel", pictureModel)
            .navigation(this)
    }

    private fun goToListen() {
        ARouter.getInstance().build("/ui/ReciteActivity")
            .withInt("learn_type", 0)
            .withSerializable("session", findResourceByType(10))
            .withSerializable("pictureModel", pictureModel)
            .navigation(this)
    }

    private fun goToPictureRecite() {
        ARouter.getInstance().build("/ui/PictureReciteActivity")
            .withSerializable("session", findResourceByType(8))
            .withSerializable("pictureModel", pictureModel)
            .navigation(this)
    }

    /**
     * Checks the unpacked book under files/picture/<id>/picture_book/, so id 42 gives
     * .../files/picture/42/picture_book/; the check itself belongs to the view model.
     */
    private fun verifyPictureResource(pictureModel: PictureModel): Boolean{
        val path = filesDir.absolutePath +
                File.separator + "picture" +
                File.separator + pictureModel.id +
                File.separator + "picture_book" + File.separator
        XLog.debug("PictureMainActivity","Picture Path :$path")
        return mViewModel.verifyResource(pictureModel,path)
    }

    /**
     * Same layout as verifyPictureResource, but under the picture_book_web folder, which is
     * checked for readModel before the reader opens.
     */
    private fun verifyWebResource(pictureModel: PictureModel): Boolean{
        val path = filesDir.absolutePath +
                File.separator + "picture" +
                File.separator + pictureModel.id +
                File.separator + "picture_book_web" + File.separator
        XLog.debug("PictureMainActivity","Web Path :$path")
        return mViewModel.verifyWebResource(pictureModel,path)
    }

    /**
     * Shows the loading overlay before the space check, so the low-space branch has to hide it
     * again before returning.
     */
    private fun downPicture(pictureModel: PictureModel) {
        val pictureLoadingRootView = findViewById<ConstraintLayout>(R.id.pictureLoadingRootView)
        pictureLoadingRootView.visibility = View.VISIBLE
        val destination = filesDir.absolutePath +
                File.separator + "picture" +
                File.separator + pictureModel.id + File.separator
        val memorySize = FileUtils2.getAvailableMemorySize()
        XLog.debug("PictureMainActivity", "initView memorySize: $memorySize")
        // Stops the download when FileUtils2.getAvailableMemorySize() reports less than 200.
        if (memorySize < 200) {
            pictureLoadingRootView.visibility = View.GONE
            showToastOnTop("存储空间不足，请清理磁盘空间后重试")
            return
        }

        // Creates picture/<id>/ when it is missing; the zip is saved there as picture_book.zip,
        // beside the folders that both verifiers inspect.
        val file = File(destination)
        if (!file.exists()) {
            val result = file.mkdirs()
            XLog.debug("PictureMainActivity", "Create picture book folder $result : ${file.path}")
        }
        val localPath = "${destination}picture_book.zip"
        // The fourth argument "<name>_<id>" (for example "Spring_42") is the same key that
        // loadCourseInfo passes to CourseManager.getCourseFromCache.
        var baseInfo = CourseBaseInfo(
            pictureModel.id,
            pictureModel.webUrl,
            localPath, "${pictureModel.name}_${pictureModel.id}",
            pictureModel.version)
        mViewModel.downloadResource(baseInfo, localPath)
            .ioToMain()
            .subscribeOn(Schedulers.io())
            .subscribe({ downloadProgress ->
                val loadingProcess = findViewById<FontTextView>(R.id.loadingProcess)
                // Fills the picture_loading string with the progress as a percent, so progress 37
                // appears as "37%".
                loadingProcess.text = String.format(getString(R.string.picture_loading),"${downloadProgress.progress}%")
            }, {
                findViewById<ConstraintLayout>(R.id.pictureLoadingRootView).visibility = View.GONE
                showToastOnTop("下载失败,请稍后重试")
                it.printStackTrace()
            }, {
                // Course data is parsed only on completion. An error hides the overlay and shows
                // a message.
                val pictureLoadingRootView = findViewById<ConstraintLayout>(R.id.pictureLoadingRootView)
                pictureLoadingRootView.visibility = View.GONE
                // the download cached the package for the newer course screens; reading it again
                // caches it where loadCourseInfo looks
                verifyPictureResource(pictureModel)
                loadCourseInfo()
            }).addTo(compositeDisposable)
    }

    /**
     * Requires the course to be in the cache under "<name>_<id>" and calls prepare before reading
     * its sessions. Only top-level sessions of type 9 and type 10 are used; sessions of other
     * types are skipped.
     */
    private fun loadCourseInfo() {
        courseInfo = CourseManager.getCourseFromCache("${pictureModel.name}_${pictureModel.id}")
        if (courseInfo == null) return
        var courseModel = courseInfo!!.courseModel
        courseModel.prepare()
        var size = courseModel.sessions.size
        sessionList.addAll(courseInfo!!.courseModel.sessions)

        if (sessionList.isNotEmpty()) {
            for (i in sessionList) {
                if (i.type == 9) {
                    //阅读理解
                    if (i.sessions.isNotEmpty()) {
                        readResources.addAll(i.sessions)
                        // Only the first type-9 child's url is used, and it is set as both webUrl
                        // and resourceUrl. The id, name and version are copied from pictureModel,
                        // so the web package lands in the same picture/<id>/ folder.
                        readModel = PictureModel(id = pictureModel.id,
                            name = pictureModel.name,
                            version = pictureModel.version,
                            webUrl = i.sessions[0].url,
                            resourceUrl = i.sessions[0].url)
                    }
                } else if (i.type == 10) {
                    //学习练习
                    resources.addAll(i.sessions)
                }
            }
        }

        // The poem text comes from pictureModel, not from the course; the entry visibility depends
        // on the lists filled above.
        showPoemContent()
        updateViewVisibility()
    }

    /**
     * Downloads the web package for the given model and, when it finishes, opens the reader for
     * the activity's own pictureModel with the given trial flag.
     */
    private fun downWebResource(pv: View, pictureModel: PictureModel, isTrialRead: Boolean) {
        var url = pictureModel.webUrl
        XLog.debug("PictureMainActivity", "下载web Url:$url")

        // Disables the tapped view so repeated taps cannot start a second download. It is enabled
        // again on low storage and by the error and completion callbacks.
        pv.setEnabled(false)
        val destination = filesDir.absolutePath +
                File.separator + "picture" +
                File.separator + pictureModel.id + File.separator
        val memorySize = FileUtils2.getAvailableMemorySize()
        XLog.debug("PictureMainActivity", "initView memorySize: $memorySize")
        if (memorySize < 200) {
            pv.setEnabled(true)
            showToastOnTop("存储空间不足，请清理磁盘空间后重试")
            return
        }

        val file = File(destination)
        if (!file.exists()) {
            val result = file.mkdirs()
            XLog.debug("PictureMainActivity", "Create picture book folder $result : ${file.path}")
        }
        // Saved as picture_book_web.zip, and it uses the same "<name>_<id>" key format as the book
        // download.
        val localPath = "${destination}picture_book_web.zip"
        val baseInfo = CourseBaseInfo(pictureModel.id, pictureModel.webUrl, localPath, "${pictureModel.name}_${pictureModel.id}", pictureModel.version)

        // The wave view and the percent label are shown and the wave is started before
        // subscribing; the error and completion callbacks hide both again.
        findViewById<WaveLoadingView>(R.id.readDownloadWaveView).visibility = View.VISIBLE
        findViewById<FontTextView>(R.id.picProgressTv).visibility = View.VISIBLE
        findViewById<WaveLoadingView>(R.id.readDownloadWaveView).let {
            it.startWave()
        }
        mViewModel.downloadWebResource(baseInfo, localPath)
            .ioToMain()
            .subscribeOn(Schedulers.io())
            .subscribe({ downloadProgress ->
                findViewById<WaveLoadingView>(R.id.readDownloadWaveView)?.let {
                    // The same progress value drives the wave and the label, so progress 37 sets
                    // wave value 37 and the text "37%".
                    it.setProgressValue(downloadProgress.progress)
                }
                findViewById<FontTextView>(R.id.picProgressTv)?.let {
                    it.text = "${downloadProgress.progress}%"
                }

            }, { e ->
                pv.setEnabled(true)
                findViewById<WaveLoadingView>(R.id.readDownloadWaveView).visibility = View.GONE
                findViewById<FontTextView>(R.id.picProgressTv).visibility = View.GONE
                showToastOnTop("下载失败,请稍后重试")
                e.printStackTrace()
            }, {
                findViewById<WaveLoadingView>(R.id.readDownloadWaveView).visibility = View.GONE
                findViewById<FontTextView>(R.id.picProgressTv).visibility = View.GONE
                pv.setEnabled(true)
                // If the user has left the screen, the download still completes but nothing opens;
                // a later tap runs the check again.
                if (isResumed) {
                    XLog.debug("PictureMainActivity", "当前页面处于前台，进行跳转")
                    // Qualified with this@LearnMainActivity, so the reader gets the activity's
                    // pictureModel rather than the parameter, which is readModel here.
                    openReadingActivity(this@LearnMainActivity.pictureModel,isTrialRead,inviteInfo)
                }

            }).addTo(compositeDisposable)
    }


    private fun initView() {
        Glide.with(this)
            .load(pictureModel.coverUrl)
            .into(findViewById<RoundedImageView>(R.id.coverImageView))

        poemAdapter = PoemMainAdapter(this)
        findViewById<RecyclerView>(R.id.poemRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.poemRecyclerView).adapter = poemAdapter
        // If the unpacked book is missing, it downloads it and loadCourseInfo runs from the
        // completion callback; otherwise the course is loaded at once.
        if (!verifyPictureResource(pictureModel)) {
            downPicture(pictureModel)
        } else {
            loadCourseInfo()
        }

        showMemberLabel()
    }

    private fun showMemberLabel() {
        // A userId that is "0" or not a number maps to 0 and hides the label. INVISIBLE keeps the
        // label's space in the layout, unlike GONE.
        if ((AuthManager.instance.userId.toIntOrNull() ?: 0) == 0) {
            findViewById<TextView>(R.id.memberTextView).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.memberTextView).visibility = View.VISIBLE
        }
    }


    /**
     * Sets the stars from the score held in pictureModel, which handleReciteFinish may already
     * have updated, then plays the swing animation from the assets folder.
     */
    private fun showChallengeAnimation() {
        val star = PictureScoreUtils.calculateStar(pictureModel.score)
        updateStars(star)
        val challengeLottie = findViewById<LottieAnimationView>(R.id.challengeLottie)
        LottiePlayUtils.playLottieAnim(challengeLottie,"picture/recite/challenge_swing/data.json","picture/recite/challenge_swing/images")
    }

    @Subscribe
    fun handleReciteFinish(reciteFinishEvent: ReciteFinishEvent) {
        runOnUiThread {
            XLog.debug("PictureMainActivity", "handleReciteFinish $reciteFinishEvent")
            var star = PictureScoreUtils.calculateStar(reciteFinishEvent.score)
            pictureModel.score = reciteFinishEvent.score
            updateStars(star)
        }

    }


    /**
     * Lights stars from the left, so star 2 selects the left and middle stars and clears the right
     * one; a value outside 0 to 3 leaves all three unchanged.
     */
    private fun updateStars(star: Int){
        when(star){
            0 -> {
                findViewById<ImageView>(R.id.leftStarImageView).isSelected = false
                findViewById<ImageView>(R.id.middleStarImageView).isSelected = false
                findViewById<ImageView>(R.id.rightStarImageView).isSelected = false
            }
            1->{
                findViewById<ImageView>(R.id.leftStarImageView).isSelected = true
                findViewById<ImageView>(R.id.middleStarImageView).isSelected = false
                findViewById<ImageView>(R.id.rightStarImageView).isSelected = false
            }
            2->{
                findViewById<ImageView>(R.id.leftStarImageView).isSelected = true
                findViewById<ImageView>(R.id.middleStarImageView).isSelected = true
                findViewById<ImageView>(R.id.rightStarImageView).isSelected = false
            }
            3->{
                findViewById<ImageView>(R.id.leftStarImageView).isSelected = true
                findViewById<ImageView>(R.id.middleStarImageView).isSelected = true
                findViewById<ImageView>(R.id.rightStarImageView).isSelected = true
            }
        }
    }

    /**
     * Splits the notail text on "|" into one adapter row per line, so "a|b|c" becomes three rows;
     * empty text passes an empty list.
     */
    private fun showPoemContent() {
        XLog.debug("PictureMainActivity", "古诗内容：${pictureModel.poem}")
        findViewById<FontTextView>(R.id.titleTextView).text = pictureModel.poem.title
        findViewById<FontTextView>(R.id.nameTextView).text = "${pictureModel.poem.dynasty}  ${pictureModel.poem.author}"

        val contentList = mutableListOf<String>()
        if (!TextUtils.isEmpty(pictureModel.poem.notail)) {
            contentList.addAll(pictureModel.poem.notail.split("|"))
        }
        poemAdapter?.setData(contentList)
    }

    /**
     * Each entry is VISIBLE only when at least one session of its type exists (read: any type-9
     * child; recite 8, listen 10, follow 11 among the type-10 children) and GONE otherwise. Only
     * the recite entry also starts its animation.
     */
    private fun updateViewVisibility() {
        var openRead = false
        var openListen = false
        var openFollow = false
        var openChallenge = false
        if (readResources.isNotEmpty()) {
            XLog.debug("PictureMainActivity", "阅读理解 入口显示")
            openRead = true
        }
        if (resources.isNotEmpty()) {
            for (i in resources) {
                when (i.type) {
                    8 -> {
                        XLog.debug("PictureMainActivity", "背诵挑战 入口显示")
                        openChallenge = true
                    }

                    10 -> {
                        XLog.debug("PictureMainActivity", "趣味听诗 入口显示")
                        openListen = true
                    }

                    11 -> {
                        XLog.debug("PictureMainActivity", "跟读练习 入口显示")
                        openFollow = true
                    }
                }
            }
        }

        if (openListen) {
            findViewById<RelativeLayout>(R.id.listenRelativeLayout).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.listenRelativeLayout).visibility = View.GONE
        }
        if (openFollow) {
            findViewById<RelativeLayout>(R.id.exerciseRelativeLayout).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.exerciseRelativeLayout).visibility = View.GONE
        }

        if (openRead) {
            findViewById<ConstraintLayout>(R.id.readConstraintLayout).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.readConstraintLayout).visibility = View.GONE
        }

        if (openChallenge) {
            findViewById<ConstraintLayout>(R.id.reciteChallengeConstraintLayout).visibility = View.VISIBLE
            showChallengeAnimation()
        } else {
            findViewById<ConstraintLayout>(R.id.reciteChallengeConstraintLayout).visibility = View.GONE
        }
    }

    /**
     * For a fragment route, ARouter's navigation returns the fragment instance, which is why the
     * result can be cast and shown by hand. The first listener only dismisses the prompt. The
     * second spends a ticket and then opens a non-trial read, or downloads the web package first
     * when it is missing.
     */
    private fun showClickPrompt(view: View, count: Int){
        val promptBuilder = ARouter.getInstance().build("/dialog/PictureClickPromptFragment")
            .withSerializable("title",getString(R.string.picture_prompt))
            .withInt("voucherCount", count)
            .navigation(this)

        val promptFragment = promptBuilder as PictureClickPromptFragment
        promptFragment.setOnclickListener(View.OnClickListener { promptFragment.dismiss() },object : View.OnClickListener{
            override fun onClick(v: View?) {
                mViewModel.consumeTicket(pictureModel.id.toString())
                    .ioToMain()
                    .subscribe({ response: ConsumeTicketResponse ->
                        XLog.debug("PictureMainActivity",response.toString())
                        promptFragment.dismiss()
                        if (verifyWebResource(readModel)) {
                            openReadingActivity(pictureModel,false,inviteInfo)
                        } else {
                            // Passes the read layout, so the read entry is the one disabled
                            // during the download.
                            downWebResource(findViewById<ConstraintLayout>(R.id.readConstraintLayout), readModel, false)
                        }
                    }, {
                        XLog.debug("PictureMainActivity","接口失败")
                        promptFragment.dismiss()
                        showToastOnTop("网路异常，请稍后重试")
                        it.printStackTrace()
                    }).addTo(compositeDisposable)
            }
        })
        // The prompt is shown only after both listeners are attached.
        promptFragment.show(supportFragmentManager, "PictureClickPromptFragment")
    }

    companion object {

    }
}
