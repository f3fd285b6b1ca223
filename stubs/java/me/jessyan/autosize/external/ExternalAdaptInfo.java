// Stand-in for AndroidAutoSize (me.jessyan.autosize): the design size given to a screen the app
// does not own.
package me.jessyan.autosize.external;

public class ExternalAdaptInfo {
    private boolean isBaseOnWidth;
    private float sizeInDp;

    public ExternalAdaptInfo(boolean isBaseOnWidth) {
        this.isBaseOnWidth = isBaseOnWidth;
    }

    public ExternalAdaptInfo(boolean isBaseOnWidth, float sizeInDp) {
        this.isBaseOnWidth = isBaseOnWidth;
        this.sizeInDp = sizeInDp;
    }

    public boolean isBaseOnWidth() {
        return isBaseOnWidth;
    }

    public float getSizeInDp() {
        return sizeInDp;
    }

    @Override
    public String toString() {
        return "ExternalAdaptInfo{isBaseOnWidth=" + isBaseOnWidth + ", sizeInDp=" + sizeInDp + '}';
    }
}
