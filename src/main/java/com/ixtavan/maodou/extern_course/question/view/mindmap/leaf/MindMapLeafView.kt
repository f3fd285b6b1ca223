/*
 * Shows one leaf of a mind map question, an image with a title drawn at an angle, and plays its
 * entry and exit animations. bindData fills the views and stores the angle. onDraw turns the
 * canvas by that angle, while the inner containers are given the opposite angle. syncStart stores
 * the coroutine scope and suspends until the branch and background animations finish. syncEnd
 * suspends until the content animation finishes and needs that scope to be stored already. onPause
 * hides the branch, background and content.
 */
package com.ixtavan.maodou.extern_course.question.view.mindmap.leaf

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.question.view.mindmap.RotateFrameLayout
import com.ixtavan.maodou.extern_course.question.view.mindmap.animator.MindMapQuestionDuangAnimator
import com.ixtavan.maodou.extern_course.question.view.mindmap.dto.MindMapChildSelectionDto
import com.ixtavan.maodou.extern_course.utils.FillSpaceTransformation
import com.ixtavan.maodou.extern_course.utils.dimenPx
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.growingio.android.sdk.autoburry.VdsAgent
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 思维导图中的叶子节点视图
 */
class MindMapLeafView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * 子项data
     */
    private var mData: MindMapChildSelectionDto? = null

    fun getData(): MindMapChildSelectionDto? = mData

    /**
     * 子项的index
     */
    private var mIndex = 0

    private var mRotate = 0f
    private val mLeaf: AppCompatImageView
    private val mName: AppCompatTextView
    private val mLeafBranch: MindMapLeafBranchView
    private val mLeafContainer: RotateFrameLayout
    private val mLeafBg: RotateFrameLayout

    private var mCoroutineScope: CoroutineScope? = null
    /**
     * Holds the callback of the latest start or end call; each call replaces it before its
     * animation runs.
     */
    private var listener: () -> Unit = {}

    init {
        // 加载叶子布局
        LayoutInflater.from(context).inflate(R.layout.layout_question_mind_map_leaves, this)
        mLeaf = findViewById(R.id.image)
        mName = findViewById(R.id.name)
        mLeafBranch = findViewById<MindMapLeafBranchView>(R.id.leaf_branch)
        mLeafContainer = findViewById<RotateFrameLayout>(R.id.leaves_content)
        mLeafBg = findViewById<RotateFrameLayout>(R.id.leaves_content_bg)
        // Clipping is turned off so that the rotated content can draw past this view's bounds.
        this.clipToPadding = false
        this.clipChildren = false
        // A ViewGroup skips onDraw by default; this makes onDraw, and the canvas rotation in it,
        // run.
        setWillNotDraw(false)
    }

    fun start(endListener: () -> Unit) {
        // If syncStart has not stored a scope, nothing is launched and endListener is never
        // called.
        mCoroutineScope?.let {
            it.launch {
                visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(this@MindMapLeafView, View.VISIBLE)
                listener = endListener
                // Suspends until the branch animation finishes, so the background animation starts
                // only after it.
                mLeafBranch.syncStart(this)

                // 生成duang动画
                val anime = MindMapQuestionDuangAnimator()
                anime.syncShowDuangAnime(mLeafBg, this)
                // Called once, after both animations; for syncStart this resumes its suspended
                // caller.
                listener.invoke()
            }
        }

    }

    fun end(endListener: () -> Unit) {
        // Relies on the scope stored by an earlier syncStart; with none, the callback never runs
        // and syncEnd stays suspended.
        mCoroutineScope?.let {
            it.launch {
                listener = endListener

                // 生成duang动画
                val anime = MindMapQuestionDuangAnimator()
                anime.syncShowDuangAnime(mLeafContainer, this)
                listener.invoke()
            }
        }
    }

    suspend fun syncStart(coroutineScope: CoroutineScope): Boolean {
        mCoroutineScope = coroutineScope
        XLog.i("MindMapQuestion", "leaf view sync start")
        // Suspends the caller until the end callback of start resumes it with true.
        return suspendCoroutine {
            start {
                it.resume(true)
            }
        }
    }

    suspend fun syncEnd(coroutineScope: CoroutineScope): Boolean {
        return suspendCoroutine {
            end {
                it.resume(true)
            }
        }
    }

    fun bindData(index: Int, selection: MindMapChildSelectionDto, rotate: Float) {
        mIndex = index
        mData = selection
        mRotate = rotate
        mName.text = selection.title
        val corners = FillSpaceTransformation(context, dimenPx(R.dimen.dp_58).toFloat())
        corners.setSquareCorners(
            true,
            true,
            true,
            true
        )
        val options = RequestOptions().transform(corners)
        Glide.with(context)
            .load(selection.imageUrl).apply(options).into(mLeaf)
        // Counter-rotates content and background: with rotate 30, onDraw turns the canvas by 30
        // and both containers get -30.
        mLeafContainer.setRotate(-mRotate)
        mLeafBg.setRotate(-mRotate)
    }

    override fun onDraw(canvas: Canvas) {
        // 旋转画布，每个子item旋转
        canvas.rotate(mRotate, width / 2f, height / 2f)
        super.onDraw(canvas)
    }

    fun onPause() {
        // Only the branch is hidden here without the matching VdsAgent visibility call.
        mLeafBranch.visibility = View.GONE
        mLeafBg.visibility = View.GONE
        VdsAgent.onSetViewVisibility(mLeafBg, View.GONE)
        mLeafContainer.visibility = View.GONE
        VdsAgent.onSetViewVisibility(mLeafContainer, View.GONE)
    }
}
