/*
 * Hands the caller the result of an update check: the update model on success, the HTTP exception
 * on failure.
 */
package com.valravia.hubble.sdk.upgrade;

import com.baijiahulian.common.network2.HttpException;
import com.valravia.hubble.sdk.model.AppUpdateModel;

/**
 * HubbleStatisticsSDK.checkUpdate 的结果，在调用线程上回调
 */
public interface AppCheckUpdateCallback {
    void onSuccess(AppUpdateModel model);

    void onFailure(HttpException exception);
}
