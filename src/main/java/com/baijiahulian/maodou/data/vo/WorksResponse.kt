/*
 * Fixes the shared HttpResponse's type argument to Works, naming the works-page answer.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class WorksResponse : HttpResponse<Works>()
