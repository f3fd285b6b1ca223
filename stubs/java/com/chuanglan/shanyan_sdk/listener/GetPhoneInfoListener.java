// Stand-in for Shanyan one-click sign-in (com.chuanglan.shanyan_sdk): result of pre-fetching the
// phone number.
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
