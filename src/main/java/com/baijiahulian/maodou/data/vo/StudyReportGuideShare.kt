package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * The share settings that come with a study report poster; the transfer screen only logs them.
 */
class StudyReportGuideShare : Serializable
