// Stand-in for the GrowingIO SDK: the start-up configuration (a fluent builder; only the flags the
// stand-in acts on are read back).
package com.growingio.android.sdk.collection;

public class Configuration {
    boolean trackAllFragments;
    boolean disableDataCollect;
    boolean androidIdEnable = true;
    boolean imeiEnable = true;
    boolean googleAdIdEnable = true;
    boolean oaidEnable = true;
    boolean readClipBoardEnable = true;
    boolean testMode;
    boolean debugMode;
    String channel;

    public Configuration trackAllFragments() {
        trackAllFragments = true;
        return this;
    }

    public Configuration disableDataCollect() {
        disableDataCollect = true;
        return this;
    }

    public Configuration setAndroidIdEnable(boolean enable) {
        androidIdEnable = enable;
        return this;
    }

    public Configuration setImeiEnable(boolean enable) {
        imeiEnable = enable;
        return this;
    }

    public Configuration setGoogleAdIdEnable(boolean enable) {
        googleAdIdEnable = enable;
        return this;
    }

    public Configuration setOAIDEnable(boolean enable) {
        oaidEnable = enable;
        return this;
    }

    public Configuration setReadClipBoardEnable(boolean enable) {
        readClipBoardEnable = enable;
        return this;
    }

    public Configuration setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
