package com.ixtavan.ei.tos

/// TOS 服务域名
internal fun tosHost(): String {
    // Host name only, with no scheme or path.
    return "feihua-static.tos-cn-beijing.volces.com"
}
