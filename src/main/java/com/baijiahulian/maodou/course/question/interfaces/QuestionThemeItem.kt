package com.baijiahulian.maodou.course.question.interfaces

import android.view.View

/**
 * 题目切换皮肤的 配置 数据类
 * @param [resFrom] 来自哪里的资源
 * @param [imgResourceId] 替换的图片   当来自bundle的资源时必须有
 * @param [imgFilePath] 替换的图片  当来自filePath时必须有
 * @param [viewId] view的id    通用类型
 */

data class QuestionThemeItem<T : View>(
    var resFrom: Int = 0,
    var imgFilePath: List<String> = emptyList(),
    var imgResourceId: List<Int> = emptyList(),
    var viewId: Int = 0,
    var bgOrRes: Boolean = false,
    var sessionType: Int = 0
)
