/*
 * Turns a React Native map of course fields into a PictureModel and opens the extended-learning
 * screen through ARouter with that model attached. Each field is copied one by one before
 * navigation starts.
 */
package com.baijiahulian.maodou.rnlib.module

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.data.vo.PictureModel
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class ExpansionDelegate {

    companion object {}

    @ReactMethod
    fun goAppSection(objectP: ReadableMap?) {
        XLog.log("ExpansionDelegate", "goAppSection is called objectP:$objectP")
        // Each ?: fallback (0 or an empty string) applies when objectP is null, so a null map
        // still navigates, but with a model of defaults.
        val pictureModel = PictureModel()
        pictureModel.isExperiential = objectP?.getInt("isExperiential") ?: 0           //是否体验
        pictureModel.isEnable = objectP?.getInt("isEnable") ?: 0                  //是否可用
        pictureModel.resourceH5 = objectP?.getString("resourceH5") ?: ""              //H5资源地址
        pictureModel.resourceMd5 = objectP?.getString("resourceMd5") ?: ""           //资源MD5
        pictureModel.courseType = objectP?.getInt("courseType") ?: 0            //课程类型
        pictureModel.courseOrder = objectP?.getInt("courseOrder") ?: 0          //课程顺序
        pictureModel.courseCover = objectP?.getString("courseCover") ?: ""          //课程封面
        pictureModel.courseName = objectP?.getString("courseName") ?: ""            //课程名称
        pictureModel.courseId = objectP?.getInt("courseId") ?: 0               //课程id
        pictureModel.weekCourseId = objectP?.getInt("weekCourseId") ?: 0            //周课程id
        // The version is read as an Int and widened, e.g. 3 becomes 3L, so values beyond the Int
        // range cannot reach the model this way.
        pictureModel.resourceVersion = (objectP?.getInt("resourceVersion") ?: 0).toLong()             //资源版本
        pictureModel.resourceUrl = objectP?.getString("resourceUrl") ?: ""            //资源地址
        pictureModel.courseTypeName = objectP?.getString("courseTypeName") ?: ""      //课程类型名称
        // The model travels as a Serializable extra under the key pictureModel, so the key string
        // and the route path must match what the target screen expects.
        ARouter.getInstance().build("/extend/ExtendLearnMainActivity")
                .withSerializable("pictureModel", pictureModel)
                .navigation()
    }
}
