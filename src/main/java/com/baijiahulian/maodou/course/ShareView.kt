package com.baijiahulian.maodou.course

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.baijiahulian.maodou.R

/**
 * The little share menu under a result page's share button: to a WeChat friend (wechatFriend) or
 * to the moments (wechatCircle). The page sets the clicks on the two views of contentView.
 */
class ShareView(context: Context) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.popup_share_view, null),
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    true
) {
    init {
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0))
    }
}
