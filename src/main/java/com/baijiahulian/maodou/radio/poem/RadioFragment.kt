/*
 * Drives the radio screen, which plays a list of songs and poems through RadioPoemService. It
 * loads the user's entitlement and chosen content types, fetches a recommended or custom list,
 * sends it to the service in an Intent, and then mirrors the service's state from EventBus events.
 * Commands go out as RadioServiceActionEvent codes, and updates come back as RadioPlayEvent and
 * RadioDuringEvent, so the fragment registers on the bus in onViewCreated and unregisters in
 * onDestroyView. The current index is shared through the static
 * RadioPoemService.currentRadioPosition, and playState (2 paused, 3 playing) gates the spinning
 * cover animation.
 */
package com.baijiahulian.maodou.radio.poem

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.mvvm.DialogCloseClickListener
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.dialog.CheckPushDialog
import com.baijiahulian.maodou.radio.manager.RadioConfigManager
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.ui.RadioDuringEvent
import com.baijiahulian.maodou.radio.ui.RadioPlayEvent
import com.baijiahulian.maodou.radio.viewmodel.RadioPoemViewModel
import com.baijiahulian.maodou.ui.PaySuccessEvent
import com.baijiahulian.maodou.ui.RadioServiceActionEvent
import com.baijiahulian.maodou.ui.RadioServicePositionEvent
import com.baijiahulian.maodou.ui.RadioTransferActivity
import com.baijiahulian.maodou.ui.widgets.DefaultTimeBar
import com.baijiahulian.maodou.utils.AnimUtil
import com.baijiahulian.maodou.utils.TransferAnimListener
import com.baijiahulian.maodou.utils.TimeFormatter
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.maodou.widget.display.freeYuanti
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.ui.TimeBar

import io.reactivex.disposables.CompositeDisposable

import java.io.Serializable
import java.util.Collections
import java.util.HashMap

import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Besides hosting the screen, it is the click handler for the transport buttons and the
 * OverTimeListener registered with RadioFragmentOverTimeManager, which calls back to show a notice
 * or stop playback.
 */
class RadioFragment : Fragment(), View.OnClickListener, OverTimeListener {
    /**
     * Index of the shown item in playList, used to scroll the list. It changes only when
     * findPositionById finds a match or when the running service already holds a position inside
     * the list.
     */
    private var currentPosition: Int = 0
    private var isBackPress: Boolean = false
    private var rootView: View? = null
    private var listAdapter: RadioListAdapter? = null
    private var isScrollingToCurrent: Boolean = false
    /**
     * Popup content for locked items, filled asynchronously by loadNoPayPopup. While it is null,
     * tapping a locked item only logs.
     */
    private var radioNoPayPopBean: CommonRouteDialogBean? = null
    /**
     * 0 selects the recommended list and 1 the custom list. handlePlayList re-reads it from
     * RadioConfigManager, so the persisted value overrides this field.
     */
    private var currentRadioListName = 0//default show recommend list

