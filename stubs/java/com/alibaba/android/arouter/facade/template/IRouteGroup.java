// Stand-in for ARouter (com.alibaba.android.arouter, API part; the annotation jar is the real one):
// a group table: maps paths to their RouteMeta.
package com.alibaba.android.arouter.facade.template;

import com.alibaba.android.arouter.facade.model.RouteMeta;

import java.util.Map;

public interface IRouteGroup {
    void loadInto(Map<String, RouteMeta> atlas);
}
