/*
 * Implements a speech-recognition button with three states: inactive, active (waiting for a tap)
 * and recording. The caller must call init(context) before anything reaches the recognizer, then
 * set the listener, then call prepare to arm the button. A tap while active starts recording and a
 * countdown. A second tap, the countdown ending, or a recognizer callback reports text to the
 * listener and drops back to inactive. Delayed runnables show a guide animation or expire the
 * question with an error, and onPause/onResume stop and restart work based on the current state.
 */
package com.baijiahulian.maodou.poet.talk

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.aliyun.svideo.common.utils.ThreadUtils
import com.ixtavan.ei.common.ext.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.DeviceUtils
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.maodou.extern_course.CourseFileConfig
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.poet.recognize.AudioDetectorInfoModel
import com.baijiahulian.maodou.poet.recognize.ILiveCourseRecognizeActionManager
import com.baijiahulian.maodou.poet.recognize.ILiveCourseRecognizeListener
import com.baijiahulian.maodou.poet.recognize.LiveCourseRecognizeActionDataEntity
import com.baijiahulian.maodou.poet.recognize.LiveCourseRecognizeActionManager
import com.baijiahulian.maodou.widget.CircleProgressBar

class QPoetTalkQuestionASRButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), ILiveCourseRecognizeListener {

  companion object {
    private const val TAG = "QVideoTalkQuestionASRButton"
    private const val state_none = 0 // 未激活
    private const val state_active = 1 // 激活
    private const val state_progress = 2 // 录音中
  }

  private var state = state_none
  /**
   * Lateinit, so cancel() or startASR() before init(context) throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var recognizeActionManager: ILiveCourseRecognizeActionManager
  private var listener: IQPoetTalkQuestionRootManager? = null

  private val micView: LottieAnimationView
  private val countDownProgress: CircleProgressBar
  private val guideView: LottieAnimationView
  private val button: ImageView
  private val enabledMic: View
  /**
   * Once set true it is never cleared, so prepare schedules the guide at most once per view
   * instance.
   */
  private var guideShown = false
  private var timer: CountDownTimer? = null
  /**
   * Recording countdown length in milliseconds; it stays -1 until prepare supplies a value.
   */
  private var totalDuration = -1L
  private var expireTimeOut: Long = 0
  private var notifyTimeOut: Long = 0
  private var evalLang: Int = 1
  /**
   * Latest non-blank partial text; startASR resets it, and it is reported as "" when still null.
   */
  private var userSpeechContent: String? = null

  init {
    val mView = if (DeviceUtils.isPad(context))
      R.layout.layout_question_video_talk_asrbutton_pad
    else
      R.layout.layout_question_video_talk_asrbutton
    LayoutInflater.from(context).inflate(mView, this)
    setBackgroundColor(Color.TRANSPARENT)
    clipChildren = false
    clipToPadding = false
    micView = findViewById(R.id.mic_view)
    countDownProgress = findViewById(R.id.count_down_progress)
    guideView = findViewById(R.id.talkguide)
    button = findViewById(R.id.button_main)
    enabledMic = findViewById(R.id.enabled_mic)
    // Starts with the same visuals that state_none sets, so the first changeToState(state_none)
    // changes nothing visible.
    showStartButton(false)
    showHideMic(show = false, isRecording = false)
    countDownProgress.visibility = View.GONE
    initClickListener()
  }

  /**
   * Registers this view as the recognizer's listener, so the
   * onRecognizing/onError/onSuccess/onSilent overrides below receive its results.
   */
  fun init(context: Context) {
    recognizeActionManager = LiveCourseRecognizeActionManager(context).also { it.setRecognizeListener(this) }
  }

  private fun showStartButton(show: Boolean) {
    if (show) {
      button.setImageResource(R.mipmap.enabledasr)
    } else {
      button.setImageResource(R.mipmap.disabledasr)
    }
  }

