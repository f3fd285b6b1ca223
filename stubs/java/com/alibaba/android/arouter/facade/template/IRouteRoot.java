// Stand-in for ARouter (com.alibaba.android.arouter, API part; the annotation jar is the real one):
// a root table: maps group names to the classes holding each group's routes.
package com.alibaba.android.arouter.facade.template;

import java.util.Map;

public interface IRouteRoot {
    void loadInto(Map<String, Class<? extends IRouteGroup>> routes);
}
