/*
 * Shows a full-screen dialog with a poem card image and drives its sounds and animations. In
 * onViewCreated, the arguments set the launch source and `state`, which is the type of the last
 * card. Both go to CardStateResolver, whose result picks the opening sound, background Lottie and
 * breathing animation. When the launch source is not 3, tapping the card cancels the breathing.
 * For `state` 2 it first plays a shake and a front Lottie that loads the type 2 image, then the
 * wallet sequence; for `state` 1 it goes straight to the wallet sequence. That sequence slides the
 * wallet up, flies the card into it and dismisses. Every step is chained by end listeners, each
 * guarded by checkActivity.
 */
package com.baijiahulian.maodou.card

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.SoundPool
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.ImageView
import com.airbnb.lottie.LottieDrawable
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import com.ixtavan.ei.common.utils.ClickSoundPool
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.data.vo.PoemCard
import com.baijiahulian.maodou.utils.MediaUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.android.synthetic.main.activity_card_dialog.*
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CustomAdapt
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

/**
 * ARouter resolves this path, which is the same string that show builds, to a new instance of this
 * class.
 */
@Route(path = "/card/CardDialogFragment")
class CardDialogFragment: BaseDialogFragment<BaseViewModel>(),CustomAdapt {
    /**
     * Holds the breathing animation so that updateToActive and onDestroyView can cancel its
     * infinite repeat.
     */
    private var animSet: AnimatorSet? = null
    /**
     * Replaced in createViewModel by the argument list, so it becomes null if the "card_poem_list"
     * argument is missing.
     */
    private var poemList:ArrayList<PoemCard>? = arrayListOf()
    /**
     * Holds the type of the last card in poemList after createViewModel, or 0 if the list is empty
     * or missing; updateToActive branches on it.
     */
    private var state:Int = 0
    /**
     * Set once the type 2 activation Lottie ends, so a later tap does not replay the shake.
     */
    private var hasActive:Boolean = false
    /**
     * Stays -1 until createViewModel reads "card_from", and becomes 0 if that argument is absent.
     */
    private var from:Int = -1

