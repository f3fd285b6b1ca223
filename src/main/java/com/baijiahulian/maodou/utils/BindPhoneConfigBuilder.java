/*
 * Builds the layout config for the ShanYan one-key phone-binding screen. It inflates a top layout
 * and a bottom layout and adds a full-size white overlay View. All three are registered as custom
 * views on a ShanYanUIConfig builder, together with number-field, button and checkbox styling.
 * Taps on the bottom layout's other-bind text go through dispatchClick, which filters fast double
 * taps before calling the caller's listener. When the channel check passes, an extra button in the
 * bottom layout is also made visible.
 */
package com.baijiahulian.maodou.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavan.ei.common.ext.ViewExtensionsKtKt;
import com.ixtavan.ei.common.utils.XLog;
import com.ixtavan.ei.user.AuthManager;
import com.baijiahulian.maodou.R;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.growingio.android.sdk.autoburry.VdsAgent;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class BindPhoneConfigBuilder {

    public ShanYanUIConfig buildConfig(final Context context, final View.OnClickListener onClickListener) {
        // oneKeyLoginBtn stays null unless the channel check below passes, and it is only used
        // inside that branch.
        TextView oneKeyLoginBtn = null;
        TextView otherBindPhoneView = null;

        //  加载xml布局文件  用于自定义竖屏布局
        View topView = LayoutInflater.from(context).inflate(R.layout.activity_bind_phone_sdk_top, null);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 equals RelativeLayout.TRUE, which switches the ALIGN_PARENT_TOP rule on.
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1); // 设置相对于父布局顶部对齐
        topView.setLayoutParams(topParams);

        View bottomView = LayoutInflater.from(context).inflate(R.layout.activity_bind_phone_sdk_bottom, null);
        // The bottom layout must contain otherBindTextView, or the setOnClickListener call below
        // throws NullPointerException.
        otherBindPhoneView = bottomView.findViewById(R.id.otherBindTextView);

        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchors the bottom layout under the SDK's own one-key button id. The 16dp top margin is
        // converted to pixels by AutoSizeUtils, so it scales with the screen.
        bottomParams.addRule(RelativeLayout.BELOW, R.id.shanyan_view_bt_one_key_login); // 位于一键登录按钮下方
        bottomParams.setMargins(0, AutoSizeUtils.dp2px(context, 16F), 0, 0);
        bottomView.setLayoutParams(bottomParams);

        // A plain View that fills its parent with a white background and carries the id
        // R.id.overLay. It is created here so it can be passed to the builder as a custom view.
        View overLayView = new View(context);
        overLayView.setBackgroundResource(R.color.white);
        overLayView.setId(R.id.overLay);
        overLayView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,//MATCH_PARENT是一个常量，值为-1
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The lambda only forwards the tapped view to dispatchClick, where the tracking,
        // double-tap filtering and null check live.
        otherBindPhoneView.setOnClickListener(otherBindPhoneView1 -> {
            dispatchClick(onClickListener,otherBindPhoneView1);

        });
        // The lianYunLoginBtn is shown only when channelCheck("xiaomily") is true. Otherwise it
        // keeps the visibility set in the layout. Each setVisibility is followed by
        // VdsAgent.onSetViewVisibility so the tracking agent sees the same change.
        if(AuthManager.getInstance().channelCheck("xiaomily")){
            oneKeyLoginBtn = bottomView.findViewById(R.id.lianYunLoginBtn);
            oneKeyLoginBtn.setOnClickListener(view -> {
                VdsAgent.lambdaOnClick(view);
            });
            oneKeyLoginBtn.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(oneKeyLoginBtn, View.VISIBLE);


        }

        // Heights go through AutoSizeUtils.dp2px, while the offsets, text sizes and checkbox size
        // are passed as plain numbers. Colors come from hex strings parsed with Color.parseColor.
        // The screen is full screen, and the SDK's navigation bar, back image and logo are all
        // hidden.
        return new ShanYanUIConfig.Builder()
                .setAuthNavHidden(true)
                .setNavReturnImgHidden(true)
                .setLogoHidden(true)
                .setFullScreen(true)
                .addCustomView(overLayView, false, false, null)
                .addCustomView(topView, false, false, null)
                .addCustomView(bottomView, false, false, null)
                .setNumberColor(Color.parseColor("#222222"))
                .setNumberSize(22)
                .setNumberBold(true)
                .setNumFieldHeight(AutoSizeUtils.dp2px(context, 90.0F))
                .setNumFieldOffsetY(150)
                .setLogBtnText("本机号码一键绑定")
                .setLogBtnOffsetY(170)
                .setLogBtnTextSize(18)
                .setLogBtnHeight(AutoSizeUtils.dp2px(context, 42.0F))
                .setLogBtnOffsetX(40)
                .setLogBtnImgPath(context.getDrawable(R.drawable.shape_f46a42_18))
                .setLogBtnTextColor(Color.parseColor("#FFFFFF"))
                .setUncheckedImgPath(context.getResources().getDrawable(R.drawable.terms_checkbox, null))
                .setCheckedImgPath(context.getResources().getDrawable(R.drawable.terms_checkbox_checked, null))
                .setPrivacySmhHidden(true)
                .setCheckBoxTipDisable(true)
                .setcheckBoxOffsetXY(1, 0)
                .setPrivacyOffsetBottomY(1)
                .setPrivacyTextSize(13)
                .setCheckBoxWH(13, 13)
                .build();
    }

    /**
     * Reports the tap to VdsAgent and logs it. The listener is called only if
     * isNotFastFastDoubleClick accepts the view and the listener is non-null. A null listener
     * makes the tap a logged no-op. The method is static because it reads no instance state.
     */
    private static void dispatchClick(View.OnClickListener onClickListener, View view) {
        VdsAgent.lambdaOnClick(view);
        XLog.INSTANCE.debug("LoginTransferActivity", "setOnClickListener");
        // A tap that this check treats as part of a fast double click is dropped, so the listener
        // is not fired twice for one quick double tap.
        if(ViewExtensionsKtKt.isNotFastFastDoubleClick(view)){
            XLog.INSTANCE.debug("LoginTransferActivity", "isNotFastFastDoubleClick:" + onClickListener);
            if(onClickListener != null){
                XLog.INSTANCE.debug("LoginTransferActivity", "onClick");
                onClickListener.onClick(view);
            }
        }
    }

}