  /**
   * Taps in state_none do nothing; a tap while recording sends the partial text before cancel()
   * stops the recognizer and resets the state.
   */
  private fun initClickListener() {
    button.setOnClickListenerWithoutEffect {
      when (state) {
        state_progress -> {
          listener?.onASRFinish(userSpeechContent ?: "")
          cancel()
        }
        state_active -> {
          changeToState(state_progress)
          startASR()
        }
      }
    }
  }


  private fun cancelCountDown() {
    timer?.cancel()
    timer = null
    countDownProgress.visibility = View.GONE
  }

  /**
   * Example: with duration 5000 the progress bar's max is 5000 and ticks arrive every 100 ms; at
   * millisUntilFinished = 3000 the progress is 5000 - 3000 = 2000.
   */
  private fun startCountDown(duration: Long) {
    countDownProgress.visibility = View.VISIBLE
    countDownProgress.setProgressNow(0)
    countDownProgress.maxProgress = duration.toInt()
    timer = object : CountDownTimer(duration, 100) {
      override fun onTick(millisUntilFinished: Long) {
        countDownProgress.setProgressNow((duration - millisUntilFinished).toInt())
      }

      override fun onFinish() {
        countDownProgress.visibility = View.GONE
        listener?.onASRFinish(userSpeechContent ?: "")
        // Qualified so it calls the view's cancel(), which stops the recognizer and timers, rather
        // than the CountDownTimer's own cancel.
        this@QPoetTalkQuestionASRButton.cancel()
      }
    }.also { it.start() }
  }

  /**
   * Builds audio dir + uid + "_detect.pcm"; a null userInfo makes StringBuilder append the text
   * "null" in place of the uid.
   */
  private fun getAudioPath(): String {
    val sb = StringBuilder()
    sb.append(CourseFileConfig.getAudioDir())
    sb.append(AuthManager.instance.userInfo?.uid)
    sb.append("_detect")
    sb.append(".pcm")
    return sb.toString()
  }

  /**
   * The user has responded, so the pending guide and expiry runnables are dropped before recording
   * begins.
   */
  private fun startASR() {
    userSpeechContent = null
    removeCallbacks(notifyRunnable)
    removeCallbacks(expireRunnable)

    val detectorInfo = AudioDetectorInfoModel(
      taskfrom = "",
      filePath = getAudioPath(),
      isCancel = false,
      evalLang = evalLang,
      enableDetector = true,
      maximumDuration = Long.MAX_VALUE,
      tag = "live_course_recognize_action_detector_task"
    )

    recognizeActionManager.startRecognizeAudio(detectorInfo)
    listener?.onASRStart()
  }

  /**
   * enabledMic is the idle icon and micView the recording animation; at most one of them is
   * visible after any call.
   */
  private fun showHideMic(show: Boolean, isRecording: Boolean) {
    if (isRecording) {
      enabledMic.visibility = View.GONE
      if (show) {
        // Skips restarting the animation when it is already playing.
        if (micView.isShown) return
        micView.visibility = View.VISIBLE
        micView.playAnimWithoutSystemScaleValue()
      } else {
        micView.cancelAnimation()
        micView.visibility = View.GONE
      }
    } else {
      micView.cancelAnimation()
      micView.visibility = View.GONE
      if (show) {
        enabledMic.visibility = View.VISIBLE
      } else {
        enabledMic.visibility = View.GONE
      }
    }
  }

  /**
   * Equal states return early, so repeated resets from several callbacks do no extra work; state
   * is assigned before the view work is handed to ThreadUtils.runOnUiThread.
   */
  private fun changeToState(newState: Int) {
    if (newState == state) return
    state = newState
    hideGuide()
    ThreadUtils.runOnUiThread {
      when (newState) {
        state_none -> {
          showStartButton(false)
          cancelCountDown()
          showHideMic(show = false, isRecording = false)
        }
        state_active -> {
          showStartButton(true)
          cancelCountDown()
          showHideMic(show = true, isRecording = false)
        }
        state_progress -> {
          showStartButton(true)
          startCountDown(totalDuration)
          showHideMic(show = true, isRecording = true)
        }
      }
    }
  }

  fun setIQVideoTalkQuestionRootManager(iPoetTalkQuestionRootManager: IQPoetTalkQuestionRootManager) {
    listener = iPoetTalkQuestionRootManager
  }

