/*
 * Shows or hides an activity guide image inside a given container, choosing the picture from the
 * activity id and whether that activity's course is finished. Tapping the guide hides it through a
 * recursive call to showGuideView and stores an "<id>+true" or "<id>+false" marker in
 * ConfigManager. isGuideViewShowing reads the same view's visibility, so both methods rely on the
 * container holding a view with id activity_guide.
 */
package com.baijiahulian.maodou.activity.manager

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat

import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.config.ConfigManager
import com.baijiahulian.maodou.activity.ActivityConstants
import com.baijiahulian.maodou.activity.R

class OperatingActivityManager {

    companion object {
        var activityUrl=""
        var activityId=0
    }

    /**
     * 控制：引导页显示和隐藏
     * @show 是否显示引导页
     * @containerView 引导页所在的父容器View
     * @activityId 当前显示引导页的运营活动id -1-代表无
     * @actCourseHas  0-表示活动未完课 1-表示活动已完课
     */
    fun showGuideView(show: Boolean, containerView: ViewGroup, activityId: Int, actCourseHas: Int) {
        // If the container has no activity_guide view, the let block is skipped and nothing
        // changes, even when show is true.
        val guideView = containerView.findViewById<ImageView>(R.id.activity_guide)
        guideView?.let {
            if (show) {
                if (activityId == ActivityConstants.winterActId) {
                    XLog.instance.debug("OperatingActivityManager","冬至活动show")
                    guideView?.setImageResource(R.drawable.home_activity_entrance_guide)
                }
                // For an id that matches neither constant, the image is left as it was, but the
                // guide is still made visible.
                if (activityId == ActivityConstants.newYearActId) {
                    if (actCourseHas == ActivityConstants.actCourseHasFinish) {
                        XLog.instance.debug("OperatingActivityManager","新年活动已完课show")
                        guideView?.setImageResource(R.drawable.home_activity_new_year_video_guide)
                    } else {
                        XLog.instance.debug("OperatingActivityManager","新年活动未完课show")
                        guideView?.setImageResource(R.drawable.home_activity_entrance_guide)
                    }
                }
                guideView.setOnClickListenerWithEffect {
                    containerView.isClickable = false
                    containerView.setBackgroundColor(
                        ContextCompat.getColor(
                            containerView.context,
                            R.color.transparent
                        )
                    )
                    // Hiding only changes visibility, so -1 is passed for both ids. The listener
                    // itself still uses the activityId and actCourseHas captured from the call
                    // that showed the guide.
                    showGuideView(false, containerView, -1, -1)
                    if (actCourseHas == ActivityConstants.actCourseHasFinish) {
                        // For example, activity 12 with a finished course stores "12+true", and
                        // any other actCourseHas value stores "12+false".
                        ConfigManager.instance.setActivityCourseGuide("$activityId+true")
                    } else {
                        ConfigManager.instance.setActivityCourseGuide("$activityId+false")
                    }
                    containerView.setBackgroundColor(
                        ContextCompat.getColor(
                            containerView.context,
                            R.color.transparent
                        )
                    )
                }
                guideView?.visibility = View.VISIBLE
            } else {
                guideView?.visibility = View.GONE
            }
        }
    }

    /**
     * 判断引导页是否正在显示
     */
    fun isGuideViewShowing(containerView: ViewGroup): Boolean {
        val guideView = containerView.findViewById<View>(R.id.activity_guide)
        return guideView != null && guideView.visibility == View.VISIBLE
    }
}
