/*
 * Carries a success flag that only this class can reassign.
 */
package com.baijiahulian.maodou.course.service

class NewYearWorkMixEvent(success: Boolean) {
    var success: Boolean = success
        private set
}
