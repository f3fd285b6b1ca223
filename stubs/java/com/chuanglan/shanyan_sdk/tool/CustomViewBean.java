// Stand-in for Shanyan one-click sign-in (com.chuanglan.shanyan_sdk): a custom view added to the
// sign-in page with its options; the app clears the view when it is done with the page.
package com.chuanglan.shanyan_sdk.tool;

import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

public class CustomViewBean {
    public View view;
    public boolean isFinish;
    public boolean type;
    public ShanYanCustomInterface customInterface;

    public CustomViewBean(View view, boolean isFinish, boolean type, ShanYanCustomInterface customInterface) {
        this.view = view;
        this.isFinish = isFinish;
        this.type = type;
        this.customInterface = customInterface;
    }
}
