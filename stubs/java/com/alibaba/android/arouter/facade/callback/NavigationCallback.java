// Stand-in for ARouter (com.alibaba.android.arouter, API part; the annotation jar is the real one):
// told how a navigation went (found, lost = no route for the path, arrived, interrupted).
package com.alibaba.android.arouter.facade.callback;

import com.alibaba.android.arouter.facade.Postcard;

public interface NavigationCallback {
    void onFound(Postcard postcard);

    void onLost(Postcard postcard);

    void onArrival(Postcard postcard);

    void onInterrupt(Postcard postcard);
}
