package com.baijiahulian.maodou.ui

/**
 * 用户编辑个人信息事件
 */
class EditUserInfo
