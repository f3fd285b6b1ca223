package com.baijiahulian.maodou.ui.transfer_introduction

/**
 * A share of the invite poster was uploaded; state is the upload's result code. Open web pages
 * refresh their share state on it.
 */
class ShareUploadEvent(val state: Int)