    companion object {
        private const val TAG = "CardDialogActivity"

        // Returns true when the dialog was shown.
        fun show(
            poemCardInfo: List<PoemCard>,
            from: Int,
            activity: BaseActivity,
            dismissListener: DialogFragmentDismissListener?,
            isStateSaved:Boolean
        ): Boolean {
            // The list is copied into an ArrayList because withParcelableArrayList takes an
            // ArrayList.
            val list = arrayListOf<PoemCard>()
            list.addAll(poemCardInfo)
            // The cast throws if the route does not resolve to a BaseDialogFragment. The dismiss
            // listener is attached even when the dialog ends up not shown.
            val dialog = ARouter.getInstance().build("/card/CardDialogFragment").withInt("card_from",from)
                .withParcelableArrayList("card_poem_list",list)
                .navigation(activity) as BaseDialogFragment<*>
            dialog.setOnDismissListener(dismissListener)
            // Committing a fragment after state is saved makes FragmentManager throw. So if either
            // the caller's flag or the manager's flag is set, nothing is shown and false is
            // returned.
            if (isStateSaved.not() && activity.supportFragmentManager.isStateSaved.not()){
                dialog.show(activity.supportFragmentManager,"")
                return true
            }
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // AutoSize's global density conversion runs only on the main looper, before the base
        // onCreate.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(resources)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_card_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run first because setFullScreen and clickWithState both read `from` and
        // `state`, which it sets.
        createViewModel()
        setFullScreen()
        clickWithState()
        ReportUtils.reportWithSelfServer("second_course_finish_popup","pop_up_poetry_card")

    }

    override fun onStart() {
        super.onStart()
        // Throws if no dialog exists yet; otherwise the window behind the dialog is dimmed to 70
        // percent.
        val dim: WindowManager.LayoutParams? = dialog!!.window?.attributes
        dim?.dimAmount = 0.7f
        dialog?.window?.attributes = dim
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    private fun createViewModel() {
        // A missing bundle or a missing key both give 0 here, not the field's initial -1.
        from = arguments?.getInt("card_from", 0) ?: 0
        poemList = arguments?.getParcelableArrayList<PoemCard>("card_poem_list")
        // Each card overwrites `state`, so the last card's type wins; with no cards `state` stays
        // 0.
        poemList?.forEach {
            state = it.type
        }
        // With launch source 1 or 4, back presses and outside touches cannot cancel the dialog.
        if (from == 1||from ==4){
            this.isCancelable = false
        }

    }

    private fun setFullScreen(){
        if (from != 3){
            // cardImg is disabled at once so a second tap cannot restart the sequence;
            // showActiveLottie re-enables it when its Lottie ends.
            cardImg.setOnClickListenerWithoutEffect {
                ReportUtils.reportWithSelfServer("second_course_finish_popup","click_the_poetry_card")
                cardImg.isEnabled = false
                updateToActive()
            }
            // This empty listener makes the root view consume its own clicks.
            rootLayout.setOnClickListenerWithoutEffect { }
        }else{
            // With launch source 3 the card gets no activation listener, and only the close button
            // dismisses the dialog.
            cardClose.visibility = View.VISIBLE
            cardClose.setOnClickListenerWithoutEffect { dismiss() }
        }

    }

    private fun clickWithState(){
        // Any resolved state not listed below dismisses the dialog immediately.
        when(CardStateResolver.resolve(from, state)){
            CardState.SHOW_NOT_ACTIVE->{
                showCard()
            }
            CardState.LOOK_NOT_ACTIVE->{
                showCard()
                MediaUtil.playMp3("look_not_active_card.mp3",1)
                setBackgroundLottie("/3-2",true)

            }
            CardState.LOOK_ACTIVE->{
                showCard()
                setBackgroundLottie("/3-2",true)

            }
            CardState.COLLECT_NOTACTIVE -> {
                MediaUtil.playMp3("getcard.mp3",1)
                showCard()
                breatheAnim()

            }
            // Both results show the first type 1 card; if there is none, no image is loaded and no
            // breathing starts.
            CardState.COLLECT_NOTACTIVE_SUCCESS,CardState.COLLECT_NOTACTIVE_FAIL->{
                MediaUtil.playMp3("getnoactivecard.mp3",1)
                val card = getCardWithType(1)
                card?.let {
                    loadCardImg(it.cardUrl)
                    breatheAnim()
                }

            }
            else -> {
                dismiss()
            }
        }
    }

    private fun updateToActive(){
        // Breathing is cancelled first so its scale changes do not overlap the shake or fly
        // animations.
        animSet?.cancel()
        when(state){
            1 -> {
                // For `state` 1 the mp3 player is released and the Lottie views hidden before the
                // wallet sequence starts.
                MediaUtil.releasePlayer()
                cardLottieViewBackground.visibility = View.GONE
                cardLottieViewFront2.visibility = View.GONE
                cardLottieViewFront.visibility = View.GONE
                showWallet()
            }
            2 -> {
                // For `state` 2 the card stops taking clicks until the activation Lottie ends. Any
                // other `state` only cancels breathing.
                cardImg.isClickable = false
                if (!hasActive){
                    showIncludeAnim()
                }
            }
        }
    }

    private fun showActiveLottie(){
        if (!checkActivity()){
            return
        }
        // The front Lottie plays once over the image of the first type 2 card.
        getCardWithType(2)?.let {
            loadCardImg(it.cardUrl)
        }
        setFrontLottie("/1-1",false,object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                if (!checkActivity()){
                    return
                }
                cardImg.isEnabled = true
                // setFrontLottie adds a new listener on every call, so this one removes itself to
                // avoid firing on a later playback.
                animation.removeListener(this)
                setBackgroundLottie("/3-2",true)
                hasActive = true
                cardImg.isClickable = true
                cardLottieViewFront.visibility = View.GONE
                cardLottieViewBackground.visibility = View.GONE
                cardLottieViewFront2.visibility = View.GONE
                cardLottieViewFront.visibility = View.GONE
                showWallet()
            }

            override fun onAnimationStart(animation: Animator) {
                if (!checkActivity()){
                    return
                }
                // The sound plays from the load-complete callback, once the sample is ready.
                ClickSoundPool.getInstance().loadSound(R.raw.active_card2, SoundPool.OnLoadCompleteListener { soundPool, sampleId, _ ->
                    soundPool.play(sampleId, 1f, 1f, 0, 0, 1f)
                }, requireActivity())
            }
        })
    }

