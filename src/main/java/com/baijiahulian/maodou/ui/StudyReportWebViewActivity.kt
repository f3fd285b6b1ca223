package com.baijiahulian.maodou.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * The screen for the study report as a web page. In this version nothing opens it; the app only names it among the
 * screens AutoSize lays out by width.
 */
class StudyReportWebViewActivity : AppCompatActivity()
