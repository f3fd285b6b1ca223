/*
 * Shows the outcome of a picture recitation in one of three modes, picked from the launching
 * intent: a saved record passed in, a record fetched from the view model, or a just-finished
 * recitation scored locally. parseIntent chooses the mode and routes to initDataFromRecord or
 * initData. Both fill the per-sentence adapter, the colored error and hint counts and the score,
 * then call viewShow to swap between the new-record layout (cover, playback, share) and the
 * star-and-best-score layout. pictureUploadResult is the shared state: it supplies the best score
 * to beat, the share info and the data handed to the playback screen.
 */
package com.baijiahulian.maodou.learntools.ui

import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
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
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.data.Session2
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.learntools.adapter.RecitePoemResultAdapter
import com.baijiahulian.maodou.learntools.event.ReciteFinishEvent
import com.baijiahulian.maodou.learntools.model.PictureReciteResult
import com.baijiahulian.maodou.learntools.question.ReciteReportItem
import com.baijiahulian.maodou.learntools.viewmodel.PictureReadAndReciteViewModel
import com.baijiahulian.maodou.common_share.helper.ShareHelper
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.PictureScoreUtils
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.rxkotlin.addTo
import java.io.Serializable
import java.util.Random
import kotlinx.android.synthetic.main.activity_picture_recite_result.*
import org.greenrobot.eventbus.EventBus

/**
 * Implements View.OnClickListener only for the four share views registered in initListener; every
 * other button uses a lambda.
 */
class PictureReciteResultActivity : BaseMvvmActivity<PictureReadAndReciteViewModel>(),View.OnClickListener {

    companion object

    private var pictureModel: PictureModel?=null
    private lateinit var poemAdapter: RecitePoemResultAdapter

    /**
     * Read from the "is_from_record" extra. When true, the result comes from record_result and
     * this takes precedence over isNewRecord; it is also forwarded to the playback screen.
     */
    private var isFromRecord:Boolean=false
    /**
     * Only used in parseIntent to choose queryRecite over local scoring; initData decides its own
     * layout by comparing scores.
     */
    private var isNewRecord:Boolean=false //是否创造新纪录
    /**
     * Audio path handed to the playback screen; stays empty until a record supplies
     * data.audioPath.
     */
    private var videoLocalPath:String=""
    /**
     * Raw recitation data read from "recite_result_model", which initData scores with
     * PictureScoreUtils.calculateScore.
     */
    private var reciteResultModel:PictureReciteModel= PictureReciteModel() //背诵记录
    private val pictureReciteUploadList= arrayListOf<ReciteReportItem>() //背诵语音上传信息
    /**
     * Starts as a default instance, so when no record is passed or fetched, its default
     * highestScore and totalCount are what initData compares and displays. It is replaced by the
     * intent extra or by the queryRecite response.
     */
    private var pictureUploadResult:PictureReciteResult= PictureReciteResult() //识字背诵报告

    /**
     * Forwarded unchanged to the recite screen on retry; keeps its default when the extra is
     * missing or of another type.
     */
    private var session=Session2()

