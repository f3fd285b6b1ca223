/*
 * Shows the result of a picture-poem recitation: the score, error and hint counts, the sentences
 * with their wrong characters colored, and either a new-record view or a star view, plus sharing,
 * retry and replay entry points. onCreate builds the list adapter first, then parseIntent picks
 * one of three sources: a passed record result when is_from_record is set, a server query through
 * the view model when is_new_record is set, or else a local PictureReciteModel scored by
 * PictureScoreUtils. The record and query paths both render through initDataFromRecord, which ends
 * with viewShow(true). The local path compares its score with highestScore to choose the layout.
 * pictureUploadResult is shared state that later supplies the share link, the opus id and the data
 * handed to the video screen.
 */
package com.baijiahulian.maodou.extend.ui

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common_share.helper.ShareHelper
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.data.Session2
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.learntools.adapter.RecitePoemResultAdapter
import com.baijiahulian.maodou.learntools.event.ReciteFinishEvent
import com.baijiahulian.maodou.learntools.model.PictureReciteResult
import com.baijiahulian.maodou.learntools.question.ReciteReportItem
import com.baijiahulian.maodou.learntools.ui.PictureReciteModel
import com.baijiahulian.maodou.learntools.viewmodel.PictureReadAndReciteViewModel
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.PictureScoreUtils
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.rxkotlin.addTo
import java.util.Random
import kotlinx.android.synthetic.main.extend_activity_picture_recite_result.*
import org.greenrobot.eventbus.EventBus

/**
 * Describe:背诵结果页面
 */
class ExtendPictureReciteResultActivity : BaseMvvmActivity<PictureReadAndReciteViewModel>(), View.OnClickListener {

    companion object {
        const val TAG = "PictureReciteResultActivity"
    }


    /**
     * Read from the "pictureModel" extra and null when that extra is absent; queryRecite
     * dereferences it with !!, so the new-record path needs it present.
     */
    private var mPictureModel: PictureModel? = null
    /**
     * Assigned in initView, which onCreate runs before parseIntent, because every data path calls
     * setData on it.
     */
    private lateinit var mPoemAdapter: RecitePoemResultAdapter

    /**
     * Together with mIsNewRecord, this selects the branch in parseIntent; when both are true, the
     * from-record branch wins.
     */
    private var mIsFromRecord: Boolean = false
    private var mIsNewRecord: Boolean = false
    /**
     * Despite its name, it is filled from data.audioPath and passed to the video screen under the
     * "videoLocalPath" key.
     */
    private var videoLocalPath: String = ""
    private var reciteResult = PictureReciteModel()
    /**
     * Replaced with the report items of the local score calculation each time initData runs.
     */
    private val pictureReciteUploadList = ArrayList<ReciteReportItem>()
    /**
     * Starts as a default object until the "record_result" extra or the server query replaces it;
     * it supplies highestScore, childCount, shareInfo and opusId.
     */
    private var pictureUploadResult = PictureReciteResult()
    /**
     * Kept only to be forwarded to the recitation screen when the user retries.
     */
    private var session = Session2()

    override fun getViewModelFactory(): ViewModelProvider.Factory =
            ViewModelFactoryHolder.getFactory()

    override fun getLayout(): Int {
        return R.layout.extend_activity_picture_recite_result
    }


