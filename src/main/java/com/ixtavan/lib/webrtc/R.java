package com.ixtavan.lib.webrtc;

public final class R {
  public static final class raw {
    private raw() {
    }

    public static final int recorder = 2131820557;
  }
}
