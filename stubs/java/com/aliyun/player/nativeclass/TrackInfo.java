// Stand-in for the Aliyun player SDK (com.aliyun.player): one track (stream) of a source.
package com.aliyun.player.nativeclass;

public class TrackInfo {
    public enum Type {
        TYPE_VIDEO, TYPE_AUDIO, TYPE_SUBTITLE, TYPE_VOD
    }

    public int index;
    public Type mType;
    public int videoWidth;
    public int videoHeight;
}
