package com.baijiahulian.maodou.activity.newyear

import androidx.appcompat.app.AppCompatActivity

/**
 * The screen for editing the child's New Year work. In this version nothing opens it; the app only names it among the
 * screens AutoSize lays out by width.
 */
class NewYearEditActivity : AppCompatActivity()
