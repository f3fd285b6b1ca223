/*
 * Shows a transfer screen that turns poster data from the launching intent into a poem card,
 * captures that card as an image and hands it to the WeChat share helper. onCreate reads the
 * extras, looks up the card views and, only when the share type is 3, fills the card. The card's
 * text and QR code are set right away, but the poster image loads asynchronously through Glide.
 * Its success callback schedules the capture and share. The activity finishes if the image fails
 * to load, a view is missing, WeChat is absent, an exception is thrown, or onStop runs.
 */
package com.baijiahulian.maodou.rnlib

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.utils.ImageUtil
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.common_share.WeChatApiHolder
import com.baijiahulian.maodou.common_share.helper.ImageShareHelper
import com.baijiahulian.maodou.data.vo.StudyReportGuidePop
import com.baijiahulian.maodou.data.vo.StudyReportGuideShare
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.zxing.util.QrCodeGenerator
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Describe:react native 中转页面
 */
class RNShareTransferActivity : BaseActivity() {

    /**
     * The layout must contain every poem card id that findView looks up; any id it lacks yields a
     * null view, which the safe calls below then skip.
     */
    override fun getLayout(): Int = R.layout.activity_react_native_base

    /**
     * These three fields are filled by parseIntent. shareType stays 0 when the extra is absent, so
     * the poster path runs only when the caller sends 3.
     */
    var studyReportGuidePop: StudyReportGuidePop? = null
    var studyReportGuideShare: StudyReportGuideShare? = null
    var shareType: Int = 0
    private var sharePoemCardRootView: ConstraintLayout? = null
    private var posterConstraintLayoutForPoemCard: ConstraintLayout? = null
    private var contentImageViewForPoemCard: ImageView? = null
    private var scanImgForPoemCard: ImageView? = null
    private var avatarImageViewBgForPoemCard: ImageView? = null
    private var avatarImageViewForPoemCard: ImageView? = null
    private var nickNameTextViewForPoemCard: TextView? = null
    private var poemTextViewTopForPoemCard: TextView? = null
    private var poemTextViewBottomForPoemCard: TextView? = null
    private var workTextViewTopForPoemCard: TextView? = null
    private var workTextViewBottomForPoemCard: TextView? = null
    private var expressTextViewTopForPoemCard: TextView? = null
    private var expressTextViewBottomForPoemCard: TextView? = null

