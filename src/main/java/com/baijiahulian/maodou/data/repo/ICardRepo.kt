package com.baijiahulian.maodou.data.repo

import com.baijiahulian.maodou.data.vo.AchieveBadgeData
import com.baijiahulian.maodou.data.vo.AchieveInfoData
import com.baijiahulian.maodou.data.vo.AchievementReportResponse
import io.reactivex.Observable

/**
 * 成就相关
 * */
interface ICardRepo {

    /**
     * 获取成就和勋章
     * */
    fun getAchieveBadge(uid: String): Observable<AchieveBadgeData>

    /**
     * 获取成就信息
     * */
    fun getAchieveInfo(uid: String): Observable<AchieveInfoData>

    /**
     * 获取成就报告
     * */
    fun achievementReport(uid: String): Observable<AchievementReportResponse>
}
