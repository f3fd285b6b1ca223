/*
 * Builds the ShanYan one-key login screen config for the poem login flow. It inflates a top layout
 * and passes it to setupCheckbox, which shows or hides an entry in it based on the channel and
 * AppConfigManager's open-visitor flag. The layout is then added as a custom view to a
 * ShanYanUIConfig builder. The builder also links three agreement titles to URLs from
 * TermsActivity.PolicyUrls, and setPrivacyState(false) leaves the agreement checkbox unticked.
 * Unlike BindPhoneConfigBuilder, the screen is not full screen and has a styled slogan.
 */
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
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PoemLoginConfigBuilder {

    public ShanYanUIConfig buildConfig(final Context context, final View.OnClickListener clickListener) {
        XLog.INSTANCE.debug("LoginBindConfigUtils", "state:" + true);
        //  加载xml布局文件  用于自定义竖屏布局
        View topView = LayoutInflater.from(context).inflate(R.layout.activity_bind_phone_sdk_top_poem, null);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1); // 设置相对于父布局顶部对齐
        topView.setLayoutParams(topParams);

        // This must run after the top layout is inflated, because setupCheckbox looks up
        // poem_cb_login inside topView.
        setupCheckbox(AppConfigManager.Companion.getOpenVisitor(),topView,clickListener);

        // The three agreement titles are shown in the privacy text, and each one is paired with a
        // URL from TermsActivity.PolicyUrls. The five strings passed to setPrivacyText surround
        // those titles with a leading phrase, separators and an empty ending.
        return new ShanYanUIConfig.Builder()
                .setAuthNavHidden(true)
                .setNavReturnImgHidden(true)
                .setLogoHidden(true)
                .setFullScreen(false)
                .setSloganOffsetY(40)
                .setSloganTextSize(12)
                .setSloganTextColor(Color.parseColor("#444444"))
                .addCustomView(topView, false, false, null)
                .setNumberColor(Color.parseColor("#222222"))
                .setNumberSize(20)
                .setNumberBold(true)
                .setNumFieldHeight(45)
                .setNumFieldOffsetY(140)
                .setLogBtnText("一键登录")
                .setLogBtnTextSize(18)
                .setLogBtnImgPath(context.getDrawable(R.drawable.poem_shape_f46a42_24_login))
                .setLogBtnTextColor(Color.parseColor("#FFFFFF"))
                .setAppPrivacyOne("用户服务协议", TermsActivity.PolicyUrls.getUseTermsUrl())
                .setAppPrivacyTwo("个人信息保护政策", TermsActivity.PolicyUrls.getPrivacyPolicyUrl())
                .setAppPrivacyThree("儿童隐私政策", TermsActivity.PolicyUrls.getChildUrl())
                .setPrivacyState(false)
                .setPrivacyOffsetBottomY(45)
                .setPrivacySmhHidden(true)
                .setAppPrivacyColor(Color.parseColor("#222222"), Color.parseColor("#F9B431"))
                .setPrivacyText("登录及同意", "、", "、", "和", "")
                .setPrivacyTextSize(13)
                .setUncheckedImgPath(context.getResources().getDrawable(R.drawable.terms_checkbox,null))
                .setCheckedImgPath(context.getResources().getDrawable(R.drawable.terms_checkbox_checked,null))
                .setCheckBoxTipDisable(true)
                .setPrivacyOffsetGravityLeft(true)
                .setcheckBoxOffsetXY(1, 0)
                .setPrivacyOffsetBottomY(1)
                .setPrivacyTextSize(13)
                .setCheckBoxWH(13, 13)
                .build();
    }

    // 根据渠道和游客模式设置入口的显示与点击
    private void setupCheckbox(boolean isVisitor,View topView,final View.OnClickListener clickListener) {
        // The channel check runs first, so it wins over the visitor flag. With isVisitor true on
        // the "xiaomily" channel, the view is still GONE. Only when the channel check fails and
        // isVisitor is true does the view become visible and clickable.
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
                    // The tap is reported to VdsAgent before any other handling.
                    VdsAgent.onClick(this, v);
                    // Only a BindClickListener gets the visitor callback. Any other listener type,
                    // or a null listener, fails the instanceof test, so the tap does nothing more.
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
