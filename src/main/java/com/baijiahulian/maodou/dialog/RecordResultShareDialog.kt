/*
 * A full-screen dialog fragment that shows a share card for a finished course. In onViewCreated it
 * reads a cover URL, a course name, a score and a SpecialPopModel from its arguments. It then
 * fills the card with the cover, the name, today's date and two text lines chosen by popType, and
 * shows either one share button or two depending on shareType. Clicks go to the base class's
 * btnOnClickListener and dialogCloseClickListener, and each click, plus the opening itself, is
 * reported through ReportConstants. Arguments must be set before the view is created, because they
 * are read only there.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.aliyun.svideo.common.utils.DateTimeUtils
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.SpecialPopModel
import com.baijiahulian.maodou.widget.FontTextView
import com.bumptech.glide.Glide

class RecordResultShareDialog: BaseDialogFragment<BaseViewModel>() {

    /**
     * Argument keys the caller puts in the fragment's Bundle; onViewCreated reads each one once.
     */
    companion object {
        const val SHARE_COURSE_COVER = "course_cover"
        const val SHARE_COURSE_NAME = "course_name"
        const val SHARE_COURSE_SCORE = "course_score"
        const val SHARE_POP = "share_pop"
    }

    private var courseCoverImg: String = ""

    private var courseName: String = ""

    private var courseScore = 0

    private var courseCount: Int = 1

    /**
     * Drives the background, the text lines and which buttons show; onViewCreated replaces it with
     * the parcelable argument, or with an empty SpecialPopModel if none was passed.
     */
    private var specialPop: SpecialPopModel = SpecialPopModel()

    /**
     * Label for the pop type, set in the when block and sent with every report; it stays empty if
     * popType is not 1 to 4.
     */
    private var type: String = ""

    override fun needFullScreen(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.dialog_record_share_layout, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recordShareName: FontTextView = view.findViewById(R.id.recordShareName)
        val recordShareImage: AppCompatImageView = view.findViewById(R.id.recordShareImage)
        // Cover and name are tilted by the same -5 degrees so they lean together on the card.
        recordShareImage.rotation = -5f
        recordShareName.rotation = -5f

        // Each read falls back to an empty string, 100 or a fresh model, so missing arguments give
        // an empty card rather than an exception.
        courseCoverImg = arguments?.getString(SHARE_COURSE_COVER,"") ?: ""
        courseName = arguments?.getString(SHARE_COURSE_NAME,"") ?: ""
        courseScore = arguments?.getInt(SHARE_COURSE_SCORE, 100) ?: 100
        specialPop = arguments?.getParcelable(SHARE_POP) ?: SpecialPopModel()

        //图片
        Glide.with(requireActivity()).asBitmap().load(courseCoverImg).into(recordShareImage)
        //课程名称
        recordShareName.text = courseName
        // 日期
        val recordShareTime: FontTextView = view.findViewById(R.id.recordShareTime)
        // Built from the current time when the view is created, not from any argument.
        val dateTimeFromMillisecondyyyyMMdd = DateTimeUtils.getDateTimeFromMillisecondyyyyMMdd(System.currentTimeMillis())
        // Every dash in the returned date string becomes a dot.
        recordShareTime.text = dateTimeFromMillisecondyyyyMMdd.run {
            this.replace("-",".")
        }

        //type
        // 1.付费首节课 2.付费二节课 3.新完课 4.复习完课
        var textOne = ""
        var textTwo = ""
        val recordShareBg: AppCompatImageView = view.findViewById(R.id.recordShareBg)
        // Each case sets a background and both text lines; cases 3 and 4 share one background and
        // pass a course count as a second format argument. Any other popType leaves both lines
        // empty and the background as the layout defines it.
        when (specialPop.popType) {
            1 -> {
                recordShareBg.setImageResource(R.drawable.record_share_bg)
                // nickName is passed as it is, which is null when no user info is loaded.
                textOne = String.format(requireActivity().getString(R.string.record_share_content_one),AuthManager.instance.userInfo?.nickName)
                textTwo = String.format(requireActivity().getString(R.string.record_share_content_one_sub),AuthManager.instance.userInfo?.nickName)
                type = "付费首节课"
            }
            2 -> {
                recordShareBg.setImageResource(R.drawable.record_share_bg2)
                textOne = String.format(requireActivity().getString(R.string.record_share_content_two),AuthManager.instance.userInfo?.nickName)
                textTwo = String.format(requireActivity().getString(R.string.record_share_content_two_sub),AuthManager.instance.userInfo?.nickName)
                type = "付费二节课"
            }
            3 -> {
                recordShareBg.setImageResource(R.drawable.record_share_bg3)
                textOne = String.format(requireActivity().getString(R.string.record_share_content_three),AuthManager.instance.userInfo?.nickName,specialPop.newCourseCount)
                textTwo = requireActivity().getString(R.string.record_share_content_three_sub)
                type = "新完课"
            }
            4 -> {
                recordShareBg.setImageResource(R.drawable.record_share_bg3)
                textOne = String.format(requireActivity().getString(R.string.record_share_content_four),AuthManager.instance.userInfo?.nickName,specialPop.reviewCourseCount)
                textTwo = requireActivity().getString(R.string.record_share_content_four_sub)
                type = "复习完课"
            }
        }

        view.findViewById<FontTextView>(R.id.recordShareContentLineOne).text = textOne
        view.findViewById<FontTextView>(R.id.recordShareContentLineTwo).text = textTwo

        val shareFriendBtn = view.findViewById<AppCompatImageView>(R.id.recordShareToShareFriendBtn)
        val shareCircleBtn = view.findViewById<AppCompatImageView>(R.id.recordShareToShareCircleBtn)
        val shareBtn = view.findViewById<AppCompatImageView>(R.id.recordShareToShareBtn)

        // shareType 1 shows only the middle share button; any other value shows the friend and
        // moments buttons instead.
        if (specialPop.shareType == 1) {
            shareFriendBtn.visibility = View.GONE
            shareCircleBtn.visibility = View.GONE
            shareBtn.visibility = View.VISIBLE
        } else {
            shareFriendBtn.visibility = View.VISIBLE
            shareCircleBtn.visibility = View.VISIBLE
            shareBtn.visibility = View.GONE
        }

        //取消分享
        view.findViewById<ImageView>(R.id.closeImgBtn).setOnClickListenerWithEffect {
            dialogCloseClickListener?.closeClick()
        }

        // The moments button maps to onLeftClick; the report is sent even when no listener is set,
        // since the null-safe call only skips the callback.
        shareCircleBtn.setOnClickListenerWithEffect{
            btnOnClickListener?.onLeftClick(it)
            hashMapOf(
                "condition" to if (specialPop.shareType == 1) "点赞引流结果页" else "分享结果页",
                "learning_report_type" to type,
                "button_name" to "朋友圈",).also { map ->
                ReportConstants.report("results_page_click_window_share_button", ReportConstants.buildParams(map))
            }
        }

        // The friend button maps to onRightClick, with the same condition and type values as the
        // other buttons.
        shareFriendBtn.setOnClickListenerWithEffect{
            btnOnClickListener?.onRightClick(it)
            hashMapOf(
                "condition" to if (specialPop.shareType == 1) "点赞引流结果页" else "分享结果页",
                "learning_report_type" to type,
                "button_name" to "微信好友",).also { map ->
                ReportConstants.report("results_page_click_window_share_button", ReportConstants.buildParams(map))
            }
        }

        // The single button maps to onMiddleClick and is only visible when shareType is 1.
        shareBtn.setOnClickListenerWithEffect{
            btnOnClickListener?.onMiddleClick(it)
            hashMapOf(
                "condition" to if (specialPop.shareType == 1) "点赞引流结果页" else "分享结果页",
                "learning_report_type" to type,
                "button_name" to "点赞活动",).also { map ->
                ReportConstants.report("results_page_click_window_share_button", ReportConstants.buildParams(map))
            }
        }

        // Sent once per view creation, after type has been set, so it carries the same label as
        // the later click reports.
        hashMapOf(
            "condition" to if (specialPop.shareType == 1) "点赞引流结果页" else "分享结果页",
            "learning_report_type" to type,).also { map ->
            ReportConstants.report("results_page_pop_up_window", ReportConstants.buildParams(map))
        }
    }

    /**
     * Adds nothing beyond the base class behavior.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
