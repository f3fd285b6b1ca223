package com.baijiahulian.maodou.course.impl

import android.webkit.WebView
import com.baijiahulian.maodou.course.data.Question2
import com.baijiahulian.maodou.course.data.Session2
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import kotlinx.coroutines.CoroutineScope

/**
 * A Cocos/H5 page of a question: it is loaded into a WebView (the system one or the X5 one) with
 * its session and question, and talks back through a JS bridge. An action overrides the loads it
 * serves; the others do nothing.
 */
interface CocosAction {
    /** Hands the course and card data to a memory game page. */
    fun addDataForCocos(courseData: ArrayList<CourseModelV3>, courseMap: ArrayList<CardBean>) {}

    /** Stops an evaluation the page started. */
    fun stopEvaluating() {}

    fun loadPictureBookV3(
        webView: com.tencent.smtt.sdk.WebView, baseUrl: String, picturebook: String, session: Session, question: Question
    ) {}

    fun loadPictureBookV3(
        webView: WebView, baseUrl: String, picturebook: String, session: Session, question: Question,
        loadType: Int, needHeart: Boolean, lifecycleScope: CoroutineScope
    ) {}

    fun loadPictureBook(
        webView: com.tencent.smtt.sdk.WebView, baseUrl: String, picturebook: String, session: Session2, question: Question2
    ) {}

    fun loadPictureBook(webView: WebView, baseUrl: String, picturebook: String, session: Session2, question: Question2) {}
}
