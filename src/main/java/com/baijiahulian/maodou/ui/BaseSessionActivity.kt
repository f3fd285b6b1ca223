/*
 * Runs a chain of Lottie cloud transitions for course sessions and reports answer results through
 * a CourseDataViewModel. The chain runs as follows: when the lottieTransition animation ends,
 * showCloudEnter starts. When the enter clouds end, media is released and cloudEnterAnimEnd runs.
 * Unless needChangeCloudAfterWebViewLoad says to wait, showCloudClose then runs, and its end calls
 * cloudExitAnimEnd. The report method may first upload a recording, then calls reportInternal.
 * Both read or change the shared Constants.trainCamp and Constants.magicStoneNumber. Every Rx
 * subscription goes into compositeDisposable.
 */
package com.baijiahulian.maodou.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.http.exception.ApiException
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.NetWorkUtil
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.tos.TOSManager
import com.ixtavan.ei.tos.UploadCallback
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.CourseApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.v3.CourseInfo
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.spine.BaseSpineActivity
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.maodou.widget.FontTextView
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import java.io.File
import java.util.Timer
import java.util.concurrent.TimeUnit

/**
 * Subclasses must use a ViewModel that is a CourseDataViewModel, because upload and reportInternal
 * cast mViewModel to it and throw ClassCastException otherwise.
 */
abstract class BaseSessionActivity<VM : BaseViewModel> : BaseSpineActivity<VM>() {

    /**
     * Only cancelled and cleared in this class; it is nulled after cancel so later cancels are
     * no-ops.
     */
    private var tipsTimer: Timer? = null

    var hasClicked: Boolean = false
    private var titleAudioHasPlayed: Boolean = false

    var cloudEnterAnim: LottieAnimationView? = null
    var cloudExitAnim: LottieAnimationView? = null
    var lottieTransition: LottieAnimationView? = null
    var mLayoutGdx: FrameLayout? = null
    var gdxBackground: ImageView? = null

