package com.baijiahulian.maodou.data.repository

import com.ixtavan.ei.common.http.RetrofitClient

/**
 * Resets the data layer after the API environment changed, so the services made from then on go
 * to the current host.
 */
class RepoManager {
    fun reset() {
        RetrofitClient.instance.reset()
    }

    companion object {
        val instance: RepoManager by lazy { RepoManager() }
    }
}
