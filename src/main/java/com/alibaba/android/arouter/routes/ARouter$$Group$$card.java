/*
 * Registers the card group's two routes, an activity and a dialog fragment, in the route map
 * passed to loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.card.CardActivity;
import com.baijiahulian.maodou.card.CardDialogFragment;

import java.util.Map;

public class ARouter$$Group$$card implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key keeps the class name's case, while the path inside the meta is lower case; both
    // entries name "card" as their group.
    atlas.put("/card/CardActivity", RouteMeta.build(RouteType.ACTIVITY, CardActivity.class, "/card/cardactivity", "card", null, -1, Integer.MIN_VALUE));
    atlas.put("/card/CardDialogFragment", RouteMeta.build(RouteType.FRAGMENT, CardDialogFragment.class, "/card/carddialogfragment", "card", null, -1, Integer.MIN_VALUE));
  }
}
