// Stand-in for the Aliyun player SDK (com.aliyun.player): buffering and timer settings of a
// player (kept; the stand-in player has no buffer).
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public int mMaxDelayTime = 5000;
    public int mPositionTimerIntervalMs = 500;
    public int mHighBufferDuration = 3000;
    public int mStartBufferDuration = 500;
}