    private fun showCard(){
        val cardUrl = "cardUrl"
        loadCardImg(cardUrl)
        // The last card in the list is shown, the same card whose type set `state`.
        poemList?.let {
            if (it.size > 0){
                val url = it[it.size-1].cardUrl
                XLog.d(TAG,"playWithFrom cardUrl: $url   from  $from")
                loadCardImg(url)
            }
        }
    }

    /**
     * Returns the first card whose type matches, or null if none matches or poemList is null.
     */
    private fun getCardWithType(type:Int):PoemCard?{
        poemList?.forEach {
            if (it.type  == type){
                return it
            }
        }
        return null
    }
    override fun onPause() {
        super.onPause()
        // Releasing the player here stops any mp3 from clickWithState when the screen pauses.
        MediaUtil.releasePlayer()
    }
    private fun loadCardImg(s: String) {
        if (!checkActivity()){
            return
        }
        // If the load fails, the dialog is dismissed. Each callback checks checkActivity before
        // touching views.
        Glide.with(requireActivity()).asBitmap().apply(RequestOptions.placeholderOf(R.drawable.badge_item_bg))
            .load(s).into(object : CustomViewTarget<ImageView, Bitmap>(cardImg){
                override fun onResourceCleared(p0: Drawable?) {

                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    showBitmap(resource, transition)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if (!checkActivity()){
                        return
                    }
                    dismiss()
                }

                private fun showBitmap(resource: Bitmap, transition: Transition<in Bitmap>?){
                    if (!checkActivity()){
                        return
                    }
                    cardImg.setImageBitmap(resource)
                }

            })

    }

    /**
     * For example, params1 "/3-2" gives the images folder "card/active/3-2/images" and the
     * animation "card/active/3-2/3-2.json". If repeat is true the animation loops forever;
     * otherwise it plays once.
     */
    private fun setBackgroundLottie(params1:String, repeat:Boolean){
        cardLottieViewBackground.imageAssetsFolder = "card/active$params1/images"
        cardLottieViewBackground.repeatCount = if (repeat) LottieDrawable.INFINITE else 0
        cardLottieViewBackground?.visibility = View.VISIBLE
        cardLottieViewBackground?.setAnimation("card/active$params1$params1.json")
        cardLottieViewBackground?.playAnimOnViewWithoutSystemScaleValue(cardLottieViewBackground)
        cardLottieViewBackground?.addAnimatorListener(object : AnimatorListenerAdapter() {})
    }

    /**
     * Builds the same paths as setBackgroundLottie, and appends the listener on every call without
     * removing earlier ones.
     */
    private fun setFrontLottie(params1:String, repeat:Boolean,listener:AnimatorListenerAdapter){
        cardLottieViewFront.imageAssetsFolder = "card/active$params1/images"
        cardLottieViewFront.repeatCount = if (repeat) LottieDrawable.INFINITE else 0
        cardLottieViewFront.visibility = View.VISIBLE
        cardLottieViewFront.setAnimation("card/active$params1$params1.json")
        cardLottieViewFront.playAnimOnViewWithoutSystemScaleValue(cardLottieViewFront)
        cardLottieViewFront.addAnimatorListener(listener)
    }

