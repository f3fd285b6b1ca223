/*
 * Fixes the shared HttpResponse's type argument to a map from entry id to CourseStatusV2.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class VerifySessionResponseV2 : HttpResponse<HashMap<String, CourseStatusV2>>()
