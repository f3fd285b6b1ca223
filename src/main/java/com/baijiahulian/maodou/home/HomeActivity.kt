/*
 * Runs the home course map: a horizontal list of weeks and courses, a background layer and an
 * optional front layer that follow its scroll, entrance buttons, and popup dialogs built from
 * server data. onCreate calls initView, initData and initListener in that order, because the map
 * adapter and the entrance manager must exist before listeners use them. Two requests are started
 * together; each success calls loadingFinish, and once both have returned,
 * checkDialogWhenRefreshRunnable picks a dialog. Course taps go through
 * clickCloseCourseToPlayMusic, which opens a course, plays a tip or shows queued lock dialogs.
 * Music comes from a bound service and is paused in onPause unless activeJump is set.
 */
package com.baijiahulian.maodou.home

import android.Manifest
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.JobIntentService
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.ixtavan.audio.ReportConstants as EventReporter
import com.ixtavan.audio.ReportConstants as ReportManager
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.config.AppConfigManager
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.CommonPopWindow
import com.ixtavan.ei.common.http.CommonPopWindowEvent
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import com.ixtavan.ei.common.utils.NetWorkUtil
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.config.AppVersion
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common.AppLaunchState
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.manager.CourseManager
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.data.vo.AddTeacherInfo
import com.baijiahulian.maodou.data.vo.CanBuyInfo
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.data.vo.CourseInfo
import com.baijiahulian.maodou.data.vo.HomeCourse
import com.baijiahulian.maodou.data.vo.VoiceBean
import com.baijiahulian.maodou.data.vo.WeekInfo
import com.baijiahulian.maodou.data.vo.WeekListInfo
import com.baijiahulian.maodou.home2.HomeEntranceManager
import com.baijiahulian.maodou.ui.BgMusicService
import com.baijiahulian.maodou.ui.MusicBinder
import com.baijiahulian.maodou.ui.adapter.HomeBgAdapter
import com.baijiahulian.maodou.ui.adapter.HomeFrontAdapter
import com.baijiahulian.maodou.ui.adapter.HomeMapAdapter
import com.baijiahulian.maodou.ui.adapter.HomeMapItemDecoration
import com.baijiahulian.maodou.ui.custom.CustomLayoutManager
import com.baijiahulian.maodou.ui.interfaces.OnMapItemClickListener
import com.baijiahulian.maodou.ui.manager.CurrentCourseManager
import com.baijiahulian.maodou.ui.widgets.CommonDialog
import com.baijiahulian.maodou.ui.widgets.WeekView
import com.baijiahulian.maodou.utils.AppDataCache
import com.baijiahulian.maodou.utils.FileUploadManager
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.HomeKeyHelper
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import com.growingio.android.sdk.autoburry.VdsAgent
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.smtt.sdk.QbSdk
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_home.*
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.HttpException
import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
主页地图
 */
class HomeActivity : BaseMvvmActivity<HomeCourseViewModel>(), View.OnClickListener {

    /**
     * Empty EventBus event type. onActiveJump receives it and sets activeJump, so the next onPause
     * leaves the background music and the MediaUtil player running.
     */
    class ActiveJump

    /**
     * currentHomePage sits in the companion, so all instances share it and it keeps its value when
     * this activity is recreated within the same process. changeHomePage turns 0 into 1 before
     * using it as a 1-based index into weekInfoListV3.
     */
    companion object {
        // 当前首页 0 默认 1 诗文 2 文化
        var currentHomePage = 0
    }

    /**
     * Set in onServiceConnected. It is null until the music service connects, and until then
     * pauseBgMusic and resumeBgMusic do nothing through their safe calls.
     */
    private var musicBinder: MusicBinder? = null

    /**
     * Starts true, so unBindService calls unbindService even if no connection has been reported
     * yet. It becomes false on disconnect or after unbinding, which keeps unbindService from
     * running a second time.
     */
    private var serviceHasBound = true

    /**
     * Set before leaving for the course, works or verification screens, or by an ActiveJump event.
     * onPause returns early while it is true, and onResume clears it.
     */
    private var activeJump = false

    /**
     * Controller returned by NewbieGuide in showGuideIfShould. The highlight's click handler calls
     * remove on it, which leads to onRemoved and goToCurrentCourse.
     */
    private var guide: Controller? = null

    /**
     * Set by scrollToLearningPosition after the map jumps to a week. The next checkScrollInternal
     * call clears it and performs the smooth centering scroll once.
     */
    private var isScrollingToCurrent: Boolean = false

    /**
     * Extra factor on background scroll deltas in onScrolled. getHomeCourseData sets it to 1.0
     * when campType is 0 and to 2.2 otherwise.
     */
    private var rate: Double = 2.2

    /**
     * Screen width in pixels, read once in initView. It is the right bound for the visibility
     * checks in checkScrollInternal and findFirstCourseModule, and the basis for centering in
     * culMapLength.
     */
    private var screenWidth = 0

    private var scrollOffset = 0

    private lateinit var mHomeMapAdapter: HomeMapAdapter

    private var courseId: Int = 0

    private var isFirstIn = true

    /**
     * Week list currently shown on the map. It comes straight from HomeCourse, or, with
     * homePageTheme 1, from the selected page in weekInfoListV3. Click handling, length
     * calculation and the guide all index into it.
     */
    private var weekInfoList: List<WeekInfo>? = null
    /**
     * Pages of week lists for the switchable home page. Page n is stored at index n - 1, following
     * currentHomePage.
     */
    private var weekInfoListV3: List<WeekListInfo>? = null
    /**
     * Course the map treats as current. The adapter uses it to find the week and course position
     * for scrolling, the arrows and the guide.
     */
    private var currentCourseId = 1
    private var scrollRate = 0f
    /**
     * Horizontal scroll range of the background list. It is re-read on each map scroll, and the
     * ratio bgLength / mapLength converts map deltas into background deltas.
     */
    private var bgLength = 0
    /**
     * Total map width in pixels, rebuilt from the week list by each culMapLength call.
     */
    private var mapLength = 0
    private var currentCoursePositionLength = 0
    /**
     * Copied from HomeCourse in addData. culMapLength sums weekInfoList when it is 0, and
     * otherwise sums the selected page of weekInfoListV3.
     */
    private var homePageTheme = 0

    /**
     * canBuyInfo from the last home-info response. The buy button reads buyUrl from it and returns
     * without navigating when the URL is empty.
     */
    private var buyInfo: CanBuyInfo? = null
    /**
     * fromType of the add-teacher info. It is -1 when the response carries none and is passed to
     * the test-course dialogs.
     */
    private var addClassTeacherFromType = -1
    /**
     * Default instance until showEntrance receives a non-null canBuyInfo. A later response without
     * canBuyInfo leaves the previous value in place.
     */
    private var addClassTeacherBean = AddTeacherInfo()
    /**
     * Stays -1 until showEntrance runs. Level 1 enables the starting-video branch for the first
     * course, and level 2 blocks dialog types 2, 3 and 6.
     */
    private var courseLevel = -1

    /**
     * Dialog descriptors from home info. Each scene is a comma-separated list: "1" lets the bean
     * show after a refresh through getBuyInfoByIdWhenHome, and "2" marks it for lock taps in
     * notifyWhenClickLock.
     */
    private var dialogInfo: List<CommonRouteDialogBean>? = null
    /**
     * Single slot for the most recent routed dialog. createAndShowDialog and the think-tank click
     * overwrite it, onResume shows it when pending, and onDestroy dismisses it.
     */
    private var courseNotifyDialog: BaseDialogFragment<BaseViewModel>? = null
    private var poemCardNewFlag = 0

    /**
     * Queue consumed by notifyWhenClickLock, one bean removed per attempt. refreshHomeInfo clears
     * it and refills it with every dialogInfo bean, not only scene 2 ones.
     */
    private var buyInfoNotificationList = mutableListOf<CommonRouteDialogBean>()
    /**
     * Dialog types picked by checkShowDialogWhenRefreshData. getBuyInfoByIdWhenHome removes the id
     * it returns, so a dismiss listener can go on to the next id.
     */
    private var canShowDialogId = mutableListOf<Int>()
    /**
     * These four flags are private and changed only in confirmBuyInfo, and there only in one
     * direction. Once flipped by a matching dialog type, they keep that value for the life of the
     * activity.
     */
    private var hasBoughtExperience = true
    private var hasBoughtNormal = true
    private var hasNewBadge = false
    private var userId_Is_1_Or_2 = false

    /**
     * courseId, from and dialogId describe the pending purchase dialog. from picks the check in
     * checkShowDialogWhenRefreshData (0 home, 1 study report, 2 try), and dialogId is the dialog
     * type to look for.
     */
    private var needToShowDialogForBuy = ExternalDialogInfo(0, 0, 1)

    // 0 课程数据 1 主页信息，都为 0 时表示两个接口都已返回
    private var hasFinishedRefreshAll = arrayOf(-1, -1)

    /**
     * Maps courseId to 1 once the study-report dialog for that course has been shown.
     * onShowDialogEvent and checkFromStudyReport skip ids whose value is above 0.
     */
    private var expeDialogMap = mutableMapOf<Int, Int>() //已经弹出过的弹窗

    /**
     * Course ids from weeks with weekType 1, appended by confirmCourseMapIds on every dialog check
     * without clearing. Repeated ids do not change the contains test in checkFromStudyReport.
     */
    private var expCourseIds = mutableListOf<Int>()

    /**
     * Course ids from weeks with weekType 2, filled the same way as expCourseIds.
     */
    private var tryCourseIds = mutableListOf<Int>()

    /**
     * Tip entries indexed by CourseInfo.voiceIndex. Each entry may carry a voice URL, a text, both
     * or neither.
     */
    private var voiceMap = listOf<VoiceBean>()

    /**
     * Set by UnlockExperienceClassRefreshHomeEvent. The reload it asks for happens in refresh() at
     * the next onResume, not when the event arrives.
     */
    private var unlockExperienceClassRefreshHomeEvent = false

    /**
     * Background page index computed in culMapLength. scrollToLearningPosition applies it only
     * when it lies in 0..7.
     */
    private var bgNeedToScrollToPosition = -1

    /**
     * This property is separate from the readyToShowDialog(bean) function of the same name. It is
     * true when a dialog was built while the screen was paused and must be shown at the next
     * onResume.
     */
    private var readyToShowDialog: Boolean = false

    /**
     * True between onResume and onPause. createAndShowDialog and onCommonPopWindowEvent show at
     * once only while it is true.
     */
    private var isResumed: Boolean = false

    /**
     * Created in initData. initListener reads its courseCustomViewClickListener with !!, so
     * initData has to run first.
     */
    private lateinit var homeEntranceManager: HomeEntranceManager

