/*
 * Dispatches a command to tasks through a two-level rule table: ruleMap maps a command to a source
 * key, and that source key to the set of task keys that should receive it. sendCommand resolves
 * that set and calls onCommand on each matching task from taskMap. The Builder collects tasks by
 * key and hands its maps to the constructor.
 */
package com.baijiahulian.maodou.poet.recognize.task

import com.ixtavan.ei.common.utils.XLog
import com.google.gson.Gson

class LiveCourseRecognizeActionTaskRouter(
    private val taskMap: Map<String, AbstractLiveCourseRecognizeActionTask>,
    private val ruleMap: Map<String, Map<String, HashSet<String>>>
) {
    private val TAG = "LiveCourseRecognizeActionTaskRouter"

    init {
        for (key in taskMap.keys) {
            XLog.instance.debug(TAG, "taskMap : key=$key,task=${taskMap[key]?.javaClass?.simpleName}")
        }
        XLog.instance.debug(TAG,"ruleMap = ${Gson().toJson(ruleMap)}")
        XLog.instance.debug(TAG,hashCode().toString())
    }

    /**
     * An unknown command or source yields no targets, so nothing runs; a target key with no
     * registered task is skipped silently.
     */
    fun sendCommand(command: String, from: String) {
        XLog.instance.debug(TAG,hashCode().toString())
        XLog.instance.debug(TAG, "sendCommand -> command=${command},from=${from}")
        XLog.instance.debug(TAG, ruleMap.hashCode().toString())
        XLog.instance.debug(TAG, "fromMap = ${Gson().toJson(ruleMap[command]?.get(from))}")
        ruleMap[command]?.get(from)?.iterator()?.forEach {
            // Each target is wrapped separately, so an exception in one task is logged and the
            // remaining targets still receive the command.
            try {
                XLog.instance.debug(TAG, "sendCommand -> command=${command},to=${it}")
                val task = taskMap[it]
                task?.onCommand(command)
            } catch (e: Exception) {
                XLog.instance.debug(TAG, "sendCommand -> error=${e.message}")
            }
        }
    }

    class Builder {
        private val TAG = "LiveCourseRecognizeActionTaskRouter.Builder"
        private val taskMap = HashMap<String, AbstractLiveCourseRecognizeActionTask>()
        private val ruleMap = HashMap<String, Map<String, HashSet<String>>>()

        fun addTask(key: String, abstractTask: AbstractLiveCourseRecognizeActionTask): Builder {
            XLog.instance.debug(TAG, "addTask ->key=${abstractTask.javaClass.simpleName}")
            // Reusing a key replaces the earlier task.
            taskMap[key] = abstractTask
            return this
        }

        fun build(): LiveCourseRecognizeActionTaskRouter {

            for (key in taskMap.keys) {
                XLog.instance.debug(TAG, "taskMap : key=$key,task=${taskMap[key]?.javaClass?.simpleName}")
            }
            XLog.instance.debug(TAG,"ruleMap = ${Gson().toJson(ruleMap)}")

            return LiveCourseRecognizeActionTaskRouter(taskMap, ruleMap)
        }

    }
}
