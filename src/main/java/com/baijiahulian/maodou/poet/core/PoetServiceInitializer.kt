/*
 * Registers the poet module's services with the ServiceManager singleton in a single registerCards
 * call. The call takes a map that binds one recognize-task name to its class, plus a set of six
 * live service names. Because these are a HashMap and a HashSet, a repeated name would collapse
 * into a single entry.
 */
package com.baijiahulian.maodou.poet.core

import com.baijiahulian.maodou.poet.recognize.task.LiveCourseRecognizeActionDetectorTask

fun initServiceManager() {
    val recognizeTaskCard: MutableMap<String, Class<*>> = HashMap()
    recognizeTaskCard["live_course_recognize_action_detector_task"] = LiveCourseRecognizeActionDetectorTask::class.java

    val liveTaskCard: MutableSet<String> = HashSet()
    liveTaskCard.add("service_evaluation_task_manager")
    liveTaskCard.add("service_timer_check_and_sync_manager")
    liveTaskCard.add("service_last_course_record_manager")
    liveTaskCard.add("service_live_resource_preload_manager")
    liveTaskCard.add("service_volume_change_manager")
    liveTaskCard.add("service_live_question_config_manager")

    ServiceManager.getInstance().registerCards(recognizeTaskCard, liveTaskCard)
}
