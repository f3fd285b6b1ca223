/*
 * Runs a picture-book home screen: it loads books for a chosen level through PictureHomeViewModel,
 * shows them in a two-row horizontal grid, and builds a level bar for filtering. The first server
 * response is cached in picRespone, so later level changes filter it locally instead of fetching
 * again. It binds to BgMusicService and pauses or resumes background music on pause, resume and
 * PlayMusic events. EventBus events update reading and recite results, queue a common popup, or
 * close the screen on logout. Popups share the pictureNotifyDialog slot; one built while the
 * screen is not resumed is flagged and shown on the next onResume.
 */
package com.baijiahulian.maodou.learntools.ui

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.http.CommonPopWindow
import com.ixtavan.ei.common.http.CommonPopWindowEvent
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.config.AppVersion
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.event.LoginOutEvent
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.learntools.event.ReadFinishEvent
import com.baijiahulian.maodou.learntools.event.ReciteFinishEvent
import com.baijiahulian.maodou.learntools.model.PictureBooks
import com.baijiahulian.maodou.learntools.model.PictureHomeInviteInfo
import com.baijiahulian.maodou.learntools.model.PictureModelRespone
import com.baijiahulian.maodou.learntools.viewmodel.PictureHomeViewModel
import com.baijiahulian.maodou.learntools.widget.PictureLevelView
import com.baijiahulian.maodou.ui.BgMusicService
import com.baijiahulian.maodou.ui.MusicBinder
import com.baijiahulian.maodou.ui.RadioServiceActionEvent
import com.baijiahulian.maodou.ui.widgets.CommonDialog
import com.baijiahulian.maodou.utils.HomeKeyHelper
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.utils.notch.CutoutInfoHelper
import com.baijiahulian.maodou.utils.notch.FullScreenNotchHelper
import com.baijiahulian.maodou.utils.notch.NotchRom
import com.baijiahulian.maodou.utils.notch.SpecialNotchHelper
import com.baijiahulian.maodou.utils.notch.SystemNotchHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.smtt.sdk.QbSdk
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import java.util.Collections
import kotlinx.android.synthetic.main.activity_picture_home.*
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * One onClick handles the header buttons by identity and the level views by their Int tag.
 */
class PictureHomeActivity : BaseMvvmActivity<PictureHomeViewModel>(), View.OnClickListener {

    /**
     * Full response from the first getPictures call. Once it is set, changeLevel only filters it.
     * It is also the source of the banner icon, the footer and the level list.
     */
    var picRespone: PictureModelRespone? = null
    /**
     * Kept as a field so createNextView can replace its spanSizeLookup after data arrives.
     */
    var layoutManager: GridLayoutManager? = null
    /**
     * Set by onCommonPopWindowEvent and consumed once by checkCommonPopWindow.
     */
    private var needToShowCommonPopWindow: Boolean = false
    private var commonPopWindow: CommonPopWindow? = null
    /**
     * Set when a dialog is built while paused; onResume shows pictureNotifyDialog and clears the
     * flag.
     */
    private var readyToShowDialog = false
    /**
     * True from onResume to onPause; it decides whether a dialog is shown now or deferred.
     */
    private var isResume = false

    /*弹框*/
    private var pictureNotifyDialog: BaseDialogFragment<*>? = null

    val homeAdapter = PicHomeAdapter()
    /**
     * Empty default until getPicHomeInviteInfo returns; its vipInfo is passed to every learn
     * screen opened from here.
     */
    var inviteInfo: PictureHomeInviteInfo = PictureHomeInviteInfo()

