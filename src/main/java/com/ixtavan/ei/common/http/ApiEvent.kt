package com.ixtavan.ei.common.http

data class ApiEvent(val w: Any?)
