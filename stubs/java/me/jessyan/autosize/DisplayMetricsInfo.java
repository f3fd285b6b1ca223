// Stand-in for AndroidAutoSize (me.jessyan.autosize): the adapted density values kept in
// AutoSizeCompat's cache.
package me.jessyan.autosize;

/**
 * Unlike the library's class, which is Parcelable and has setters, this stub's values are fixed at
 * construction and it cannot be parceled.
 */
public class DisplayMetricsInfo {
    private final float density;
    private final int densityDpi;
    private final float scaledDensity;
    private final float xdpi;
    private final int screenWidthDp;
    private final int screenHeightDp;

    public DisplayMetricsInfo(float density, int densityDpi, float scaledDensity, float xdpi,
                              int screenWidthDp, int screenHeightDp) {
        this.density = density;
        this.densityDpi = densityDpi;
        this.scaledDensity = scaledDensity;
        this.xdpi = xdpi;
        this.screenWidthDp = screenWidthDp;
        this.screenHeightDp = screenHeightDp;
    }

    public float getDensity() {
        return density;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public float getScaledDensity() {
        return scaledDensity;
    }

    public float getXdpi() {
        return xdpi;
    }

    public int getScreenWidthDp() {
        return screenWidthDp;
    }

    public int getScreenHeightDp() {
        return screenHeightDp;
    }

    @Override
    public String toString() {
        return "DisplayMetricsInfo{density=" + density + ", densityDpi=" + densityDpi
                + ", scaledDensity=" + scaledDensity + ", xdpi=" + xdpi
                + ", screenWidthDp=" + screenWidthDp + ", screenHeightDp=" + screenHeightDp + '}';
    }
}
