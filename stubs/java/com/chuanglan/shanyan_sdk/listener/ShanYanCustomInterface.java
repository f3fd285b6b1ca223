// Stand-in for Shanyan one-click sign-in (com.chuanglan.shanyan_sdk): click on a custom view added
// to the sign-in page.
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