    /**
     * Starts as an empty CourseInfo, so it is never null even before a subclass fills it.
     */
    var courseInfo: CourseInfo = CourseInfo()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playBgMusic(false)
        // Views are looked up right after super.onCreate; any id missing from the layout leaves
        // its field null, and the null-safe calls below then skip that view.
        findView()
    }

    private fun findView() {
        cloudEnterAnim = findViewById(R.id.cloudEnterAnim)
        cloudExitAnim = findViewById(R.id.cloudExitAnim)
        lottieTransition = findViewById(R.id.lottieTransition)
        mLayoutGdx = findViewById(R.id.mLayoutGdx)
        gdxBackground = findViewById(R.id.gdxBackground)
    }

    fun cancelTipsTimer() {
        XLog.debug(TAG, "cancelTipsTimer")
        if (tipsTimer != null) {
            tipsTimer?.cancel()
            tipsTimer = null
        }
    }

    /**
     * Clears both flags before cancelling, so the next round starts with no click and no title
     * audio recorded.
     */
    fun resetTipsTimer() {
        XLog.debug(TAG, "resetTipsTimer")
        hasClicked = false
        titleAudioHasPlayed = false
        cancelTipsTimer()
    }

    private fun showCloudEnter() {
        XLog.debug(TAG, "showCloudEnter: ")
        cloudEnterAnim?.visibility = View.VISIBLE
        // The image folder is set before setAnimation so the images named in the JSON are found
        // under the "images" assets folder.
        cloudEnterAnim?.imageAssetsFolder = "images"
        cloudEnterAnim?.setAnimation("lottie_transition_enter.json")
        try {
            cloudEnterAnim?.playAnimOnViewWithoutSystemScaleValue(cloudEnterAnim)
        } catch (e: Exception) {
            e.printStackTrace()
            // If playback throws, the end handler is run directly with a throwaway ObjectAnimator
            // so the transition chain still moves on.
            cloudEnterAnimListener.onAnimationEnd(ObjectAnimator())
        }

        // The listener removes itself when it ends, so repeated calls do not stack listeners.
        cloudEnterAnim?.addAnimatorListener(cloudEnterAnimListener)
    }

    fun showCloudClose() {
        XLog.debug(TAG, "showCloudClose: ")
        cloudExitAnim?.visibility = View.VISIBLE
        cloudExitAnim?.imageAssetsFolder = "images"
        cloudExitAnim?.setAnimation("lottie_transition_exit.json")
        try {
            cloudExitAnim?.playAnimOnViewWithoutSystemScaleValue(cloudExitAnim)
        } catch (e: Exception) {
            e.printStackTrace()
            // Same fallback as the enter animation: a failed start still reaches cloudExitAnimEnd.
            cloudExitAnimListener.onAnimationEnd(ObjectAnimator())
        }

        cloudExitAnim?.addAnimatorListener(cloudExitAnimListener)
    }

    fun upload(file: File?) {
        // A null file does nothing; an empty configured dir falls back to "feihua".
        file?.let {
            var dir = ConfigManager.instance.getDir()
            if (TextUtils.isEmpty(dir)) {
                dir = "feihua"
            }

            var viewModel = mViewModel as CourseDataViewModel
            viewModel.upload(dir, file).ioToMain().subscribe({
                XLog.debug(TAG, "upload 上传成功: ${it.url}")
            }, {
                it.printStackTrace()
            }).addTo(compositeDisposable)
        }
    }

    /**
     * 上报答题结果；有录音时先把录音上传，再用上传后的路径上报
     */
    fun report(sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, voiceResult: String,
               voiceUrl: String, requestId: String, score: Int, learnDuration: Long) {
        XLog.debug(TAG, "report called score:$score voiceUrl:$voiceUrl")

        // Outside train camp the stone count grows at once, e.g. 10 plus stoneVal 3 gives 13. In
        // train camp the count is left alone and the limit card is shown instead.
        if (!Constants.trainCamp) {
            Constants.magicStoneNumber += stoneVal
            // The label is updated only after ADD_MAGIC_STONE_TIME ms, on the main thread.
            Observable.timer(ADD_MAGIC_STONE_TIME, TimeUnit.MILLISECONDS).ioToMain().subscribe {
                findViewById<FontTextView>(R.id.magicStoneNumber).text = Constants.magicStoneNumber.toString()
            }.addTo(compositeDisposable)
        } else {
            val ivCard = findViewById<ImageView>(R.id.magicStoneLimit)
            ivCard?.visibility = View.VISIBLE
        }

        XLog.debug(TAG, "report voiceResult: $voiceResult")
        XLog.debug(TAG, "report voiceUrl: $voiceUrl")

        // With no recording the upload is skipped and the empty voiceUrl is reported as is.
        if (voiceUrl.isEmpty()) {
            reportInternal(sessionId, uid, questionId, qTypeId, stoneVal, voiceResult,
                    voiceUrl, requestId, score, learnDuration)
        } else {
            // The courseId is 0 when the course for Constants.buyLink is not cached.
            val courseId = CourseManagerV3.getCourseFromCache(Constants.buyLink)?.courseModel?.courseId
                    ?: 0
            XLog.debug(TAG, "uploadToOss courseId: $courseId net: " + NetWorkUtil.getNetworkTypeName(CourseApplication.instance))
            // The key joins uid, courseId and a millisecond timestamp, e.g. course 12 gives
            // ops_audio/<uid>/12_<ms>/audio.wav, so each upload gets its own folder.
            val objectKey = "ops_audio/${AuthManager.instance.uid}/${courseId}_${System.currentTimeMillis()}/audio.wav"
            TOSManager.uploadFile(objectKey, File(voiceUrl), object : UploadCallback {
                override fun onSuccess(key: String) {
                    XLog.debug(TAG, "upload oss success")
                    // Reports the objectKey built above rather than the local file path.
                    reportInternal(sessionId, uid, questionId, qTypeId, stoneVal, voiceResult, objectKey,
                            requestId, score, learnDuration)
                }

                override fun onFailure(exception: Exception) {
                    XLog.debug(TAG, "upload error: ${exception.message}")
                    // Reporting goes ahead even when the upload fails, with an empty voiceUrl
                    // since no audio was stored.
                    reportInternal(sessionId, uid, questionId, qTypeId, stoneVal, voiceResult, "",
                            requestId, score, learnDuration)
                }
            })
        }
    }

    private fun reportInternal(sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, voiceResult: String,
                               voiceUrl: String, requestId: String, score: Int, learnDuration: Long) {
        // learnDuration is already the elapsed time in seconds and is sent as-is; 0 is sent as -1.
        val duration = if (learnDuration == 0L) -1L else learnDuration
        XLog.debug(TAG, "DURING = $duration")

        var viewModel = mViewModel as CourseDataViewModel
        viewModel.report(sessionId, uid, questionId, qTypeId, stoneVal, voiceResult,
                voiceUrl, requestId, score, duration)
                .ioToMain()
                .subscribe({
                    XLog.debug(TAG, "upload oss than report success")
                    // A successful report always clears train camp mode.
                    Constants.trainCamp = false
                }, {
                    XLog.debug(TAG, "report it.code: $it")
                    // Code U0005 turns train camp on and code "0" turns it off. Other errors leave
                    // the flag as it was, and the block monitor report is sent for every error.
                    if (it is ApiException) {
                        if (it.code == "U0005") {
                            Constants.trainCamp = true
                        } else if (it.code == "0") {
                            Constants.trainCamp = false
                        }
                    }
                    ReportConstants.reportBlockMonitor(
                            Constants.courseTitleForReport,
                            Constants.courseTitleWithOutCourseId,
                            qTypeId.toString(),
                            questionId,
                            error = "题型上报失败"
                    )
                    it.printStackTrace()
                }).addTo(compositeDisposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the timer and clears both flags so nothing from this screen outlives it.
        cancelTipsTimer()
        hasClicked = false
        titleAudioHasPlayed = false
    }

    /**
     * Not attached anywhere in this class; whoever attaches it gets the cloud enter animation
     * started when the transition ends.
     */
    var lottieTransitionListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            XLog.debug(TAG, "onAnimationEnd: lottieTransitionListener")
            showCloudEnter()
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {
            XLog.debug(TAG, "onAnimationStart:lottieTransitionListener ")
        }
    }

    private val cloudEnterAnimListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            XLog.debug(TAG, "onAnimationEnd: cloudEnterAnimListener")
            // The media player is released before the subclass hook runs, so audio is stopped when
            // cloudEnterAnimEnd starts.
            MediaUtil.releasePlayer()
            cloudEnterAnimEnd()
            if (cloudEnterAnim != null) {
                cloudEnterAnim!!.removeAnimatorListener(this)
            }

            // When the subclass answers true, the enter clouds and the transition view stay
            // visible, and the subclass must call showCloudClose itself later.
            if (!needChangeCloudAfterWebViewLoad()) {
                showCloudClose()
                lottieTransition?.visibility = View.GONE
                cloudEnterAnim?.visibility = View.GONE
            }
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {
            XLog.debug(TAG, "onAnimationStart: cloudEnterAnimListener")
        }
    }

    private val cloudExitAnimListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            XLog.debug(TAG, "onAnimationEnd: cloudExitAnimListener")
            // The listener is detached before the subclass hook, so a replay started from
            // cloudExitAnimEnd attaches a fresh one.
            if (cloudExitAnim != null) {
                cloudExitAnim!!.removeAnimatorListener(this)
            }
            cloudExitAnimEnd()
            cloudExitAnim?.visibility = View.GONE
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {
            XLog.debug(TAG, "onAnimationStart: cloudExitAnimListener")
        }
    }

    abstract fun cloudEnterAnimEnd()

    abstract fun cloudExitAnimEnd()

    /**
     * Returning true holds the clouds closed after the enter animation instead of opening them at
     * once.
     */
    abstract fun needChangeCloudAfterWebViewLoad(): Boolean

    companion object {
        /**
         * Delay in milliseconds before the stone counter label shows the new total.
         */
        const val ADD_MAGIC_STONE_TIME = 900L
        private const val TAG = "BaseCourseActivity"
    }
}
