// Stand-in for Shanyan one-click sign-in (com.chuanglan.shanyan_sdk): result of SDK initialisation.
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
