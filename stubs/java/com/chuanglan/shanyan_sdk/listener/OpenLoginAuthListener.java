// Stand-in for Shanyan one-click sign-in (com.chuanglan.shanyan_sdk): result of opening the sign-in
// page (1000 = opened).
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