    /**
     * The order matters: initView creates the adapter that parseIntent's data paths fill, and
     * initListener wires views whose handlers read state set by parseIntent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        parseIntent()
        initListener()
    }


    private fun initView() {
        mPoemAdapter = RecitePoemResultAdapter()
        resultRecyclerView.layoutManager = LinearLayoutManager(this)
        resultRecyclerView.adapter = mPoemAdapter
    }


    private fun queryRecite() {
        // The work runs off the main thread, and results arrive on the main thread through
        // ioToMain; the subscription is added to compositeDisposable below.
        mViewModel.queryPictureRecite(mPictureModel!!.courseId)
                .ioToMain()
                .subscribe({ result ->
                    XLog.d(TAG, "背诵记录查询：$result")
                    // initDataFromRecord does not read pictureUploadResult, so rendering before
                    // storing the result does not change what is shown.
                    initDataFromRecord(result.data.errorCount, result.data.hintCount, result.data.score, result.data.opusDesc)
                    //设置分享要的一些数据
                    pictureUploadResult = result
                    //获取音频网络地址
                    videoLocalPath = result.data.audioPath
                    XLog.d(TAG, "音频地址：$videoLocalPath")
                    mPictureModel?.highestScore = result.highestScore
                    // Tells listeners the course id and the server's score for this recitation.
                    EventBus.getDefault().post(ReciteFinishEvent(mPictureModel?.courseId, result.data.score))
                }, {
                    // On failure a message is shown and the retry button is offered.
                    it.printStackTrace()
                    Toast.makeText(this, "背诵结果查询失败，请重试", Toast.LENGTH_SHORT).show()
                    viewShow(false)


                })
                .addTo(compositeDisposable)

    }

    private fun initListener() {
        commonBack.setOnClickListenerWithEffect {
            onBackPressed()
        }

        againReciteImageView.setOnClickListenerWithEffect {
            goToPictureReciteActivity()
        }

        showOffImageView.setOnClickListenerWithEffect {
            // Each tap shows or hides the share options.
            if (shareGroup.visibility == View.GONE) {
                shareGroup.visibility = View.VISIBLE
            } else {
                shareGroup.visibility = View.GONE
            }
        }


        // Both retry buttons replace this screen with a new recitation screen.
        againChallengeImageView.setOnClickListenerWithEffect {
            goToPictureReciteActivity()
        }

        // All four share views route to onClick, which tells the friend and moments targets apart
        // by view identity.
        reportWeChatMoments.setOnClickListenerWithEffect(this)

        reportWeChatMomentsText.setOnClickListenerWithEffect(this)

        reportWeChatLogo.setOnClickListenerWithEffect(this)

        reportWeChatFriendsText.setOnClickListenerWithEffect(this)

        //查看视频
        playImageView.setOnClickListenerWithEffect {
            // videoLocalPath holds data.audioPath after the record or query paths. On the
            // local-result path it keeps its initial value.
            ARouter.getInstance().build("/ui/WatchVideoActivity")
                    .withString("videoLocalPath", videoLocalPath)
                    .withSerializable("recite_result", pictureUploadResult.data)
                    .withBoolean("is_from_record", mIsFromRecord)
                    .navigation(this)
        }
    }

    private fun shareCircle() {
        val shareInfo = pictureUploadResult.shareInfo
        // With no link there is nothing to share, so the tap does nothing.
        if (TextUtils.isEmpty(shareInfo.link)) return
        val desc = shareInfo.description
        val title = shareInfo.title
        val imageUrl = shareInfo.imageUrl
        // The opus id is appended with "&", which presumes the link already carries a query
        // string; for example, "x?a=1" with opusId 42 becomes "x?a=1&opusId=42".
        val link = shareInfo.link + "&opusId=" + pictureUploadResult.data.opusId
        XLog.d(TAG, "link:$link")

        // 1：朋友圈
        ShareHelper.share(1, link, imageUrl, title, desc)
    }

    /**
     * Same as shareCircle except for the share channel passed to ShareHelper.
     */
    private fun shareFriend() {
        val shareInfo = pictureUploadResult.shareInfo
        if (TextUtils.isEmpty(shareInfo.link)) return
        val desc = shareInfo.description
        val title = shareInfo.title
        val imageUrl = shareInfo.imageUrl
        val link = shareInfo.link + "&opusId=" + pictureUploadResult.data.opusId
        XLog.d(TAG, "link:$link")
        // 0：好友
        ShareHelper.share(0, link, imageUrl, title, desc)
    }

