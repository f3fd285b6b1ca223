package com.valravia.hubble.sdk.filter.intercept;

import java.util.Map;

/**
 * 拦截链的一环：返回 true 表示拦下该事件；放行时调用链的 process 交给下一环（下标 currentIntercept）
 */
public interface IInterceptor {
    boolean process(String eventId, Map<String, String> map, int currentIntercept);
}