    /**
     * Order matters here: initSharePoemCardPoster needs both the parsed poster and the views found
     * by findView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XLog.debug(TAG, "onCreate")
        parseIntent()
        findView()
        //新海报
        if (shareType == 3) {
            XLog.debug(TAG, "分享新海报")
            initSharePoemCardPoster(studyReportGuidePop)
        }
    }

    private fun parseIntent() {
        // The as? cast gives null when the extra is missing or has another type. A null poster
        // still reaches initSharePoemCardPoster, whose templates then print "null", for example
        // "null首".
        studyReportGuidePop = intent?.getSerializableExtra("poster_bean") as? StudyReportGuidePop
        studyReportGuideShare = intent?.getSerializableExtra("share_bean") as? StudyReportGuideShare
        shareType = intent.getIntExtra("share_type", 0)
        XLog.debug(TAG, "studyReportGuidePop:$studyReportGuidePop")
        XLog.debug(TAG, "studyReportGuideShare:$studyReportGuideShare")
        XLog.debug(TAG, "shareType:$shareType")
    }

    private fun findView() {
        sharePoemCardRootView = findViewById(R.id.sharePoemCardRootView)
        posterConstraintLayoutForPoemCard = findViewById(R.id.posterConstraintLayoutForPoemCard)
        XLog.debug(TAG, "posterConstraintLayoutForPoemCard $posterConstraintLayoutForPoemCard")
        contentImageViewForPoemCard = findViewById(R.id.contentImageViewForPoemCard)
        scanImgForPoemCard = findViewById(R.id.scanImgForPoemCard)
        avatarImageViewBgForPoemCard = findViewById(R.id.avatarImageViewBgForPoemCard)
        avatarImageViewForPoemCard = findViewById(R.id.avatarImageViewForPoemCard)
        nickNameTextViewForPoemCard = findViewById(R.id.nickNameTextViewForPoemCard)
        poemTextViewTopForPoemCard = findViewById(R.id.poemTextViewTopForPoemCard)
        poemTextViewBottomForPoemCard = findViewById(R.id.poemTextViewBottomForPoemCard)
        workTextViewTopForPoemCard = findViewById(R.id.workTextViewTopForPoemCard)
        workTextViewBottomForPoemCard = findViewById(R.id.workTextViewBottomForPoemCard)
        expressTextViewTopForPoemCard = findViewById(R.id.expressTextViewTopForPoemCard)
        expressTextViewBottomForPoemCard = findViewById(R.id.expressTextViewBottomForPoemCard)
    }

    /**
     * The text fields and QR code are filled synchronously, so they are already in place when the
     * asynchronous image load triggers the capture.
     */
    private fun initSharePoemCardPoster(poster: StudyReportGuidePop?) {

        XLog.debug(TAG, "initSharePoemCardPoster is called ${contentImageViewForPoemCard != null}")
        if (contentImageViewForPoemCard != null) {
            // The bitmap is delivered to this target instead of being set directly, so the share
            // starts only once the image is ready.
            val target = object : CustomViewTarget<View, Bitmap>(contentImageViewForPoemCard!!) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    XLog.debug(TAG, "onResourceReady")
                    contentImageViewForPoemCard?.setImageBitmap(resource)
                    // The 50 ms delay lets the layout redraw with the new bitmap before the view
                    // is captured.
                    posterConstraintLayoutForPoemCard?.postDelayed({
                        // The same poster layout is passed as both container and content, so the
                        // whole card is captured.
                        shareWeChatMomentsByImage(posterConstraintLayoutForPoemCard, posterConstraintLayoutForPoemCard)
                    }, 50)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    XLog.error(TAG, "onLoadFailed")
                    // A failed poster load ends the page without sharing anything.
                    finish()
                }

                override fun onResourceCleared(placeholder: Drawable?) {
                }

            }
            // RoundedCorners(20) rounds the poster corners with a radius of 20 pixels before the
            // image reaches the target.
            Glide.with(this)
                .asBitmap()
                .load(poster?.posterUrl)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                .into(target)
        }

        /**
         * 设置对应信息
         */
        if (!poster?.avatarUrl.isNullOrEmpty() && avatarImageViewForPoemCard != null) {
            Glide.with(this)
                .load(poster?.avatarUrl)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(avatarImageViewForPoemCard!!)
        }
        nickNameTextViewForPoemCard?.text = poster?.nickName
        poemTextViewBottomForPoemCard?.text = "${poster?.poemCount}首"
        // With a null poster, poster?.workCount is null rather than 0, so the else branch runs and
        // shows "null个".
        if (poster?.workCount == 0) {
            XLog.debug(TAG, "当用户朗诵作品为0时,展示累计阅读")
            workTextViewBottomForPoemCard?.text = "${poster?.readWordCount}字"
            workTextViewTopForPoemCard?.text = "累计阅读"
        } else {
            workTextViewBottomForPoemCard?.text = "${poster?.workCount}个"
            workTextViewTopForPoemCard?.text = "朗诵作品"
        }

        expressTextViewBottomForPoemCard?.text = "${poster?.expressCount}次"
        // The fixed sId=22 parameter is joined with "&" onto the poster's QR code URL, and the
        // result is the text encoded in the QR image.
        val scanImg = "${poster?.qrCodeUrl}&sId=22"
        // The QR bitmap is a 72 dp square, converted to pixels for the current screen.
        val qrCodeImage = QrCodeGenerator.getQrCodeImage(scanImg, AutoSizeUtils.dp2px(this, 72f), AutoSizeUtils.dp2px(this, 72f))
        scanImgForPoemCard?.setImageBitmap(qrCodeImage)
    }

    override fun onResume() {
        super.onResume()
        XLog.debug(TAG, "onResume is called")
    }

    override fun onStop() {
        super.onStop()
        XLog.debug(TAG, "onStop is called")
        // Finishing in onStop ends this transfer page as soon as another screen, such as the share
        // UI, covers it.
        finish()
    }

    /**
     * The capture and share happen before the WeChat check. If no API object exists or WeChat is
     * not installed, the page finishes at once; otherwise it stays open until onStop.
     */
    private fun shareWeChatMomentsByImage(containerView: View?, contentView: View?) {
        XLog.debug(TAG, "shareWeChatMomentsByImage is called" + " containerView:${containerView == null}" + "   contentView:${contentView == null}")
        if (containerView == null || contentView == null) {
            XLog.debug(TAG, "参数错误")
            finish()
            return
        }

        try {
            ImageShareHelper.shareImage(1, ImageUtil.captureView(containerView, contentView))
            val api = WeChatApiHolder.api
            if (null == api || !api.isWXAppInstalled) {
                XLog.debug(TAG, "您还未安装微信客户端")
                finish()
            }
        } catch (e: Exception) {
            // Any exception from the capture or the share call ends the page; the message is
            // logged after finish is called.
            XLog.debug(TAG, "参数错误")
            finish()
            XLog.debug(TAG, "e--->${e.message}")
        }
    }

    companion object {
        const val TAG = "RNShareTransferActivity"
    }
}
