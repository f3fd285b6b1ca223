/*
 * Lets any implementing type expose its recognition action data through one getter.
 */
package com.baijiahulian.maodou.poet.recognize

interface ILiveCourseRecognizeActionEntity {
    fun getEntity(): LiveCourseRecognizeActionDataEntity
}
