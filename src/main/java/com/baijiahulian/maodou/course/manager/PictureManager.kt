/*
 * Stores and reads one URL per picture name in the "picture_web_resource" preferences, under the
 * key "<name>_url".
 */
package com.baijiahulian.maodou.course.manager

import android.content.Context
import com.baijiahulian.maodou.CourseApplication

object PictureManager {

    private val sp = CourseApplication.instance.getSharedPreferences("picture_web_resource", Context.MODE_PRIVATE)

    fun getPictureWebUrl(name: String) =   sp.getString("${name}_url","")

    fun setPictureWebUrl(name: String,path: String) {
        // apply writes to disk in the background.
        sp.edit().putString("${name}_url",path).apply()
    }

}
