// Stand-in for ARouter (com.alibaba.android.arouter, API part; the annotation jar is the real one):
// a provider table: maps provider interface names to their RouteMeta.
package com.alibaba.android.arouter.facade.template;

import com.alibaba.android.arouter.facade.model.RouteMeta;

import java.util.Map;

public interface IProviderGroup {
    void loadInto(Map<String, RouteMeta> providers);
}
