/*
 * Exposes a React Native view, registered under REACT_CLASS, whose imageUrl prop is treated as the
 * name of a drawable bundled with the app rather than as a URL. The name is normalised and looked
 * up in the app's resources, and the resulting id is set as the view's background.
 */
package com.baijiahulian.maodou.rnlib.view;

import com.ixtavan.ei.common.utils.XLog;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

//  封装 AFPImageViewManager
public class JavaDotNineImageViewManager extends SimpleViewManager<DotNineImageView> {

    ReactApplicationContext mCallerContext;
    public static final String REACT_CLASS = "AFPImageView";

    public JavaDotNineImageViewManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
    }

    @Override
    public DotNineImageView createViewInstance(ThemedReactContext reactContext) {
        return new DotNineImageView(reactContext);
    }

    @ReactProp(name = "imageUrl")
    public void setImageUrl(DotNineImageView view, String imageUrl) {
        XLog.INSTANCE.debug("DotNineImageView","url:"+imageUrl);
        XLog.INSTANCE.debug("DotNineImageView","id:"+getResourceDrawableId(imageUrl));
        view.setBackgroundResource(getResourceDrawableId(imageUrl));
    }

    /**
     * Lowercases the name and turns hyphens into underscores, so "Btn-Bg" is looked up as drawable
     * btn_bg; returns 0 for null, empty or unknown names, and an id of 0 clears the background.
     */
    public int getResourceDrawableId(String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        name = name.toLowerCase().replace("-", "_");
        return mCallerContext.getResources().getIdentifier(name, "drawable", mCallerContext.getPackageName());
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