    private fun showIncludeAnim(){
        if (!checkActivity()){
            return
        }
        // The steps are chained by end listeners: scale X from 1.0 to 0.9 (100 ms), then the
        // shake, then scale X from 0.9 to 1.0 (100 ms), then showActiveLottie.
        val includeScaleX = ObjectAnimator.ofFloat(cardImg, View.SCALE_X, 1.0f, 0.9f)
        includeScaleX.duration = 100

        val includeScaleX2 = ObjectAnimator.ofFloat(cardImg, View.SCALE_X, 0.9f, 1.0f)
        includeScaleX2.duration = 100

        val translationAnim =
            ObjectAnimator.ofFloat(cardImg, View.TRANSLATION_X, 15f, -15f)
        // Each 50 ms run swings from 15 px to -15 px; repeatCount 5 gives six runs, so the shake
        // lasts 300 ms, and the whole sequence 500 ms.
        translationAnim.repeatCount = 5
        translationAnim.duration = 50

        translationAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!checkActivity()){
                    return
                }
                includeScaleX2.start()
            }
        })

        includeScaleX.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!checkActivity()){
                    return
                }
                translationAnim.start()
            }
        })
        includeScaleX2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!checkActivity()){
                    return
                }
                showActiveLottie()

            }
        })

        includeScaleX.start()
    }

    private fun showWallet(){
        if (!checkActivity()){
            return
        }
        cardWallet.visibility = View.VISIBLE
        // The wallet starts 84 dp below its laid-out position and rises to it over 1000 ms, then
        // flyCardToWallet runs.
        val moveWalletAnim = ObjectAnimator.ofFloat(cardWallet, View.TRANSLATION_Y, AutoSizeUtils.dp2px(requireActivity(), 84f).toFloat(), 0f).apply {
            duration = 1000
        }
        moveWalletAnim.addListener(object :AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                if (!checkActivity()){
                    return
                }
                flyCardToWallet()
            }

            override fun onAnimationStart(animation: Animator) {
                if (!checkActivity()){
                    return
                }
                // This flag makes this callback play the sound at most once, even if it is called
                // more than once.
                var isPlayed = false
                ClickSoundPool.getInstance().loadSound(R.raw.card_pack_up, SoundPool.OnLoadCompleteListener { soundPool, sampleId, _ ->
                    if (!isPlayed) {
                        isPlayed = true
                        soundPool.play(sampleId, 1f, 1f, 0, 0, 1f)
                    }
                }, requireActivity())
            }
        })
        moveWalletAnim.start()
    }

    private fun flyCardToWallet(){
        if (!checkActivity()){
            return
        }
        val screenHeight = ScreenUtils.getScreenSize(requireActivity())[1]
        // This is the distance from the card's center to the bottom of the screen. For example,
        // screen 1920, top 600 and height 800 give 920.
        val cardStartTranslationY = screenHeight - cardImg.top - cardImg.height/2
        // The card travels 70 dp less than that distance (84 dp up, 14 dp back). At 2 px per dp,
        // 920 becomes 780.
        val cardMidTranslationY = (cardStartTranslationY - AutoSizeUtils.dp2px(requireActivity(), 84f) + AutoSizeUtils.dp2px(requireActivity(), 14f)).toFloat()
        // The second drop adds 42 dp, so 780 becomes 864 at 2 px per dp.
        val cardEndTranslationY = cardMidTranslationY + AutoSizeUtils.dp2px(requireActivity(), 42f)
        val flyAnim1 = ObjectAnimator.ofFloat(cardImg, View.TRANSLATION_Y, 0f, cardMidTranslationY)
        // Moves the card's center to 54 dp from the left edge; left 140, width 800 and 54 dp = 108
        // give -432.
        val flyAnim2 = ObjectAnimator.ofFloat(cardImg, View.TRANSLATION_X, 0f, -(cardImg.left + cardImg.width/2 - AutoSizeUtils.dp2px(requireActivity(), 54f)).toFloat())
        val flyAnim3 = ObjectAnimator.ofFloat(cardImg, View.SCALE_X, 1f, 0.117f)
        val flyAnim4 = ObjectAnimator.ofFloat(cardImg, View.SCALE_Y, 1f, 0.117f)
        // Rotating from 1800 to 0 degrees makes five full turns while the card shrinks to 11.7
        // percent.
        val flyAnim5 = ObjectAnimator.ofFloat(cardImg, View.ROTATION, 1800f, 0f)
        // The set's 1200 ms overrides the children's durations, so all five parts run together.
        val flyAnimSet1 = AnimatorSet().apply {
            duration = 1200L
            playTogether(flyAnim2,flyAnim1,flyAnim3,flyAnim4,flyAnim5)
        }
        val flyAnim6 = ObjectAnimator.ofFloat(cardImg, View.TRANSLATION_Y, cardMidTranslationY, cardEndTranslationY).apply { duration = 800L }
        val alphaAnim = ObjectAnimator.ofFloat(cardImg, View.ALPHA, 1f, 0f).apply { duration = 500L }
        flyAnimSet1.addListener(object :AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                if (!checkActivity()){
                    return
                }
                cardImg.isEnabled = false
                // The 800 ms drop and the 500 ms fade start together, so the card is invisible
                // before the drop ends.
                flyAnim6.start()
                alphaAnim.start()
            }
        })
        flyAnimSet1.start()
        // Card and wallet then slide down together by three times the end offset over 800 ms, and
        // the dialog dismisses, about 2.8 s after the fly began.
        val flyAnim7 = ObjectAnimator.ofFloat(cardImg, View.TRANSLATION_Y, cardEndTranslationY, cardEndTranslationY * 3f)
        val flyAnim8 = ObjectAnimator.ofFloat(cardWallet, View.TRANSLATION_Y, 0f, cardEndTranslationY * 3f)
        val flyAnimSet2 = AnimatorSet().apply {
            duration = 800L
            playTogether(flyAnim7,flyAnim8)
        }
        flyAnim6.addListener(object :AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                if (!checkActivity()){
                    return
                }
                flyAnimSet2.start()
            }
        })
        flyAnimSet2.addListener(object :AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                if (!checkActivity()){
                    return
                }
                dismiss()
            }
        })
    }

    private fun checkActivity():Boolean{
        val result: Boolean
        // requireActivity throws IllegalStateException when the fragment is detached; that case
        // and a finishing activity both return false.
        result = try {
            val activity = requireActivity()
            if (activity.isFinishing){
                false
            }else{
                true
            }
        } catch (e: java.lang.IllegalStateException) {
            false
        }
        return result
    }

    private fun breatheAnim(){
        // The scale goes 1.0 to 0.95 and back every 1500 ms, forever, until animSet is cancelled.
        val animX = ObjectAnimator.ofFloat(cardImg, View.SCALE_X, 1.0f, 0.95f, 1.0f)
        val animY = ObjectAnimator.ofFloat(cardImg, View.SCALE_Y, 1.0f, 0.95f, 1.0f)
        animX.repeatMode = ObjectAnimator.RESTART
        animY.repeatMode = ObjectAnimator.RESTART
        animX.repeatCount = Animation.INFINITE
        animY.repeatCount = Animation.INFINITE
        animSet = AnimatorSet().apply {
            duration = 1500L
            playTogether(animX,animY)
        }
        animSet?.start()

    }

    override fun needFullScreen(): Boolean {
        return true
    }

    override fun onDestroyView() {
        // The infinite breathing is cancelled before the views go away, so it does not keep
        // animating them.
        animSet?.cancel()
        super.onDestroyView()
    }



    /**
     * With isBaseOnWidth returning false, AutoSize treats the screen height as 375 dp for this
     * fragment.
     */
    override fun getSizeInDp(): Float {
        return 375f
    }

    override fun isBaseOnWidth(): Boolean {
        return false
    }

}