    private fun parseIntent() {
        mPictureModel = intent?.getSerializableExtra("pictureModel") as PictureModel?
        mIsFromRecord = intent.getBooleanExtra("is_from_record", false)
        mIsNewRecord = intent.getBooleanExtra("is_new_record", false)

        // The default Session2 is replaced only when the extra exists and really is a Session2.
        if (intent?.getSerializableExtra("session") != null && intent?.getSerializableExtra("session") is Session2) {
            session = intent?.getSerializableExtra("session") as Session2
        }

        XLog.d(TAG, "is_from_record:$mIsFromRecord  isNewRecord:$mIsNewRecord")
        if (intent?.getSerializableExtra("record_result") != null) {
            // A wrong type in "record_result" throws here and is caught, so pictureUploadResult
            // keeps its default value.
            try {
                pictureUploadResult = intent?.getSerializableExtra("record_result") as PictureReciteResult
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (mIsFromRecord) {//说明来自播放记录
            initDataFromRecord(pictureUploadResult.data.errorCount, pictureUploadResult.data.hintCount, pictureUploadResult.data.score, pictureUploadResult.data.opusDesc)
            videoLocalPath = pictureUploadResult.data.audioPath
            XLog.d(TAG, "音频地址：$videoLocalPath")
        } else if (mIsNewRecord) {//如果是刚完成录音，就立即查询结果
            queryRecite()
        } else {//否则根据传入的背诵结果计算展示
            // When this extra is missing, no data is rendered, and the page keeps the layout's
            // initial state.
            val reciteResultModel = intent?.getSerializableExtra("recite_result_model")
            if (reciteResultModel != null) {
                reciteResult = reciteResultModel as PictureReciteModel
                initData()
            }
        }
    }

    /**
     * 根据算出的分数播放对应的声音
     * @param score Int
     */
    private fun voiceByScore(score: Int) {
        XLog.d(TAG, "voiceByScore")
        // nextInt(5) gives 0 to 4, so random falls in the range 1 to 5.
        val random = (Random().nextInt(5)) + 1
        XLog.d(TAG, "随机数：$random")
        // Scores above 50 pick clips 6 to 10, and others pick clips 1 to 5; for example, score 80
        // with random 3 plays clip 8, while score 50 with random 3 plays clip 3.
        val name = "picture_recite_result_${(if (score > 50) random + 5 else random)}.mp3"
        MediaUtil.playMp3(name, 1)
    }

    /**
     * 根据记录结果初始化页面
     * @param errorCount Int
     * @param hintCount Int
     * @param score Int
     * @param opusDesc String
     */
    private fun initDataFromRecord(errorCount: Int, hintCount: Int, score: Int, opusDesc: String) {
        // Used by both the record path and the server-query path; the per-sentence data comes from
        // opusDesc, a JSON array of ReciteReportItem, and the rows are keyed by their position in
        // that array.
        try {
            // The try block covers both parsing and highlighting, so any failure leaves the
            // adapter without new data, but the counts, score and layout below are still set.
            val poemScores = mutableMapOf<Int, PoemScore>()
            //将json字符串转成 List<ReciteReportItem>
            val pictureReciteUploadBeanList: ArrayList<ReciteReportItem> = Gson().fromJson(opusDesc, object : TypeToken<ArrayList<ReciteReportItem?>?>() {}.type)
            XLog.d(TAG, "opusDesc : $opusDesc")
            XLog.d(TAG, "pictureReciteUploadBeanList : $pictureReciteUploadBeanList")
            val count = pictureReciteUploadBeanList.size
            for (i in 0 until count) {
                //聚合成UI需要的数据
                val poemScore = PoemScore()
                poemScore.score = pictureReciteUploadBeanList[i].sentenceScore
                val stringBuilder = SpannableStringBuilder(pictureReciteUploadBeanList[i].sentence)
                val indexArray = pictureReciteUploadBeanList[i].indexArray
                XLog.d(TAG, "error:$indexArray")
                // Each entry is a character offset into the sentence; the span covers that one
                // character, since a Char's string form has length 1.
                for (errorIndex in indexArray as MutableList<Int>) {
                    val error = errorIndex
                    stringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_F46A42)), error, error + stringBuilder[error].toString().length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                }
                poemScore.builder = stringBuilder
                poemScores[i] = poemScore
            }
            mPoemAdapter.setData(poemScores)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // The count is colored from offset 3 for as many characters as it has digits; for example,
        // errorCount 12 colors offsets 3 to 5. The catch keeps the page alive if the formatted
        // string is too short for that range.
        var resultString = resources.getString(R.string.picture_recite_error_result_error)
        resultString = String.format(resultString, errorCount)
        val span = SpannableString(resultString)
        try {
            span.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_F4573A, null)), 3, 3 + errorCount.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            XLog.d(TAG, "错误：${e.message}")
            e.printStackTrace()
        }
        errorTextView.text = span

