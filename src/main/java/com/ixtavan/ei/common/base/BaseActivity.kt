/*
 * Supplies a fullscreen, keep-screen-on base activity whose shell view comes from
 * ContentViewFactory and is filled with a StateLayoutManager root. onCreate sets the window flags,
 * installs the shell, then calls initStatusLayout, whose listeners forward state-view and retry
 * events to open hooks that subclasses override. getResources reapplies the global AutoSize
 * density on the main thread. isStateSaved tracks whether state has been saved, and playBgMusic
 * broadcasts a PlayMusic event through EventBus.
 */
package com.ixtavan.ei.common.base

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.ixtavan.ei.common.config.BgmStateManager
import com.ixtavan.ei.common.library.R
import com.ixtavan.ei.common.utils.XLog
import java.util.concurrent.atomic.AtomicInteger
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.external.ExternalAdaptInfo
import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity(),ITitleBar {
    protected var mStatusLayoutManager: StateLayoutManager? = null
    /**
     * True from onSaveInstanceState until the next onStart or onResume, so subclasses can tell
     * when state has already been saved.
     */
    protected var isStateSaved = false

    var retryCount = AtomicInteger(0)
    private var bgMusicState = false
    companion object{
        const val TAG = "BaseActivity"
        var originDensity = 0.0f
        val RETRY_MAX_COUNT: Int = -1
    }
    /**
     * Event payload that playBgMusic posts on the default EventBus; it carries the music flag
     * after any forcing to false.
     */
    class PlayMusic {
        var playMusicOrNot: Boolean = false
    }

    override fun onCreate(bundle: Bundle?) {
        // The flags are set before super.onCreate and setContentView, so the window is fullscreen
        // and keeps the screen on from the start.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(bundle)
        setContentView(
            ContentViewFactory.createContentView(
                LayoutInflater.from(this),
                this as ITitleBar
            )
        )
        supportActionBar?.hide()
        // Must run after setContentView, because the manager's root is added into baseContainer,
        // which only exists once the shell view is set.
        initStatusLayout()
        // The activity finishes only when baseContainer is missing; if the manager is null,
        // nothing is added and the activity stays open.
        mStatusLayoutManager?.run {
            findViewById<LinearLayout>(R.id.baseContainer)?.run {
                addView(rootLayout)
            } ?: finish()
        }

        // The second argument registers the callbacks recursively, so nested child fragments get
        // them too.
        supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentCallbacks(), true)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        isStateSaved = true
    }
    override fun onResume() {
        super.onResume()
        isStateSaved = false
    }

    override fun onStart() {
        super.onStart()
        isStateSaved = false
    }

    open fun onRetry() {
    }

    open fun onNetworkRetry() {
    }

    open fun onShowView(view: View, id: Int) {
    }

    open fun onHideView(view: View, id: Int) {
    }

    /**
     * Each listener forwards to the activity's open hook of the same name, so subclasses override
     * onRetry, onNetworkRetry, onShowView or onHideView instead of supplying listeners.
     */
    open fun initStatusLayout() {
        mStatusLayoutManager = StateLayoutManager.newBuilder(this)
            .setContentLayout(getLayout())
            .setContentView(getLayoutView())
            .setLoadingLayout(R.layout.library_layout_loading)
            .setNetworkErrorLayout(R.layout.library_layout_network_error)
            .setErrorLayout(R.layout.library_layout_error)
            .setErrorImageId(R.id.errorImage)
            .setErrorTipsId(R.id.errorTips)
            .setEmptyDataLayout(R.layout.library_layout_empty_data)
            .setEmptyDataImageId(R.id.emptyDataImage)
            .setEmptyDataTipsId(R.id.emptyDataTips)
            .setStateViewListener(object : StateViewListener {
                override fun onShowView(view: View, id: Int) {
                    this@BaseActivity.onShowView(view, id)
                }

                override fun onHideView(view: View, id: Int) {
                    this@BaseActivity.onHideView(view, id)
                }
            })
            .setOnNetworkListener(object : OnNetworkListener {
                override fun onNetworkRetry() {
                    this@BaseActivity.onNetworkRetry()
                }
            })
            .setOnRetryListener(object : OnRetryListener {
                override fun onRetry() {
                    this@BaseActivity.onRetry()
                }
            })
            .build()
    }

    /**
     * 加载布局
     */
    protected abstract fun getLayout(): Int

    /**
     * 获取加载布局实例，方便获取布局的子view用来初始化控件
     *
     * @return
     */
    protected open fun getLayoutView(): ViewGroup? {
        return null
    }


    fun showLoading() {
    }

    fun hideLoading() {
    }

    open fun needToResetDensity(): Boolean {
        return true
    }

    /**
     * Title bar defaults: each part returns null unless a subclass overrides it.
     */
    override fun getTitle(context: Context): String? {
        return null
    }

    override fun getMiddleView(context: Context): View? {
        return null
    }

    override fun getRightView(context: Context): View? {
        return null
    }

    override fun getLeftView(context: Context): View? {
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Density is reapplied only on the main thread, and only when this activity has no external
     * adapt info or that info is not width based; the superclass resources are returned in every
     * case.
     */
    override fun getResources(): Resources {
        val externalAdaptInfo: ExternalAdaptInfo? =
            AutoSizeConfig.getInstance().getExternalAdaptManager()
                .getExternalAdaptInfoOfActivity(javaClass)

        // 未按宽度进行三方适配时，在主线程重新应用全局的 AutoSize 密度
        if (externalAdaptInfo == null || !externalAdaptInfo.isBaseOnWidth()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
            }
        }
        return super.getResources()
    }

    /**
     * True only when the activity is neither destroyed nor finishing.
     */
    fun checkActivityLivingStatus(): Boolean {
        return !isDestroyed && !isFinishing
    }

    fun playBgMusic(playMusicOrNot:Boolean) {
        XLog
            .debug(TAG, "playBgMusic() called with: playMusicOrNot = [$playMusicOrNot]")
        // Skips a request that matches the state already stored, so repeated calls post nothing.
        if (bgMusicState == playMusicOrNot){
            return
        }
        bgMusicState = playMusicOrNot
        // When the manager reports state 2, the stored and posted flag is forced to false. For
        // example, with false stored, a call with true under state 2 stores and posts false, so
        // the next true call passes the check and posts again.
        if (BgmStateManager.instance.bgmState == 2){
            bgMusicState = false
        }
        EventBus.getDefault()
            .post(PlayMusic().apply { this.playMusicOrNot = bgMusicState })
    }
}
