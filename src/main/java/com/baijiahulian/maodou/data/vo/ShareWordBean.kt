package com.baijiahulian.maodou.data.vo

/**
 * The words a share goes out with, by share id. Nothing reads its fields yet.
 */
class ShareWordBean
