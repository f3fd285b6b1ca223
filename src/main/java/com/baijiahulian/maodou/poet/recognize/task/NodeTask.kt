/*
 * Runs tasks as nodes of a dependency graph, where each node starts only after all its parents
 * have finished. apply links a child and a parent in both directions. Each finished node calls
 * startRun on its children and passes itself, so they can mark that parent done. The atomic status
 * makes each node run at most once.
 */
package com.baijiahulian.maodou.poet.recognize.task

import com.ixtavan.ei.common.utils.XLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 任务节点
 */
abstract class NodeTask {
    /**
     * 当前状态
     */
    private val mStatus = AtomicInteger(NODE_TASK_STATUS_INIT)

    /**
     * 父任务状态列表
     * 作为任务是否开始运行的条件
     */
    private val mParents = ConcurrentHashMap<NodeTask, Boolean>()

    private val mChildren = ConcurrentHashMap<NodeTask, Boolean>()

    abstract suspend fun run()

    open fun onCancel() {}

    suspend fun startRun(scope: CoroutineScope, task: NodeTask? = null) {
        XLog.instance.debug(getTag(), "startRun")

        //标记父节点
        val mark = checkParents(task)
        XLog.instance.debug(getTag(), "mark = $mark")
        XLog.instance.debug(getTag(), "status = ${mStatus.get()}")
        /**
         * 所有的父节点都标记且当前节点未运行
         */
        if (mark && mStatus.compareAndSet(NODE_TASK_STATUS_INIT, NODE_TASK_STATUS_RUNNING)) {
            scope.launch(Dispatchers.Default) {
                XLog.instance.debug(getTag(), "start")
                run()
                XLog.instance.debug(getTag(), "end")
                // Children are started only after run returns normally.
                mStatus.set(NODE_TASK_STATUS_END)
                //通知子节点
                notifyAllChildren(scope)
            }
        }
    }

    private fun addParent(task: NodeTask) {
        mParents[task] = false
    }

    private fun addChild(task: NodeTask) {
        mChildren[task] = false
    }

    fun apply(parent: NodeTask) {
        this.addParent(parent)
        parent.addChild(this)
    }

    /**
     * 更新自己的父节点状态，并检查所有的父节点状态
     */
    @Synchronized
    private fun checkParents(task: NodeTask?): Boolean {
        if (task != null) {
            mParents[task] = true
        }
        mParents.values.forEach {
            if (!it) {
                return false
            }
        }
        return true
    }

    private suspend fun notifyAllChildren(scope: CoroutineScope) {
        for (child in mChildren.keys) {
            XLog.instance.debug("NodeTask", "child task -> ${child.javaClass.simpleName} start")
            child.startRun(scope, this)
        }
    }

    /**
     * Recurses through all descendants, so a node reached through two parents gets onCancel twice.
     */
    fun cancel() {
        onCancel()
        for (child in mChildren.keys) {
            child.cancel()
        }
    }

    private fun getTag(): String {
        return javaClass.simpleName
    }

    companion object {
        const val NODE_TASK_STATUS_INIT = 0
        const val NODE_TASK_STATUS_RUNNING = 1
        const val NODE_TASK_STATUS_END = 2
    }
}
