package com.baijiahulian.maodou.ui

/**
 * The study report of the love-poem course as a web page (/ui/MaodouLovePoemStudyReportWebViewActivity):
 * opened by its report screen with the same extras as StudyReportWebViewActivity, or by a server
 * route with the stage report's page ("report_url").
 */
class MaodouLovePoemStudyReportWebViewActivity : StudyReportWebViewActivity()