    override fun getLayout(): Int {
        return R.layout.activity_picture_recite_result
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    /**
     * initView must create poemAdapter before parseIntent runs, because parseIntent may call
     * initData or initDataFromRecord at once, and both fill the lateinit adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        parseIntent()
        initListener()
    }

    private fun initView(){
        poemAdapter= RecitePoemResultAdapter()
        resultRecyclerView.layoutManager= LinearLayoutManager(this)
        resultRecyclerView.adapter=poemAdapter
    }

    /**
     * Fetches the saved recitation for the current picture; pictureModel must already be set,
     * otherwise the !! throws before the request starts.
     */
    private fun queryRecite(){
        mViewModel.queryPictureRecite(pictureModel!!.id)
                .ioToMain()
                .subscribe({
                    XLog.debug("PictureReciteResultActivity","背诵记录查询："+it)
                    // The response goes through the same display path as a passed-in record, then
                    // is kept so that sharing and playback use its share info, opus id and audio
                    // path.
                    initDataFromRecord(it.data.errorCount,it.data.hintCount,it.data.score,it.data.opusDesc)
                    pictureUploadResult=it
                    videoLocalPath=it.data.audioPath
                    XLog.debug("PictureReciteResultActivity","音频地址："+videoLocalPath)
                    pictureModel?.highestScore=it.highestScore
                    // Notifies other subscribers of the fetched score; the id may be null if
                    // pictureModel is null.
                    EventBus.getDefault().post(ReciteFinishEvent(pictureModel?.id,it.data.score))
                },{
                    // Failures are only printed, and the views keep whatever they showed before.
                    it.printStackTrace()
                })
                .addTo(compositeDisposable)
    }

    private fun initListener(){
        commonBack.setOnClickListenerWithEffect {
            onBackPressed()
        }
        againReciteImageView.setOnClickListenerWithEffect {
            goToPictureReciteActivity()
        }
        showOffImageView.setOnClickListenerWithEffect {
            // Toggles the share panel; any state other than GONE, including INVISIBLE, becomes
            // GONE.
            if(shareGroup.visibility== View.GONE){
                shareGroup.visibility= View.VISIBLE
            }else{
                shareGroup.visibility= View.GONE
            }
        }
        againChallengeImageView.setOnClickListenerWithEffect {
            goToPictureReciteActivity()
        }
        // These four views route to onClick, which picks the share target by comparing view
        // identity.
        reportWeChatMoments.setOnClickListenerWithEffect(this)
        reportWeChatMomentsText.setOnClickListenerWithEffect(this)
        reportWeChatLogo.setOnClickListenerWithEffect(this)
        reportWeChatFriendsText.setOnClickListenerWithEffect(this)
        playImageView.setOnClickListenerWithEffect {
            // The cast requires data to implement Serializable, otherwise it throws when the
            // button is pressed.
            ARouter.getInstance().build("/ui/WatchVideoActivity")
                    .withString("videoLocalPath",videoLocalPath)
                    .withSerializable("recite_result",pictureUploadResult.data as Serializable)
                    .withBoolean("is_from_record",isFromRecord)
                    .navigation(this)
        }
    }

    /**
     * Shares through ShareHelper with target code 1 and is reached from the two Moments views in
     * onClick. It does nothing while the share link is empty, e.g. before any record is loaded.
     * The opus id is joined with "&", so a link "...?a=b" with opusId 7 becomes
     * "...?a=b&opusId=7".
     */
    private fun shareFriend(){
        if(TextUtils.isEmpty(pictureUploadResult.shareInfo.link)){
            return
        }
        val imageUrl=pictureUploadResult.shareInfo.imageUrl
        val title=pictureUploadResult.shareInfo.title
        val description=pictureUploadResult.shareInfo.description
        val link=pictureUploadResult.shareInfo.link+"&opusId="+pictureUploadResult.data.opusId
        XLog.debug("PictureReciteResultActivity","link:"+link)
        ShareHelper.share(1,link,imageUrl,title,description)
    }

    /**
     * Same steps as shareFriend but with target code 0; it is reached from the logo and
     * friends-text views in onClick.
     */
    private fun shareCircle(){
        if(TextUtils.isEmpty(pictureUploadResult.shareInfo.link)){
            return
        }
        val imageUrl=pictureUploadResult.shareInfo.imageUrl
        val title=pictureUploadResult.shareInfo.title
        val description=pictureUploadResult.shareInfo.description
        val link=pictureUploadResult.shareInfo.link+"&opusId="+pictureUploadResult.data.opusId
        XLog.debug("PictureReciteResultActivity","link:"+link)
        ShareHelper.share(0,link,imageUrl,title,description)
    }

    private fun parseIntent(){
        // A missing extra leaves pictureModel null; a value of another type throws here, because
        // this cast is unguarded.
        intent?.getSerializableExtra("pictureModel")?.let {
            pictureModel=it as PictureModel
        }
        isFromRecord=intent.getBooleanExtra("is_from_record",false)
        isNewRecord=intent.getBooleanExtra("is_new_record",false)
        if(intent?.getSerializableExtra("session")!=null&&intent?.getSerializableExtra("session") is Session2){
            session=intent?.getSerializableExtra("session") as Session2
        }
        XLog.debug("PictureReciteResultActivity","is_from_record:"+isFromRecord+"  isNewRecord:"+isNewRecord)
        // A value of the wrong type is caught and printed, which leaves the default result; the
        // isFromRecord branch then renders that default.
        val recordResult=intent?.getSerializableExtra("record_result")
        if (recordResult != null) {
            try {
                pictureUploadResult = recordResult as PictureReciteResult
            }catch (exception:Exception){
                exception.printStackTrace()
            }
        }
       // Mode priority: from-record first, then new record (fetched remotely), then local scoring.
       // If none applies and recite_result_model is missing, the views keep their layout defaults.
       if(isFromRecord){
           initDataFromRecord(pictureUploadResult.data.errorCount,pictureUploadResult.data.hintCount,pictureUploadResult.data.score,pictureUploadResult.data.opusDesc)
           videoLocalPath=pictureUploadResult.data.audioPath
           XLog.debug("PictureReciteResultActivity","音频地址："+videoLocalPath)
       }else if(isNewRecord){ //创立新纪录
            queryRecite()
       }else{
           if(intent?.getSerializableExtra("recite_result_model")!=null){ //主动背诵
               reciteResultModel=intent?.getSerializableExtra("recite_result_model") as PictureReciteModel
               initData()
           }
       }
    }

    /**
     * Picks one of ten clips. nextInt(5)+1 gives 1 to 5, and a score above 50 shifts it to 6 to
     * 10: score 51 with a roll of 3 plays picture_recite_result_8.mp3, while score 50 with the
     * same roll plays _3.
     */
    private fun voiceByScore(score:Int){
        XLog.debug("PictureReciteResultActivity","voiceByScore")
        var random=Random().nextInt(5)+1
        XLog.debug("PictureReciteResultActivity","随机数："+random)
        if(score>50){
            random+=5
        }
        val fileName="picture_recite_result_$random.mp3"
        MediaUtil.playMp3(fileName,1)
    }

    /**
     * Renders a stored result. opusDesc is a JSON array of report items, one per sentence, each
     * carrying its score, its text and an indexArray of mistaken character positions.
     */
    private fun initDataFromRecord(errorCount:Int,hintCount:Int,score:Int,opusDesc:String){
        //初始化数据
        var stringBuilder: SpannableStringBuilder
        try{
            // A LinkedHashMap keyed by sentence index keeps the sentences in order for the
            // adapter.
            val map= linkedMapOf<Int, PoemScore>()
            val pictureReciteUploadBeanList =Gson().fromJson<ArrayList<ReciteReportItem>>(opusDesc,object:TypeToken<ArrayList<ReciteReportItem>>() {}.type)
            XLog.debug("PictureReciteResultActivity","opusDesc : "+opusDesc)
            XLog.debug("PictureReciteResultActivity","pictureReciteUploadBeanList : "+pictureReciteUploadBeanList)
            for(i in pictureReciteUploadBeanList.indices){
                var poemScore=PoemScore()
                poemScore.score=pictureReciteUploadBeanList[i].sentenceScore
                stringBuilder= SpannableStringBuilder(pictureReciteUploadBeanList[i].sentence)
                val errorArray= pictureReciteUploadBeanList[i].indexArray
                XLog.debug("PictureReciteResultActivity","error:"+errorArray)
                for(error in errorArray as MutableList<Int>){
                    // Colors one character for each listed index, ending at the index plus that
                    // character's length, so index 2 spans 2 to 3. An index past the end of the
                    // sentence throws, and the catch then abandons the whole list, leaving the
                    // adapter unchanged.
                    stringBuilder.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(this,R.color.color_F46A42)),
                            error.toInt(),
                            error.toInt()+stringBuilder[error.toInt()].toString().length,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }
                poemScore.builder=stringBuilder
                map[i] = poemScore
            }
            poemAdapter.setData(map)
        }catch(exception:Exception){
            exception.printStackTrace()
        }
        var errorString = getResources().getString(R.string.picture_recite_error_result_error)
        val tempErrorCountString=String.format(errorString, errorCount)
        val builder = SpannableString(tempErrorCountString)
        try {
            // Colors from index 3 for as many characters as the count has digits, so errorCount 12
            // colors indices 3 to 5. If the formatted text is too short, setSpan throws and the
            // text is shown uncolored.
            builder.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.color_F4573A, null)),
                    3,
                    3 + errorCount.toString().length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }catch (e1:Exception){
            XLog.debug("PictureReciteResultActivity", "错误：" + e1.message)
            e1.printStackTrace()
        }
        errorTextView.text=builder

        var tipsString=getResources().getString(R.string.picture_recite_error_result_tips)
        val tempTipString=String.format(tipsString, hintCount)
        val tipBuilder = SpannableString(tempTipString)
        try {
            tipBuilder.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.color_7DE194, null)),
                    3,
                    3 + hintCount.toString().length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }catch (e1:Exception){
            XLog.debug("PictureReciteResultActivity", "错误：" + e1.message)
            e1.printStackTrace()
        }
        tipsTextView.text=tipBuilder

        // Always uses the new-record layout, whatever the score, and plays no voice clip.
        viewShow(true)
        Glide.with(coverImageView)
                .load(pictureModel?.coverUrl)
                .into(coverImageView)
        newRecordScoreTextView.text=score.toString()+"分"
    }

    /**
     * 计算星级展示
     */
    private fun calculateStarShow(score:Int){
        // A score of 0 hides the stars. This must run after viewShow(false), which makes them
        // visible.
        if(score==0){
            starLottie.visibility=View.INVISIBLE
            return
        }
        starLottie.visibility=View.VISIBLE
        val star=PictureScoreUtils.calculateStar(score)
        starLottie.imageAssetsFolder = "images"
        // Any star value other than 1 or 2 falls through to the three-star animation.
        when (star) {
            1 -> {
                starLottie.setAnimation("lottie_one_star.json")
            }
            2   -> {
                starLottie.setAnimation("lottie_two_star.json")
            }
            else -> {
                starLottie.setAnimation("lottie_three_star.json")
            }
        }
        starLottie.playAnimOnViewWithoutSystemScaleValue(starLottie)
    }


    /**
     * Scores a just-finished recitation locally and compares it with the stored best.
     */
    private fun initData(){
        val scoreModel=PictureScoreUtils.calculateScore(reciteResultModel)
        var errorCount=scoreModel.errorCount
        var hintCount=scoreModel.hintCount
        var score=scoreModel.score
        val map=scoreModel.poemScoreMap
        val reportItemList=scoreModel.reportItems
        var totalCount=pictureUploadResult.totalCount
        // Cleared before adding, so a repeated call does not duplicate items.
        pictureReciteUploadList.clear()
        pictureReciteUploadList.addAll(reportItemList)
        poemAdapter.setData(map)
        XLog.debug("PictureReciteResultActivity","错字个数:"+errorCount)
        XLog.debug("PictureReciteResultActivity","提示个数:"+hintCount)
        var errorString = getResources().getString(R.string.picture_recite_error_result_error)
        val tempErrorCountString=String.format(errorString, errorCount.toString())
        val builder = SpannableString(tempErrorCountString)
        try {
            // Uses the same digit-count span rule as initDataFromRecord, starting at index 3.
            builder.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.color_F4573A, null)),
                    3,
                    3 + errorCount.toString().length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        errorTextView.text=builder

        var tipsString=getResources().getString(R.string.picture_recite_error_result_tips)
        val tempTipString=String.format(tipsString, hintCount.toString())
        val tipBuilder = SpannableString(tempTipString)
        try {
            tipBuilder.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.color_7DE194, null)),
                    3,
                    3 + hintCount.toString().length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        tipsTextView.text=tipBuilder
        XLog.debug("PictureReciteResultActivity","分数:"+score)
        // Strictly greater: a score equal to the best, e.g. 80 against 80, shows the star layout
        // instead.
        if(score>pictureUploadResult.highestScore){
            XLog.debug("PictureReciteResultActivity","新纪录")
            viewShow(true)
            Glide.with(coverImageView)
                    .load(pictureModel?.coverUrl)
                    .into(coverImageView)
            newRecordScoreTextView.text=score.toString()+"分"
            // The voice clip plays one second later, posted through the view so it runs on the UI
            // thread.
            newRecordScoreTextView.postDelayed({
                voiceByScore(score)
            },1000)
            // Only a new best is announced; other scores post no event.
            EventBus.getDefault().post(ReciteFinishEvent(pictureModel?.id,score))
        }else{
            XLog.debug("PictureReciteResultActivity","不是新纪录")
            viewShow(false)
            calculateStarShow(score)
            notNewRecordScoreTextView.text=score.toString()+"分"
            highestTextView.text="最高分  "+pictureUploadResult.highestScore
            // totalCount is read from pictureUploadResult, which in this mode is the default
            // unless record_result was also passed.
            exceedTextView.text=String.format(getString(R.string.picture_recite_result_more_childern),totalCount.toString())
            exceedTextView.postDelayed({
                voiceByScore(score)
            },1000)
        }
    }

    /**
     * Switches between two mutually exclusive layouts; every view set in one branch is set the
     * opposite way in the other.
     */
    private fun viewShow(isNewRecord:Boolean){
        if(isNewRecord){
            starLottie.visibility=View.GONE
            notNewRecordScoreTextView.visibility=View.GONE
            highestTextView.visibility=View.GONE
            exceedTextView.visibility=View.GONE
            againReciteImageView.visibility=View.GONE
            newRecordLabel.visibility=View.VISIBLE
            coverBgImageView.visibility=View.VISIBLE
            coverImageView.visibility=View.VISIBLE
            playImageView.visibility=View.VISIBLE
            newRecordScoreTextView.visibility=View.VISIBLE
            bottomLinearLayout.visibility=View.VISIBLE
        }else{
            starLottie.visibility=View.VISIBLE
            notNewRecordScoreTextView.visibility=View.VISIBLE
            highestTextView.visibility=View.VISIBLE
            exceedTextView.visibility=View.VISIBLE
            againReciteImageView.visibility=View.VISIBLE
            newRecordLabel.visibility=View.GONE
            coverBgImageView.visibility=View.GONE
            coverImageView.visibility=View.GONE
            playImageView.visibility=View.GONE
            newRecordScoreTextView.visibility=View.GONE
            bottomLinearLayout.visibility=View.GONE
        }
    }

    /**
     * Finishes right after navigating, so this result screen is removed and the retry starts
     * fresh.
     */
    private fun goToPictureReciteActivity(){
        ARouter.getInstance()
                .build("/ui/PictureReciteActivity")
                .withSerializable("pictureModel",pictureModel)
                .withSerializable("session",session)
                .navigation(this)
        finish()
    }

    /**
     * Views other than the four share views are ignored.
     */
    override fun onClick(v: View?) {
        if(v==reportWeChatLogo||v==reportWeChatFriendsText){
            shareCircle()
        }else if(v==reportWeChatMoments||v==reportWeChatMomentsText){
            shareFriend()
        }
    }

}
