/*
 * Exposes achievement calls of a lazily built Retrofit CardApi service as Observables.
 * getAchieveInfo and getAchieveBadge pass through ApiTransformer, while achievementReport returns
 * the service's Observable unchanged. The companion holds one shared, lazily created instance,
 * typed as ICardRepo.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.baijiahulian.maodou.data.api.CardApi
import com.baijiahulian.maodou.data.vo.AchieveBadgeData
import com.baijiahulian.maodou.data.vo.AchieveInfoData
import com.baijiahulian.maodou.data.vo.AchievementReportResponse
import io.reactivex.Observable

class CardRepo : ICardRepo {
    private val cardApi: CardApi by lazy {
        RetrofitClient.instance.createService(CardApi::class.java)
    }

    override fun getAchieveInfo(uid: String): Observable<AchieveInfoData> {
        return cardApi.getAchieveInfo(uid).compose(ApiTransformer())
    }

    override fun getAchieveBadge(uid: String): Observable<AchieveBadgeData> {
        return cardApi.getAchieveBadge(uid).compose(ApiTransformer())
    }

    // Returned as is, without ApiTransformer
    override fun achievementReport(uid: String): Observable<AchievementReportResponse> {
        return cardApi.achievementReport(uid)
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first accesses still create only
         * one CardRepo.
         */
        val instance: ICardRepo by lazy { CardRepo() }
    }
}
