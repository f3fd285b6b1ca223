/*
 * Shows the current item of a radio playlist and drives a separate RadioService through EventBus,
 * without binding to it. On creation and on each new intent, the view model's playlist request
 * fills playList, picks a starting index (the service's own index while it runs and fits the
 * list), updates cover and title, then starts the service. Button taps and scrubbing post integer
 * action or position events, and the service posts RadioPlayEvent and RadioDuringEvent back, which
 * move currentPosition, switch the play icon and fill the time bar. playList, currentPosition and
 * playState mirror the service, and events arrive only between register in onCreate and unregister
 * in onDestroy. Each resume may also prompt the user to enable notifications.
 */
package com.baijiahulian.maodou.radio.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.dialog.CheckPushDialog
import com.baijiahulian.maodou.radio.model.RadioInfo
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.viewmodel.RadioViewModel
import com.baijiahulian.maodou.ui.RadioService
import com.baijiahulian.maodou.ui.RadioServiceActionEvent
import com.baijiahulian.maodou.ui.RadioServicePositionEvent
import com.baijiahulian.maodou.ui.RadioTransferActivity
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.TimeFormatter
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.ui.TimeBar
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_radio.*
import me.jessyan.autosize.AutoSizeCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RadioActivity : BaseMvvmActivity<RadioViewModel>(), View.OnClickListener {

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun getLayout(): Int = R.layout.activity_radio

    override fun onCreate(savedInstanceState: Bundle?) {
        XLog.debug(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        initView()
        initData()
        EventBus.getDefault().register(this)
    }

    /**
     * A reused instance reloads the playlist just as onCreate does; the reload ends in
     * startRadioService, which attaches no list while the service is live.
     */
    override fun onNewIntent(intent: Intent?) {
        XLog.debug(TAG, "onNewIntent")
        super.onNewIntent(intent)
        setIntent(intent)
        initData()
    }

    override fun onBackPressed() {
        isBackPress = true
        super.onBackPressed()
    }

    /**
     * Android calls this only when the manifest declares that the activity handles uiMode changes;
     * otherwise the activity is recreated. Both branches post the same action 7, and other uiMode
     * values post nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> {
                // 切换到日间模式
                EventBus.getDefault().post(RadioServiceActionEvent(7))
            }

            Configuration.UI_MODE_NIGHT_YES -> {
                // 切换到夜间模式
                EventBus.getDefault().post(RadioServiceActionEvent(7))
            }
        }
    }

    /**
     * onScrubMove does nothing, so the time labels change only when the service next posts a
     * RadioDuringEvent.
     */
    private val timeBarListener = object : TimeBar.OnScrubListener {
        override fun onScrubMove(timeBar: TimeBar, position: Long) {
        }

        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            // 2: pause
            EventBus.getDefault().post(RadioServiceActionEvent(2))
            // With playState at 2, the next radioStart tap takes the branch that posts 3.
            playState = 2
        }

        // This seeks, shows the pause icon and sets playState back to 3, playing.
        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            EventBus.getDefault().post(RadioServicePositionEvent(position))
            playState = 3
            radioStart.setImageResource(R.drawable.radio_pause)
        }
    }

    private fun startRadioService() {
        val intent = Intent(this@RadioActivity, RadioService::class.java)
        val bundle = Bundle()
        XLog.debug(
            TAG,
            "startRadioService : ${RadioService.IS_SERVICE_LIVE}  playList: $playList  position $currentPosition"
        )
        // While the service runs no list or position is attached, so it keeps what it is already
        // playing rather than being reset to this screen's list.
        if (!RadioService.IS_SERVICE_LIVE) {
            // The list travels as a Serializable ArrayList, so each RadioItemInfo must be
            // serializable too.
            bundle.putSerializable("play_info", playList)
            bundle.putInt("play_position", currentPosition)
            intent.putExtras(bundle)
        }
        // From API 26, a service started this way must call startForeground promptly or the system
        // stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    private fun initView() {
        radioLast.setOnClickListenerWithEffect(this)
        radioNext.setOnClickListenerWithEffect(this)
        // Each control ensures the service is running before posting its action code, so a tap
        // still works after the service has stopped. A running service is left as it is.
        radioStart.setOnClickListenerWithEffect(this)
        radioLearnBtn.setOnClickListenerWithEffect(this)
        commonBack.setOnClickListenerWithEffect { onBackPressed() }
        // exo_progress is the only source of scrub events for timeBarListener.
        exo_progress.addListener(timeBarListener)
    }

    override fun onResume() {
        // Rescales resource density against a 375-unit design height on every resume, before the
        // base class resumes.
        AutoSizeCompat.autoConvertDensityBaseOnHeight(resources, 375f)
        super.onResume()
        XLog.debug(
            TAG,
            "onResume START_RADIO_FROM_NOTIFICATION ${
                RadioTransferActivity.START_RADIO_FROM_NOTIFICATION
            }"
        )
        RadioTransferActivity.START_RADIO_FROM_NOTIFICATION
        isBackPress = false
        // Runs on every resume, so the prompt can show again after the user returns from the
        // settings screen.
        checkPushSwitchStatus()
    }

    override fun onDestroy() {
        XLog.debug(TAG, "onDestroy ${isBackPress}")
        XLog.debug(
            TAG,
            "onDestroy START_RADIO_FROM_NOTIFICATION ${
                RadioTransferActivity.START_RADIO_FROM_NOTIFICATION
            }"
        )
        // Unregistering first means events the service posts while stopping no longer reach this
        // finishing screen.
        EventBus.getDefault().unregister(this)
        // Clears the static flag so it does not carry over to the next launch.
        if (RadioTransferActivity.START_RADIO_FROM_NOTIFICATION) {
            RadioTransferActivity.START_RADIO_FROM_NOTIFICATION = false
        }
        // A running service is stopped with this screen.
        if (RadioService.IS_SERVICE_LIVE) {
            XLog.debug(TAG, "finish stop service")
            stopService(Intent(this@RadioActivity, RadioService::class.java))
        }

        super.onDestroy()
    }

    /**
     * Index into playList. initData bounds it when it is set, and getPlayInfo wraps it after each
     * step.
     */
    private var currentPosition: Int = 0
    private var isBackPress: Boolean = false
    /**
     * Starts empty, and initData replaces a null list with an empty one, so later code sees null
     * only through the nullable type.
     */
    private var playList: ArrayList<RadioItemInfo>? = ArrayList()
    private var radioInfo = RadioInfo()
    // 3: playing, 2: paused
    private var playState: Int = 3

    /**
     * The playlist request's error branch hides the player, shows the empty layout and plays a
     * sound. An empty list shows the same layout silently and never starts the service.
     */
    private fun initData() {
        mViewModel.getRadioPlayList()
            .ioToMain()
            .subscribe({
                XLog.debug(TAG, "接口返回数据：$it")
                radioInfo = it
                playList = it.playList
                if (playList == null) {
                    playList = ArrayList()
                }
                if (!playList.isNullOrEmpty()) {
                    radio_group.visibility = View.VISIBLE
                    // Resume from the service's index only while it runs and only while the index is
                    // inside the new list, for example index 4 with a list of 3 falls back to 0.
                    if (RadioService.IS_SERVICE_LIVE && playList!!.size > RadioService.currentPosition) {
                        currentPosition = RadioService.currentPosition
                        updateUI(RadioService.currentPosition)
                    } else {
                        currentPosition = 0
                        updateUI(0)
                    }
                    // Called even while the service is live. In that case the intent carries no
                    // extras.
                    startRadioService()
                } else {
                    radio_group.visibility = View.GONE
                    radioEmptyLayout.visibility = View.VISIBLE
                }
            },
                {
                    radio_group.visibility = View.GONE
                    radioEmptyLayout.visibility = View.VISIBLE
                    MediaUtil.playMp3("radio_empty.mp3", 1)
                }).addTo(compositeDisposable)
    }

    /**
     * ExoPlayer's TimeBar reads both values as milliseconds, and the same values feed the two text
     * labels.
     */
    private fun setDuringTime(time: Long, current: Long) {
        exo_progress.setDuration(time)
        exo_progress.setPosition(current)
        exo_position.text = TimeFormatter.format(current)
        exo_duration.text = TimeFormatter.format(time)
    }

    /**
     * Glide.with(this) ties the cover request to this activity's lifecycle. The circle crop is
     * applied as a bitmap transform.
     */
    private fun updateUI(position: Int) {
        XLog.debug(TAG, "updateUI：$position")
        if (playList.isNullOrEmpty()) return
        var mPosition = position
        // An empty playList shows nothing. An index past the end shows the first item instead.
        if (mPosition >= playList!!.size) {
            mPosition = 0
        }
        val info = playList!![mPosition]
        Glide.with(this)
            .asBitmap()
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .load(info.cover)
            .into(radioCoverImg)
        radioTitle.text = info.title
    }

    /**
     * Next and previous taps only post the action and leave currentPosition alone; the index moves
     * when the service answers with a RadioPlayEvent in playAction.
     */
    override fun onClick(v: View?) {
        when (v) {
            radioLast -> {
                if (!RadioService.IS_SERVICE_LIVE) {
                    startRadioService()
                }
                // 5: previous
                EventBus.getDefault().post(RadioServiceActionEvent(5))
            }
            radioNext -> {
                if (!RadioService.IS_SERVICE_LIVE) {
                    startRadioService()
                }
                // 4: next
                EventBus.getDefault().post(RadioServiceActionEvent(4))
            }
            radioStart -> {
                if (!RadioService.IS_SERVICE_LIVE) {
                    startRadioService()
                }
                // Toggles the state and the icon together: while playing (3) a tap posts 2 and
                // shows radio_start; otherwise it posts 3 and shows radio_pause.
                if (playState == 3) {
                    playState = 2
                    EventBus.getDefault().post(RadioServiceActionEvent(2))
                    radioStart.setImageResource(R.drawable.radio_start)
                } else {
                    playState = 3
                    EventBus.getDefault().post(RadioServiceActionEvent(3))
                    radioStart.setImageResource(R.drawable.radio_pause)
                }
            }
            radioLearnBtn -> {
                // Finishing runs onDestroy, which stops a live service.
                finish()
            }
        }
    }

    /**
     * Steps currentPosition and wraps it, for example size 3: index 2 with action 4 becomes 3,
     * then 0; index 0 with action 5 becomes -1, then 2. Action 6 leaves the index alone and only
     * shows the paused state. The returned item is not used by the shown callers.
     */
    private fun getPlayInfo(action: Int): RadioItemInfo {
        if (playList.isNullOrEmpty()) {
            return RadioItemInfo()
        }
        when (action) {
            4 -> {
                currentPosition++
            }
            5 -> {
                currentPosition--
            }
            6 -> {
                playState = 2
                radioStart.setImageResource(R.drawable.radio_start)
            }
        }
        // wrap around both ends of the list
        if (currentPosition < 0) {
            currentPosition = playList!!.size - 1
        }
        if (currentPosition >= playList!!.size) {
            currentPosition = 0
        }
        return playList!![currentPosition]
    }

    /**
     * EventBus's default POSTING mode runs this on the poster's thread, and it writes to views, so
     * the event must be posted from the main thread.
     */
    @Subscribe
    fun getDuringTime(event: RadioDuringEvent) {
        setDuringTime(event.duringTime, event.currentTime)
    }

    /**
     * Mirrors the service: 4 and 5 step and redraw the current item, 2 and 3 only set playState
     * and the icon, and any other action is ignored.
     */
    @Subscribe
    fun playAction(event: RadioPlayEvent) {
        XLog.debug(TAG, "RadioPlayEvent :${event.action} ")
        when (event.action) {
            4 -> {
                getPlayInfo(4)
                updateUI(currentPosition)
            }
            5 -> {
                getPlayInfo(5)
                updateUI(currentPosition)
            }
            2 -> {
                playState = 2
                radioStart.setImageResource(R.drawable.radio_start)
            }
            3 -> {
                playState = 3
                radioStart.setImageResource(R.drawable.radio_pause)
            }
        }
    }

    private fun checkPushSwitchStatus() {
        val manager = NotificationManagerCompat.from(this)
        // Prompts only while notifications are off and the view model's value is below 2.
        if (!manager.areNotificationsEnabled() && mViewModel.getRequestPushPermissionDialog() < 2) {
            showDialog()
        }
    }

    private fun showDialog() {
        // navigation returns the object behind the route, and the cast throws if that route
        // resolves to anything other than CheckPushDialog.
        val dialog = ARouter.getInstance()
            .build("/dialog/CheckPushDialog")
            .navigation(this) as CheckPushDialog
        // Both answers dismiss the dialog; only a true answer opens the settings screen first.
        dialog.setCheckPushListener { v ->
            if (v) {
                jumpToSetting()
                dialog.dismiss()
            }
            // 返回上一层
            else {
                dialog.dismiss()
            }
        }
        dialog.show(supportFragmentManager, "CHECK_PUSH_DIALOG")
    }

    private fun jumpToSetting() {
        Toast.makeText(MainApplication.instance, "请开启通知栏权限", Toast.LENGTH_LONG).show()
        val intent = Intent()
        // The extras cover several key names for the package and uid. If startActivity throws, the
        // same intent, with the earlier extras still on it, is retried with the application
        // details action.
        try {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            //跳转应用设置界面
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.putExtra("package", packageName)
            startActivity(intent)
        }
    }

    companion object {
        const val TAG = "radioActivity"
    }
}