        // Same scheme as the error line, with a green span over the hint count.
        var tipsString = resources.getString(R.string.picture_recite_error_result_tips)
        tipsString = String.format(tipsString, hintCount)
        val tips = SpannableString(tipsString)
        try {
            tips.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_7DE194, null)), 3, 3 + hintCount.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            XLog.d(TAG, "错误：${e.message}")
            e.printStackTrace()
        }
        tipsTextView.text = tips
        // This path shows the new-record layout whatever the score is.
        viewShow(true)
        Glide.with(coverImageView).load(mPictureModel?.coverUrl).into(coverImageView)
        newRecordScoreTextView.text = "${score}分"
        // The score voice starts 1000 ms after the view is set up.
        newRecordScoreTextView.postDelayed({ voiceByScore(score) }, 1000)
    }

    /**
     * 根据分数展示几星
     * @param score
     */
    private fun calculateStarShow(score: Int) {
        // A score of 0 uses INVISIBLE, which keeps the star's space in the layout, and returns
        // before any animation is loaded.
        if (score == 0) {
            starLottie.visibility = View.INVISIBLE
            return
        } else {
            starLottie.visibility = View.VISIBLE
        }

        val star = PictureScoreUtils.calculateStar(score)

        starLottie.imageAssetsFolder = "images"

        // Any star value other than 1 or 2 falls to the three-star animation.
        when (star) {
            1 -> {
                starLottie.setAnimation("lottie_one_star.json")
            }
            2 -> {
                starLottie.setAnimation("lottie_two_star.json")
            }
            else -> {
                starLottie.setAnimation("lottie_three_star.json")
            }
        }

        starLottie.playAnimOnViewWithoutSystemScaleValue(starLottie)
    }

    /**
     * Local path: the score is computed on the device from reciteResult, not fetched from the
     * server.
     */
    private fun initData() {
        //首先根据reciteResult计算分数、错字、提示
        val result = PictureScoreUtils.calculateScore(reciteResult)
        val errorCount = result.errorCount
        val hintCount = result.hintCount
        val score = result.score
        val poemScores = result.poemScoreMap
        // On this path, childCount and highestScore come from "record_result" if it was passed,
        // and otherwise they stay at the default object's values.
        val childCount = pictureUploadResult.childCount

        pictureReciteUploadList.clear()
        pictureReciteUploadList.addAll(result.reportItems)
        mPoemAdapter.setData(poemScores)

        XLog.d(TAG, "错字个数:$errorCount")
        XLog.d(TAG, "提示个数:$hintCount")
        var resultString = resources.getString(R.string.picture_recite_error_result_error)
        // Unlike initDataFromRecord, this path passes the counts to String.format as strings.
        resultString = String.format(resultString, errorCount.toString())
        val span = SpannableString(resultString)
        try {
            span.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_F4573A, null)), 3, 3 + errorCount.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        errorTextView.text = span

        var tipsString = resources.getString(R.string.picture_recite_error_result_tips)
        tipsString = String.format(tipsString, hintCount.toString())
        val tips = SpannableString(tipsString)
        try {
            tips.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_7DE194, null)), 3, 3 + hintCount.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        tipsTextView.text = tips

        XLog.d(TAG, "分数:$score")

        // The comparison is strict, so tying the best score is not a new record; for example, with
        // highestScore 80, a score of 81 is a new record and 80 is not.
        if (score > pictureUploadResult.highestScore) {
            XLog.d(TAG, "新纪录")
            viewShow(true)
            Glide.with(coverImageView).load(mPictureModel?.coverUrl).into(coverImageView)
            newRecordScoreTextView.text = "${score}分"
            newRecordScoreTextView.postDelayed({ voiceByScore(score) }, 1000)
            // On this path, the finish event is posted only for a new record.
            EventBus.getDefault().post(ReciteFinishEvent(mPictureModel?.courseId, score))
        } else {
            XLog.d(TAG, "不是新纪录")
            viewShow(false)
            // viewShow(false) makes the star visible first, then calculateStarShow hides it again
            // for a score of 0.
            calculateStarShow(score)
            notNewRecordScoreTextView.text = "${score}分"
            highestTextView.text = "最高分  ${pictureUploadResult.highestScore}"
            exceedTextView.text = String.format(getString(R.string.picture_recite_result_more_childern), childCount.toString())
            exceedTextView.postDelayed({ voiceByScore(score) }, 1000)
        }

    }


    /**
     * 展示在是否新纪录条件下
     * @param isNewRecord Boolean true：新纪录
     */
    private fun viewShow(isNewRecord: Boolean) {
        // The two branches switch between mutually exclusive view sets: cover, play button and
        // bottom bar for a new record, or star, score, and retry button otherwise.
        if (isNewRecord) {
            starLottie.visibility = View.GONE
            notNewRecordScoreTextView.visibility = View.GONE
            highestTextView.visibility = View.GONE
            exceedTextView.visibility = View.GONE
            againReciteImageView.visibility = View.GONE
            newRecordLabel.visibility = View.VISIBLE
            coverBgImageView.visibility = View.VISIBLE
            coverImageView.visibility = View.VISIBLE
            playImageView.visibility = View.VISIBLE
            newRecordScoreTextView.visibility = View.VISIBLE
            bottomLinearLayout.visibility = View.VISIBLE
        } else {
            starLottie.visibility = View.VISIBLE
            notNewRecordScoreTextView.visibility = View.VISIBLE
            highestTextView.visibility = View.INVISIBLE
            exceedTextView.visibility = View.GONE
            againReciteImageView.visibility = View.VISIBLE
            newRecordLabel.visibility = View.GONE
            coverBgImageView.visibility = View.GONE
            coverImageView.visibility = View.GONE
            playImageView.visibility = View.GONE
            newRecordScoreTextView.visibility = View.GONE
            bottomLinearLayout.visibility = View.GONE
        }
    }


    /**
     * The session and picture model are passed on so the new screen can restart the same
     * recitation.
     */
    private fun goToPictureReciteActivity() {
        ARouter.getInstance().build("/extend/ExtendPictureReciteActivity")
                .withSerializable("pictureModel", mPictureModel)
                .withSerializable("session", session)
                .navigation(this)
        // Finishing this screen means Back from the new recitation screen does not return to this
        // result.
        finish()
    }

    override fun onClick(v: View?) {
        if (v == reportWeChatLogo || v == reportWeChatFriendsText) {
            shareFriend()
        } else if (v == reportWeChatMoments || v == reportWeChatMomentsText) {
            shareCircle()
        }
    }


}
