/*
 * Shows the courses of the poet passed in the intent and lets the user pick one and open its talk
 * screen. The view model loads the course list, keeps only items with status 1, and fills the
 * recycler, whose layout manager and spacing depend on how many items are left. Tapping an item
 * selects or clears it, which swaps the background and the jump button icon. The jump button
 * fetches the list again to confirm the course, then calls
 * PoetResourceLoadAndJumpHelper.loadAndJump with this activity as the listener. The listener
 * callbacks drive the download overlay, and onJump opens the talk screen through ARouter.
 */
package com.baijiahulian.maodou.poet.choice

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.svideo.common.utils.ScreenUtils
import com.ixtavan.ei.VolcReportConstants as EventReporter
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.DeviceUtils
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.maodou.extern_course.utils.dimenPx
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.poet.AIPoetConstants
import com.baijiahulian.maodou.poet.ILoadAndJumpStatusListener
import com.baijiahulian.maodou.poet.PoetLog
import com.baijiahulian.maodou.poet.PoetResourceLoadAndJumpHelper
import com.baijiahulian.maodou.poet.choice.data.AIPoetCourseItemData
import com.baijiahulian.maodou.poet.choice.data.AIPoetCourseSelectData
import com.baijiahulian.maodou.poet.choice.data.AIPoetCourseViewModel
import com.baijiahulian.maodou.poet.poets.data.AIPoetItemData
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.widget.FontTextView
import com.bumptech.glide.Glide
import io.reactivex.rxkotlin.addTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.jessyan.autosize.utils.AutoSizeUtils
import java.io.File

class AiPoetCourseSelectActivity : BaseMvvmActivity<AIPoetCourseViewModel>(), View.OnClickListener,ILoadAndJumpStatusListener {

    /**
     * Read from the intent in onCreate. Its image is the default background, its poetId keys every
     * course list request, and its name goes into the report and the talk screen.
     */
    private var mAIPoetItemData: AIPoetItemData? = null
    private var mAIPoetCourseSelectData: AIPoetCourseSelectData? = null
    /**
     * Course whose jump is in progress. It is set in onClick, then read and cleared in onJump, so
     * the talk screen gets that course's name.
     */
    private var mSelectedCourse:AIPoetCourseItemData? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: AIPoetCourseAdapter? = null
    private var background: AppCompatImageView? = null
    private var mPoet: LottieAnimationView? = null
    private var mCourseJump: AppCompatImageView? = null
    /**
     * Position in mEnabledCourseList, or -1 when nothing is selected. It decides the jump button
     * icon and the guard at the start of onClick.
     */
    private var mCurrentSelectedIndex = -1
    private var downloadLottie: LottieAnimationView? = null
    private var downloadConstraintLayout: ConstraintLayout? = null
    private var downloadText: FontTextView? = null
    /**
     * Holds only the courses with status 1. Adapter positions index into this list, not into the
     * full response.
     */
    private var mEnabledCourseList:List<AIPoetCourseItemData>? =null
    /**
     * Pixels of download animation travel per percent of progress. onLoading computes it on first
     * use and caches it here.
     */
    var radio:Float? = null

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    override fun getLayout(): Int {
        return if (DeviceUtils.isPad(this)) {
            R.layout.activity_ai_poet_course_select_pad
        } else {
            R.layout.activity_ai_poet_course_select
        }
    }

