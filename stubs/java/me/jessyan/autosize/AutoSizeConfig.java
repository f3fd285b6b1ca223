// Stand-in for AndroidAutoSize (me.jessyan.autosize): the configuration singleton that holds the
// design size, the screen size in pixels, the density found before any adaptation, the external
// adapt table and the adapt listener.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import me.jessyan.autosize.external.ExternalAdaptManager;

public final class AutoSizeConfig {
    private static volatile AutoSizeConfig sInstance;

    private final ExternalAdaptManager mExternalAdaptManager = new ExternalAdaptManager();
    private boolean isBaseOnWidth = true;
    private int mDesignWidthInDp;
    private int mDesignHeightInDp;
    private int mScreenWidth;
    private int mScreenHeight;
    private float mInitDensity = -1;
    private float mInitScaledDensity = -1;
    private onAdaptListener mOnAdaptListener;

    public static AutoSizeConfig getInstance() {
        if (sInstance == null) {
            synchronized (AutoSizeConfig.class) {
                if (sInstance == null) {
                    sInstance = new AutoSizeConfig();
                }
            }
        }
        return sInstance;
    }

    private AutoSizeConfig() {
    }

    /**
     * The screen size and the density before adaptation are read once from the system metrics,
     * which adaptation never touches.
     */
    private void readSystemMetrics() {
        if (mInitDensity > 0) {
            return;
        }
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        mInitDensity = metrics.density;
        mInitScaledDensity = metrics.scaledDensity;
        if (mScreenWidth == 0) {
            mScreenWidth = metrics.widthPixels;
        }
        if (mScreenHeight == 0) {
            mScreenHeight = metrics.heightPixels;
        }
    }

    public ExternalAdaptManager getExternalAdaptManager() {
        return mExternalAdaptManager;
    }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        isBaseOnWidth = baseOnWidth;
        return this;
    }

    public boolean isBaseOnWidth() {
        return isBaseOnWidth;
    }

    /** No design width is configured in this app, so width-based global adaptation is skipped. */
    public int getDesignWidthInDp() {
        return mDesignWidthInDp;
    }

    public AutoSizeConfig setDesignHeightInDp(int designHeightInDp) {
        mDesignHeightInDp = designHeightInDp;
        return this;
    }

    public int getDesignHeightInDp() {
        return mDesignHeightInDp;
    }

    public int getScreenWidth() {
        readSystemMetrics();
        return mScreenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
    }

    public int getScreenHeight() {
        readSystemMetrics();
        return mScreenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        mScreenHeight = screenHeight;
    }

    public float getInitDensity() {
        readSystemMetrics();
        return mInitDensity;
    }

    public float getInitScaledDensity() {
        readSystemMetrics();
        return mInitScaledDensity;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener onAdaptListener) {
        mOnAdaptListener = onAdaptListener;
        return this;
    }

    public onAdaptListener getOnAdaptListener() {
        return mOnAdaptListener;
    }
}
