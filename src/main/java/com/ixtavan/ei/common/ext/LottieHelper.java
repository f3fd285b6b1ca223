/*
 * Lottie helper with one static method that changes an existing view's drawable in place.
 */
package com.ixtavan.ei.common.ext;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import java.lang.reflect.Field;

public class LottieHelper {


  // Sets a private flag on the view's drawable via reflection
  public static void enableMergePaths(LottieAnimationView lottieAnimationView) {
    try {
      Field lottieDrawableField = LottieAnimationView.class
          .getDeclaredField("lottieDrawable");
      lottieDrawableField.setAccessible(true);
      Object lottieDrawable = lottieDrawableField.get(lottieAnimationView);
      // instanceof also skips a null drawable; if the library lacks either field name, the
      // NoSuchFieldException is caught below before anything is set.
      if (lottieDrawable instanceof LottieDrawable) {
        Field field = LottieDrawable.class.getDeclaredField("enableMergePaths");
        field.setAccessible(true);
        field.set(lottieDrawable, true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