    /**
     * Both the system back key and the common_back view end the screen with finish().
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAIPoetItemData = intent.getSerializableExtra(AIPoetConstants.getItemDataKey()) as AIPoetItemData?
        mRecyclerView = findViewById(R.id.recyclerView)
        background = findViewById(R.id.background)
        mPoet = findViewById(R.id.poet)
        mCourseJump = findViewById(R.id.course_jump)
        val back = findViewById<View>(R.id.common_back)
        back.setOnClickListenerWithoutEffect {
            onBackPressed()
        }
        mAdapter = AIPoetCourseAdapter(this)
        mRecyclerView?.adapter = mAdapter
        // The poet image stays as the background until a course with its own image is selected.
        Glide.with(this).load(mAIPoetItemData?.imageUrl).into(background!!)
        mAdapter?.setOnItemClickListener(object :AIPoetCourseItemClickListener{
            override fun onItemClick(position: Int) {
                // Tapping the selected item again clears the selection. For example, with 2
                // selected, tapping 2 gives -1 and the poet image, while tapping 3 gives 3 and
                // that course's image. The course image falls back to the poet image when it is
                // null.
                val location =  if(position != mCurrentSelectedIndex){
                    mCurrentSelectedIndex = position
                    background?.let {
                        val imagePath = mEnabledCourseList?.get(mCurrentSelectedIndex)?.imageUrl
                        Glide.with(this@AiPoetCourseSelectActivity).load(imagePath ?: mAIPoetItemData?.imageUrl ?: "").into(
                            it
                        )
                    }
                    position
                }else{
                    mCurrentSelectedIndex = -1
                    background?.let {
                        Glide.with(this@AiPoetCourseSelectActivity).load(mAIPoetItemData?.imageUrl).into(
                            it
                        )
                    }
                    -1
                }
                // The whole list is rebound so both the old and the new item redraw their
                // highlight.
                mAdapter?.setSelectedIndex(location)
                mAdapter?.notifyDataSetChanged()
                checkJumpEnable()
            }
        })

        downloadLottie = findViewById(R.id.downloadLottie)
        downloadConstraintLayout = findViewById(R.id.downloadConstraintLayout)
        downloadText = findViewById(R.id.downloadText)
        downloadConstraintLayout?.setOnClickListener(this)

        mCourseJump?.setOnClickListenerWithEffect(this)

        initPoet()
        initData()

        // Reports entry to the page, using "unknown" when the intent carried no poet.
        EventReporter.report("ente_poet_course_page",
            mapOf(
                "poet" to (mAIPoetItemData?.name?:"unknown")
            )
        )
    }

    /**
     * Does nothing unless the view, the poet data and both the "[[breath]]" imagesPath and
     * jsonPath are non-blank. In that case the poet view stays without an animation.
     */
    private fun initPoet(){
        val poet = mPoet
        if(poet!=null){
            poet.repeatMode = LottieDrawable.RESTART
            // With RESTART and Int.MAX_VALUE the breath animation loops for as long as the screen
            // lives. onPause, onResume and onDestroy pause, resume and cancel it.
            poet.repeatCount = Int.MAX_VALUE
            val poetItem = mAIPoetItemData
            if(poetItem!=null){
                val imagePath = poetItem.resources["[[breath]]"]?.imagesPath?:""
                if(imagePath.isNotBlank()){
                    val jsonPath  = poetItem.resources["[[breath]]"]?.jsonPath?:""
                    if(jsonPath.isNotBlank()){
                        XLog.debug("BaseActivity", "onCreate -> imagesPath = $imagePath ")
                        XLog.debug("BaseActivity", "onCreate -> jsonPath = $jsonPath ")
                        // images of the breath animation are read from the downloaded resource folder
                        poet.setImageAssetDelegate { asset ->
                            BitmapFactory.decodeFile(imagePath + File.separator + asset.fileName)
                        }
                        // lifecycleScope ties the launch to this activity, so it is cancelled when
                        // the activity is destroyed.
                        lifecycleScope.launch(Dispatchers.Main) {
                            playPoetAnimation(
                                poetItem,
                                jsonPath,
                                this@AiPoetCourseSelectActivity,
                                poet
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the hide and immersive-sticky flags to whatever is already set. onResume applies them
     * again on every return to the screen.
     */
    private fun hideNavigationBar() {
        window?.let {
            val flags = it.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            it.decorView.systemUiVisibility = flags
        }
    }

    override fun onResume() {
        super.onResume()
        hideNavigationBar()
        mPoet?.resumeAnimation()
        paused = false
    }

    /**
     * Set in onPause and cleared in onResume. onJump reads it so it neither toasts nor navigates
     * while the screen is in the background.
     */
    private var paused = false
    override fun onPause() {
        super.onPause()
        mPoet?.pauseAnimation()
        paused = true
    }

    override fun onDestroy() {
        super.onDestroy()
        mPoet?.cancelAnimation()
    }

    /**
     * Only swaps the button image. The button stays clickable, and onClick shows a toast when
     * nothing is selected.
     */
    private fun checkJumpEnable() {
        if(mCurrentSelectedIndex>=0){
            mCourseJump?.let {
                Glide.with(this)
                    .load(R.mipmap.icon_ai_poet_course_jump_available)
                    .into(it)
            }
        }else{
            mCourseJump?.let {
                Glide.with(this)
                    .load(R.mipmap.icon_ai_poet_course_jump_unavailable)
                    .into(it)
            }
        }
    }

    /**
     * Phones use fixed dimens, while pads derive each gap from the screen width divided into 194
     * parts. For example, width 1940 gives large 120, tiny 30, small 18, medium 54 and normal 42.
     * Large and tiny use integer division.
     */
    private fun initItemDecoration(size: Int): RecyclerView.ItemDecoration {
        var largeSpace = dimenPx(R.dimen.my_dp_44)
        var mediumSpace = dimenPx(R.dimen.my_dp_19)
        var normalSpace = dimenPx(R.dimen.my_dp_15)
        var smallSpace = dimenPx(R.dimen.my_dp_11)
        var tinySpace = dimenPx(R.dimen.my_dp_10)
        // on pads the spacing scales with the screen width
        if (DeviceUtils.isPad(this)) {
            val width = ScreenUtils.getWidth(this)
            largeSpace = width * 12 / 194
            tinySpace = width * 3 / 194
            smallSpace = (width * 1.8f / 194).toInt()
            mediumSpace = (5.4f * width / 194).toInt()
            normalSpace = (4.2f * width / 194).toInt()
        }
        return CustomItemDecoration(size, largeSpace, tinySpace, mediumSpace, normalSpace, smallSpace)
    }

    private fun initData() {
        mViewModel.loadCourseList(mAIPoetItemData?.poetId.toString())
            .ioToMain()
            .subscribe(
                {
                    it.data?.let { data ->
                        val items = data.items.filter { item->item.status==1 }
                        mEnabledCourseList = items
                        mAIPoetCourseSelectData = data
                        val layoutManager = LayoutManagerFactory.createLayoutManager(this, items.size)
                        mRecyclerView?.layoutManager = layoutManager
                        mRecyclerView?.addItemDecoration(initItemDecoration(items.size))
                        // Passes the current selection, normally -1 at this point, before the data
                        // so the first bind draws the right state.
                        mAdapter?.setSelectedIndex(mCurrentSelectedIndex)
                        mAdapter?.setData(items)
                        checkJumpEnable()
                    }
                }, {
                    // A failed load is only logged, which leaves the list empty and the jump
                    // button on its unavailable icon.
                    XLog.debug("BaseActivity", "" + it.message)
                }, {}
            ).addTo(compositeDisposable)
    }

    /**
     * Fetches the list again and maps it to the fresh item with the same id, provided it still has
     * status 1, otherwise to null. When the response has no items, the course passed in is used
     * unchanged.
     */
    private fun updateCourseData(selectData: AIPoetCourseItemData) =  mViewModel.loadCourseList(
        mAIPoetItemData?.poetId.toString()
    ).map {
        val courses = it.data?.items
        if (courses == null) {
            selectData
        } else {
            val filter = courses.filter {item->item.id == selectData.id && item.status==1}
            filter.firstOrNull()
        }
    }

    override fun onClick(v: View?) {
        if(v == mCourseJump){
            if(mCurrentSelectedIndex<0){
                showToastOnTop("要选择一节课程哟～～～")
                return
            }
            // Disabling blocks repeated taps while loading runs. onJump is where the button is
            // enabled again.
            mCourseJump?.isEnabled = false
            val selData = mEnabledCourseList
            if(selData!=null){
                val courseData = selData.getOrNull(mCurrentSelectedIndex)
                if(courseData!=null){
                    mSelectedCourse = courseData
                    // Every failure here ends in onJump with the download-failed message, which
                    // re-enables the button and clears mSelectedCourse.
                    updateCourseData(courseData).ioToMain().subscribe({
                        XLog.debug("BaseActivity", "start jump")
                        PoetLog.getInstance().writeLog("BaseActivity","start jump")
                        if(it == null){
                            onJump("下载资源失败，请退出重试",null)
                        }else{
                            PoetResourceLoadAndJumpHelper.loadAndJump(this,mAIPoetItemData!!,it,this)
                        }
                    },{
                        onJump("下载资源失败，请退出重试",null)
                    },{}).addTo(compositeDisposable)
                    // Returning here skips the fallback failure call below, which covers a missing
                    // list or a stale index.
                    return
                }
            }
            onJump("下载资源失败，请退出重试",null)

        }else if(v == downloadConstraintLayout){

        }
    }

    /**
     * Each listener callback returns early once the activity is finishing or destroyed, so no
     * views are touched after that.
     */
    override fun onLoadStart() {
        if(isFinishing || isDestroyed){
            return
        }
        downloadLottie?.let { it.playAnimOnViewWithoutSystemScaleValue(it) }
        downloadConstraintLayout?.visibility = View.VISIBLE
    }

    override fun onLoading(process: Int) {
        if(isFinishing || isDestroyed){
            return
        }
        // With 210dp converted to, say, 420px, radio is 4.2, and progress 50 moves the animation
        // 210px. The animation therefore crosses 210dp between 0 and 100 percent.
        val currentRadio = (radio ?: (AutoSizeUtils.dp2px(this, 210f)/100f)).also {
            this.radio = it
        }
        downloadLottie?.translationX =  process * currentRadio
        downloadText?.text = "下载中$process%"
    }

    /**
     * The overlay is reset whatever the outcome. Success or failure is shown later through onJump.
     */
    override fun onLoadFinish(success: Boolean) {
        if(isFinishing || isDestroyed){
            return
        }
        downloadLottie?.pauseAnimation()
        downloadLottie?.translationX = 0f
        downloadConstraintLayout?.visibility = View.GONE
    }

    /**
     * Opens the talk screen with the resource key, the poet name and the course name, using
     * "unknown" when a name is missing.
     */
    private fun jumpTalk(resourceKey:String,targetCourse:AIPoetCourseItemData?){
        PoetLog.getInstance().writeLog("BaseActivity","jumpTalk")
        ARouter.getInstance().build("/poet/AIPoetTalkActivity")
            .withString(AIPoetConstants.getCourseResourceKey(),resourceKey)
            .withString(
                AIPoetConstants.getPoetNameKey(),
                mAIPoetItemData?.name?:"unknown"
            ).withString(
                AIPoetConstants.getCourseNameKey(),
                targetCourse?.name?:"unknown"
            ).navigation()

    }

    override fun onJump(
        errMsg: String?,
        resourceKey:String?
    ) {
        // mSelectedCourse is taken and cleared before any early return, so a later jump never
        // reuses a stale course.
        val selectedCourse = mSelectedCourse
        mSelectedCourse = null
        if(isFinishing || isDestroyed){
            return
        }
        // The button is re-enabled before the paused check. A user who returns after a jump that
        // finished in the background can therefore try again, though that message and navigation
        // are dropped.
        mCourseJump?.isEnabled = true
        if(paused){
            return
        }
        if(!errMsg.isNullOrBlank()){
            showToast(errMsg)
        }
        // Navigation happens only when a resource key arrives. A call with just an error message
        // shows the toast and stays on this screen.
        if(!resourceKey.isNullOrBlank()){
            jumpTalk(resourceKey,selectedCourse)
        }
    }




}
