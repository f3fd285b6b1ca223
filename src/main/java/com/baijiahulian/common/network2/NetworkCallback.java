package com.baijiahulian.common.network2;

import okhttp3.Call;

/**
 * Outcome of one call, with the OkHttp call it came from.
 */
public interface NetworkCallback {

    void onFailure(Call call, HttpException exception);

    void onResponse(Call call, HttpResponse response);
}
