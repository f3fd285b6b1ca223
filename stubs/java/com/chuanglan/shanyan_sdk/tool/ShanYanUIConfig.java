// Stand-in for Shanyan one-click sign-in (com.chuanglan.shanyan_sdk): the look of the sign-in page,
// built with the setters the app calls. The stand-in never shows the page, so the values are only
// kept.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each Builder setter stores its option under a string key in a map, and addCustomView appends a
 * CustomViewBean to a list; build copies both into new collections, so later Builder calls do not
 * change a config already built. Options given as pairs or groups are kept as arrays, and calling
 * a setter again overwrites its earlier value. Only the custom views can be read back, through
 * getCustomViews, which hands out the config's own list rather than a copy.
 */
public class ShanYanUIConfig {
    private final Map<String, Object> values;
    private final ArrayList<CustomViewBean> customViews;

    private ShanYanUIConfig(Builder builder) {
        values = new HashMap<>(builder.values);
        customViews = new ArrayList<>(builder.customViews);
    }

    public ArrayList<CustomViewBean> getCustomViews() {
        return customViews;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();
        private final List<CustomViewBean> customViews = new ArrayList<>();

        private Builder set(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setAuthNavHidden(boolean hidden) {
            return set("authNavHidden", hidden);
        }

        public Builder setNavReturnImgHidden(boolean hidden) {
            return set("navReturnImgHidden", hidden);
        }

        public Builder setLogoHidden(boolean hidden) {
            return set("logoHidden", hidden);
        }

        public Builder setFullScreen(boolean fullScreen) {
            return set("fullScreen", fullScreen);
        }

        public Builder setNumberColor(int color) {
            return set("numberColor", color);
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            return set("numFieldOffsetY", offsetY);
        }

        public Builder setNumFieldHeight(int height) {
            return set("numFieldHeight", height);
        }

        public Builder setNumberSize(int size) {
            return set("numberSize", size);
        }

        public Builder setNumberBold(boolean bold) {
            return set("numberBold", bold);
        }

        public Builder setLogBtnText(String text) {
            return set("logBtnText", text);
        }

        public Builder setLogBtnTextColor(int color) {
            return set("logBtnTextColor", color);
        }

        public Builder setLogBtnImgPath(Drawable drawable) {
            return set("logBtnImg", drawable);
        }

        public Builder setLogBtnTextSize(int size) {
            return set("logBtnTextSize", size);
        }

        public Builder setLogBtnHeight(int height) {
            return set("logBtnHeight", height);
        }

        public Builder setLogBtnOffsetX(int offsetX) {
            return set("logBtnOffsetX", offsetX);
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            return set("logBtnOffsetY", offsetY);
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return set("appPrivacyOne", new String[]{name, url});
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return set("appPrivacyTwo", new String[]{name, url});
        }

        public Builder setAppPrivacyThree(String name, String url) {
            return set("appPrivacyThree", new String[]{name, url});
        }

        public Builder setAppPrivacyColor(int baseColor, int privacyColor) {
            return set("appPrivacyColor", new int[]{baseColor, privacyColor});
        }

        public Builder setPrivacyText(String text1, String text2, String text3, String text4, String text5) {
            return set("privacyText", new String[]{text1, text2, text3, text4, text5});
        }

        public Builder setPrivacyTextSize(int size) {
            return set("privacyTextSize", size);
        }

        public Builder setPrivacyOffsetBottomY(int offsetBottomY) {
            return set("privacyOffsetBottomY", offsetBottomY);
        }

        public Builder setPrivacyOffsetGravityLeft(boolean left) {
            return set("privacyOffsetGravityLeft", left);
        }

        public Builder setPrivacySmhHidden(boolean hidden) {
            return set("privacySmhHidden", hidden);
        }

        public Builder setPrivacyState(boolean checked) {
            return set("privacyState", checked);
        }

        public Builder setUncheckedImgPath(Drawable drawable) {
            return set("uncheckedImg", drawable);
        }

        public Builder setCheckedImgPath(Drawable drawable) {
            return set("checkedImg", drawable);
        }

        public Builder setCheckBoxWH(int width, int height) {
            return set("checkBoxWH", new int[]{width, height});
        }

        public Builder setcheckBoxOffsetXY(int offsetX, int offsetY) {
            return set("checkBoxOffsetXY", new int[]{offsetX, offsetY});
        }

        public Builder setCheckBoxTipDisable(boolean disable) {
            return set("checkBoxTipDisable", disable);
        }

        public Builder setSloganOffsetY(int offsetY) {
            return set("sloganOffsetY", offsetY);
        }

        public Builder setSloganTextSize(int size) {
            return set("sloganTextSize", size);
        }

        public Builder setSloganTextColor(int color) {
            return set("sloganTextColor", color);
        }

        public Builder addCustomView(View view, boolean isFinish, boolean type, ShanYanCustomInterface customInterface) {
            customViews.add(new CustomViewBean(view, isFinish, type, customInterface));
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
