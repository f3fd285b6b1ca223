// Stand-in for AndroidAutoSize (me.jessyan.autosize): converts a Resources' density so that the
// screen width or height in pixels equals the given design size in dp, caching each result.
package me.jessyan.autosize;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import java.util.Objects;

public final class AutoSizeCompat {
    private static final SparseArray<DisplayMetricsInfo> mCache = new SparseArray<>();

    private AutoSizeCompat() {
    }

    /** Adapts to the global design size, on the width or the height as the config says. */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.isBaseOnWidth()) {
            autoConvertDensity(resources, config.getDesignWidthInDp(), true);
        } else {
            autoConvertDensity(resources, config.getDesignHeightInDp(), false);
        }
    }

    public static void autoConvertDensityBaseOnHeight(Resources resources, float designHeightInDp) {
        autoConvertDensity(resources, designHeightInDp, false);
    }

    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        if (resources == null || sizeInDp <= 0) {
            return;
        }
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        int screenWidth = config.getScreenWidth();
        int screenHeight = config.getScreenHeight();
        int screenSize = isBaseOnWidth ? screenWidth : screenHeight;
        if (screenSize <= 0) {
            return;
        }
        int key = Objects.hash(sizeInDp, isBaseOnWidth, screenWidth, screenHeight);
        DisplayMetricsInfo info;
        synchronized (mCache) {
            info = mCache.get(key);
        }
        if (info == null) {
            float density = screenSize / sizeInDp;
            float scaledDensity = density * (config.getInitScaledDensity() / config.getInitDensity());
            int densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
            int screenWidthDp = (int) (screenWidth / density);
            int screenHeightDp = (int) (screenHeight / density);
            // Unlike the library, which can also set xdpi for its subunits (pt, in, mm), this stub
            // stores xdpi as 0 and never changes the metrics' xdpi.
            info = new DisplayMetricsInfo(density, densityDpi, scaledDensity, 0, screenWidthDp, screenHeightDp);
            synchronized (mCache) {
                mCache.put(key, info);
            }
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        metrics.density = info.getDensity();
        metrics.densityDpi = info.getDensityDpi();
        metrics.scaledDensity = info.getScaledDensity();
        Configuration configuration = resources.getConfiguration();
        configuration.screenWidthDp = info.getScreenWidthDp();
        configuration.screenHeightDp = info.getScreenHeightDp();
    }
}
