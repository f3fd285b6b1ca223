/*
 * Shows a character animation on the stage view while a prompt audio plays, pausing the stage's
 * video during it and resuming it afterwards. run picks one of three paths from ruleModel.audio:
 * an empty value is only reported, a value starting with "http" is played directly, and anything
 * else is resolved to a local file. In both playing paths a one-shot entrance animation runs
 * first. Its end callback starts the audio, attaches completion and error listeners, and switches
 * the same Lottie view to a looping speaking animation, which the completion listener later hides
 * before restarting the video.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import android.text.TextUtils
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.MediaUtil

/**
 * Holds no state of its own; every view, model and listener is read from stageView when run
 * executes, not when the runnable is created.
 */
internal class ShowMaoDouSpeakRunnable(private val stageView: QReadOnSmallStageView) : Runnable {
    override fun run() {
        // An empty audio value only logs and reports here; the video and the animation view are
        // left untouched.
        if (TextUtils.isEmpty(stageView.ruleModel.audio)) {
            XLog.instance.debug("QReadOnSmallStageView", "准备音频为空,不处理")
            //上报无音频或者音频地址为空
            val params = HashMap<String, Any>()
            params["course"] = Constants.magicStoneNumber
            params["segment"] = Constants.readPoemPoetry
            params["subject_number"] = stageView.questionV3.index.toString()
            params["subject_type"] = "${stageView.questionV3.qTypeId}"
            params["condition"] = "error_audio_exception"
            // The same parameters, with condition "error_audio_exception", are sent from both
            // playback error listeners below, so missing audio and failed playback arrive under
            // one condition.
            ReportUtils.reportWithSelfServer("main_process", "problem_running_error", params)
        } else if (stageView.ruleModel.audio.startsWith("http")
                || stageView.ruleModel.audio.startsWith("https")) {
            //远程mp3
            stageView.videoListener?.stopPlay()
            // Inside this block, findViewById, ruleModel, questionV3 and videoListener resolve
            // against stageView, including inside the callbacks created here.
            with(stageView) {
                findViewById<LottieAnimationView>(R.id.maoDouHintLottie).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.maoDouHintLottie).setAnimation("small_stage/maodou_jump_top/data.json")
                findViewById<LottieAnimationView>(R.id.maoDouHintLottie).imageAssetsFolder = "small_stage/maodou_jump_top/images"
                // A repeat count of 0 plays the entrance animation once, so onAnimationEnd fires
                // and drives the rest of the sequence.
                findViewById<LottieAnimationView>(R.id.maoDouHintLottie).repeatCount = 0
                findViewById<LottieAnimationView>(R.id.maoDouHintLottie).pauseAnimation()
                findViewById<LottieAnimationView>(R.id.maoDouHintLottie).addAnimatorListener(object :
                    Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        XLog.instance.debug("QReadOnSmallStageView", "出现lottie播完")
                        // Removing the listener first keeps the looping animation set up below on
                        // the same view from re-entering this callback and starting the audio
                        // again.
                        findViewById<LottieAnimationView>(R.id.maoDouHintLottie).removeAnimatorListener(this)
                        // The remote URL is passed as is; the second argument is 2 here but 0 in
                        // the local-file path.
                        MediaUtil.playMp3(ruleModel.audio, 2)
                        // Listeners go on whatever getMediaPlayer returns right after playMp3; if
                        // that is null, none is set, so the view keeps looping and the video is
                        // not restarted.
                        MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                            findViewById<LottieAnimationView>(R.id.maoDouHintLottie).cancelAnimation()
                            findViewById<LottieAnimationView>(R.id.maoDouHintLottie).visibility = View.GONE
                            videoListener?.startPlay()
                        }
                        MediaUtil.getMediaPlayer()?.setOnErrorListener { mediaPlayer, i, i2 ->
                            val params = HashMap<String, Any>()
                            params["course"] = Constants.magicStoneNumber
                            params["segment"] = Constants.readPoemPoetry
                            params["subject_number"] = questionV3.index.toString()
                            params["subject_type"] = "${questionV3.qTypeId}"
                            params["condition"] = "error_audio_exception"
                            ReportUtils.reportWithSelfServer("main_process", "problem_running_error", params)
                            // Returning false from an Android MediaPlayer error listener makes the
                            // player also call the completion listener, so after a playback error
                            // the report is sent, then the view is hidden and the video restarted.
                            false
                        }
                        findViewById<LottieAnimationView>(R.id.maoDouHintLottie).cancelAnimation()
                        findViewById<LottieAnimationView>(R.id.maoDouHintLottie).setAnimation("small_stage/maodou_loop_speak/data.json")
                        findViewById<LottieAnimationView>(R.id.maoDouHintLottie).imageAssetsFolder = "small_stage/maodou_loop_speak/images"
                        // A value of -1 loops the speaking animation indefinitely; it stops only
                        // when the completion listener cancels it.
                        findViewById<LottieAnimationView>(R.id.maoDouHintLottie).repeatCount = -1
                        findViewById<LottieAnimationView>(R.id.maoDouHintLottie).pauseAnimation()
                        findViewById<LottieAnimationView>(R.id.maoDouHintLottie).playAnimOnViewWithoutSystemScaleValue(findViewById(R.id.maoDouHintLottie))
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator) {

                    }

                })
                // Starts the entrance animation; everything after this happens in onAnimationEnd
                // once that single play finishes.
                findViewById<LottieAnimationView>(R.id.maoDouHintLottie).playAnimOnViewWithoutSystemScaleValue(findViewById(R.id.maoDouHintLottie))
            }
        } else {
            // Values without an http prefix are looked up as local resources; a null result means
            // no local file is available.
            val file = ResourceManager.getResourceFile(stageView.ruleModel.audio)
            XLog.instance.debug("QReadOnSmallStageView", "file:" + file?.absolutePath)
            if (file != null) {
                stageView.videoListener?.stopPlay()
                with(stageView) {
                    stageView.findViewById<LottieAnimationView>(R.id.maoDouHintLottie).visibility = View.VISIBLE
                    findViewById<LottieAnimationView>(R.id.maoDouHintLottie).setAnimation("small_stage/maodou_jump_top/data.json")
                    findViewById<LottieAnimationView>(R.id.maoDouHintLottie).imageAssetsFolder = "small_stage/maodou_jump_top/images"
                    findViewById<LottieAnimationView>(R.id.maoDouHintLottie).repeatCount = 0
                    findViewById<LottieAnimationView>(R.id.maoDouHintLottie).pauseAnimation()
                    findViewById<LottieAnimationView>(R.id.maoDouHintLottie).addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {

                        }

                        override fun onAnimationEnd(animation: Animator) {
                            XLog.instance.debug("QReadOnSmallStageView", "出现lottie播完")
                            findViewById<LottieAnimationView>(R.id.maoDouHintLottie).removeAnimatorListener(this)
                            // Plays from the resolved file's absolute path, with 0 as the second
                            // argument.
                            MediaUtil.playMp3(file.absolutePath, 0)
                            MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                                findViewById<LottieAnimationView>(R.id.maoDouHintLottie).pauseAnimation()
                                findViewById<LottieAnimationView>(R.id.maoDouHintLottie).cancelAnimation()
                                findViewById<LottieAnimationView>(R.id.maoDouHintLottie).visibility = View.GONE
                                videoListener?.startPlay()
                            }
                            // Same report and false return as the remote error listener, so
                            // completion handling still runs after an error.
                            MediaUtil.getMediaPlayer()?.setOnErrorListener { _, _, _ ->
                                val params = HashMap<String, Any>()
                                params["course"] = Constants.magicStoneNumber
                                params["segment"] = Constants.readPoemPoetry
                                params["subject_number"] = questionV3.index.toString()
                                params["subject_type"] = "${questionV3.qTypeId}"
                                params["condition"] = "error_audio_exception"
                                ReportUtils.reportWithSelfServer("main_process", "problem_running_error", params)
                                false
                            }
                            findViewById<LottieAnimationView>(R.id.maoDouHintLottie).cancelAnimation()
                            findViewById<LottieAnimationView>(R.id.maoDouHintLottie).setAnimation("small_stage/maodou_loop_speak/data.json")
                            findViewById<LottieAnimationView>(R.id.maoDouHintLottie).imageAssetsFolder = "small_stage/maodou_loop_speak/images"
                            findViewById<LottieAnimationView>(R.id.maoDouHintLottie).repeatCount = -1
                            findViewById<LottieAnimationView>(R.id.maoDouHintLottie).pauseAnimation()
                            findViewById<LottieAnimationView>(R.id.maoDouHintLottie).playAnimOnViewWithoutSystemScaleValue(findViewById(R.id.maoDouHintLottie))
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationStart(animation: Animator) {

                        }

                    })
                    findViewById<LottieAnimationView>(R.id.maoDouHintLottie).playAnimOnViewWithoutSystemScaleValue(findViewById(R.id.maoDouHintLottie))
                }
            } else {
                // Unlike the empty-audio case, a missing local file is only logged, not reported,
                // and the video keeps playing.
                XLog.instance.debug("QReadOnSmallStageView", "本地音频为空,不处理")
            }
        }
    }
}
