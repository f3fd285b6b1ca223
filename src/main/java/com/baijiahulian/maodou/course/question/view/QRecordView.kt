package com.baijiahulian.maodou.course.question.view

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.exoplayer2.SimpleExoPlayer
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.audioFolderPath
import com.baijiahulian.maodou.view.AudioRecorderView
import com.baijiahulian.maodou.widget.FontTextView
import java.io.File

/**
 * Type 100: record the whole poem as a work. The poem (question.poemText: title｜dynasty
 * author｜line｜line…) is shown; the child records it (StartRecordWorksCallback splits the poem
 * into its lines when the take ends), the take is uploaded as the user's work (uploadWords) and
 * its scoring is polled (LoopOpusCallback) until it is done, which ends the question.
 */
class QRecordView : BaseQuestionView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** The lines of the poem, with their scores. */
    val poemScoreList: MutableList<PoemScore> = mutableListOf()

    var hasClickUploaded = false

    /** The page is stopped: the result players stay as they are. */
    var onPageStop = false

    var resultAudioExoPlayer: SimpleExoPlayer? = null
    var resultVideoExoPlayer: SimpleExoPlayer? = null

    /** The take. */
    val recordFile: File
        get() = File(FileUtils2.audioFolderPath(), "work_${questionV3.id}_${question.id}.wav")

    override fun getLayoutId(): Int = R.layout.q_record_layout

    override fun getType(): Int = 100

    override fun showQuestion() {
        super.showQuestion()
        findViewById<FontTextView>(R.id.stemText).text = question.poemText.replace("｜", "\n")
        val recorder = findViewById<AudioRecorderView>(R.id.recorderView)
        recorder.outputFile = recordFile
        recorder.callback = StartRecordWorksCallback(this)
    }

    /** The take is ready to be judged; here it goes up as the user's work. */
    fun startEvaluateAudio(labels: String, type: Int) {
        XLog.debug(TAG, "startEvaluateAudio type $type $labels")
        uploadWords()
    }

    /** Uploads the take as the user's work and polls its scoring. */
    fun uploadWords() {
        if (hasClickUploaded) return
        val file = recordFile
        if (!file.exists()) {
            showHideScoringLoading(false)
            showUploadFailedDialog()
            return
        }
        hasClickUploaded = true
        qListener?.uploadOpus(file, "0", 0, "", object : UploadOpusInterface {
            override fun onSuccess(requestId: String) {
                qListener?.loopOpus(requestId, LoopOpusCallback(this@QRecordView, requestId))
            }

            override fun onFailed() {
                hasClickUploaded = false
                showHideScoringLoading(false)
                showUploadFailedDialog()
            }
        }, "", 0, 0, 0, true)
    }

    fun showHideScoringLoading(show: Boolean) {
        findViewById<View>(R.id.scoringLoading)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** The upload failed: the child may try again. */
    fun showUploadFailedDialog() {
        AlertDialog.Builder(context)
            .setMessage(R.string.course_upload_failed)
            .setPositiveButton(R.string.course_retry) { dialog, _ ->
                dialog.dismiss()
                showHideScoringLoading(true)
                uploadWords()
            }
            .show()
    }

    fun releasePlayer() {
        resultAudioExoPlayer?.release()
        resultVideoExoPlayer?.release()
        resultAudioExoPlayer = null
        resultVideoExoPlayer = null
    }

    override fun onActivityStop() {
        super.onActivityStop()
        onPageStop = true
    }

    override fun onActivityResume() {
        super.onActivityResume()
        onPageStop = false
    }

    override fun releaseQuestion() {
        findViewById<AudioRecorderView>(R.id.recorderView)?.cancelRecord()
        releasePlayer()
        super.releaseQuestion()
    }

    companion object {
        private const val TAG = "QRecordView"
    }
}
