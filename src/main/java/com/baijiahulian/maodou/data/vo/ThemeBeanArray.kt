package com.baijiahulian.maodou.data.vo

/**
 * The home's page themes.
 */
class ThemeBeanArray
