package com.baijiahulian.maodou.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixtavan.ei.common.config.AppConfigManager;
import com.ixtavan.ei.common.utils.XLog;
import com.ixtavan.ei.user.AuthManager;
import com.baijiahulian.maodou.R;
import com.baijiahulian.maodou.ui.LoginPoemTransferActivity;
import com.baijiahulian.maodou.ui.TermsActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PoemLoginConfigBuilder {

    public com.chuanglan.shanyan_sdk.f.b_2 buildConfig(final Context context, final View.OnClickListener clickListener) {
        XLog.instance.debug("LoginBindConfigUtils", "state:" + true);
        //  加载xml布局文件  用于自定义竖屏布局
        View topView = LayoutInflater.from(context).inflate(R.layout.activity_bind_phone_sdk_top_poem, null);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1); // 设置相对于父布局顶部对齐
        topView.setLayoutParams(topParams);

        setupCheckbox(AppConfigManager.Companion.isOpenVisitor(),topView,clickListener);

        return new com.chuanglan.shanyan_sdk.f.b_2.a_2()
                .a(true)
                .b(true)
                .c(true)
                .i(false)
                .l(40)
                .m(12)
                .n(Color.parseColor("#444444"))
                .a(topView, false, false, null)
                .a(Color.parseColor("#222222"))
                .d(20)
                .d(true)
                .c(45)
                .b(140)
                .a("一键登录")
                .e(18)
                .a(context.getDrawable(R.drawable.poem_shape_f46a42_24_login))
                .g(Color.parseColor("#FFFFFF"))
                .a("用户服务协议", TermsActivity.Companion.getUserAgreementUrl())
                .b("个人信息保护政策", TermsActivity.Companion.getPersonalInfoPolicyUrl())
                .c("儿童隐私政策", TermsActivity.Companion.getChildPrivacyPolicyUrl())
                .h(false)
                .k(45)
                .e(true)
                .c(Color.parseColor("#222222"), Color.parseColor("#F9B431"))
                .a("登录及同意", "、", "、", "和", "")
                .j(13)
                .b(context.getResources().getDrawable(R.drawable.terms_checkbox,null))
                .c(context.getResources().getDrawable(R.drawable.terms_checkbox_checked,null))
                .g(true)
                .f(true)
                .b(1, 0)
                .k(1)
                .j(13)
                .a(13, 13)
                .a();
    }

    // 根据渠道和游客模式设置入口的显示与点击
    private void setupCheckbox(boolean isVisitor,View topView,final View.OnClickListener clickListener) {
        final View mCheckBox = topView.findViewById(R.id.poem_cb_login);
        if (AuthManager.getInstance().channelCheck("xiaomily")) {
            mCheckBox.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mCheckBox, View.GONE);
        }else if(isVisitor){
            mCheckBox.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mCheckBox, View.VISIBLE);
            mCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (clickListener instanceof LoginPoemTransferActivity.Companion.BindClickListener)
                        ((LoginPoemTransferActivity.Companion.BindClickListener) clickListener).onClickVisitor();
                }
            });

        } else {
            mCheckBox.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mCheckBox, View.GONE);
        }
    }

}
