package com.baijiahulian.maodou.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * The screen for the study report of the love-poem course as a web page. In this version nothing opens it; the app only names it among the
 * screens AutoSize lays out by width.
 */
class MaodouLovePoemStudyReportWebViewActivity : AppCompatActivity()