    /**
     * Whether adapter position 0 is the banner. It is set in loadDataFinished and read by the grid
     * span lookup and the item click handler.
     */
    private var iconShow: Boolean = false

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    /**
     * initView must run before initData, because changeLevel's results go into the adapter and
     * layout manager created there. judgeHomePage runs last and only adjusts visibility.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XLog.log(TAG, "onCreate")
        ReportConstants.report("browse_poetry_homepage")
        EventBus.getDefault().register(this)
        bindService()
        parseIntent()
        initView()
        initData()

        requestPermission()
        judgeHomePage()
    }

    /**
     * On the main thread, each resources request reapplies the AutoSize density for a 375 dp
     * design size. The third argument is false, so the height is used as the base axis. Other
     * threads get the resources without conversion.
     */
    override fun getResources(): Resources {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensity(super.getResources(), 375f, false);
        }
        return super.getResources()
    }

    /**
     * A pending common popup takes priority: the early return skips the invite refresh, the
     * deferred dialog and the density check for this resume.
     */
    override fun onResume() {
        super.onResume()
        isResume = true
        EventBus.getDefault().post(RadioServiceActionEvent(2))
        playBgMusic(true)
        if (checkCommonPopWindow()) {
            return
        }
        // The request is posted to the RecyclerView so it runs after the current frame. It repeats
        // on each resume, so VIP state and invite dialogs refresh when returning from other
        // screens.
        picHomeRecyclerView.post {
            mViewModel.getPicHomeInviteInfo()
                .ioToMain()
                .subscribe({
                    XLog.log(TAG, "getPicHomeInviteInfo $it");
                    inviteInfo = it
                    updateInvite()
                }, {
                    it.printStackTrace()
                })
                .addTo(compositeDisposable)
        }

        // A deferred dialog is shown only if it is not already added, which avoids adding the same
        // fragment twice.
        if (readyToShowDialog && (pictureNotifyDialog == null || pictureNotifyDialog?.isAdded == false)) {
            readyToShowDialog = false
            pictureNotifyDialog?.show(supportFragmentManager, "")
        }

        checkDensity()
    }

    /**
     * The first density seen is stored in the shared BaseActivity.originDensity (0 means unset).
     * If the current density is larger, for example 2.0 stored against 2.625 now, a
     * RefreshHomeEvent is posted after 500 ms unless the activity is finishing or destroyed. If
     * homeMapRecyclerView is null, nothing is posted.
     */
    private fun checkDensity() {
        if (BaseActivity.originDensity == 0F) {
            BaseActivity.originDensity = resources.displayMetrics.density
            XLog.log(TAG, "FIRST TO SET Density : ${BaseActivity.originDensity}")
        }
        if (BaseActivity.originDensity < resources.displayMetrics.density) {
            XLog.log(TAG, "Density isn't same: ${BaseActivity.originDensity}  " + "resources.displayMetrics.density${resources.displayMetrics.density}")
            homeMapRecyclerView?.postDelayed({
                if (!isFinishing && !isDestroyed) {
                    EventBus.getDefault().post(RefreshHomeEvent())
                }
            }, 500)

        }

    }

    /**
     * One-shot: the flag is cleared before acting. On API 26 exactly, the popup opens as a routed
     * DialogFragment over this activity. Otherwise RouteActivity receives the whole popup
     * serialized. Missing fields default to to=0, mediaType=0 and closeButton=1, and
     * showParentVerify is true only for the value 1. Returns true when it acted.
     */
    private fun checkCommonPopWindow(): Boolean {
        if (needToShowCommonPopWindow) {
            needToShowCommonPopWindow = false
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                val commonDialogFragment: DialogFragment =
                    ARouter.getInstance().build("/dialog/routeDialog")
                        .withString("imgUrl", commonPopWindow?.imgUrl)
                        .withString("voiceUrl", commonPopWindow?.voiceUrl)
                        .withString("entrancemode", commonPopWindow?.entranceMode?.toString())
                        .withInt("to", commonPopWindow?.to ?: 0)
                        .withString("route", commonPopWindow?.route)
                        .withString("URL", commonPopWindow?.url)
                        .withInt("mediaType", commonPopWindow?.mediaType ?: 0)
                        .withString("mediaUrl", commonPopWindow?.mediaUrl)
                        .withString("buttonText", commonPopWindow?.buttonText)
                        .withInt("closeButton", commonPopWindow?.closeButton ?: 1)
                        .withString("fromActivity", javaClass.simpleName)
                        .withBoolean("showParentVerify", commonPopWindow?.showParentVerify == 1)
                        .navigation(this) as DialogFragment
                commonDialogFragment.show(supportFragmentManager, "commonDialogFragment")
            } else {
                ARouter.getInstance().build("/ui/RouteActivity")
                    .withSerializable("route", commonPopWindow)
                    .navigation()
            }
            return true
        }
        return false
    }

    /**
     * Stops adapter animations and music while the screen is hidden; onResume restarts music.
     */
    override fun onPause() {
        super.onPause()
        isResume = false
        homeAdapter.stopAnim()
        pauseBgMusic()
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. The binder arrives later in mConnection, so
     * until then musicBinder is null and pause or play calls do nothing.
     */
    private fun bindService() {
        val intent = Intent(this, BgMusicService::class.java)
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Unbinds only while the flag says it is bound, and clears the flag so a second call does
     * nothing.
     */
    private fun unBindService() {
        if (serviceHasBound) {
            XLog.log(TAG, "unBindService")
            unbindService(mConnection)
            serviceHasBound = false
        }

    }

    /**
     * Set on connect; used by pauseBgMusic and resumeBgMusic through safe calls.
     */
    private var musicBinder: MusicBinder? = null
    /**
     * Read by unBindService. It is set true on connect, and false on disconnect or after
     * unbinding.
     */
    private var serviceHasBound: Boolean = true
    /**
     * A disconnect only clears the bound flag; musicBinder keeps its last reference.
     */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            XLog.log(TAG, "onServiceConnected")
            musicBinder = service as MusicBinder
            serviceHasBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            XLog.log(TAG, "onServiceDisconnected")
            serviceHasBound = false
        }
    }


    private fun pauseBgMusic() {
        XLog.log(TAG, "pauseBgMusic() called")
        musicBinder?.pause()
    }

    private fun resumeBgMusic() {
        XLog.log(TAG, "resumeBgMusic() called")
        musicBinder?.play()
    }

    /**
     * Other screens toggle this screen's music by posting PlayMusic with a true or false flag.
     */
    @Subscribe
    fun onPlayBgMusic(event: BaseActivity.PlayMusic) {
        XLog.log(TAG, "onPlayBgMusic() called with: event = [$event]")
        if (event.playMusicOrNot) {
            resumeBgMusic()
        } else {
            pauseBgMusic()
        }
    }

    /**
     * is_from == 1 triggers the config and upgrade check; a missing extra reads as 0 and skips it.
     */
    private fun parseIntent() {
        val isFrom = intent?.getIntExtra("is_from", 0)
        XLog.log(TAG, "parseIntent $isFrom")
        if (isFrom == 1) {
            requestConfigData()
        }
    }

    /**
     * requestEach emits one result per permission, so this subscriber, and with it initX5, runs
     * once for each of the two permissions. A denied permission shows its own explanation dialog.
     */
    private fun requestPermission() {
        //申请录音和文件读写权限
        val rxPermissions = RxPermissions(this)
        rxPermissions.requestEach(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { permission ->
                if (!permission.granted) {
                    if (permission.name == Manifest.permission.RECORD_AUDIO) showPermissionDialog("audio_permission")
                    if (permission.name == Manifest.permission.WRITE_EXTERNAL_STORAGE) showPermissionDialog("storage_permission")
                }
                //x5内核的init
                initX5()
            }
            .addTo(compositeDisposable)
    }


    /**
     * The dialog's style string selects its content; the middle button only dismisses it.
     */
    private fun showPermissionDialog(style: String) {
        val dialogFragment = ARouter.getInstance().build("/commonui/CommonStyleDialogFragment")
            .withString("style", style).navigation(this) as CommonStyleDialogFragment
        dialogFragment.btnOnClickListener = object : BtnOnClickListener {
            override fun onMiddleClick(v: View?) {
                dialogFragment.dismiss()
            }
        }
        dialogFragment.show(supportFragmentManager, "CommonStyleDialogFragment")
    }


    //初始化x5
    private fun initX5() {
        // The create block runs on the IO thread through ioToMain and never emits or completes, so
        // the success callback is empty and only errors are logged. The settings map turns on the
        // speedy class loader and dex loader service, and core downloads are allowed without
        // Wi-Fi.
        Observable.create<Nothing> {
            val map = LinkedHashMap<String, Any>().apply {
                put("use_speedy_classloader", true)
                put("use_dexloader_service", true)
            }
            QbSdk.initTbsSettings(map)
            QbSdk.setDownloadWithoutWifi(true)
            val preInitCallback = object : QbSdk.PreInitCallback {
                override fun onCoreInitFinished() {
                }

                override fun onViewInitFinished(b: Boolean) {
                }

            }
            QbSdk.initX5Environment(applicationContext, preInitCallback)
        }
            .ioToMain()
            .subscribe({
            }, {
                XLog.log(TAG, "preload fail")
            })
            .addTo(compositeDisposable)
    }

    /**
     * On API 28 and above, content is kept out of the cutout area. Below that, vendor notch checks
     * are tried in order, and the first match decides the adaptation.
     */
    private fun initView() {
        showLoadingView(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
            window.attributes = lp
        } else if (NotchRom.isFullScreenNotch() && FullScreenNotchHelper.hasNotch(this)) {
            FullScreenNotchHelper.setImgTalkBack(window)
        } else if (NotchRom.isSystemNotch() && SystemNotchHelper.hasNotch(this)) {
            // 无需额外适配
        } else if (NotchRom.isCutoutInfoNotch() && CutoutInfoHelper.hasNotch(this)) {
            // On this branch, adaptView is sized to the cutout width and the grid is shifted right
            // by the same amount.
            val rlp = adaptView.layoutParams as RelativeLayout.LayoutParams

            var leftWidth = 0
            var rightWidth = 0

            // Worked example: input shaped as "a,10:b,90" splits into two segments. The second
            // field of segment 0 gives left 10 and of segment 1 gives right 90, so adaptView
            // becomes 80 px wide and the grid margin grows by 80. Segments after index 1 are
            // ignored.
            val displayCutoutString = CutoutInfoHelper.getCutoutInfo()

            if (displayCutoutString.isNullOrEmpty()) {
            } else {
                // 按 ":" 分段，每段按 "," 取第二个值作为左右边界
                val split = displayCutoutString?.split(":")
                if (split == null || split.isEmpty()) {
                } else {
                    // A segment with a single field, or a field that is not a number, throws and
                    // is caught here. rlp.width then stays unchanged, but the margin shift below
                    // still uses whatever values were parsed before the failure.
                    try {
                        for (i in split.indices) {
                            val sStr = split[i]
                            val sStrs = sStr.split(",")
                            if (sStrs == null || sStrs.isEmpty()) {
                            } else {

                                if (i == 0) {
                                    leftWidth = Integer.parseInt(sStrs[1])
                                } else if (i == 1) {
                                    rightWidth = Integer.parseInt(sStrs[1])
                                }
                            }
                        }
                        rlp.width = rightWidth - leftWidth
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            XLog.log(
                TAG,
                "adapteview : " + "width : " + rlp.width
            )

            adaptView.layoutParams = rlp

            (picHomeRecyclerView.layoutParams as ConstraintLayout.LayoutParams).leftMargin += (rightWidth - leftWidth)
            picHomeRecyclerView.layoutParams = picHomeRecyclerView.layoutParams
        } else if (NotchRom.isSpecialNotch()) {
            // 奇异化处理
            SpecialNotchHelper.adaptationCuriosities(this)
        }

        homeAdapter.setOnClickListener(homeItemClickListener)
        val context = this
        // In a horizontal grid the span count is the number of rows: items fill column by column,
        // and span size 2 makes an item fill a whole column.
        layoutManager = GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false)
        picHomeRecyclerView.layoutManager = layoutManager
        // Adds 12 dp and 15 dp spacing, converted to pixels for the two-span grid.
        picHomeRecyclerView.addItemDecoration(
            PicHomeAdapter.GridSpaceItemDecoration(
                2,
                AutoSizeUtils.dp2px(this, 12f),
                AutoSizeUtils.dp2px(this, 15f)
            )
        )
        picHomeRecyclerView.adapter = homeAdapter

        // courseImg and parentCenterImg get the pressed effect; getvipImg does not. All three
        // route to onClick.
        courseImg.setOnClickListenerWithEffect(this)
        parentCenterImg.setOnClickListenerWithEffect(this)
        getvipImg.setOnClickListenerWithoutEffect(this)


        // The Home key stops the music through playBgMusic(false); onDestroy unregisters this
        // callback.
        HomeKeyHelper.register(this, object : HomeKeyHelper.HomeKeyCallback {
            override fun homeKey() {
                XLog.log(TAG, "homeKey: ")
                playBgMusic(false)
            }

        })
    }

    /**
     * The VIP badge and the get-VIP button swap visibility by isVip. vipInfo.state == 1 opens a
     * VIP dialog automatically, and courseBuy.needShow == 1 then builds the course dialog. When
     * both apply, the course dialog is built last and ends up in the shared slot.
     */
    private fun updateInvite() {

        if (inviteInfo.isVip == 1) {
            vipImg.visibility = View.VISIBLE
            getvipImg.visibility = View.INVISIBLE
            vipImg.isEnabled = false
        } else {
            vipImg.visibility = View.INVISIBLE
            getvipImg.visibility = View.VISIBLE
            getvipImg.isEnabled = true
        }

        if (inviteInfo.vipInfo.state == 1) {
            goToVipInviteDoingDialog()
        }

        // 课程购买
        if (inviteInfo.courseBuy.needShow == 1) {

            // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
            // instance state is saved, which can happen because this runs from an async callback.
            if (pictureNotifyDialog != null && pictureNotifyDialog?.isAdded == true) {
                pictureNotifyDialog?.dismissAllowingStateLoss()
            }

            /*course bg*/
            pictureNotifyDialog =
                ARouter.getInstance().build("/dialog/InviteCourseDialog")
                    .withString("course_buy_bg_url", inviteInfo.courseBuy.bgUrl)
                    .withString("course_buy_voice_url", inviteInfo.courseBuy.voiceUrl)
                    .withString("course_buy_btn", inviteInfo.courseBuy.btnText)
                    .withString("course_buy_wechatscheme", "common")
                    .navigation(MainApplication.instance) as BaseDialogFragment<BaseViewModel>

            // While paused, the dialog is kept in the slot and onResume shows it.
            if (isResume) {
                pictureNotifyDialog?.show(supportFragmentManager, "INVITE_COURSE_DIALOG")
            } else {
                readyToShowDialog = true
            }
        }
    }

    /**
     * Level 0 is the "all" filter, matching the tag given to the first level view.
     */
    private fun initData() {
        changeLevel(0)
    }

    /**
     * The result goes to showUpgradeDialog; errors are only printed.
     */
    private fun requestConfigData() {
        mViewModel.getConfig(AuthManager.instance.userId)
            .ioToMain()
            .subscribe({
                showUpgradeDialog(it)
            }, {
                it.printStackTrace()
            })
            .addTo(compositeDisposable)
    }

    /**
     * Only needUpdate == 1 shows the dialog. A routing or cast failure is caught, so a missing
     * route never crashes the screen.
     */
    private fun showUpgradeDialog(it: AppVersion) {
        if (it.needUpdate != 1) {
            return
        }
        try {
            (ARouter.getInstance().build("/dialog/AppUpgradeDialogFragment")
                .withSerializable("key_version", it)
                .navigation(this) as BaseDialogFragment<*>)
                .show(supportFragmentManager, "AppUpgradeDialogFragment")

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * A null model is not blocked: the learn screen opens with a null pictureModel. Only a model
     * with canRead == 0 is stopped with a toast. The report uses the title, or an empty string.
     */
    private fun goToLearnMainActivity(model: PictureModel?) {
        if (model != null && model.canRead == 0) {
            XLog.log(TAG, "点击绘本被锁住，不可读")
            showToastOnTop(getString(R.string.picture_can_no_read))
            return
        }
        ARouter.getInstance().build("/ui/LearnMainActivity").withSerializable("invite_info", inviteInfo.vipInfo)
            .withSerializable("pictureModel", model).navigation(this)
        val params = HashMap<String, String>()
        params["course"] = model?.title ?: ""
        ReportConstants.report("click_poetry", ReportConstants.buildParams(params))
    }

    /**
     * With home type 0 this screen is secondary, so Back returns to the course home. Otherwise it
     * is the root, and Back asks before exiting.
     */
    override fun onBackPressed() {
        if (ConfigManager.instance.getHomeType() == 0) {
            gotoCourseHome()
        } else {
            showExitDialog()
        }
    }

    /**
     * Confirming releases the shared MediaUtil player before finishing, so audio does not outlive
     * the app's last screen.
     */
    private fun showExitDialog() {
        CommonDialog.Builder(this)
            .setTitle(getString(R.string.common_tip))
            .setMessage(getString(R.string.exit_app))
            .setCancelText(getString(R.string.common_think_again)).setConfirmText(getString(R.string.exit))
            .setOnCancelClickListener(object : CommonDialog.OnCancelClickListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                }
            })
            .setOnConfirmClickListener(object : CommonDialog.OnConfirmClickListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    MediaUtil.releasePlayer()
                    finish() //完全退出
                }

            }).build().show()
    }

    /**
     * Any view not matched below is a level view, whose tag is its level id (0 for all). The
     * selection is highlighted first, then data for that level is loaded behind the loading
     * overlay.
     */
    override fun onClick(v: View?) {
        when (v) {
            courseImg -> {
                ReportConstants.report("poetry_homepage_click_chinese")
                gotoCourseHome()
            }
            parentCenterImg -> {
                gotoParentCenter()
            }
            getvipImg -> {
                goToVipInviteDoingDialog()
            }
            else -> {
                showLoadingView(true)
                // 切换分级
                clickLevel(v?.tag as Int)
                val level = v?.tag as Int
                changeLevel(level)
            }
        }
    }

    /**
     * With a cached response, Observable.just evaluates the filter immediately on the calling
     * thread, and ioToMain only moves delivery. Without a cache, the fetch and the map, including
     * the assignment to picRespone, run on the IO thread, and results return on the main thread.
     */
    private fun changeLevel(level: Int) {
        if (picRespone != null) {
            Observable.just(mViewModel.findNeedPictureBooksByLevel(level, picRespone!!))
                .ioToMain()
                .subscribe({
                    loadDataFinished(it)
                }, {
                    loadDataError(it)
                }, {
                })
                .addTo(compositeDisposable)
        } else {
            mViewModel.getPictures(level).map { t ->
                picRespone = t
                mViewModel.findNeedPictureBooksByLevel(level, t)
            }
                .ioToMain()
                .subscribe({
                    loadDataFinished(it)
                }, {
                    loadDataError(it)
                }, {

                })
                .addTo(compositeDisposable)
        }
    }

    /**
     * The order matters: the span lookup from createNextView must be in place before setData, so
     * the banner and footer get full columns on the first layout. With home type 0, the list is
     * sorted in place by PictureModel's natural order. createLevel then builds the level bar once.
     */
    private fun loadDataFinished(it: PictureBooks) {
        XLog.log(TAG, "loadDataFinished $it")
        if (mStatusLayoutManager?.isLoadingShowing()!!) {
            mStatusLayoutManager!!.hideLoading()
            mStatusLayoutManager!!.showContent()
        }
        // Only the value 1 counts as shown; a missing icon means false.
        iconShow = picRespone?.icon?.show == 1
        XLog.log(TAG, "iconShow:${iconShow}")
        createNextView(iconShow)

        var modeListNew: MutableList<PictureModel> = it.pictureList

        if (ConfigManager.instance.getHomeType() == 0) {
            XLog.log(TAG, "排序前：$modeListNew")

            Collections.sort(modeListNew)

            XLog.log(TAG, "排序后：$modeListNew")
        }
        homeAdapter.setData(modeListNew)
        createLevel()
        showLoadingView(false)
    }

    private fun loadDataError(it: Throwable) {
        showToastOnTop("列表加载异常，请检查网络或退出重进")
        XLog.log(TAG, "loadDataError $it")
        it.printStackTrace()
        mStatusLayoutManager?.showError()
        showLoadingView(false)
    }

    /**
     * Worked example with the footer present, the icon shown and 7 items: positions 0 and 6 take
     * both rows, and 1 to 5 take one each. Without a footer, only a shown banner at 0 spans. If
     * picRespone is null, the layout manager keeps its previous lookup.
     */
    private fun createNextView(icon_show: Boolean) {

        picRespone?.let {
            homeAdapter.setShowLottie(icon_show, it.icon.image)
            if (it.footer.isNotEmpty()) {
                homeAdapter.addNotial(it.footer)
                layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        XLog.log(TAG, "icon_show :$icon_show")
                        if (icon_show) {
                            return if (position == homeAdapter.itemCount - 1 || position == 0) 2 else 1
                        } else {
                            return if (position == homeAdapter.itemCount - 1) 2 else 1
                        }
                    }
                }
            } else {
                layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return if (icon_show && position == 0) 2 else 1
                    }
                }

            }
        }

    }

    /**
     * The bar is built once (the container is still empty) and only for two or more levels. The
     * first view is "all" with tag 0. The others are tagged with their levelId, and their
     * animation assets are picked by level name; an unmatched name gets empty asset paths.
     */
    private fun createLevel() {
        picRespone?.let {
            if (verticalLevelContainer.childCount != 0) return
            if (it.levels.size <= 1) return
            // Inside forEach, "it" is each level. After the loop, "it" refers to picRespone again,
            // so clickLevel restores the saved lastLevel selection.
            it.levels.run {
                val context = this@PictureHomeActivity
                val taLevel = PictureLevelView(context = context)
                taLevel.tag = 0
                taLevel.setOnClickListenerWithEffect(this@PictureHomeActivity)
                verticalLevelContainer.addView(taLevel)
                taLevel.initData(
                    "全部", false,
                    "picture/level/all/images",
                    "picture/level/all/all.json"
                )
                forEach {
                    val level = PictureLevelView(context = context)
                    level.tag = it.levelId
                    //加载动画文件夹名称
                    var jsonName = ""
                    var jsonFolder = ""
                    when (it.levelName) {
                        "基础" -> {
                            jsonFolder = "picture/level/basis/images"
                            jsonName = "picture/level/basis/basis.json"
                        }
                        "启蒙" -> {
                            jsonFolder = "picture/level/enlighten/images"
                            jsonName = "picture/level/enlighten/enlighten.json"
                        }
                        "进阶" -> {
                            jsonFolder = "picture/level/improve/images"
                            jsonName = "picture/level/improve/improve.json"
                        }
                    }
                    level.initData(it.levelName, false, jsonFolder, jsonName)
                    level.setOnClickListenerWithEffect(this@PictureHomeActivity)
                    verticalLevelContainer.addView(level)
                }
                // 取出最近的一次选择
                clickLevel(it.lastLevel)

            }

        }
    }


    /**
     * Reloads level 0; with a cached response this only filters locally and does not fetch again.
     */
    override fun onNetworkRetry() {
        super.onNetworkRetry()
        XLog.log(TAG, "onNetworkRetry")
        mStatusLayoutManager?.showLoading()
        initData()
    }

    /**
     * backgroundColorCover is hidden in both cases. Each show reloads and restarts the loading
     * animation from its asset folder.
     */
    private fun showLoadingView(show: Boolean) {
        backgroundColorCover.visibility = View.GONE
        if (show) {
            loadingCl.visibility = View.VISIBLE
            loadingAv.setImageAssetsFolder("images")
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimOnViewWithoutSystemScaleValue(loadingAv)
        } else {
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    // 所有button click 过滤,同正在被选中的
    private fun clickLevel(tag: Int) {
        // The selected view is disabled so that clicking it again does nothing, and every other
        // view is re-enabled. The boxed tag is compared with equals, so an Int tag matches the
        // same level id.
        XLog.log(TAG, "clickLevel : $tag")
        for (index in 0 until verticalLevelContainer.childCount) {
            val level = verticalLevelContainer.getChildAt(index) as PictureLevelView
            level.isEnabled = level.tag != tag
            level.setIsSelected(level.tag == tag)
            XLog.log(TAG, "clickLevel ====> :  " + (level.tag == tag) + "  " + tag)
        }
    }

    /**
     * Home type 2 goes to the poem home; any other value goes to the main home. This activity then
     * finishes, so it is not left behind in the back stack.
     */
    private fun gotoCourseHome() {
        if (ConfigManager.instance.getHomeType() == 2) {
            ARouter.getInstance().build("/home/HomePoemActivity").navigation(this)
        } else {
            ARouter.getInstance().build("/home/main").navigation(this)
        }
        finish()
    }


    /**
     * EventBus's default mode delivers on the poster's thread, so the work is moved to the UI
     * thread. Only the first matching model is marked read, and the whole list is then refreshed.
     */
    @Subscribe
    fun handleReadFinish(event: ReadFinishEvent) {
        runOnUiThread {
            XLog.log(TAG, "handleReadFinish $event")
            for (model in homeAdapter.getData()) {
                if (model.id == event.id) {
                    model.readStatus = 1
                    break
                }
            }
            homeAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Only the latest popup is kept; a later event before display overwrites the earlier one. When
     * paused, onResume shows it.
     */
    @Subscribe
    fun onCommonPopWindowEvent(event: CommonPopWindowEvent) {
        XLog.log(TAG, "onCommonPopWindowEvent " + event.popWindow + "  isResume : " + isResume)
        needToShowCommonPopWindow = true
        commonPopWindow = event.popWindow
        if (isResume) {
            checkCommonPopWindow()
        }
    }

    /**
     * Logging out closes this screen; onDestroy then does the cleanup.
     */
    @Subscribe
    fun handleLoginOutEvent(event: LoginOutEvent) {
        finish()
    }


    /**
     * Same pattern as handleReadFinish, but it stores the recite score on the matching model.
     */
    @Subscribe
    fun handleReciteFinish(event: ReciteFinishEvent) {
        runOnUiThread {
            XLog.log(TAG, "handleReciteFinish $event")
            for (model in homeAdapter.getData()) {
                if (model.id == event.id) {
                    model.score = event.score
                    break
                }
            }
            homeAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Only an added dialog is dismissed. Unregistering from EventBus and unbinding stop later
     * events and service callbacks from reaching a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (pictureNotifyDialog != null && pictureNotifyDialog?.isAdded == true) {
            pictureNotifyDialog?.dismiss()
            pictureNotifyDialog = null
        }
        EventBus.getDefault().unregister(this)
        unBindService()
        HomeKeyHelper.unregister(this)
    }

    override fun getLayout(): Int = R.layout.activity_picture_home

    //parent center
    private fun gotoParentCenter() {
        // Opens the verification dialog for the parent center, replacing whatever occupies the
        // shared slot. It is deferred to onResume when the screen is paused.
        if (pictureNotifyDialog != null && pictureNotifyDialog?.isAdded == true) {
            pictureNotifyDialog?.dismissAllowingStateLoss()
            pictureNotifyDialog = null
        }
        pictureNotifyDialog =
            ARouter.getInstance().build("/dialog/VerificationDialogFragment")
                .navigation(MainApplication.instance) as BaseDialogFragment<*>
        if (isResume) {
            pictureNotifyDialog?.show(supportFragmentManager, "VerificationDialogFragment")
        } else {
            readyToShowDialog = true
        }
    }


    /**
     * VIP users get the success dialog, and others get the in-progress dialog; both receive
     * vipInfo. In each branch an added previous dialog is dismissed first, and showing waits for
     * onResume when paused.
     */
    private fun goToVipInviteDoingDialog() {
        XLog.log(TAG, "isVip:" + inviteInfo.isVip)
        if (inviteInfo.isVip == 1) {
            if (pictureNotifyDialog != null && pictureNotifyDialog?.isAdded == true) {
                pictureNotifyDialog?.dismissAllowingStateLoss()
            }
            pictureNotifyDialog =
                ARouter.getInstance().build("/dialog/VipInviteSuccessFragment")
                    .withSerializable("invite_info", inviteInfo.vipInfo)
                    .navigation(MainApplication.instance) as BaseDialogFragment<*>
            if (isResume) {
                pictureNotifyDialog?.show(supportFragmentManager, "VipInviteSuccessFragment")
            } else {
                readyToShowDialog = true
            }
        } else {
            if (pictureNotifyDialog != null && pictureNotifyDialog?.isAdded == true) {
                pictureNotifyDialog?.dismissAllowingStateLoss()
                pictureNotifyDialog = null
            }
            pictureNotifyDialog =
                ARouter.getInstance().build("/dialog/VipInviteDoingFragment")
                    .withSerializable("invite_info", inviteInfo.vipInfo)
                    .navigation(MainApplication.instance) as BaseDialogFragment<*>
            if (isResume) {
                pictureNotifyDialog?.show(supportFragmentManager, "VipInviteDoingFragment")
            } else {
                readyToShowDialog = true
            }
        }
    }

    // 判断切换首页显示不同的页面
    private fun judgeHomePage() {
        // Home type 0 shows a back-to-course button and hides the VIP area and the course icon.
        // Any other type shows them, making this screen the top-level home.
        if (ConfigManager.instance.getHomeType() == 0) {
            backCourseImageView.visibility = View.VISIBLE
            vipRelativeLayout.visibility = View.GONE
            courseImg.visibility = View.INVISIBLE
            backCourseImageView.setOnClickListenerWithEffect {
                gotoCourseHome()
            }
        } else {
            backCourseImageView.visibility = View.GONE
            vipRelativeLayout.visibility = View.VISIBLE
            courseImg.visibility = View.VISIBLE
        }
    }

    /**
     * Position 0 goes to the course home only when it is the banner (iconShow); otherwise it is an
     * ordinary book.
     */
    private val homeItemClickListener = object : PicHomeAdapter.OnPicItemClickListener {
        override fun onClick(pos: Int, returnData: PictureModel?, view: View) {
            XLog.log(TAG, "homeItemClickListener $pos ${returnData?.id}")
            if (pos == 0) { //课程入口
                if (iconShow) {
                    ReportConstants.report("poetry_homepage_click_banner")
                    gotoCourseHome()
                } else {
                    goToLearnMainActivity(returnData)
                }
            } else {
                goToLearnMainActivity(returnData)
            }
        }
    }

    companion object {
        /**
         * Log tag used by every XLog call in this class.
         */
        const val TAG = "PictureHomeActivity"
    }
}