    /**
     * Without the entitlement, recommended items from index 2 on can be locked, and the type
     * toggles and list switch are hidden.
     */
    private var hasRight: Boolean = false
    /**
     * Created lazily by findCachedView and emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View>? = null

    companion object {
        const val TAG = "RadioFragment"
        /**
         * Content filter sent to the view model: both kinds, songs only, or poems only.
         */
        const val TYPE_ALL = 1
        const val TYPE_SONG = 2
        const val TYPE_POETRY = 3
    }


    /**
     * Replaced wholesale by each list fetch. Its order is the order sent to the service as
     * play_info, and all positions index into it.
     */
    private var playList = ArrayList<RadioItemInfo>()
    /**
     * Reused buffer holding a shuffled copy of playList for random mode. It is rebuilt on every
     * startRadioService call.
     */
    private var randomPlayList = ArrayList<RadioItemInfo>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        XLog.d(TAG, "onCreateView")
        return inflater.inflate(R.layout.fragment_radio_layout, container, false).also {
            rootView = it
        }
    }

    /**
     * The requests start before initViews, but their callbacks rely on the adapter, layout manager
     * and click handlers that initViews sets up. The bus registration is what lets service
     * progress and state events reach this fragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        XLog.d(TAG, "onViewCreated ${this.hashCode()}")
        loadNoPayPopup()
        getRadioCheckType()
        initViews()
        setupRootViewKeys()

        RadioFragmentOverTimeManager.setListener(this)
        EventBus.getDefault()?.register(this)

        ReportConstants.report("poetry_enter_nursery_rhymes_page")
    }

    /**
     * Only queues a re-fetch of the entitlement. The queue is drained in onResume, so several
     * payments before one resume queue several re-fetches.
     */
    @Subscribe
    fun handlePaySuccess(event: PaySuccessEvent) {
        XLog.d(TAG,"handlePaySuccess is called")
        drawUIRunnableList.add(Runnable {
            getRadioCheckType()
        })
    }

    /**
     * Runs every queued task in insertion order, then empties the queue. It is called from
     * onResume only.
     */
    private fun runPendingDrawUI() {
        drawUIRunnableList.forEach {
            it.run()
        }
        drawUIRunnableList.clear()
    }


    /**
     * The root view must hold focus to receive key events, which is why it is made focusable in
     * touch mode and then focused.
     */
    private fun setupRootViewKeys() {
        rootView?.isFocusableInTouchMode = true
        rootView?.requestFocus()
        rootView?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
                // Only the key release is handled. Consuming it while the list is open keeps that
                // back press from reaching the activity, which would otherwise close the screen.
                if (event.action == KeyEvent.ACTION_UP) {
                    val radioListLayout = requireView().findViewById<ConstraintLayout>(R.id.radioListLayout)

                    if (radioListLayout.visibility == View.VISIBLE) {
                        requireView().findViewById<AppCompatImageView>(R.id.radioListBtn)
                                .performClick()
                        return@setOnKeyListener true
                    }
                }
            }
            // Any other key, or back while the list is hidden, falls through to the default
            // handling.
            return@setOnKeyListener false
        }
    }

    override fun onResume() {
        // Density is re-adapted before super.onResume so that anything laid out afterwards uses a
        // design height of 375.
        AutoSizeCompat.autoConvertDensityBaseOnHeight(resources, 375f)
        super.onResume()
        XLog.d(TAG, "onResume START_RADIO_FROM_NOTIFICATION ${RadioTransferActivity.START_RADIO_FROM_NOTIFICATION}")
        RadioTransferActivity.START_RADIO_FROM_NOTIFICATION
        // Applies work deferred by bus handlers, such as the entitlement re-fetch queued after a
        // payment.
        runPendingDrawUI()
        isBackPress = false

        // Runs on every resume, so returning from the settings screen re-evaluates the
        // notification state.
        checkPushSwitchStatus()
        RadioFragmentOverTimeManager.onResume()
    }


    override fun onPause() {
        super.onPause()

        RadioFragmentOverTimeManager.onPause()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        XLog.d(TAG, "onDestroyView $isBackPress")
        rootView?.setOnKeyListener(null)
        // Pairs with the registration in onViewCreated. Posting code 2, the same code the pause
        // button sends, pauses playback when the view goes away.
        EventBus.getDefault()?.unregister(this)
        EventBus.getDefault()?.post(RadioServiceActionEvent(2))
        // Listeners are removed before cancel because cancelling ends the set, and its end
        // listener would otherwise start it again while playState is 3.
        bgAnimSet.removeAllListeners()
        bgAnimSet.cancel()
        floatAnimators.forEach { it.cancel() }
        floatAnimators.clear()
        requireView().findViewById<AppCompatImageView>(R.id.radioBgBack).clearAnimation()
        requireView().findViewById<AppCompatImageView>(R.id.radioBgFront).clearAnimation()
        // Drops cached views that belong to the destroyed hierarchy.
        clearViewCache()
    }

    override fun onDestroy() {
        XLog.d(TAG, "onDestroy $isBackPress")
        XLog.d(TAG, "onDestroy START_RADIO_FROM_NOTIFICATION ${RadioTransferActivity.START_RADIO_FROM_NOTIFICATION}")
        // The static flag is reset when the fragment is destroyed, so a later fragment reads false
        // until something sets it again.
        if (RadioTransferActivity.START_RADIO_FROM_NOTIFICATION) {
            RadioTransferActivity.START_RADIO_FROM_NOTIFICATION = false
        }
        // clear disposes pending list, popup and report requests so their callbacks do not run
        // after destruction. The container itself stays usable.
        compositeDisposable.clear()
        super.onDestroy()

    }

    /**
     * Light and dark mode both post action 7 to the service. An undefined night mode posts
     * nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //深色模式
        when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> {//浅色模式
                EventBus.getDefault().post(RadioServiceActionEvent(7))
            }
            Configuration.UI_MODE_NIGHT_YES -> {//深色模式
                EventBus.getDefault().post(RadioServiceActionEvent(7))
            }
        }
    }

    /**
     * Keeps at least one box checked and maps the pair to a show type: both checked gives
     * TYPE_ALL, and one checked gives that type. Each accepted change is reported, and the
     * report's success reloads the list. Unchecking the last checked box re-checks it, which fires
     * this listener again as a check. For example, unchecking songs while poems is off ends with
     * songs checked and TYPE_SONG reported again.
     */
    private fun setupCheckBoxListeners() {
        requireView().findViewById<CheckBox>(R.id.songCheckBox).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                XLog.d(TAG, "儿歌被选中")
                currentRadioShowType = if (!requireView().findViewById<CheckBox>(R.id.poetryCheckBox).isChecked) {
                    TYPE_SONG
                } else {
                    TYPE_ALL
                }
                reportRadioCheckType(currentRadioShowType)
            } else {//取消儿歌
                XLog.d(TAG, "儿歌被取消")
                if (requireView().findViewById<CheckBox>(R.id.poetryCheckBox).isChecked) {
                    currentRadioShowType = TYPE_POETRY
                    reportRadioCheckType(currentRadioShowType)
                } else {
                    showToast("至少需要保留一个哦～")
                    requireView().findViewById<CheckBox>(R.id.songCheckBox).isChecked = true
                }
            }
        }
        // Mirror of the song listener with the two boxes swapped.
        requireView().findViewById<CheckBox>(R.id.poetryCheckBox).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                XLog.d(TAG, "古诗被选中")
                currentRadioShowType = if (!requireView().findViewById<CheckBox>(R.id.songCheckBox).isChecked) {
                    TYPE_POETRY
                } else {
                    TYPE_ALL
                }
                reportRadioCheckType(currentRadioShowType)
            } else {//取消古诗
                XLog.d(TAG, "古诗被取消")
                if (requireView().findViewById<CheckBox>(R.id.songCheckBox).isChecked) {
                    currentRadioShowType = TYPE_SONG
                    reportRadioCheckType(currentRadioShowType)
                } else {
                    showToast("至少需要保留一个哦～")
                    requireView().findViewById<CheckBox>(R.id.poetryCheckBox).isChecked = true
                }
            }
        }
    }


    /**
     * The level defaults to 1 and is taken from the host only when the host is a
     * RadioPoemActivity.
     */
    private fun goToEditActivity() {

        if (requireActivity() is RadioPoemActivity) {
            val pactivity = requireActivity() as RadioPoemActivity
            currentCourseLevel = pactivity.getCurrentLevel()
        }
        ARouter.getInstance().build("/radio/ui/RadioCustomEditActivity")
                .withInt("arg_param_current_level", currentCourseLevel)
                .navigation()
    }

    /**
     * Only the radioNoPayPop entry of the fetched map is kept. A failure leaves it null, which
     * disables the locked-item popup.
     */
    private fun loadNoPayPopup() {
        compositeDisposable.add(radioViewModel.getPopTransfer().ioToMain().subscribe({ map ->
            XLog.d(TAG, "getPopTransfer success:$map")
            radioNoPayPopBean = map["radioNoPayPop"]
        }, {
            it.printStackTrace()
        }))
    }

    /**
     * Scrubbing pauses playback when it starts and posts the chosen position when released.
     * Positions in between are not used.
     */
    private val timeBarListener = object : TimeBar.OnScrubListener {
        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            EventBus.getDefault()?.post(RadioServiceActionEvent(2))
            playState = 2
        }

        override fun onScrubMove(timeBar: TimeBar, position: Long) {

        }

        // Posts the released position as a seek and switches the button to the playing icon.
        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            EventBus.getDefault()?.post(RadioServicePositionEvent(position))
            requireView().findViewById<AppCompatImageView>(R.id.radioStart)
                    .setImageResource(R.drawable.playing_blue)
        }
    }


    /**
     * The list panel starts visible and dimmed, so the screen opens on the list.
     */
    private fun initViews() {
        requireView().findViewById<ConstraintLayout>(R.id.radioListLayout).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.radioListLayout).setBackgroundColor(requireActivity().resources.getColor(R.color.color_000000_70))
        requireView().findViewById<ImageView>(R.id.editImage).setOnClickListenerWithEffect { goToEditActivity() }
        // Switches between the recommended list (0) and the custom list (1). Leaving the
        // recommended list needs confirmation in a dialog, while leaving the custom list happens
        // at once. The report is sent on click with the list being left as its condition, before
        // any dialog answer.
        requireView().findViewById<FontTextView>(R.id.radioNoSelectedListTitle).setOnClickListenerWithEffect {
            XLog.d(TAG,"切换之前currentRadioListName:" + currentRadioListName)
            val map = HashMap<String, String>()
            if (currentRadioListName == 0) {
                val dialogFragment = ARouter.getInstance().build("/commonui/CommonStyleDialogFragment").withString("style", "radio_change_to_custom_list").navigation(requireContext()) as CommonStyleDialogFragment
                dialogFragment.btnOnClickListener = object : BtnOnClickListener {
                    override fun onRightClick(view: View?) {
                        super.onRightClick(view)
                        // The choice is persisted before handlePlayList because handlePlayList
                        // reads the list name back from RadioConfigManager.
                        currentRadioListName = 1
                        RadioConfigManager.getInstance().setRadioListName(currentRadioListName)
                        XLog.d(TAG,"切换之后currentRadioListName:" + currentRadioListName)
                        handlePlayList()
                        dialogFragment.dismiss()
                    }

                    override fun onLeftClick(view: View?) {
                        super.onLeftClick(view)
                        dialogFragment.dismiss()
                    }
                }
                dialogFragment.show(requireActivity().supportFragmentManager, "CommonStyleDialogFragment")
                map["condition"] = "推荐列表"

            } else if (currentRadioListName == 1) {
                currentRadioListName = 0
                RadioConfigManager.getInstance().setRadioListName(currentRadioListName)
                XLog.d(TAG,"切换之后currentRadioListName:" + currentRadioListName)
                handlePlayList()
                map["condition"] = "自定义列表"
            }

            ReportConstants.report("station_page_click_change_list", ReportConstants.createJSONObject(map))
        }

        requireView().findViewById<AppCompatImageView>(R.id.radioLast).setOnClickListenerWithEffect(this)
        requireView().findViewById<AppCompatImageView>(R.id.radioNext).setOnClickListenerWithEffect(this)
        requireView().findViewById<AppCompatImageView>(R.id.radioStart).setOnClickListenerWithEffect(this)
        requireView().findViewById<FontTextView>(R.id.radioLearnBtn).setOnClickListenerWithEffect(this)
        requireView().findViewById<AppCompatImageView>(R.id.playModeBtn).setOnClickListenerWithEffect(this)
        requireView().findViewById<AppCompatImageView>(R.id.playListBtn).setOnClickListenerWithEffect(this)
        // Pauses playback, stops the service if it is running, and closes the activity.
        requireView().findViewById<ImageView>(R.id.commonBack).setOnClickListenerWithEffect {
            XLog.d(TAG, "Click back btn")
            EventBus.getDefault()?.post(RadioServiceActionEvent(2))
            if (RadioPoemService.isServiceRunning) {
                XLog.d(TAG, "finish stop service")
                val serviceIntent = Intent(requireContext(), RadioPoemService::class.java)
                requireActivity().stopService(serviceIntent)
            }
            requireActivity().finish()
        }

        // A tap on the dimmed panel background closes the list, as the back key does.
        requireView().findViewById<ConstraintLayout>(R.id.radioListLayout).setOnClickListener(this)

        //progress listener
        requireView().findViewById<DefaultTimeBar>(R.id.exo_progress).addListener(timeBarListener)

        XLog.d(TAG,"上次使用的模式为： " + RadioConfigManager.getInstance().getPlayMode())
        // 0: list loop, 1: single loop, 2: random
        val mode = RadioConfigManager.getInstance().getPlayMode()
        // Restores the icon for the saved mode. Any other value leaves the layout's default icon,
        // and the service gets the saved mode either way.
        if (mode == 0) {
            requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_recycle_list)
        } else if (mode == 1) {
            requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_recycle_single)
        } else if(mode == 2) {
            requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_random)
        }
        RadioPoemService.setPlayMode(RadioConfigManager.getInstance().getPlayMode())

        requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).layoutManager =
                LinearLayoutManager(requireContext())

        listAdapter = RadioListAdapter(requireContext())
        listAdapter?.setOnClickListener(object : RadioListAdapter.OnRadioListItenClickListener {
            // A locked item shows the purchase popup and pauses playback. An unlocked item points
            // the service position at it, starts the service if it is not running, and posts
            // action 8. Either way a click report is sent.
            override fun onClick(position: Int, info: RadioItemInfo, view: View) {
                XLog.d(TAG, "click $position  info : $info")

                val lock_status:String
                if (info.isLocked) {
                    XLog.d(TAG, "点击的条目处于锁定状态，弹窗提示")
                    if (radioNoPayPopBean != null) {
                        (ARouter.getInstance().build("/dialog/routeDialog")
                                .withSerializable("can_buy_bean", radioNoPayPopBean as Serializable)
                                .navigation() as BaseDialogFragment<*>)
                                .also {
                                    // Closing the popup resumes playback: playState 3, action 3,
                                    // the playing icon, and the cover animation restarted.
                                    it.dialogCloseClickListener = object : DialogCloseClickListener {
                                        override fun closeClick() {
                                            XLog.d(TAG, "弹窗点击了关闭按钮,继续播放")
                                            playState = 3
                                            EventBus.getDefault()?.post(RadioServiceActionEvent(3))
                                            requireView().findViewById<AppCompatImageView>(R.id.radioStart)
                                                    .setImageResource(R.drawable.playing_blue)
                                            bgAnimSet.start()
                                        }
                                    }
                                }.show(requireActivity().supportFragmentManager, "radioRouteDialog")
                        // Playback pauses as soon as the popup is shown, not when it is closed.
                        playState = 2
                        EventBus.getDefault()?.post(RadioServiceActionEvent(2))
                        requireView().findViewById<AppCompatImageView>(R.id.radioStart)
                                .setImageResource(R.drawable.pause_blue)
                        bgAnimSet.pause()
                    } else {
                        XLog.d(TAG, "radioNoPayPopBean is null")
                    }
                    lock_status = "未解锁"
                } else {
                    // Sets currentPosition and the service's static position. If the service must
                    // be started, startRadioService resolves the same id again and sends that
                    // position.
                    findPositionById(info.id)
                    if (!RadioPoemService.isServiceRunning) {
                        startRadioService(info.id)
                    }
                    EventBus.getDefault()?.post(RadioServiceActionEvent(8))
                    lock_status = "已解锁"
                }

                val queryMap = HashMap<String,String>()

                // The subject is the song label when the name contains it, and the recitation
                // label otherwise.
                val subject:String = if(info.name.contains("儿歌")){
                    "儿歌"
                }else{
                    "诗朗诵"
                }

                // The course is the text from the first 《 through the first 》, both included. For
                // a name like X《Y》Z it is 《Y》, and if either mark is missing it is empty.
                val a1 = info.name.indexOf("《")
                val a2 = info.name.indexOf("》")
                if(a1!= -1 && a2 != -1){
                    queryMap["course"] = info.name.substring(a1,a2+1)
                }else{
                    queryMap["course"] = ""
                }

                queryMap["lock_status"] = lock_status
                queryMap["subject_type"] = subject
                queryMap["resource_name"] = info.name
                ReportConstants.report("radio_list_click_music", ReportConstants.createJSONObject(queryMap))
                XLog.d(TAG,"电台点击埋点:$queryMap")

            }
        })
        requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).adapter = listAdapter

        // Closing the list removes the dim first so that only the panel slides out. The panel is
        // hidden at the end of the slide unless the activity is going away. While the slide runs,
        // the adapter is refreshed and scrolled to currentPosition.
        requireView().findViewById<AppCompatImageView>(R.id.radioListBtn).setOnClickListenerWithEffect {
            requireView().findViewById<ConstraintLayout>(R.id.radioListLayout).setBackgroundColor(requireActivity().resources.getColor(R.color.transparent))
            AnimUtil.leaveFromRight(
                    requireView().findViewById<ConstraintLayout>(R.id.radioListLayout),LinearInterpolator(),object : TransferAnimListener {
                override fun onAnimEnd() {
                    if (!requireActivity().isDestroyed && !requireActivity().isFinishing) {
                        playRadioLottie(false)
                        requireView().findViewById<ConstraintLayout>(R.id.radioListLayout).visibility =
                                View.GONE
                    }
                }

                override fun onAnimStart() {

                }
            })
            listAdapter?.setPlayState(playState == 3)
            listAdapter?.setList(playList, hasRight)
            isScrollingToCurrent = true
            requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview)
                    .apply {
                        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(currentPosition, 0)
                    }
        }
    }

    /**
     * Loads the entitlement and saved show type, adapts the list panel to them, then sets the
     * boxes and loads the list. Without the entitlement, the toggles and list switch are hidden,
     * the list sits 64dp from the top instead of 90dp, and the recommended list is forced by
     * persisting 0. An error only hides the loading view.
     */
    private fun getRadioCheckType() {
        showLoadingView(true)
        compositeDisposable.add(radioViewModel.getRadioCheckType().ioToMain().subscribe({ checkStatus ->
            showLoadingView(false)
            XLog.d(TAG, "getRadioCheckType success:$checkStatus")
            currentRadioShowType = checkStatus.showType
            hasRight = checkStatus.hasRight
            if (!checkStatus.hasRight) {
                XLog.d(TAG, "没有权限，改成推荐列表")
                val layoutParams = requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = AutoSizeUtils.dp2px(requireActivity(), 64f)
                requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).layoutParams = layoutParams
                requireView().findViewById<FontTextView>(R.id.radioNoSelectedListTitle).visibility = View.INVISIBLE
                requireView().findViewById<CheckBox>(R.id.songCheckBox).visibility = View.GONE
                requireView().findViewById<CheckBox>(R.id.poetryCheckBox).visibility = View.GONE
                requireView().findViewById<View>(R.id.radioListBg).setBackgroundResource(R.drawable.radio_list_bg_no_vip)
                RadioConfigManager.getInstance().setRadioListName(0)
            } else {
                requireView().findViewById<CheckBox>(R.id.songCheckBox).typeface = freeYuanti
                requireView().findViewById<CheckBox>(R.id.poetryCheckBox).typeface = freeYuanti
                val layoutParams = requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = AutoSizeUtils.dp2px(requireActivity(), 90f)
                requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).layoutParams = layoutParams
                requireView().findViewById<FontTextView>(R.id.radioNoSelectedListTitle).visibility = View.VISIBLE
                requireView().findViewById<CheckBox>(R.id.songCheckBox).visibility = View.VISIBLE
                requireView().findViewById<CheckBox>(R.id.poetryCheckBox).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.radioListBg).setBackgroundResource(R.drawable.radio_list_bg)
            }
            // The boxes are set from the fetched type before handlePlayList persists nothing new
            // and fetches the list for that type.
            initCheckTypeState()
            handlePlayList()
        }, { e ->
            showLoadingView(false)
            XLog.d(TAG, "getRadioCheckType error:" + e.message)
        }))
    }

    /**
     * An unknown type checks both boxes without changing currentRadioShowType. Listeners are
     * attached after the boxes are set, so on the first call setting them reports nothing.
     */
    private fun initCheckTypeState() {
        XLog.d(TAG, "initCheckTypeState is called currentRadioShowType:$currentRadioShowType")
        when (currentRadioShowType) {
            TYPE_ALL -> {
                requireView().findViewById<CheckBox>(R.id.songCheckBox).isChecked = true
                requireView().findViewById<CheckBox>(R.id.poetryCheckBox).isChecked = true
            }
            TYPE_SONG -> {
                requireView().findViewById<CheckBox>(R.id.songCheckBox).isChecked = true
                requireView().findViewById<CheckBox>(R.id.poetryCheckBox).isChecked = false
            }
            TYPE_POETRY -> {
                requireView().findViewById<CheckBox>(R.id.songCheckBox).isChecked = false
                requireView().findViewById<CheckBox>(R.id.poetryCheckBox).isChecked = true
            }
            else -> {
                requireView().findViewById<CheckBox>(R.id.songCheckBox).isChecked = true
                requireView().findViewById<CheckBox>(R.id.poetryCheckBox).isChecked = true
            }
        }
        setupCheckBoxListeners()
    }

    private fun getRecommendPlayList() {
        showLoadingView(true)
        // Picks the sublist matching the show type, falling back to allList for an unknown type.
        compositeDisposable.add(radioViewModel.getRecommendPlayList(currentRadioShowType).ioToMain().subscribe({ courseList ->
            showLoadingView(false)
            XLog.d(TAG, "getRecommendPlayList success:$courseList")
            playList = when (currentRadioShowType) {
                TYPE_ALL -> courseList.allList
                TYPE_SONG -> courseList.songList
                TYPE_POETRY -> courseList.poetryList
                else -> courseList.allList
            }
            if (!hasRight) {
                XLog.d(TAG, "推荐列表获取没有权益")
                // the first two items stay unlocked
                for (i in 2 until playList.size) {
                    playList[i].isLocked = playList[i].freeType != 1
                }
            } else {
                XLog.d(TAG, "推荐列表获取有权益")
            }
            setDataForRecyclerView()
        }, { e ->
            showLoadingView(false)
            XLog.d(TAG, "getRecommendPlayList error:" + e.message)
            // On failure the empty text replaces the list.
            requireView().findViewById<FontTextView>(R.id.listIsEmptyText).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).visibility = View.GONE
        }))
    }

    /**
     * Same flow as the recommended fetch, except that no lock state is changed.
     */
    private fun getCustomPlayList() {
        showLoadingView(true)
        compositeDisposable.add(radioViewModel.getCustomPlayList(currentRadioShowType).ioToMain().subscribe({ courseList ->
            showLoadingView(false)
            XLog.d(TAG, "getCustomPlayList success:$courseList")
            playList = when (currentRadioShowType) {
                TYPE_ALL -> courseList.allList
                TYPE_SONG -> courseList.songList
                TYPE_POETRY -> courseList.poetryList
                else -> courseList.allList
            }
            setDataForRecyclerView()
        }, { e ->
            showLoadingView(false)
            XLog.d(TAG, "getCustomPlayList error:" + e.message)
            requireView().findViewById<FontTextView>(R.id.listIsEmptyText).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).visibility = View.GONE
        }))
    }

    /**
     * Reads the persisted list choice, labels the switch with the other list's name, and fetches
     * the chosen list. The edit button appears only for the custom list, and any value other than
     * 0 or 1 only logs.
     */
    private fun handlePlayList() {
        currentRadioListName = RadioConfigManager.getInstance().getRadioListName()
        XLog.d(TAG, "handlePlayList is called currentRadioListName:$currentRadioListName")
        when (currentRadioListName) {
            0 -> {
                XLog.d(TAG, "推荐播放列表")
                requireView().findViewById<FontTextView>(R.id.radioNoSelectedListTitle).text = "自定义列表"
                requireView().findViewById<FontTextView>(R.id.radioListTitle)
                        .setBackgroundResource(R.drawable.radio_recommend_list_bg)
                getRecommendPlayList()
                requireView().findViewById<ImageView>(R.id.editImage).visibility = View.GONE
            }
            1 -> {
                XLog.d(TAG, "自定义播放列表")
                requireView().findViewById<FontTextView>(R.id.radioNoSelectedListTitle).text = "推荐列表"
                requireView().findViewById<FontTextView>(R.id.radioListTitle)
                        .setBackgroundResource(R.drawable.radio_custom_list_bg)
                getCustomPlayList()
                requireView().findViewById<ImageView>(R.id.editImage).visibility = View.VISIBLE
            }
            else -> {
                XLog.d(TAG, "其他播放列表")
            }
        }
    }

    /**
     * Fills the adapter, then decides whether playback can start. If at least one item is
     * unlocked, it shows the player, rebuilds the animations, sends the list to the service, and
     * shows the service's position, or item 0. If every item is locked, it returns after filling
     * the adapter and leaves the rest of the screen unchanged. An empty list pauses the service
     * and shows the empty state.
     */
    private fun setDataForRecyclerView() {
        showLoadingView(false)
        listAdapter?.setList(playList, hasRight)
        if (playList.isNotEmpty()) {
            var isAllLocked = true
            for (i in 0 until playList.size) {
                if (!playList[i].isLocked) {
                    isAllLocked = false
                }
            }
            if (isAllLocked) {
                XLog.d(TAG, "所有课程都是锁定的，没法播放")
                return
            }
            XLog.d(TAG, "不是所有课程都是锁定的，可以播放")
            requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).visibility = View.VISIBLE
            requireView().findViewById<FontTextView>(R.id.listIsEmptyText).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.radioEmptyLayout).visibility = View.GONE
            requireView().findViewById<Group>(R.id.radio_group).visibility = View.VISIBLE
            startAnimations()
            // Called on every fill, even when the service is running, so each new list and shuffle
            // is sent to the service.
            startRadioService()
            // startRadioService has just set currentRadioPosition from the saved id. For example,
            // with the saved id at index 2 of a 3-item list and the service running, item 2 is
            // shown.
            if (RadioPoemService.isServiceRunning && playList.size > RadioPoemService.currentRadioPosition) {
                currentPosition = RadioPoemService.currentRadioPosition
                updateUI(RadioPoemService.currentRadioPosition)
            } else {
                updateUI(0)
            }
        } else {
            XLog.d(TAG, "数据为空，这时候暂停播放服务")
            EventBus.getDefault().post(RadioServiceActionEvent(2))
            clearTitle()
            requireView().findViewById<FontTextView>(R.id.listIsEmptyText).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.radioEmptyLayout).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.radio_group).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.radioCoverImg)
                    .setImageResource(R.drawable.radio_img_default)
            bgAnimSet.pause()
            requireView().findViewById<AppCompatImageView>(R.id.radioBgBack).clearAnimation()
            requireView().findViewById<AppCompatImageView>(R.id.radioBgFront).clearAnimation()
        }
    }

    /**
     * A successful report reloads the list, so the new type is stored before the list for it is
     * fetched. A failure only prints.
     */
    private fun reportRadioCheckType(showType: Int) {
        compositeDisposable.add(radioViewModel.radioTypeReport(showType).ioToMain().subscribe({
            XLog.d(TAG, "radioTypeReport success:$it")
            handlePlayList()
        }, {
            it.printStackTrace()
        }))
    }

    /**
     * The asset folder and animation are set each time the loading view is shown, and the
     * animation is cancelled when it is hidden.
     */
    private fun showLoadingView(isShow: Boolean) {
        if (isShow) {
            requireView().findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.VISIBLE
            requireView().findViewById<LottieAnimationView>(R.id.loadingAv).setImageAssetsFolder("images")
            requireView().findViewById<LottieAnimationView>(R.id.loadingAv).setAnimation("lottie_loading.json")
            requireView().findViewById<LottieAnimationView>(R.id.loadingAv).playAnimOnViewWithoutSystemScaleValue(requireView().findViewById<LottieAnimationView>(R.id.loadingAv))
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.GONE
            requireView().findViewById<LottieAnimationView>(R.id.loadingAv).cancelAnimation()
        }
    }

    /**
     * The list lottie loops endlessly while the list panel is open and is cancelled when the panel
     * closes.
     */
    private fun playRadioLottie(isPlay: Boolean) {
        XLog.d(TAG, "playRadioLottie is called isPlay:$isPlay")
        if (isPlay) {
            requireView().findViewById<LottieAnimationView>(R.id.radioPlayLottie).setImageAssetsFolder("radio/list/images")
            requireView().findViewById<LottieAnimationView>(R.id.radioPlayLottie).setAnimation("radio/list/data.json")
            requireView().findViewById<LottieAnimationView>(R.id.radioPlayLottie).repeatCount = ValueAnimator.INFINITE
            requireView().findViewById<LottieAnimationView>(R.id.radioPlayLottie).playAnimOnViewWithoutSystemScaleValue(requireView().findViewById<LottieAnimationView>(R.id.radioPlayLottie))
        } else {
            requireView().findViewById<LottieAnimationView>(R.id.radioPlayLottie).cancelAnimation()
        }
    }


    /**
     * Compares v with each looked-up view in order, and an unmatched view does nothing. Each
     * transport button first starts the service if it is not running, then posts its action.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<AppCompatImageView>(R.id.radioLast) -> {
                if (!RadioPoemService.isServiceRunning) {
                    startRadioService()
                }
                EventBus.getDefault()?.post(RadioServiceActionEvent(5))
            }

            requireView().findViewById<AppCompatImageView>(R.id.radioNext) -> {
                if (!RadioPoemService.isServiceRunning) {
                    startRadioService()
                }
                EventBus.getDefault()?.post(RadioServiceActionEvent(4))
            }

            requireView().findViewById<AppCompatImageView>(R.id.radioStart) -> {
                if (!RadioPoemService.isServiceRunning) {
                    startRadioService()
                }
                // Toggles between paused (2) and playing (3), keeping the icon, the cover
                // animation and the adapter's playing flag in step.
                if (playState == 3) {
                    playState = 2
                    EventBus.getDefault()?.post(RadioServiceActionEvent(2))
                    requireView().findViewById<AppCompatImageView>(R.id.radioStart)
                            .setImageResource(R.drawable.pause_blue)
                    bgAnimSet.pause()
                } else {
                    playState = 3
                    EventBus.getDefault()?.post(RadioServiceActionEvent(3))
                    requireView().findViewById<AppCompatImageView>(R.id.radioStart)
                            .setImageResource(R.drawable.playing_blue)
                    bgAnimSet.start()
                }
                listAdapter?.setPlayState(playState == 3)
            }

            requireView().findViewById<FontTextView>(R.id.radioLearnBtn) -> {
                goToEditActivity()
            }

            requireView().findViewById<AppCompatImageView>(R.id.playModeBtn) -> {
                changePlayMode()
            }

            requireView().findViewById<ConstraintLayout>(R.id.radioListLayout) -> {
                if (requireView().findViewById<ConstraintLayout>(R.id.radioListLayout).visibility == View.VISIBLE) {
                    requireView().findViewById<AppCompatImageView>(R.id.radioListBtn).performClick()
                }
            }

            requireView().findViewById<AppCompatImageView>(R.id.playListBtn) -> {
                requireView().findViewById<ConstraintLayout>(R.id.radioListLayout).visibility = View.VISIBLE
                playRadioLottie(true)

                // Slides the panel in. The dim and the scroll to currentPosition wait for the
                // slide to end, and the scroll is posted to the list's queue and skipped if the
                // activity is closing.
                AnimUtil.enterFromRightWithInterpolator(
                        requireView().findViewById<ConstraintLayout>(R.id.radioListLayout),LinearInterpolator(),object : TransferAnimListener {
                    override fun onAnimEnd() {
                        isScrollingToCurrent = true
                        requireView().findViewById<ConstraintLayout>(R.id.radioListLayout).setBackgroundColor(requireActivity().resources.getColor(R.color.color_000000_70))
                        XLog.d(TAG, "click playListBtn : $currentPosition")

                        requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).post {
                            if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
                                requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview)
                                        .apply {
                                            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(currentPosition, 0)
                                        }
                            }
                        }
                    }

                    override fun onAnimStart() {

                    }
                })
                ReportConstants.report("browse_station_page")
            }
        }
    }

    /**
     * Shows an item's cover and title and scrolls the list to it. A position past the end falls
     * back to 0: in a list of 5, position 5 shows item 0. An empty list does nothing, and
     * currentPosition is not changed here.
     */
    private fun updateUI(position: Int) {
        XLog.d(TAG, "updateUI：$position")
        if (playList.isEmpty()) return
        var finalPosition = position
        if (finalPosition >= playList.size) {
            finalPosition = 0
        }
        val info = playList[finalPosition]
        Glide.with(this)
                .asBitmap()
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .load(info.cover)
                .into(requireView().findViewById<AppCompatImageView>(R.id.radioCoverImg))
        requireView().findViewById<FontTextView>(R.id.radioTitle).text = info.name

        requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview)
                .apply {
                    (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(finalPosition, 0)
                }

        listAdapter?.setPlayState(playState == 3)
        listAdapter?.notifyDataSetChanged()
    }

    /**
     * Used when the list turns out empty.
     */
    fun clearTitle() {
        requireView().findViewById<FontTextView>(R.id.radioTitle).text = ""
    }

    // 2: paused, 3: playing
    private var playState = 3

    /**
     * Resolves radioId (by default the last played id from RadioConfigManager) to a position,
     * falling back to 0. It sends the list in order, a freshly shuffled copy and that position. On
     * O and later it starts as a foreground service, so the service must call startForeground soon
     * after.
     */
    private fun startRadioService(radioId: Int = RadioConfigManager.getInstance().getRadioId()) {
        val serviceIntent = Intent(requireContext(), RadioPoemService::class.java)

        val bundle = Bundle()
        XLog.d(TAG, "startRadioService : ${RadioPoemService.isServiceRunning}" +
                "  playList: $playList  position ${RadioPoemService.currentRadioPosition}")

        val beforeRadioId = radioId
        findPositionById(beforeRadioId)

        // Keeps the position sent to the service inside the list: a stale 4 for a list of 3
        // becomes 0.
        if (RadioPoemService.currentRadioPosition >= playList.size) {
            RadioPoemService.currentRadioPosition = 0
        }
        XLog.d(TAG,"上次播放的id为： $beforeRadioId" +
                "  查找到的位置为： ${RadioPoemService.currentRadioPosition}")

        // The shuffle is redone on every start, so the random order changes whenever the list is
        // resent.
        randomPlayList.clear()
        randomPlayList.addAll(playList)
        Collections.shuffle(randomPlayList)
        bundle.putSerializable("play_random_info", randomPlayList)
        bundle.putSerializable("play_info", playList)
        bundle.putInt("play_position", RadioPoemService.currentRadioPosition)
        serviceIntent.putExtras(bundle)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireContext().startForegroundService(serviceIntent)
        } else {
            requireContext().startService(serviceIntent)
        }
    }

    /**
     * Does a linear search for the first item with this id. An id of -1 never matches. On a miss
     * the service position becomes 0, but currentPosition keeps its old value.
     */
    private fun findPositionById(id: Int) {
        var isFound = false
        for ((index, item) in playList.withIndex()) {
            if (item.id == id && id != -1) {
                currentPosition = index
                RadioPoemService.currentRadioPosition = index
                isFound = true
                break
            }
        }

        if (!isFound) {
            XLog.d(TAG, "没有找到当前要播放的id：$id " + " currentRadioPosition 置为0")
            RadioPoemService.currentRadioPosition = 0
        }else{
            XLog.d(TAG,"找到当前要播放的id：$id" + " currentRadioPosition:" + RadioPoemService.currentRadioPosition)
        }
    }

    /**
     * Offers the push dialog only when notifications are off and the view model's counter is below
     * 2.
     */
    private fun checkPushSwitchStatus() {
        val notificationManager = NotificationManagerCompat.from(requireContext())
        val areNotificationsEnabled = notificationManager.areNotificationsEnabled()
        if (!areNotificationsEnabled && radioViewModel.getRequestPushPermissionDialog() < 2) {
            showCheckPushDialog()
        }
    }


    private fun showCheckPushDialog() {
        // The dialog is shown in the child fragment manager. Both answers dismiss it, and agreeing
        // also opens the settings.
        val dialogFragment = ARouter.getInstance().build("/dialog/CheckPushDialog").navigation(requireContext()) as CheckPushDialog
        dialogFragment.setCheckPushListener(object : CheckPushDialog.CheckPushListener {
            override fun onResult(isOpen: Boolean) {
                if (isOpen) {
                    openNotificationSettings()
                    dialogFragment.dismiss()
                } else {
                    dialogFragment.dismiss()
                }
            }

        })
        dialogFragment.show(childFragmentManager, "CHECK_PUSH_DIALOG")

    }

    /**
     * First tries the app's notification settings screen, passing the package and uid under the
     * standard extras and under plain keys. If starting that screen throws, the same intent is
     * retargeted at the app details screen.
     */
    private fun openNotificationSettings() {
        Toast.makeText(MainApplication.instance, "请开启通知栏权限", Toast.LENGTH_LONG).show()
        val intent = Intent()
        try {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, requireContext().applicationInfo.uid)

            intent.putExtra("app_package", requireContext().packageName)
            intent.putExtra("app_uid", requireContext().applicationInfo.uid)
            startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.putExtra("package", requireContext().packageName)
            startActivity(intent)
        }
    }

    /**
     * Replaced by startAnimations. The play controls pause and start it.
     */
    private var bgAnimSet = AnimatorSet()
    private var circleAnimSet = AnimatorSet()
    /**
     * Holds the endless float animations so they can be cancelled before new ones are built and in
     * onDestroyView.
     */
    private val floatAnimators = ArrayList<ObjectAnimator>()
    /**
     * Can be called repeatedly: old animators are cancelled and fresh ones built, so repeated list
     * loads do not stack animations.
     */
    private fun startAnimations() {
        floatAnimators.forEach { it.cancel() }
        floatAnimators.clear()
        bgAnimSet.removeAllListeners()
        bgAnimSet.cancel()
        bgAnimSet = AnimatorSet()

        // rotate the cover while playing
        val topBlueCircle = ObjectAnimator.ofFloat(requireView().findViewById<AppCompatImageView>(R.id.radioCover), "rotation", 0F, 360F)
        val topBlueBg = ObjectAnimator.ofFloat(requireView().findViewById<AppCompatImageView>(R.id.radioCoverImg), "rotation", 0F, 360F)
        bgAnimSet.apply {
            playTogether(
                    topBlueCircle,
                    topBlueBg
            )
            // Cover and ring make one full turn in 16 s, and the linear interpolator keeps the
            // speed constant.
            duration = 16000L
            interpolator = LinearInterpolator()
            // An AnimatorSet has no repeat count, so it restarts itself at each end while playing.
            // Once a cycle ends in the paused state, the set stays stopped until it is started
            // again.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (playState == 3) {
                        animation.start()
                    }
                }
            })
            start()
        }

        // Bobs 3dp down and back every 1.5 s, endlessly.
        ObjectAnimator.ofFloat(requireView().findViewById<AppCompatImageView>(R.id.radioBgBack), "translationY", 0f,
                AutoSizeUtils.dp2px(requireContext(), 3f).toFloat(), 0f).apply {
            duration = 1500L
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            floatAnimators.add(this)
            start()
        }

        ObjectAnimator.ofFloat(requireView().findViewById<AppCompatImageView>(R.id.radioBird), "translationY", 0f,
                AutoSizeUtils.dp2px(requireContext(), 3f).toFloat(), 0f).apply {
            duration = 1500L
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            floatAnimators.add(this)
            start()
        }

        // Starts 750 ms, half a cycle, later, so the front layer moves opposite the back layer.
        ObjectAnimator.ofFloat(requireView().findViewById<AppCompatImageView>(R.id.radioBgFront), "translationY", 0f,
                AutoSizeUtils.dp2px(requireContext(), 3f).toFloat(), 0f).apply {
            duration = 1500L
            startDelay = 750L
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            floatAnimators.add(this)
            start()
        }
    }

    /**
     * Cycles list loop (0), then single loop (1), then random (2), then back to list loop, and
     * persists the result. An unknown mode stays as it is.
     */
    private fun changePlayMode() {
        XLog.d(TAG, "before playmode : ${RadioPoemService.getPlayMode()}")

        val before = RadioPoemService.getPlayMode()
        if (before == 0) {
            RadioPoemService.setPlayMode(1)
            requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_recycle_single)
        } else if (before == 1) {
            RadioPoemService.setPlayMode(2)
            requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_random)
        } else if (before == 2) {
            RadioPoemService.setPlayMode(0)
            requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_recycle_list)
        }

        RadioConfigManager.getInstance().setPlayMode(RadioPoemService.getPlayMode())

        XLog.d(TAG, "after playmode : ${RadioPoemService.getPlayMode()}")
    }

    /**
     * Wraps the service's static position into range and returns that item. A position below 0
     * becomes the last index and one at or past the end becomes 0, so -1 in a list of 4 becomes 3.
     * An empty list returns a default item and leaves the position alone.
     */
    private fun getPlayInfo(action: Int): RadioItemInfo {
        if (playList.isEmpty()) {
            return RadioItemInfo()
        }

        if (RadioPoemService.currentRadioPosition < 0) {
            RadioPoemService.currentRadioPosition = playList.size - 1
        }

        if (RadioPoemService.currentRadioPosition >= playList.size) {
            RadioPoemService.currentRadioPosition = 0
        }

        return playList[RadioPoemService.currentRadioPosition]
    }

    /**
     * Both times are passed unchanged to the bar and to TimeFormatter, so they must share one
     * unit.
     */
    private fun setDuringTime(duringTime: Long, currentTime: Long) {
        requireView().findViewById<DefaultTimeBar>(R.id.exo_progress).setDuration(duringTime)
        requireView().findViewById<DefaultTimeBar>(R.id.exo_progress).setPosition(currentTime)

        requireView().findViewById<TextView>(R.id.exo_position).text = TimeFormatter.format(currentTime)
        requireView().findViewById<TextView>(R.id.exo_duration).text = TimeFormatter.format(duringTime)

    }


    /**
     * Tasks deferred until the next onResume.
     */
    private val drawUIRunnableList = mutableListOf<Runnable>()
    /**
     * Starts as the server's type, then follows the check boxes. It is sent with every list fetch.
     */
    private var currentRadioShowType = TYPE_ALL

    @Subscribe
    fun handleEditCustomListEvent(event: RadioCustomEditActivity.EditCustomListEvent) {
        XLog.d(TAG,"handleEditCustomListEvent is called")
        // EventBus delivers on the posting thread by default, so the reload is moved to the UI
        // thread.
        requireActivity().runOnUiThread {
            handlePlayList()
        }

    }

    @Subscribe
    fun handleCancelListEvent(event: RadioCustomEditActivity.CancelEditEvent) {
        XLog.d(TAG,"handleCancelListEvent is called")

    }


    /**
     * 进度更新
     */
    @Subscribe
    fun getDuringTime(event: RadioDuringEvent) {
        // Each progress tick also counts as player activity for the overtime manager.
        XLog.d(TAG, "RadioDuringEvent :${event.duringTime}   ${event.currentTime}")
        setDuringTime(event.duringTime, event.currentTime)

        RadioFragmentOverTimeManager.onPlayerRefresh()

    }

    /**
     * 更新播放状态
     */
    @Subscribe
    fun playAction(event: RadioPlayEvent) {
        XLog.d(TAG, "RadioPlayEvent :${event.action} ")
        // Actions 4 and 5 wrap the service position and show that item. Actions 2 and 3 mirror
        // pause and play from the service and notify the overtime manager, and 3 also redraws the
        // current item. Other actions are ignored.
        when (event.action) {
            4 -> {
                getPlayInfo(4)
                updateUI(RadioPoemService.currentRadioPosition)
            }

            5 -> {
                getPlayInfo(5)
                updateUI(RadioPoemService.currentRadioPosition)
            }

            2 -> {
                RadioFragmentOverTimeManager.onPlayerPause()

                playState = 2
                requireView().findViewById<AppCompatImageView>(R.id.radioStart).setImageResource(R.drawable.pause_blue)
            }

            3 -> {
                RadioFragmentOverTimeManager.onPlayerStart()

                playState = 3
                requireView().findViewById<AppCompatImageView>(R.id.radioStart).setImageResource(R.drawable.playing_blue)
                updateUI(RadioPoemService.currentRadioPosition)
            }
        }
    }

    /**
     * The fragment's context must be a FragmentActivity. The middle button only dismisses the
     * notice.
     */
    override fun showOverTimeDialog() {
        val dialogFragment = ARouter.getInstance().build("/commonui/CommonStyleDialogFragment")
                .withString("style", "audio_player_over_time_notice").navigation(context) as CommonStyleDialogFragment
        dialogFragment.btnOnClickListener = object : BtnOnClickListener {
            override fun onMiddleClick(view: View?) {
                dialogFragment.dismiss()
            }
        }
        dialogFragment.show((context as FragmentActivity).supportFragmentManager, "CommonStyleDialogFragment")
    }

    /**
     * Makes sure the service is up, then pauses it the same way the pause button does.
     */
    override fun stopPlayForOverTime() {
        if (!RadioPoemService.isServiceRunning) {
            startRadioService()
        }

        playState = 2
        EventBus.getDefault()?.post(RadioServiceActionEvent(2))
        requireView().findViewById<AppCompatImageView>(R.id.radioStart)
                .setImageResource(R.drawable.pause_blue)
        bgAnimSet.pause()
        listAdapter?.setPlayState(playState == 3)
    }

    /**
     * Scoped to the host activity, so fragments of that activity share one instance.
     */
    private val radioViewModel: RadioPoemViewModel by activityViewModels()
    private val compositeDisposable = CompositeDisposable()
    private var currentCourseLevel:Int = 1

    /**
     * Caches each found view by id. Misses are not cached, so the lookup is retried once the view
     * exists, and it returns null when there is no view.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![id]
        if (cached == null) {
            cached = view?.findViewById<View>(id)
            if (cached == null) return null
            viewCache?.put(id, cached)
        }
        return cached
    }

    /**
     * Called from onDestroyView so a recreated view never receives views from the old hierarchy.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }
}
