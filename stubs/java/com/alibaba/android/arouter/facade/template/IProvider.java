// Stand-in for ARouter (com.alibaba.android.arouter, API part; the annotation jar is the real one):
// a service reached by a route; created once and initialised with the context.
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

public interface IProvider {
    void init(Context context);
}