  private fun showGuide() {
    guideShown = true
    guideView.visibility = View.VISIBLE
    guideView.playAnimWithoutSystemScaleValue()
  }

  private fun hideGuide() {
    guideView.cancelAnimation()
    guideView.visibility = View.GONE
  }

  /**
   * Shows the guide animation once notifyTimeOut passes without a tap.
   */
  private val notifyRunnable = Runnable {
    showGuide()
  }

  /**
   * Fires after expireTimeOut without a tap and reports error code 0 to the listener.
   */
  private val expireRunnable = Runnable {
    XLog.instance.debug(TAG, "expireRunnable run")
    changeToState(state_none)
    listener?.onASRError(0, "user no response")
  }

  /**
   * Example: prepare(10000, 3000, 0) schedules the guide at 3 s if it was never shown, schedules
   * no expiry because expireTimeOut is not positive, and gives a 10 s recording countdown once
   * tapped.
   */
  fun prepare(totalDuration: Long, notifyTimeOut: Long, expireTimeOut: Long) {
    this.totalDuration = totalDuration
    this.notifyTimeOut = notifyTimeOut
    this.expireTimeOut = expireTimeOut
    this.evalLang = 1
    removeCallbacks(notifyRunnable)
    if (!guideShown) postDelayed(notifyRunnable, notifyTimeOut)
    if (expireTimeOut > 0) {
      removeCallbacks(expireRunnable)
      postDelayed(expireRunnable, expireTimeOut)
    } else {
      removeCallbacks(expireRunnable)
    }
    // When the state is already active this returns early, so only the timers are re-armed.
    changeToState(state_active)
  }

  /**
   * Callbacks are removed first so a pending expiry cannot fire and report an error after the
   * cancel.
   */
  fun cancel() {
    removeCallbacks(notifyRunnable)
    removeCallbacks(expireRunnable)
    recognizeActionManager.cancel()
    changeToState(state_none)
  }

  /**
   * The state is left unchanged on purpose so onResume knows what to restart; in state_none
   * nothing is pending.
   */
  fun onPause() {
    when (state) {
      state_progress -> {
        cancelCountDown()
        recognizeActionManager.cancel()
      }
      state_active -> {
        removeCallbacks(notifyRunnable)
        removeCallbacks(expireRunnable)
      }
    }
  }

  /**
   * Recording restarts from zero, and startASR clears earlier text; an active button gets
   * full-length notify and expiry delays again instead of the time remaining.
   */
  fun onResume() {
    when (state) {
      state_progress -> {
        startCountDown(totalDuration)
        startASR()
      }
      state_active -> {
        prepare(totalDuration, notifyTimeOut, expireTimeOut)
      }
    }
  }

  /**
   * Blank partials are ignored so a pause in speech does not erase the last recognized text.
   */
  private fun update(newRecognized: String?) {
    if (!newRecognized.isNullOrBlank()) {
      userSpeechContent = newRecognized
    }
  }

  /**
   * The listener sees every hotword, even blank ones that update() does not store.
   */
  override fun onRecognizing(recognizeEntity: LiveCourseRecognizeActionDataEntity) {
    update(recognizeEntity.hotWord)
    listener?.onASRRecognizing(recognizeEntity.hotWord)
  }

  override fun onError(errorCode: Int, errorMsg: String, recognizeEntity: LiveCourseRecognizeActionDataEntity) {
    listener?.onASRError(errorCode, errorMsg)
    changeToState(state_none)
  }

  /**
   * The final result text is reported instead of the stored partial text.
   */
  override fun onSuccess(recognizeEntity: LiveCourseRecognizeActionDataEntity) {
    listener?.onASRFinish(recognizeEntity.result.text)
    changeToState(state_none)
  }

  /**
   * Silence ends the question with an empty answer instead of an error.
   */
  override fun onSilent(recognizeEntity: LiveCourseRecognizeActionDataEntity) {
    listener?.onASRFinish("")
    changeToState(state_none)
  }
}
