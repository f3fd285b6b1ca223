/*
 * Holds one SoundPool for the app, built lazily with AppConfig's context, preloaded with the click
 * sound and able to load and play one more sound. Failures while building or playing the click are
 * logged, not thrown.
 */
package com.ixtavan.ei.common.utils;

import android.content.Context;
import android.media.SoundPool;

import com.ixtavan.ei.common.config.AppConfig;
import com.ixtavan.ei.common.library.R;

public class ClickSoundPool {
  private static ClickSoundPool instance;
  private SoundPool soundPool;
  private int clickSoundId;
  private int loadedSoundId;

  private ClickSoundPool(Context context) {
    clickSoundId = 0;
    loadedSoundId = 0;

    try {
      soundPool = new SoundPool.Builder().build();
      // load returns its id at once while loading goes on; on failure clickSoundId stays 0 and
      // soundPool may be null.
      clickSoundId = soundPool.load(context, R.raw.click, 1);
    } catch (Exception e) {
      XLog.INSTANCE.debug("ClickSoundPool", "error:" + e.getMessage());
      e.printStackTrace();
    }
  }

  public static ClickSoundPool getInstance() {
    if (instance == null)
      instance = new ClickSoundPool(AppConfig.INSTANCE.getContext());
    return instance;
  }

  public void playClick() {
    try {
      // Full volume on both channels, priority 0, no loop and normal rate; the catch also covers a
      // null soundPool.
      soundPool.play(clickSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
    } catch (Exception e) {
      XLog.INSTANCE.debug("ClickSoundPool", "error:" + e.getMessage());
      e.printStackTrace();
    }
  }

  public SoundPool getSoundPool() {
    return soundPool;
  }

  public void loadSound(int resId, SoundPool.OnLoadCompleteListener listener,
      Context context) {
    // The listener replaces any earlier one, and loadedSoundId keeps only the latest load.
    soundPool.setOnLoadCompleteListener(listener);
    loadedSoundId = soundPool.load(context, resId, 1);
  }

  public void playLoadedSound() {
    soundPool.play(loadedSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
  }
}
