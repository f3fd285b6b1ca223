// Stand-in for Shanyan one-click sign-in (com.chuanglan.shanyan_sdk): result of the one-click
// sign-in (1000 = token in result).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
