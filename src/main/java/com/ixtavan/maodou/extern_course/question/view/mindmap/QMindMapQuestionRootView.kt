/*
 * Plays the mind-map question in one coroutine on a MainScope. It first sets the topic text and
 * picture and plays the topic audio. Then, for each branch in order, it adds and starts a leaf,
 * rebinds and starts the shared board, and ends the leaf. The question finishes after the last
 * branch, and onDestroy cancels the scope.
 */
package com.ixtavan.maodou.extern_course.question.view.mindmap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.manager.BaseRegulation
import com.ixtavan.maodou.extern_course.question.view.BaseQuestionView
import com.ixtavan.maodou.extern_course.question.view.mindmap.board.MindMapQuestionBoard
import com.ixtavan.maodou.extern_course.question.view.mindmap.leaf.MindMapLeafView
import com.ixtavan.maodou.extern_course.utils.MediaSyncPlayer
import com.baijiahulian.maodou.utils.MediaUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Mind map (type 504): the topic is shown and read, then its branches grow one by one. Each
 * branch opens a board that asks its question and listens for the answer; then the branch
 * closes and the next one grows. After the last branch the question is done.
 */
class QMindMapQuestionRootView(context: Context) : BaseQuestionView(context) {

    private val topicImage: AppCompatImageView
    private val topicTitle: AppCompatTextView
    private val leaves: FrameLayout
    private val board: MindMapQuestionBoard
    /**
     * Created anew on each start in onStartQuestion and cancelled in onDestroy; null until the
     * first start.
     */
    private var scope: CoroutineScope? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_question_mind_map, this)
        topicImage = findViewById(R.id.topicImage)
        topicTitle = findViewById(R.id.topicTitle)
        leaves = findViewById(R.id.leaves)
        board = findViewById(R.id.board)
        // Starts hidden; this single board instance is rebound to every branch in turn.
        board.visibility = View.GONE
    }

    override fun onStartQuestion() {
        // Any other regulation type ends the question at once, with nothing shown or played.
        val rule = regulation as? BaseRegulation.RMindMapFind ?: return finishQuestion()
        topicTitle.text = rule.text
        Glide.with(context).load(rule.image).into(topicImage)
        val mainScope = MainScope()
        scope = mainScope
        mainScope.launch {
            // Each call below runs only after the previous one returns, inside the same coroutine.
            MediaSyncPlayer().syncPlay(rule.audio ?: "", 0, this)
            val children = rule.mindMapChildren
            children.forEachIndexed { index, child ->
                val leaf = MindMapLeafView(context)
                leaf.visibility = View.INVISIBLE
                leaves.addView(leaf, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                // The angle comes from both the branch index and the branch count, so the same
                // index gets a different angle in a map with a different number of branches.
                leaf.bindData(index, child, MindMapQuestionHelper.getRotate(index, children.size))
                leaf.syncStart(this)
                board.bindData(child, rule, index)
                board.syncStart(this)
                leaf.syncEnd(this)
            }
            // With an empty branch list this runs straight after the topic audio.
            finishQuestion()
        }
    }

    override fun onPause() {
        board.onPause()
    }

    override fun onDestroy() {
        // Cancelling the scope cancels the launched coroutine, so once it next suspends it reaches
        // neither later branches nor finishQuestion.
        scope?.cancel()
        board.onPause()
        MediaUtil.releasePlayer()
    }
}