    /**
     * Pending flag and payload from onCommonPopWindowEvent. checkCommonPopWindow consumes them
     * once.
     */
    private var needToShowCommonPopWindow = false
    private var commonPopWindow: CommonPopWindow? = null

    /**
     * Dismiss listeners are kept in fields so the same object can be passed again when the next
     * queued dialog is shown.
     */
    private var createAndShowDialogDismissListener: DialogFragmentDismissListener? = null
    private var notifyWhenClickLockDismissListener: DialogFragmentDismissListener? = null

    /**
     * Switch from home info. When it is 1, a locked course in a weekType 2 week opens the
     * add-teacher page instead of a tip.
     */
    var addFriendActivation: Int = 0

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun getLayout(): Int {
        return R.layout.activity_home
    }

    /**
     * Order matters here: initView creates the lateinit mHomeMapAdapter, initData creates
     * homeEntranceManager, and initListener uses both. The permission request comes after them and
     * starts the X5 setup once the results arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReportManager.report("browse_course_homepage")
        initView()
        initData()
        initListener()
        bindService()
        requestPermission()
        XLog.d("HomeActivity", "onCreate: ")
    }

    /**
     * The density is converted again on each call, but only on the main thread. Calls from other
     * threads get the resources unchanged.
     */
    override fun getResources(): Resources {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensity(super.getResources(), 375f, false)
        }
        return super.getResources()
    }

    /**
     * isResumed is set first, so a dialog built by the refresh below is shown at once instead of
     * being left pending.
     */
    override fun onResume() {
        super.onResume()
        isResumed = true
        playBgMusic(true)
        activeJump = false
        XLog.d("HomeActivity", "onResume: resources.displayMetrics.density" + resources.displayMetrics.density)
        resetParentVideoUrl()
        checkUploadFileTask()
        // On an early return, the refresh, the pending dialog, the density check and the animator
        // check are skipped. They run at the next onResume, after the popup screen goes away.
        if (checkCommonPopWindow()) {
            XLog.d("HomeActivity", "有通用弹窗出现")
            return  //如果要显示通用弹窗的话，其他弹窗需要延后出现
        }
        refresh()
        // The isAdded check keeps the same fragment from being shown twice, because a
        // DialogFragment that is already added cannot be shown again.
        if (readyToShowDialog && courseNotifyDialog?.isAdded != true) {
            readyToShowDialog = false
            courseNotifyDialog?.show(supportFragmentManager, "")
        }
        checkDensity()
        resetAnimatorDurationScale()
    }

    /**
     * Reads whether animators are enabled, through the public API on Android 8.0 and above and by
     * reflection on ValueAnimator's static sDurationScale field below that. Exceptions and errors
     * are caught and logged, so reflection failures do not propagate out of onResume.
     */
    private fun resetAnimatorDurationScale() {
        try {
            var sDurationScale: Boolean
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sDurationScale = ValueAnimator.areAnimatorsEnabled()
            } else {
                try {
                    val sDurationScaleField =
                        ValueAnimator::class.java.getDeclaredField("sDurationScale")
                    sDurationScaleField.isAccessible = true
                    val durationScale = sDurationScaleField.getFloat(null)
                    sDurationScale = durationScale != 0f
                } catch (e: NoSuchFieldException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            XLog.d("HomeActivity", "获取是否可以播放动画异常")
            e.printStackTrace()
        } catch (e: Error) {
            XLog.d("HomeActivity", "获取是否可以播放动画异常 error")
            e.printStackTrace()
        }
    }

    /**
     * The first density seen is kept in BaseActivity.originDensity. Later, a larger current density is
     * pulled back down to it, and a smaller one is left as is.
     */
    private fun checkDensity() {
        if (BaseActivity.originDensity == 0f) {
            BaseActivity.originDensity = resources.displayMetrics.density
            XLog.d("HomeActivity", "FIRST TO SET Density : " + BaseActivity.originDensity)
        }
        if (BaseActivity.originDensity < resources.displayMetrics.density) {
            resources.displayMetrics.density = BaseActivity.originDensity
            XLog.d(
                "HomeActivity",
                "Density isn't same: " + BaseActivity.originDensity +
                        "  resources.displayMetrics.density" + resources.displayMetrics.density
            )
            homeMapRecyclerView.postDelayed({
                XLog.d("HomeActivity", "density after reset: " + BaseActivity.originDensity)
            }, 500)
        }
    }

    /**
     * Walks the pending upload records. Records whose file exists are sent to MediaTaskService as
     * a mix_video upload job, while records with an empty path or a missing file are collected by
     * opusId. This method does not remove the queued records, so they are queued again on each
     * resume while they remain in the manager.
     */
    private fun checkUploadFileTask() {
        val uploadList = FileUploadManager.instance.getUploadList()
        if (uploadList.isEmpty()) {
            return
        }
        val needToRemove = mutableListOf<Int>()
        // The loop runs over a copy, and removals wait until after it, so the manager's list is
        // not changed while it is being walked.
        uploadList.toList().forEach {
            if (it.filePath.isNullOrEmpty()) {
                needToRemove.add(it.opusId)
            } else {
                val file = File(it.filePath)
                if (file.exists()) {
                    XLog.d("HomeActivity", "find task need to upload ${file.absolutePath} ${it.courseId}")
                    JobIntentService.enqueueWork(
                        this@HomeActivity,
                        MediaTaskService::class.java,
                        1,
                        Intent(
                            this,
                            MediaTaskService::class.java
                        ).apply {
                            action = "com.baijiahulian.madou.upload"
                            putExtra("bundle", Bundle().apply {
                                putString("task", "mix_video")
                                putString("video_path", it.filePath)
                                putString("course_id", it.courseId.toString())
                                putInt("type", 1)
                                putInt("opus_id", it.opusId)
                            })
                        }
                    )
                } else {
                    needToRemove.add(it.opusId)
                }
            }
        }
        // Stale records are removed one at a time by opusId.
        needToRemove.forEach {
            FileUploadManager.instance.removeInfoInFileUploadManager(it)
        }
    }

    /**
     * Consumes the pending flag before showing, so each popup event leads to one display. It
     * returns true when a popup was pending, which tells onResume to hold back its own dialogs.
     */
    private fun checkCommonPopWindow(): Boolean {
        if (needToShowCommonPopWindow) {
            needToShowCommonPopWindow = false
            // Android 8.0 以 DialogFragment 显示，其他版本跳转页面显示
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                // Only on exactly Android 8.0 is the popup shown as a routed DialogFragment.
                // Missing fields fall back to to 0, mediaType 0 and closeButton 1.
                val popWindow = commonPopWindow
                val dialogFragment =
                    ARouter.getInstance().build("/dialog/routeDialog")
                        .withString("imgUrl", popWindow?.imgUrl)
                        .withString("voiceUrl", popWindow?.voiceUrl)
                        .withString("entrancemode", popWindow?.entranceMode?.toString())
                        .withInt("to", popWindow?.to ?: 0)
                        .withString("route", popWindow?.route)
                        .withString("URL", popWindow?.url)
                        .withInt("mediaType", popWindow?.mediaType ?: 0)
                        .withString("mediaUrl", popWindow?.mediaUrl)
                        .withString("buttonText", popWindow?.buttonText)
                        .withInt("closeButton", popWindow?.closeButton ?: 1)
                        .withString("fromActivity", javaClass.simpleName)
                        .navigation(this@HomeActivity) as DialogFragment

                dialogFragment.show(supportFragmentManager, "commonDialogFragment")
                VdsAgent.showDialogFragment(dialogFragment, supportFragmentManager, "commonDialogFragment")
            } else {
                // On all other versions, the whole CommonPopWindow is passed as a Serializable to
                // RouteActivity.
                ARouter.getInstance().build("/ui/RouteActivity")
                    .withSerializable("route", commonPopWindow).navigation()
            }
            return true
        }
        return false
    }

    /**
     * The parent-video cache is cleared on each resume.
     */
    private fun resetParentVideoUrl() {
        AppDataCache.parentVideoUrl = ""
        AppDataCache.parentVideoId = ""
    }

    /**
     * Posting RefreshHomeEvent reaches this activity's own onEvent, which restarts both requests.
     * The flag is cleared either way.
     */
    private fun refresh() {
        if (unlockExperienceClassRefreshHomeEvent) {
            EventBus.getDefault().post(RefreshHomeEvent())
        }
        unlockExperienceClassRefreshHomeEvent = false
    }

    /**
     * isResumed is cleared before the activeJump check, so dialogs built while another screen is
     * on top stay pending even when music keeps playing.
     */
    override fun onPause() {
        super.onPause()
        XLog.d("HomeActivity", "onPause: ")
        isResumed = false
        if (activeJump) return
        MediaUtil.releasePlayer()
        pauseBgMusic()
    }

    /**
     * dismissAllowingStateLoss is used because onDestroy may run after the state has been saved,
     * when a normal dismiss is not allowed. The music service is unbound before super.onDestroy.
     */
    override fun onDestroy() {
        XLog.d("HomeActivity", "onDestroy: ")
        if (courseNotifyDialog?.isAdded == true) {
            courseNotifyDialog?.dismissAllowingStateLoss()
            courseNotifyDialog = null
        }
        unBindService() // 关掉音乐
        EventBus.getDefault().unregister(this)
        HomeKeyHelper.unregister(this)
        super.onDestroy()
    }

    /**
     * The loading view stays up until getHomeCourseData returns, whether it succeeds or fails.
     */
    private fun initView() {
        showLoadingView(true)
        screenWidth = ScreenUtils.getScreenSize(this)[0]
        scrollOffset = AutoSizeUtils.dp2px(this, 30f)
        mHomeMapAdapter = HomeMapAdapter()
        homeMapRecyclerView.adapter = mHomeMapAdapter
        // The map, the background and the front lists each get their own horizontal
        // CustomLayoutManager. The map also gets an item decoration built from the arrow bitmap.
        homeMapRecyclerView.layoutManager = CustomLayoutManager(this, RecyclerView.HORIZONTAL, false)
        homeMapRecyclerView.addItemDecoration(
            HomeMapItemDecoration(
                homeMapRecyclerView.context,
                BitmapFactory.decodeResource(homeMapRecyclerView.resources, R.drawable.arrow)
            )
        )
        homeBgRecyclerview.layoutManager = CustomLayoutManager(this, RecyclerView.HORIZONTAL, false)
        homeFrontRecyclerView.layoutManager = CustomLayoutManager(this, RecyclerView.HORIZONTAL, false)

        homeMagicStoreName.visibility = View.GONE
        VdsAgent.onSetViewVisibility(homeMagicStoreName, View.GONE)
        homeMagicStoreImage.visibility = View.GONE
    }

    /**
     * Called on each course-data load, so adapters are recreated every time. Type 1 uses
     * background variant 2 and hides the front layer; any other type uses variant 1 for both
     * layers and shows the front layer.
     */
    private fun changeAdapterType(type: Int) {
        if (type == 1) {
            homeBgRecyclerview.adapter = HomeBgAdapter(this, 2)
            homeFrontRecyclerView.visibility = View.GONE
            VdsAgent.onSetViewVisibility(homeFrontRecyclerView, View.GONE)
        } else {
            homeBgRecyclerview.adapter = HomeBgAdapter(this, 1)
            homeFrontRecyclerView.adapter = HomeFrontAdapter(this, 1)
            homeFrontRecyclerView.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(homeFrontRecyclerView, View.VISIBLE)
        }
    }

    /**
     * The lottie animation is loaded from the images asset folder each time it is shown and
     * cancelled when hidden.
     */
    private fun showLoadingView(isShow: Boolean) {
        if (isShow) {
            loadingCl.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(loadingCl, View.VISIBLE)
            loadingAv.imageAssetsFolder = "images"
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimOnViewWithoutSystemScaleValue(loadingAv)
        } else {
            loadingCl.visibility = View.GONE
            VdsAgent.onSetViewVisibility(loadingCl, View.GONE)
            loadingAv.cancelAnimation()
        }
    }

    /**
     * Runs from onCreate and again from onNetworkRetry. Each run adds new subscriptions to
     * compositeDisposable and creates a new HomeEntranceManager.
     */
    private fun initData() {
        getHomeCourseData() //获取课程数据 addData
        refreshHomeInfo() //刷新主页数据 showEntrance
        // Only configs with updateType 1 reach showUpgradeDialog.
        mViewModel.getConfig(AuthManager.instance.userId)
            .ioToMain()
            .filter { it.updateType == 1 }
            .subscribe {
                showUpgradeDialog(it)
            }
            .addTo(compositeDisposable)
        // A failed log-config request is only logged, and the report flag keeps its current value.
        mViewModel.getLogConfig()
            .ioToMain()
            .subscribe({ ConfigManager.instance.setLogReportFlag(it.logReportFlag) }, {
                XLog.d("HomeActivity", "log config fail")
            })
            .addTo(compositeDisposable)

        homeEntranceManager = HomeEntranceManager(this, homeRootView)
        MobclickAgent.onProfileSignIn(AuthManager.instance.uid)
    }

    private fun gotoRadio() {
        ARouter
            .getInstance()
            .build("/radio/ui/RadioActivity")
            .navigation(this)
    }

    /**
     * The style name selects the permission dialog's content. Both buttons only dismiss it.
     */
    private fun showPermissionDialog(name: String) {
        val dialogFragment: CommonStyleDialogFragment =
            ARouter.getInstance().build("/commonui/CommonStyleDialogFragment")
                .withString("style", name).navigation(this@HomeActivity) as CommonStyleDialogFragment
        dialogFragment.btnOnClickListener = object : BtnOnClickListener {
            override fun onLeftClick(v: View?) {
                dialogFragment.dismiss()
            }

            override fun onRightClick(v: View?) {
                dialogFragment.dismiss()
            }
        }
        dialogFragment.show(supportFragmentManager, "CommonStyleDialogFragment")
    }

    /**
     * requestEach emits one result per permission. A denied permission shows its explanation
     * dialog, and initX5 runs after every result, whether granted or denied.
     */
    private fun requestPermission() {
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .requestEach(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { permission ->
                if (!permission.granted) {
                    if (permission.name == Manifest.permission.RECORD_AUDIO) {
                        showPermissionDialog("audio_permission")
                    }
                    if (permission.name == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        showPermissionDialog("storage_permission")
                    }
                }
                // The X5 setup does not depend on the permission outcome.
                initX5()
            }.addTo(compositeDisposable)
    }

    /**
     * The Observable emits nothing. Its body only initialises the X5 settings and environment, so
     * apart from the error log the subscriber does nothing.
     */
    private fun initX5() {
        Observable.create<Nothing> {
            val map = mutableMapOf<String, Any>(
                "use_speedy_classloader" to true,
                "use_dexloader_service" to true
            )
            QbSdk.initTbsSettings(map)
            QbSdk.setDownloadWithoutWifi(true)
            val cb = object : QbSdk.PreInitCallback {
                override fun onViewInitFinished(isX5Core: Boolean) {
                    XLog.d("HomeActivity", "x5内核加载 $isX5Core")
                }

                override fun onCoreInitFinished() {}
            }
            QbSdk.initX5Environment(applicationContext, cb)
        }.ioToMain()
            .subscribe({ }, {
                XLog.d("HomeActivity", "x5 preload fail")
            })
            .addTo(compositeDisposable)
    }

    /**
     * updateType is checked again here. Routing or cast failures are caught, so a missing route
     * does not crash the screen.
     */
    private fun showUpgradeDialog(appVersion: AppVersion) {
        if (appVersion.updateType == 1) {
            try {
                val dialogFragment = ARouter.getInstance()
                    .build("/dialog/AppUpgradeDialogFragment")
                    .withSerializable("key_version", appVersion)
                    .navigation(this) as BaseDialogFragment<*>
                dialogFragment.show(supportFragmentManager, "AppUpgradeDialogFragment")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 根据当前课程所在周的可见位置显示左右引导箭头
     */
    private fun checkScrollInternal() {
        val layoutManager = homeMapRecyclerView.layoutManager as CustomLayoutManager
        val firstPos = layoutManager.findFirstVisibleItemPosition()

        // np holds the week index and the course index of currentCourseId, with -1 when it is not
        // found. The arrows are hidden when either index is -1.
        val np = mHomeMapAdapter.findCurrentLearnWeekAndCoursePosition(currentCourseId)
        if (np.first != -1 && np.second != -1) {
            // The rect stays empty when the week view is not laid out, and an empty rect falls
            // into the off-screen test below.
            var rect = Rect()
            val weekView = layoutManager.findViewByPosition(np.first)
            weekView?.getGlobalVisibleRect(rect)
            // The week counts as off screen when it lies entirely at or left of 0, has no visible
            // width, or starts past screenWidth.
            if (
                (rect.left <= 0 && rect.right <= 0) ||
                (rect.right - rect.left <= 0 || rect.left > screenWidth)
            ) {
                // Only a week to the left picks an arrow, from its visible width against its full
                // width and from the first visible position against the week index. A week beyond
                // the right edge hides both arrows.
                if (rect.left <= 0 && rect.right <= 0) {
                    if (rect.right - rect.left < (weekView?.width
                            ?: Int.MAX_VALUE) && firstPos <= np.first
                    ) {
                        guideRight.visibility = View.VISIBLE
                        guideLeft.visibility = View.GONE
                    } else {
                        guideLeft.visibility = View.VISIBLE
                        guideRight.visibility = View.GONE
                    }

                } else {
                    guideLeft.visibility = View.GONE
                    guideRight.visibility = View.GONE
                }
            } else {
                guideLeft.visibility = View.GONE
                guideRight.visibility = View.GONE
            }

            // The centering runs once after scrollToLearningPosition. Example: screenWidth 1080,
            // week width 600 and rect.left 900 give a scroll of 900 - 240 = 660, which leaves the
            // week with 240 px on each side.
            if (isScrollingToCurrent) {
                isScrollingToCurrent = false

                if ((weekView?.width ?: 0) > screenWidth) { // 整周课程比屏幕宽
                    homeMapRecyclerView.smoothScrollBy(-rect.left, 0)
                } else {
                    homeMapRecyclerView.smoothScrollBy(
                        rect.left - ((screenWidth - (weekView?.width ?: 0)) / 2),
                        0
                    )
                }
            }
        } else {
            guideLeft.visibility = View.GONE
            guideRight.visibility = View.GONE
        }
    }

    /**
     * culMapLength runs first, so bgNeedToScrollToPosition and the map margins match the current
     * week list before any jump.
     */
    private fun scrollToLearningPosition(currentId: Int) {
        culMapLength()
        // Positions outside 0..7, including the -1 start value, leave the background and front
        // layers where they are.
        if (bgNeedToScrollToPosition in 0..7) {
            homeBgRecyclerview.scrollToPosition(bgNeedToScrollToPosition)
            homeFrontRecyclerView.scrollToPosition(bgNeedToScrollToPosition)
        }
        val pos = mHomeMapAdapter.findCurrentLearnWeekAndCoursePosition(currentId)
        if (pos.first == -1) {
            return
        }

        // The jump has no animation. The flag set next makes the following checkScrollInternal
        // finish with a smooth centering scroll.
        homeMapRecyclerView.scrollToPosition(pos.first)
        isScrollingToCurrent = true
    }

    /**
     * The lists, voices and theme are stored before any early return, so culMapLength and the tip
     * methods see the new data.
     */
    private fun addData(homeCourse: HomeCourse) {

        weekInfoListV3 = homeCourse.weekListInfo
        weekInfoList = homeCourse.weekInfoList

        voiceMap = homeCourse.voiceList

        homePageTheme = homeCourse.homePageTheme

        // With theme 1 and at least two pages, the switch is shown and changeHomePage loads the
        // page. currentCourseId then comes from that page, not from homeCourse.
        if (homeCourse.homePageTheme == 1 && (weekInfoListV3?.size ?: 0) >= 2) {
            homePageSwitch.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(homePageSwitch, View.VISIBLE)
            changeHomePage()
            return
        }
        homePageSwitch.visibility = View.GONE
        VdsAgent.onSetViewVisibility(homePageSwitch, View.GONE)

        // When no week list arrives, the map keeps its previous data and position.
        if (weekInfoList == null) {
            return
        }
        currentCourseId = homeCourse.currentCourseId
        mHomeMapAdapter.setData(weekInfoList!!, currentCourseId)
        scrollToLearningPosition(currentCourseId)
    }

    /**
     * 改变主页面
     */
    private fun changeHomePage() {
        // A currentHomePage of 0 would give index -1, so it becomes the first page.
        if (currentHomePage == 0) {
            currentHomePage = 1
        }

        // The size check keeps index currentHomePage - 1 in range. Example: page 2 with two pages
        // reads index 1. With fewer pages, weekInfoList and currentCourseId keep their previous
        // values.
        if (weekInfoListV3 != null && (weekInfoListV3?.size ?: 0) >= currentHomePage) {
            weekInfoList = weekInfoListV3!![currentHomePage - 1].weekInfoList
            currentCourseId = weekInfoListV3!![currentHomePage - 1].currentCourseId
        }

        if (currentHomePage == 1) {
            homePageSwitch.setBackgroundResource(R.drawable.home_page_switch_poem)
            homePagePoem.setTextColor(resources.getColor(R.color.white)) //诗文
            homePageCulture.setTextColor(resources.getColor(R.color.color_FF9900))
        } else {
            homePageSwitch.setBackgroundResource(R.drawable.home_page_switch_culture)
            homePagePoem.setTextColor(resources.getColor(R.color.color_FF9900))
            homePageCulture.setTextColor(resources.getColor(R.color.white))
        }

        if (weekInfoList == null) {
            return
        }

        mHomeMapAdapter.setData(weekInfoList!!, currentCourseId)
        scrollToLearningPosition(currentCourseId)
    }

    /**
     * Sorts course ids by week type for the dialog checks. Weeks of other types are ignored.
     */
    private fun confirmCourseMapIds() {
        weekInfoList?.forEach {
            if (it.weekType == 1) {
                it.courseInfoList.forEach { info -> expCourseIds.add(info.courseId) }
            }
            if (it.weekType == 2) {
                it.courseInfoList.forEach { info -> tryCourseIds.add(info.courseId) }
            }
        }
    }

    /**
     * 计算地图总长度及背景需要滚动到的位置
     */
    private fun culMapLength() {
        // Each week takes 105 dp per course, 42 dp between courses, and 40 + 76 + 76 dp of fixed
        // space, all converted to pixels. Example: a week of 3 courses takes 315 + 84 + 192 = 591
        // dp.
        val weekLength = AutoSizeUtils.dp2px(this, 105f)
        val itemSpace = AutoSizeUtils.dp2px(this, 42f)
        val firstSpace = AutoSizeUtils.dp2px(this, 40f)
        val headerRepairBlockLength = AutoSizeUtils.dp2px(this, 76f)
        val tailRepairBlockLength = AutoSizeUtils.dp2px(this, 76f)
        // Both lengths restart at 0 on each call, so repeated calls do not pile up.
        mapLength = 0
        bgLength = 0
        if (homePageTheme == 0) {
            weekInfoList?.forEach {
                mapLength += (weekLength * it.courseInfoList.size
                        + itemSpace * (it.courseInfoList.size - 1)
                        + firstSpace + headerRepairBlockLength + tailRepairBlockLength)
            }
        } else {
            // Without V3 pages the length is set to 1000 and the method returns early, so
            // bgNeedToScrollToPosition and the margins keep their previous values.
            if (weekInfoListV3 == null) {
                mapLength = 1000
                return
            }
            // When currentHomePage does not name a V3 page, the week list set in addData is used.
            val mWeekInfoList = weekInfoListV3!!.getOrNull(currentHomePage - 1)?.weekInfoList ?: weekInfoList
            mWeekInfoList?.forEach {
                mapLength += (weekLength * it.courseInfoList.size
                        + itemSpace * (it.courseInfoList.size - 1)
                        + firstSpace + headerRepairBlockLength + tailRepairBlockLength)
            }
        }

        // The adapter's current-to-learn count is put through the same formula once, as a single
        // week of that many courses.
        currentCoursePositionLength =
            (weekLength * mHomeMapAdapter.getCurrentToLearn().second
                    + itemSpace * (mHomeMapAdapter.getCurrentToLearn().second - 1) + firstSpace + headerRepairBlockLength + tailRepairBlockLength)

        // The ratio is multiplied by 8 before truncating to an Int. For example, 3000 / 6000 = 0.5
        // gives 4, and any ratio from 1 up gives 8 or more, which the 0..7 check in
        // scrollToLearningPosition skips. currentCoursePositionLength is recomputed on every call.
        bgNeedToScrollToPosition =
            (currentCoursePositionLength.toFloat() / mapLength * 8).toInt()

        // A map shorter than the screen is centred with equal margins. Example: screenWidth 1080
        // and mapLength 800 give 140 px on each side. Otherwise the left margin is 60 dp and the
        // right margin is 0.
        if (mapLength < screenWidth) {
            val layoutParams = homeMapRecyclerView?.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.leftMargin = (screenWidth - mapLength) / 2
                layoutParams.rightMargin = (screenWidth - mapLength) / 2
                homeMapRecyclerView?.layoutParams = layoutParams
            }
        } else {
            val layoutParams = homeMapRecyclerView?.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.leftMargin = AutoSizeUtils.dp2px(this, 60f)
                layoutParams.rightMargin = 0
                homeMapRecyclerView?.layoutParams = layoutParams
            }
        }
    }

    /**
     * Applies the home-info response to the entrance views. It runs from refreshHomeInfo before
     * loadingFinish(1), so courseLevel is set before the dialog check reads it.
     */
    private fun showEntrance(canBuyInfo: CanBuyInfo?, curCourseLevel: Int, identity: Int, identityUrl: String?) {
        XLog.d("HomeActivity", "showEntrance")
        if (canBuyInfo != null && canBuyInfo.canBuy == 1) {
            homeBuyImmediatelyGroup.visibility = View.VISIBLE
        } else {
            homeBuyImmediatelyGroup.visibility = View.GONE
        }
        // addClassTeacherBean is replaced only when canBuyInfo is present, while the fromType
        // below falls back to -1 whenever the info is absent.
        if (null != canBuyInfo) {
            XLog.d("HomeActivity", "canBuyInfo != null")
            addClassTeacherBean = canBuyInfo.addTeacherInfo
            XLog.d("HomeActivity", "addClassTeacherBean：$addClassTeacherBean")
        }
        val addClassTeacherInfo = canBuyInfo?.addTeacherInfo
        addClassTeacherFromType = addClassTeacherInfo?.fromType ?: -1
        if (addClassTeacherInfo?.visible == 1) {
            addClassTeacher.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(addClassTeacher, View.VISIBLE)
        } else {
            addClassTeacher.visibility = View.GONE
            VdsAgent.onSetViewVisibility(addClassTeacher, View.GONE)
        }

        courseLevel = curCourseLevel

        courseInformation.text = String.format(this.getString(R.string.course_entrance_2), courseLevel)
        courseInformationCl.visibility = View.VISIBLE
        VdsAgent.onSetViewVisibility(courseInformationCl, View.VISIBLE)

        // The think-tank URL is kept in the view's tag, and onClick reads it back from there. For
        // any other identity the tag is cleared and the button hidden.
        if (identity == 1) {
            thinkTank.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(thinkTank, View.VISIBLE)
            thinkTank.tag = identityUrl
        } else {
            thinkTank.tag = ""
            thinkTank.visibility = View.GONE
            VdsAgent.onSetViewVisibility(thinkTank, View.GONE)
        }
    }

    /**
     * setIntent makes getIntent return the new intent. The refresh event restarts both requests,
     * and a pay_success extra opens the add-teacher page.
     */
    override fun onNewIntent(intent: Intent?) {
        VdsAgent.onNewIntent(this, intent)
        super.onNewIntent(intent)
        setIntent(intent)

        EventBus.getDefault().post(RefreshHomeEvent())
        val paySuccess = intent?.getBooleanExtra("pay_success", false)
        if (paySuccess!!) {
            showAddClassTeacherDialog()
        }
    }

    /**
     * 监听加载
     */
    private fun initListener() {
        radioTv.setOnClickListenerWithEffect(this)
        radioIv.setOnClickListenerWithEffect(this)
        EventBus.getDefault().register(this)
        homeParentCenterImage.setOnClickListenerWithEffect(this)
        homeParentCenterName.setOnClickListenerWithEffect(this)
        homeMyWorksImage.setOnClickListenerWithEffect(this)
        homeMyWorksName.setOnClickListenerWithEffect(this)
        homeMagicStoreImage.setOnClickListenerWithEffect(this)
        homeMagicStoreName.setOnClickListenerWithEffect(this)
        homeBuyImmediatelyImage.setOnClickListenerWithEffect(this)
        homeBuyImmediatelyName.setOnClickListenerWithEffect(this)
        addClassTeacher.setOnClickListenerWithEffect(this)
        thinkTank.setOnClickListenerWithEffect(this)
        btnPoemCard.setOnClickListenerWithEffect(this)
        homePagePoem.setOnClickListenerWithEffect(this)
        homePageCulture.setOnClickListenerWithEffect(this)

        courseInformationCl.setOnClickListenerWithEffect(this)
        // Both arrows run the same jump to the current week; which arrow is visible is decided in
        // checkScrollInternal.
        guideLeft.setOnClickListenerWithEffect { scrollToLearningPosition(currentCourseId) }
        guideRight.setOnClickListenerWithEffect { scrollToLearningPosition(currentCourseId) }
        // The background list does not consume touches.
        homeBgRecyclerview.setOnTouchListener { _, _ -> false }
        // Touches on the front layer are forwarded to the map, so dragging the front scrolls the
        // map, and through onScrolled the layers follow it.
        homeFrontRecyclerView.setOnTouchListener { _, event -> homeMapRecyclerView.dispatchTouchEvent(event) }
        // The !! needs homeEntranceManager to have been created by initData first.
        mHomeMapAdapter.setCourseCustomViewClickListener(homeEntranceManager.courseCustomViewClickListener!!)
        mHomeMapAdapter.setOnItemClickListener(homeItemCourse)
        homeMapRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                checkScrollInternal()

                // 背景层按比例跟随地图滚动
                if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    // The layers follow only while the map is dragging or settling. Example:
                    // bgLength 3000, mapLength 6000, dx 40 and rate 2.2 give floor(0.5 × 40 × 2.2)
                    // = 44 px for both layers.
                    bgLength = homeBgRecyclerview.computeHorizontalScrollRange()
                    val newRate = bgLength.toFloat() / mapLength
                    XLog.d("HomeActivity", "showEntrance0 rate: $newRate   dx : $dx")
                    val newDxFloat = newRate * dx
                    XLog.d("HomeActivity", "showEntrance0 newDxFloat: $newDxFloat")
                    val newDx = Math.floor(newDxFloat * rate).toInt()
                    XLog.d("HomeActivity", "showEntrance0000 rate: $scrollRate newDxFloat: $newDxFloat newDx: $newDx")
                    homeBgRecyclerview.scrollBy(newDx, dy)
                    homeFrontRecyclerView.scrollBy(newDx, dy)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                XLog.d("HomeActivity", "onScrollStateChanged-->$newState")
                // The guide check runs only when the map stops and both config flags are set.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && ConfigManager.instance.getShowWelcome() &&
                    ConfigManager.instance.getNeedNotifyForReview()
                ) {
                    XLog.d("HomeActivity", "showGuideIfShould")
                    showGuideIfShould()
                }
            }
        })

        // The home key is treated as leaving the screen, and playBgMusic(false) is called.
        HomeKeyHelper.register(this@HomeActivity, object : HomeKeyHelper.HomeKeyCallback {
            override fun homeKey() {
                XLog.d("HomeActivity", "homeKey: ")
                playBgMusic(false)
            }
        })
    }

    /**
     * 点击地图上的课程
     */
    private val homeItemCourse = object : OnMapItemClickListener {
        // Only CourseInfo payloads are handled. Exceptions from the click path are caught and
        // printed, so a bad index does not crash the tap.
        override fun onItemClick(clickedView: View, weekPosition: Int, clickPositionInWeek: Int, any: Any) {
            XLog.d("HomeActivity", "onItemClick() called with: clickedView = [$clickedView],weekPosition = [$weekPosition], clickPositionInWeek = [$clickPositionInWeek], any = [$any]")
            if (any is CourseInfo) {
                try {
                    clickCloseCourseToPlayMusic(
                        clickedView,
                        weekPosition,
                        clickPositionInWeek,
                        any
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Routes a course tap. It first checks both indices against weekInfoList, then reports the
     * click and picks one of several outcomes: the starting video, opening the course, a tip about
     * this course or the one before, or the lock dialogs. Tips may play audio, which is why the
     * name mentions music.
     */
    private fun clickCloseCourseToPlayMusic(
        clickedView: View?,
        weekPosition: Int,
        clickPositionInWeek: Int,
        any: Any
    ) {
        XLog.d("HomeActivity", "clickCloseCourseToPlayMusic() called with: clickedView = [$clickedView], weekPosition = [$weekPosition], clickPositionInWeek = [$clickPositionInWeek], any = [$any]")

        // A week or course index outside the current list ends the tap silently, since the list
        // may have been replaced after the view was bound.
        if (weekPosition >= (weekInfoList?.size ?: 0)) {
            return
        }
        val weekInfo = weekInfoList?.get(weekPosition)
        if (clickPositionInWeek >= (weekInfo?.courseInfoList?.size ?: 0)) {
            return
        }

        val item = weekInfo?.courseInfoList?.get(clickPositionInWeek)
        if (any is CourseInfo) {
            val map = hashMapOf("course" to (item?.courseTitle + item?.courseSessionName))
            EventReporter.reportEvent("course_homepage_click_course", EventReporter.toParams(map))
            // First course of the first week at level 1 with courseId 0 opens the starting video
            // instead of a course.
            if (clickPositionInWeek == 0 && weekPosition == 0 && courseLevel == 1 && item != null && item.courseId == 0) {
                ARouter
                    .getInstance()
                    .build("/ui/StartingVideoActivity")
                    .withInt("from", 0)
                    .withString("video_url", item.courseUrl)
                    .withString("course_title", item.courseTitle ?: "")
                    .withString("course_session_name", item.courseSessionName ?: "")
                    .withString("video_ali_yun_id", item.videoAliYunId)
                    .navigation(this)
            } else if (item != null && item.courseId == any.courseId) {
                AppConfigManager.isAudit
                // unlockState 1 means the week is unlocked. Locked weeks go to the lock-dialog
                // branch below.
                if (weekInfo != null && weekInfo.unlockState == 1) {
                    // Status 1 lets the course open. The navigation happens only when both the
                    // title and the URL are present, and activeJump is set with it so onPause
                    // keeps the music.
                    if (item.status == 1) {
                        val courseName = item.courseTitle
                        val courseUrl = item.courseUrl
                        XLog.d("HomeActivity", "couRseZip:$courseUrl")
                        courseId = item.progress
                        CurrentCourseManager.instance.setCurrentCourseId(item.courseId)
                        if (courseName.isNotEmpty() && courseUrl.isNotEmpty()) {
                            ARouter
                                .getInstance()
                                .build("/course/CourseActivity")
                                .withInt("course_id", item.courseId)
                                .withInt("week_type", weekInfo.weekType)
                                .withLong("course_version", item.courseVersion)
                                .withString("course_title", item.courseTitle)
                                .withString("course_session_name", item.courseSessionName)
                                .withString("course_url", item.courseUrl)
                                .navigation(this)
                            activeJump = true
                        }
                    } else {
                        // In a weekType 2 week, a course without resourceUrl gets the
                        // study-previous tip right away.
                        if (weekInfo.weekType == 2 && (weekInfo.courseInfoList[clickPositionInWeek].resourceUrl
                                .isNullOrEmpty())
                        ) {
                            showTipsStudyPreviousCourseFirstly(item, weekInfo)
                            return
                        }

                        // 取前一节课判断提示内容
                        if (clickPositionInWeek - 1 >= 0) {
                            // The previous course decides the tip: progress 100 means "come
                            // tomorrow", and anything else means "study the previous course
                            // first". The first course of a week uses the last course of the week
                            // before.
                            checkCourseState(weekInfo.courseInfoList[clickPositionInWeek - 1], weekInfo)
                        } else if (weekPosition - 1 >= 0) {
                            // For the first course of the first week neither branch runs, so the
                            // tap does nothing.
                            checkCourseState(
                                weekInfoList?.get(weekPosition - 1)?.courseInfoList?.last(),
                                weekInfo
                            )
                        }
                    }

                } else {
                    // On dismiss, the listener drops the finished dialog and calls
                    // notifyWhenClickLock again with the dismiss action and the same listener, so
                    // queued lock dialogs follow one another.
                    createAndShowDialogDismissListener = object : DialogFragmentDismissListener {
                        override fun onDismiss(
                            action: Int,
                            dialog: DialogInterface
                        ) {
                            courseNotifyDialog?.setOnDismissListener(null)
                            courseNotifyDialog = null
                            notifyWhenClickLock(this, action)
                        }
                    }

                    // When no lock dialog is shown, the study-previous tip is used instead.
                    if (!notifyWhenClickLock(createAndShowDialogDismissListener!!, -1)) { //如果有未弹出的弹窗 挨个弹出
                        showTipsStudyPreviousCourseFirstly(item, weekInfo)
                    }
                }
            }
        }
    }

    /**
     * Tries queued dialogs for a locked-course tap. It returns true as soon as one is shown. It
     * returns false when dialogInfo is null, when the queue was empty and had to be refilled, or
     * when no queued bean could be shown.
     */
    private fun notifyWhenClickLock(
        dismissListener: DialogFragmentDismissListener,
        action: Int
    ): Boolean {
        var dialogShowFlag = false
        if (dialogInfo == null) {
            return false
        }
        val choiceList = mutableListOf<CommonRouteDialogBean>()
        var canShowCommonPopupDialog = 0
        // Beans whose scene list contains "2" are collected for refilling the queue.
        dialogInfo?.forEach { bean ->
            bean.scene.split(",").forEach { scene ->
                if (scene == "2") {
                    choiceList.add(bean)
                    canShowCommonPopupDialog += 1
                }
            }
        }
        // An empty queue with scene 2 beans is refilled and the method returns false, so this tap
        // shows the tip and the next tap starts the queue.
        if (buyInfoNotificationList.size == 0 && canShowCommonPopupDialog > 0) {
            buyInfoNotificationList.addAll(choiceList)
            return false
        }
        // Every tried bean is removed, shown or not. Example: after a dismiss with action 0 and a
        // queue of [type 1, type 4], type 1 is dropped unshown and type 4 is shown.
        val it = buyInfoNotificationList.iterator()
        while (it.hasNext()) {
            val bean = it.next()
            dialogShowFlag = createAndShowDialog(bean, dismissListener, action)
            it.remove()
            if (dialogShowFlag) {
                return true
            }
        }
        return dialogShowFlag
    }

    /**
     * Builds a routed dialog for a bean type, stores it in courseNotifyDialog and shows it now or
     * at the next resume. Types 1, 2, 3 and 6 need action -1, and types 2, 3 and 6 also need a
     * courseLevel other than 2. Type 4 shows for any action.
     */
    private fun createAndShowDialog(
        value: CommonRouteDialogBean,
        dismissListener: DialogFragmentDismissListener,
        action: Int
    ): Boolean {
        var resShowDialog = false
        var dialogType = ""
        // Each branch tests a different type, so at most one dialog is built per call.
        if (value.type == 1 && action == -1) {
            val dialogFragment =
                ARouter.getInstance().build("/dialog/UnlockCourseDialogFragment")
                    .withSerializable("can_buy_bean", value)
                    .withString("course_buy_url", value.buyUrl)
                    .withString("course_buy_bg_url", value.bgUrl)
                    .withString("course_buy_voice_url", value.voiceUrl)
                    .withString("course_buy_btn", value.btnText)
                    .navigation(this@HomeActivity) as BaseDialogFragment<BaseViewModel>
            courseNotifyDialog = dialogFragment
            dialogType = "UnlockCourseDialogFragment"
            resShowDialog = true
        }
        if (value.type == 2 && courseLevel != 2 && action == -1) {
            XLog.d("HomeActivity", "addClassTeacherFromType:$addClassTeacherFromType")
            val dialogFragment =
                ARouter.getInstance().build("/dialog/UnlockCourseTestDialogFragment")
                    .withSerializable("can_buy_bean", value)
                    .withInt("arg_param_from_type", addClassTeacherFromType)
                    .navigation(this@HomeActivity) as BaseDialogFragment<BaseViewModel>
            courseNotifyDialog = dialogFragment
            resShowDialog = true
            dialogType = "UnlockTestCourseDialogFragment"
        }
        if (value.type == 6 && courseLevel != 2 && action == -1) {
            XLog.d("HomeActivity", "addClassTeacherFromType:$addClassTeacherFromType")
            val dialogFragment =
                ARouter.getInstance().build("/dialog/GetCourseTestDialogFragment")
                    .withSerializable("can_buy_bean", value)
                    .withInt("arg_param_from_type", addClassTeacherFromType)
                    .navigation(this@HomeActivity) as BaseDialogFragment<BaseViewModel>
            courseNotifyDialog = dialogFragment
            resShowDialog = true
            dialogType = "GetCourseTestDialogFragment"
        }
        if (value.type == 3 && courseLevel != 2 && action == -1) {
            val dialogFragment =
                ARouter.getInstance().build("/dialog/ImgDialogFragment")
                    .withSerializable("can_buy_bean", value)
                    .withString("course_buy_bg_url", value.bgUrl)
                    .withString("course_buy_voice_url", value.voiceUrl)
                    .withString("course_buy_btn", value.btnText)
                    .withString("course_buy_wechatscheme", value.wechatScheme)
                    .navigation(this@HomeActivity) as BaseDialogFragment<BaseViewModel>
            courseNotifyDialog = dialogFragment
            resShowDialog = true
            dialogType = "ImgDialogFragment"
        }
        if (value.type == 4) {
            val dialogFragment =
                ARouter
                    .getInstance()
                    .build("/dialog/AchievementDialog")
                    .withInt("achievement_value", value.achievement.value)
                    .navigation(this@HomeActivity) as BaseDialogFragment<BaseViewModel>

            courseNotifyDialog = dialogFragment
            resShowDialog = true
            dialogType = "newBadgeDialog"
        }

        // With no match, false is returned and courseNotifyDialog is left untouched.
        if (!resShowDialog) return false
        courseNotifyDialog?.setOnDismissListener(dismissListener)

        // 页面不在前台时等 onResume 再显示
        readyToShowDialog = true
        if (isResumed) {
            readyToShowDialog = false
            courseNotifyDialog?.show(supportFragmentManager, dialogType)
        }
        return resShowDialog
    }

    /**
     * A null previous course gives no tip at all.
     */
    private fun checkCourseState(courseInfo: CourseInfo?, weekInfo: WeekInfo?) {
        if (courseInfo == null) {
            return
        }

        if (courseInfo.progress == 100) {
            showTipsTomorrowCome(courseInfo)
        } else {
            showTipsStudyPreviousCourseFirstly(courseInfo, weekInfo)
        }
    }

    /**
     * 通用逻辑目前是弹框
     */
    @Subscribe
    fun onCommonPopWindowEvent(event: CommonPopWindowEvent) {
        XLog.d("HomeActivity", "onCommonPopWindowEvent " + event.popWindow + "  isResume : " + isResumed)
        // The popup is stored first, so it is not lost when the screen is paused. It is shown now
        // if resumed, otherwise by the next onResume.
        needToShowCommonPopWindow = true
        commonPopWindow = event.popWindow
        if (isResumed) {
            checkCommonPopWindow()
        }
    }

    /**
     * Both requests restart, and their completion runs the dialog check again through
     * loadingFinish.
     */
    @Subscribe
    fun onEvent(event: RefreshHomeEvent) {
        getHomeCourseData()
        refreshHomeInfo()
    }

    /**
     * Course caches, resources and the analytics profile are cleared before the screen finishes.
     */
    @Subscribe
    fun handleLogoutEvent(event: AuthManager.LogoutEvent) {
        CourseManager.clearCourseCache()
        CourseManagerV3.clearCourseCache()
        ResourceManager.clear()
        MobclickAgent.onProfileSignOff()
        finish()
    }

    @Subscribe
    fun onShowDialogEvent(event: ShowDialogEvent) {
        XLog.d("HomeActivity", "onShowDialogEvent : event is : $event  needToShowDialogForBuy $needToShowDialogForBuy")
        // Type 0 maps to dialog 1, types 1 and 2 map to dialog 3, and any other type maps to 1.
        val dialogId = when (event.type) {
            0 -> 1
            1, 2 -> 3
            else -> 1
        }

        // A study-report event for a course whose dialog was already shown is dropped before
        // anything is reloaded.
        if (event.type == 1 && (expeDialogMap[event.courseId] ?: 0) > 0) {
            XLog.d("HomeActivity", "onShowDialogEvent : has shown already: $event")
            return
        }

        needToShowDialogForBuy.courseId = event.courseId
        needToShowDialogForBuy.from = event.type
        needToShowDialogForBuy.dialogId = dialogId
        // The dialog is not shown here. Both loads are restarted, and loadingFinish runs the check
        // once both return.
        getHomeCourseData()
        refreshHomeInfo()
    }

    /**
     * Shows the chosen bean and updates the bookkeeping for needToShowDialogForBuy. The dialogId >
     * 0 test reads the pending info, not the bean.
     */
    private fun readyToShowDialog(buyInfo: CommonRouteDialogBean) {
        XLog.d("HomeActivity", "ready to show dialog : $needToShowDialogForBuy  ")
        if (needToShowDialogForBuy.dialogId > 0) {
            notifyWhenClickLockDismissListener = object : DialogFragmentDismissListener {
                override fun onDismiss(
                    action: Int,
                    dialog: DialogInterface
                ) {
                    // Only a dismiss with action -1 while ids remain moves on to the next matching
                    // bean. This chains one dialog per remaining id.
                    if (action == -1 && canShowDialogId.size > 0) {
                        val commonRouteDialogBean = getBuyInfoByIdWhenHome()
                        if (commonRouteDialogBean == null) {
                            XLog.d("HomeActivity", "onDissmiss: no dialog to show in net data")
                            return
                        }
                        readyToShowDialog(commonRouteDialogBean)
                    } else {
                        XLog.d("HomeActivity", "onDissmiss: no dialog to show in canShowIds : $canShowDialogId or action : $action")
                    }
                }
            }

            // Bookkeeping happens only if a dialog was actually built. Home/dialog 1 records the
            // show time, a study report marks the course as shown, and a try event resets to
            // home/dialog 1 for later refreshes.
            if (createAndShowDialog(buyInfo, notifyWhenClickLockDismissListener!!, -1)) {
                if (needToShowDialogForBuy.from == 0 && needToShowDialogForBuy.dialogId == 1) {
                    ConfigManager.instance.setLastShowBuyNormalDialogTime(
                        System.currentTimeMillis())
                }
                if (needToShowDialogForBuy.from == 1) {
                    expeDialogMap[needToShowDialogForBuy.courseId] = 1
                }
                if (needToShowDialogForBuy.from == 2) {
                    needToShowDialogForBuy.dialogId = 1
                    needToShowDialogForBuy.from = 0
                }
            }
        }
    }

    /**
     * The reload is deferred to refresh() in the next onResume.
     */
    @Subscribe
    fun onEvent(event: UnlockExperienceClassRefreshHomeEvent) {
        unlockExperienceClassRefreshHomeEvent = true
    }

    /**
     * 获取课程数据
     */
    private fun getHomeCourseData() {
        XLog.d("HomeActivity", "getHomeCourseData() called " + BackendEnv.instance.apiUrl)

        // Slot 0 goes back to -1 at the start, so the dialog check waits for this response. After
        // an error the slot stays -1 and no check runs until a later success.
        hasFinishedRefreshAll[0] = -1
        mViewModel.getHomeCourse(AuthManager.instance.userId)
            .ioToMain()
            .subscribe({
                mStatusLayoutManager?.showContent()
                // campType 1 picks adapter type 1 and rate 2.2, campType 0 picks type 0 and rate
                // 1.0, and any other value picks type 0 with rate 2.2.
                if (it.campType == 1) {
                    XLog.d("HomeActivity", "目前是训练营")
                    changeAdapterType(1)
                } else {
                    XLog.d("HomeActivity", "目前不是训练营")
                    changeAdapterType(0)
                }
                rate = if (it.campType == 0) 1.0 else 2.2
                showLoadingView(false)
                addData(it)
                loadingFinish(0)
                // The silent package download runs once per process, guarded by the shared
                // first-launch flag.
                if (AppLaunchState.isFirstLaunch) {
                    AppLaunchState.isFirstLaunch = false
                    downloadFirstCoursePackageSilent()
                }
            }, {
                // Only HTTP, unknown-host and timeout errors switch to the error layout. Other
                // errors just hide the loading view.
                showLoadingView(false)
                if (it is HttpException || it is UnknownHostException || it is SocketTimeoutException) {
                    mStatusLayoutManager?.showError()
                }
                it.printStackTrace()
            })
            .addTo(compositeDisposable)
    }

    /**
     * 获取主页信息(刷新入口及弹窗数据)
     */
    private fun refreshHomeInfo() {
        XLog.d("HomeActivity", "refreshHomeInfo() called")
        // Resets slot 1 so the dialog check waits for this response as well.
        hasFinishedRefreshAll[1] = -1

        mViewModel.getHomeInfo(AuthManager.instance.userId)
            .ioToMain()
            .subscribe({
                HomeInfoManager.setHomeInfo(it)
                addFriendActivation = it.addFriendActivation
                XLog.d("HomeActivity", "加好友激活开关:$addFriendActivation")
                buyInfo = it?.canBuyInfo
                dialogInfo = it?.dialogInfo
                poemCardNewFlag = it?.poemCardNewFlag ?: 0
                // The lock-dialog queue is rebuilt from the fresh dialogInfo, dropping whatever
                // earlier taps left in it.
                buyInfoNotificationList.clear()
                buyInfoNotificationList.addAll(it?.dialogInfo ?: mutableListOf())

                AppDataCache.vipState = it?.vipState ?: 0

                showEntrance(it?.canBuyInfo, it?.courseLevel ?: 1, it?.identity ?: 0, it.identityUrl)
                loadingFinish(1)

                // A poemCardNewFlag other than 1 shows the poem card button and its label.
                if (poemCardNewFlag != 1) {
                    if (btnPoemCard.visibility != View.VISIBLE) {
                        btnPoemCard.visibility = View.VISIBLE
                    }
                    poemCardTv.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(poemCardTv, View.VISIBLE)
                }

                homeEntranceManager.controlIsShowView(it)
                // The first week is redrawn so the adapter's new current course index shows up.
                mHomeMapAdapter.setCurrentCourseIndex(it?.currentCourseIndex ?: -1)
                if (mHomeMapAdapter.itemCount > 0) {
                    mHomeMapAdapter.notifyItemChanged(0)
                }
            }, {
                it.printStackTrace()
            })
            .addTo(compositeDisposable)
    }

    /**
     * Marks one request as done and runs the dialog check when both are done. Example: the course
     * data returns first → [0, -1], nothing happens; home info returns → [0, 0], both reset to -1
     * and the check runs once.
     */
    private fun loadingFinish(from: Int) {
        XLog.d("HomeActivity", "loadingFinsh:[$from]")
        hasFinishedRefreshAll[from] = 0
        if (hasFinishedRefreshAll[0] == 0 && hasFinishedRefreshAll[1] == 0) {
            hasFinishedRefreshAll[0] = -1
            hasFinishedRefreshAll[1] = -1
            checkDialogWhenRefreshRunnable.run()
        }
    }

    /**
     * Order matters: confirmCourseMapIds fills expCourseIds for checkFromStudyReport, and
     * confirmBuyInfo sets the flags read by checkFromHome and the badge check.
     */
    private var checkDialogWhenRefreshRunnable: Runnable = Runnable {
        XLog.d("HomeActivity", "checkDialogWhenRefreshRunnable")
        confirmCourseMapIds()
        confirmBuyInfo()
        checkShowDialogWhenRefreshData()
    }

    private fun checkShowDialogWhenRefreshData() {
        XLog.d("HomeActivity", "checkShowDialogWhenRefreshData")
        // The badge flag is copied before building the id list.
        val hasNewBadge = this.hasNewBadge

        // Any from value other than 0, 1 or 2 adds no purchase dialog, so only the badge can show.
        val needToShow = when (needToShowDialogForBuy.from) {
            0 -> {
                checkFromHome()
            }
            1 -> {
                checkFromStudyReport()
            }
            2 -> {
                checkFromTry()
            }
            else -> {
                false
            }
        }

        // The id list is rebuilt on every check. Example: from 0 with experience not bought and no
        // badge gives [3], and a type 3 bean whose scene contains "1" is then shown.
        canShowDialogId.clear()
        if (needToShow) {
            XLog.d("HomeActivity", "canShowDialogId add")
            canShowDialogId.add(needToShowDialogForBuy.dialogId)
        }
        if (hasNewBadge) {
            canShowDialogId.add(4)
        }
        XLog.d("HomeActivity", "checkShowDialogWhenRefreshData: can show dialog id is: $canShowDialogId")
        val commonRouteDialogBean = getBuyInfoByIdWhenHome()
        if (commonRouteDialogBean == null) {
            XLog.d("HomeActivity", "checkShowDialogWhenRefreshData: no dialog to show in net data")
            return
        }
        readyToShowDialog(commonRouteDialogBean)
    }

    /**
     * Always returns true, and only the dialog id varies. The type 6 flag wins and gives 6; both
     * bought gives 2; experience not bought gives 3; otherwise dialogId keeps its current value.
     */
    private fun checkFromHome(): Boolean {
        if (userId_Is_1_Or_2) {
            XLog.d("HomeActivity", "checkFromHome userIdIs_1_Or_2 == true")
            needToShowDialogForBuy.dialogId = 6
            return true
        }

        if (hasBoughtNormal && hasBoughtExperience) {
            XLog.d("HomeActivity", "hasBoughtNormal $hasBoughtNormal  $hasBoughtExperience  $hasNewBadge")
            needToShowDialogForBuy.dialogId = 2
            return true
        }

        if (!hasBoughtExperience) {
            needToShowDialogForBuy.dialogId = 3
        }
        return true
    }

    /**
     * True only for a course in a weekType 1 week whose study-report dialog has not yet been
     * shown.
     */
    private fun checkFromStudyReport(): Boolean {
        if (expCourseIds.contains(needToShowDialogForBuy.courseId)) {
            if ((expeDialogMap[needToShowDialogForBuy.courseId] ?: 0) <= 0) { //没显示过该弹窗
                return true
            }
        }
        XLog.d("HomeActivity", "checkShowDialogWhenRefreshData: dialog has shown once")
        return false
    }

    private fun checkFromTry(): Boolean {
        // Only the first week with weekType 1 is examined. True needs all three: that week has at
        // least 3 courses, the current course lies in a later week, and that week's third course
        // (index 2) is the event's course. For example, with the first weekType 1 week at index 0
        // and the current course in week 1, a course id matching courseInfoList[2] passes.
        val curCourse = mHomeMapAdapter.findCurrentLearnWeekAndCoursePosition(currentCourseId)
        weekInfoList?.forEachIndexed { index, weekInfo ->
            if (weekInfo.weekType == 1) {
                // 只看第一个 weekType 为 1 的周的第三节课
                if (weekInfo.courseInfoList.size >= 3 && curCourse.first > index &&
                    weekInfo.courseInfoList[2].courseId == needToShowDialogForBuy.courseId
                ) {
                    return true
                }
                XLog.d("HomeActivity", "study report course don't study or has no third course")
                return false
            }
        }
        return false
    }

    /**
     * Scans the dialog types sent by the server: type 1 clears hasBoughtNormal, type 3 clears
     * hasBoughtExperience, type 4 sets hasNewBadge, and type 6 sets userId_Is_1_Or_2. A null
     * dialogInfo leaves all flags as they are.
     */
    private fun confirmBuyInfo() {
        if (dialogInfo == null) {
            XLog.d("HomeActivity", "checkBuyInfo : buyInfo is null")
            return
        }

        dialogInfo?.forEach {
            if (it.type == 1) {
                hasBoughtNormal = false
                XLog.d("HomeActivity", "checkBuyInfo : no buy CAN_BUY_NORMAL")
            }

            if (it.type == 3) {
                hasBoughtExperience = false
                XLog.d("HomeActivity", "checkBuyInfo : no buy CAN_BUY_MINPROGRAM")
            }

            if (it.type == 4) {
                hasNewBadge = true
                XLog.d("HomeActivity", "checkBuyInfo : has new card POEM_BADGE_NEW")
            }

            if (it.type == 6) {
                userId_Is_1_Or_2 = true
                XLog.d("HomeActivity", "checkBuyInfo : user userId 末尾是1或者2 ")
            }
        }
    }

    /**
     * 获取下个弹窗信息
     */
    private fun getBuyInfoByIdWhenHome(): CommonRouteDialogBean? {

        // Returns the first bean, in dialogInfo order, whose type is in canShowDialogId and whose
        // scene contains "1", and removes that id from the list.
        if (dialogInfo == null) {
            return null
        }

        // Priority follows the server's order, not the id order. Example: dialogInfo [type 4 "1",
        // type 3 "1,2"] with ids [3, 4] returns type 4 first and leaves [3].
        dialogInfo?.forEach { bean ->
            val iterator = canShowDialogId.iterator()
            while (iterator.hasNext()) {
                val dialogId = iterator.next()
                XLog.d("HomeActivity", "循环 ++++++++    " + bean.type + "   id : " + dialogId)

                if (bean.type == dialogId) {
                    var canShow = false
                    bean.scene.split(",").forEach { scene ->
                        if (scene == "1") {
                            canShow = true
                            XLog.d("HomeActivity", "scene ok : $scene")
                        }
                    }
                    if (canShow) {
                        iterator.remove()
                        XLog.d("HomeActivity", "get dialog : $iterator")
                        return bean
                    } else {
                        XLog.d("HomeActivity", "checkShowDialogWhenRefreshData: current dialog can't show by scene: ${bean.scene}")
                    }
                } else {
                    XLog.d("HomeActivity", "no such id dialog : $dialogId")
                }
            }
        }
        return null
    }

    /**
     * Every branch compares the view by identity, so the image and the label of an entrance act
     * the same.
     */
    override fun onClick(v: View?) {
        VdsAgent.onClick(this, v)
        when {
            v === radioIv || v === radioTv -> {
                gotoRadio()
            }
            v === homeParentCenterImage || v === homeParentCenterName -> {
                XLog.d("HomeActivity", "homeParentCenterImage onClick()")
                // Set before the dialog is shown, so the music keeps playing while it covers the
                // screen.
                activeJump = true

                val dialogFragment =
                    ARouter.getInstance().build("/dialog/VerificationDialogFragment")
                        .navigation(this@HomeActivity) as BaseDialogFragment<*>
                dialogFragment.show(supportFragmentManager, "VerificationDialogFragment")
            }
            v === homeMyWorksImage || v === homeMyWorksName -> {
                XLog.d("HomeActivity", "homeMyWorksImage onClick()")
                activeJump = true
                ARouter.getInstance().build("/works/WorksActivity")
                    .navigation(this@HomeActivity)
            }
            v === courseInformationCl -> {
                XLog.d("HomeActivity", "courseInformation")
                ARouter.getInstance().build("/introduction/CourseInfoActivity")
                    .withInt("course_level_key", courseLevel)
                    .navigation(this@HomeActivity)
            }

            v === addClassTeacher -> {
                EventReporter.report("course_homepage_click_add_monitor")
                XLog.d("HomeActivity", "courseInformation")
                showAddClassTeacherDialog()
            }
            v === homeMagicStoreImage || v === homeMagicStoreName -> {
                XLog.d("HomeActivity", "homeMagicStore")
                ARouter.getInstance().build("/store/MagicStoreActivity")
                    .navigation(this@HomeActivity)
            }
            v === homeBuyImmediatelyImage || v === homeBuyImmediatelyName -> {
                XLog.d("HomeActivity", "homeMagicStore")
                if (buyInfo?.buyUrl.isNullOrEmpty()) {
                    return
                }
                ARouter.getInstance()
                    .build("/ui/PayWebViewActivity")
                    .withString("url", buyInfo?.buyUrl)
                    .navigation(this)
            }

            v === thinkTank -> {
                val thinkTankUrl = thinkTank.tag.toString()
                // Stored in courseNotifyDialog so onDestroy can dismiss it. It also replaces any
                // dialog kept there.
                courseNotifyDialog = ARouter.getInstance().build("/dialog/ThinkTankDialogFragment")
                    .withString("url", thinkTankUrl).navigation(this@HomeActivity) as BaseDialogFragment<BaseViewModel>?
                courseNotifyDialog?.show(supportFragmentManager, "ThinkTankDialogFragment")
            }
            v === btnPoemCard || v === poemCardTv -> {
                ARouter.getInstance().build("/card/CardActivity")
                    .navigation(this@HomeActivity)
                // The click is reported to the server after navigating, and the button is made
                // visible once the report succeeds.
                clickPoemCard()
            }
            v === homePagePoem -> {
                homePageSwitch.setBackgroundResource(R.drawable.home_page_switch_poem)
                homePagePoem.setTextColor(resources.getColor(R.color.white)) //诗文
                homePageCulture.setTextColor(resources.getColor(R.color.color_FF9900))
                // changeHomePage sets the same colours again and reloads the map for the chosen
                // page.
                currentHomePage = 1
                changeHomePage()
            }
            v === homePageCulture -> {
                homePageSwitch.setBackgroundResource(R.drawable.home_page_switch_culture)
                homePagePoem.setTextColor(resources.getColor(R.color.color_FF9900))
                homePageCulture.setTextColor(resources.getColor(R.color.white))
                currentHomePage = 2
                changeHomePage()
            }
        }
    }

    /**
     * Opens the picture home and finishes this screen, so back does not return here.
     */
    private fun goToPictureHome() {
        ARouter.getInstance()
            .build("/ui/picturehome")
            .withInt("is_from", 2)
            .navigation(this)
        finish()
    }

    private fun clickPoemCard() {
        mViewModel.clickPoemCard(AuthManager.instance.userId)
            .ioToMain()
            .subscribe({
                XLog.d("HomeActivity", "onClick: clickPoemCard")
                if (btnPoemCard.visibility != View.VISIBLE) {
                    btnPoemCard.visibility = View.VISIBLE
                }
            }, {
                it.printStackTrace()
            })
            .addTo(compositeDisposable)
    }

    /**
     * Shows the loading state and runs initData again, which restarts both requests and the config
     * calls.
     */
    override fun onNetworkRetry() {
        XLog.d("HomeActivity", "onNetworkRetry() called")
        mStatusLayoutManager?.showLoading()
        initData()
    }

    /**
     * 背景音乐服务连接
     */
    private val mConnection = object : ServiceConnection {
        // Only the flag changes on disconnect; musicBinder keeps the last binder.
        override fun onServiceDisconnected(name: ComponentName) {
            serviceHasBound = false
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            musicBinder = service as MusicBinder
            serviceHasBound = true
        }
    }

    /**
     * 绑定服务
     */
    private fun bindService() {
        // BIND_AUTO_CREATE starts the music service if needed; it stays bound until onDestroy.
        val intent = Intent(this, BgMusicService::class.java)
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * 解绑服务
     */
    private fun unBindService() {
        // The flag keeps unbindService from running twice for the same connection.
        if (serviceHasBound) {
            unbindService(mConnection)
            serviceHasBound = false
        }
    }

    private fun pauseBgMusic() {
        XLog.d("HomeActivity", "pauseBgMusic() called")
        musicBinder?.pause() //暂停音乐
    }

    private fun resumeBgMusic() {
        XLog.d("HomeActivity", "resumeBgMusic() called")
        musicBinder?.play()
    }

    @Subscribe
    fun onPlayBgMusic(event: BaseActivity.PlayMusic) {
        XLog.d("HomeActivity", "onPlayBgMusic() called with: event = [$event]")
        // Other screens control this activity's music by posting PlayMusic events.
        if (event.playMusicOrNot) {
            resumeBgMusic()
        } else {
            pauseBgMusic()
        }
    }

    @Subscribe
    fun onActiveJump(event: ActiveJump) {
        XLog.d("HomeActivity", "onActiveJump() called with: event = [$event]")
        activeJump = true
    }

    /**
     * Shows the come-back-tomorrow tip. Offline or without a course, it uses the default string
     * and the bundled Y10.mp3.
     */
    private fun showTipsTomorrowCome(courseInfo: CourseInfo?) {
        XLog.d("HomeActivity", "showTipsTomorrowCome() called")

        if (!NetWorkUtil.isConnected() || courseInfo == null) {
            showToast(resources.getString(R.string.tomorrow_come))
            MediaUtil.playMp3("Y10.mp3", 1)
            return
        }

        // voiceIndex selects the entry. When both its voice URL and text are empty, the default
        // tip is used; otherwise each non-empty part is played or shown.
        val cause = voiceMap[courseInfo.voiceIndex]
        if (cause.voiceUrl.isEmpty() && cause.text.isEmpty()) {
            showToast(resources.getString(R.string.tomorrow_come))
            MediaUtil.playMp3("Y10.mp3", 1)
        } else {
            if (cause.voiceUrl.isNotEmpty()) {
                MediaUtil.playMp3(cause.voiceUrl, 2)
            }
            if (cause.text.isNotEmpty()) {
                showToast(cause.text)
            }
        }
    }

    /**
     * Shows the study-previous-course tip, choosing among the add-teacher page, the default string
     * and the course's voice entry.
     */
    private fun showTipsStudyPreviousCourseFirstly(courseInfo: CourseInfo?, weekInfo: WeekInfo?) {
        XLog.d("HomeActivity", "showTipsStudyPreviousCourseFirstly() called")
        // This check comes before the network check, so it applies even offline.
        if (addFriendActivation == 1 && weekInfo?.weekType == 2) {
            XLog.d("HomeActivity", "addFriendActivation == 1 跳转加好友")
            showAddClassTeacherDialog()
            return
        }
        // Offline, only the default text is shown, without the audio the tomorrow tip plays.
        if (!NetWorkUtil.isConnected() || courseInfo == null) {
            showToast(resources.getString(R.string.study_previous_course_firstly))
            return
        }

        val cause = voiceMap[courseInfo.voiceIndex]
        if (cause.voiceUrl.isEmpty() && cause.text.isEmpty()) {
            showToast(resources.getString(R.string.study_previous_course_firstly))
        } else {
            if (cause.voiceUrl.isNotEmpty()) {
                MediaUtil.playMp3(cause.voiceUrl, 2)
            }
            if (cause.text.isNotEmpty()) {
                showToast(cause.text)
            }
        }
    }

    /**
     * A userRole of 0, or no user info, gets the exit dialog; any other role goes to the picture
     * home.
     */
    override fun onBackPressed() {
        if ((AuthManager.instance.userInfo?.userRole ?: 0) == 0) {
            showExitDialog()
        } else {
            goToPictureHome()
        }
    }

    private fun showExitDialog() {
        val dialog = CommonDialog.Builder(this)
            .setTitle(getString(R.string.common_tip))
            .setMessage(getString(R.string.exit_app))
            .setCancelText(getString(R.string.common_think_again))
            .setConfirmText(getString(R.string.exit))
            .setOnCancelClickListener(object : CommonDialog.OnCancelClickListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                }
            })
            .setOnConfirmClickListener(object : CommonDialog.OnConfirmClickListener {
                override fun onClick(dialog: Dialog) {
                    // The shared player is released before the screen finishes.
                    dialog.dismiss()
                    MediaUtil.releasePlayer()
                    this@HomeActivity.finish()
                }
            }).build()
        dialog.show()
        VdsAgent.showDialog(dialog)
    }

    /**
     * Uses the stored teacher info, which is a default AddTeacherInfo until showEntrance receives
     * canBuyInfo.
     */
    private fun showAddClassTeacherDialog() {
        XLog.d("HomeActivity", "添加班主任url:${addClassTeacherBean.url}")
        ARouter.getInstance().build("/ui/verticalscreenwebview")
            .withString("url", addClassTeacherBean.url)
            .withInt("arg_param_from_type", addClassTeacherBean.fromType).navigation(this)
    }

    /**
     * Shows the newbie guide only when the current course view is fully on screen. The highlight
     * circle comes from that view's rect, moved up 70 px and grown 50 px on each side.
     */
    private fun showGuideIfShould() {
        val courseView = findFirstCourseModule()
        XLog.d("HomeActivity", "courseView:$courseView")

        if (courseView != null) {
            val rect = Rect()
            courseView.getGlobalVisibleRect(rect)
            // Example: rect (100, 200, 200, 300) becomes (100, 130, 200, 230), then (50, 80, 250,
            // 280).
            rect.offset(0, -70)
            rect.inset(-50, -50)

            val position = RectF(rect)

            val highlightOptions = HighlightOptions.Builder()
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        VdsAgent.onClick(this, v)
                        guide?.remove()
                    }
                })
                .setRelativeGuide(
                    RelativeGuide(
                        R.layout.layout_guide_home_1_4_0_right,
                        Gravity.RIGHT,
                        0
                    )
                )
                .build()
            val guidePage = GuidePage.newInstance()
                .addHighLightWithOptions(position, HighLight.Shape.CIRCLE, 0, highlightOptions)
                .setEverywhereCancelable(true)
                .setBackgroundColor(Color.parseColor("#B2000000"))

            // The guide is keyed by its label, and alwaysShow(false) leaves it to the library to
            // skip it once that label has been shown. Showing plays the guide audio.
            guide = NewbieGuide
                .with(this)
                .setLabel("guide_home_1.4.0")
                .addGuidePage(guidePage)
                .alwaysShow(false)
                .setOnGuideChangedListener(object : OnGuideChangedListener {
                    override fun onShowed(controller: Controller) {
                        playGuideAudio()
                    }

                    // Removing the guide acts as a tap on the current course.
                    override fun onRemoved(controller: Controller) {
                        goToCurrentCourse()
                    }
                })
                .show()
        }
    }

    /**
     * 当前课程在屏幕内可见时返回其 View
     */
    private fun findFirstCourseModule(): View? {
        val layoutManager = homeMapRecyclerView.layoutManager as CustomLayoutManager
        val np = mHomeMapAdapter.findCurrentLearnWeekAndCoursePosition(currentCourseId)
        // Null when the current course is not found or its week index is past the adapter.
        if (np.first == -1 || np.second == -1) return null

        if (np.first >= mHomeMapAdapter.itemCount) return null

        var rect = Rect()
        val weekView = layoutManager.findViewByPosition(np.first)

        // Null when the week is not laid out or is not a WeekView, since only WeekView can look up
        // a course view.
        if (weekView == null || weekView !is WeekView) {
            return null
        }
        val view = weekView.findCourseViewByPosition(np.second)
        view?.getGlobalVisibleRect(rect)
        XLog.d("HomeActivity", "rect.left:" + rect.left)
        XLog.d("HomeActivity", "rect.right:" + rect.right)
        // The view counts only when its visible rect starts at or after 0 and ends before
        // screenWidth.
        if (rect.left >= AutoSizeUtils.dp2px(
                this,
                0f
            ) && rect.right < screenWidth
        ) {
            return view
        } else {
            return null
        }
    }

    /**
     * Plays the guide audio and sets an empty completion listener on the player.
     */
    private fun playGuideAudio() {
        MediaUtil.playMp3("home_guide.mp3", 1)
        MediaUtil.getMediaPlayer()?.setOnCompletionListener { }
    }

    /**
     * Acts like a tap on the current course, after checking both indices against weekInfoList. The
     * view may be null when it is off screen, and the tap path does not use it.
     */
    private fun goToCurrentCourse() {
        val layoutManager = homeMapRecyclerView.layoutManager as CustomLayoutManager
        val position = mHomeMapAdapter.findCurrentLearnWeekAndCoursePosition(currentCourseId)
        val weekIndex = position.first
        val courseIndex = position.second
        // Both bounds checks guard against a week list that changed since the adapter computed the
        // position.
        if (weekIndex >= (weekInfoList?.size ?: 0)) {
            return
        }
        val weekInfo = weekInfoList?.get(weekIndex)
        if (courseIndex >= (weekInfo?.courseInfoList?.size ?: 0)) {
            return
        }
        val courseInfo = weekInfo?.courseInfoList?.get(courseIndex)
        if (courseInfo != null) {
            try {
                clickCloseCourseToPlayMusic(findFirstCourseModule(), position.first, position.second, courseInfo)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Downloads the package of the first week's course at index 1 in the background, when the app
     * is first launched.
     */
    private fun downloadFirstCoursePackageSilent() {
        XLog.d("HomeActivity", "downloadFirstCoursePackageSilent")
        if ((weekInfoList?.size ?: 0) <= 0) return

        val weekInfo = weekInfoList?.get(0)
        // Lists with fewer than two courses give no package.
        if (1 >= (weekInfo?.courseInfoList?.size ?: 0)) return
        val firstCourse = weekInfo?.courseInfoList?.get(1)

        if (firstCourse == null) {
            return
        }

        // The local path is the root plus the URL after its first slash. Example: "a/b.zip"
        // becomes root + "b.zip", and a URL without a slash is used whole. The key joins the title
        // and the id.
        val courseBaseInfo = CourseBaseInfo(
            firstCourse.courseId,
            firstCourse.courseUrl,
            FileUtils2.root + firstCourse.courseUrl.substring(firstCourse.courseUrl.indexOf("/") + 1),
            firstCourse.courseTitle + "_" + firstCourse.courseId,
            firstCourse.courseVersion
        )
        // Nothing is downloaded when the package is already present or a download is under way.
        if (!mViewModel.checkCourse(courseBaseInfo.courseKey, courseBaseInfo.version)
            && !mViewModel.isDownloading(courseBaseInfo)
        ) {
            val memorySize = FileUtils2.memorySize
            XLog.d("HomeActivity", "initView memorySize: $memorySize")
            // A memory size below 200 skips the download.
            if (memorySize < 200) {
                return
            }
            mViewModel.downloadResource(courseBaseInfo)
                .ioToMain()
                .subscribe({ }, {
                    it.printStackTrace()
                }, {
                    XLog.d("HomeActivity", "init page course package download finish ${courseBaseInfo.courseKey}")
                })
                .addTo(compositeDisposable)
        }
    }

}
