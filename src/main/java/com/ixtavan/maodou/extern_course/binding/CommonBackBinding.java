/*
 * Wraps a view tree that holds the back button and looks up the required image view by its
 * resource ID once, so callers use the typed field directly; bind is the only way to build it.
 */
package com.ixtavan.maodou.extern_course.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.ixtavan.maodou.extern_course.R;

/**
 * A view Binding object holding the common back button.
 */
@SuppressWarnings("deprecation")
public final class CommonBackBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView commonBack;

  private CommonBackBinding(@NonNull View rootView, @NonNull AppCompatImageView commonBack) {
    this.rootView = rootView;
    this.commonBack = commonBack;
  }

  @NonNull
  public static CommonBackBinding bind(@NonNull View rootView) {
    AppCompatImageView commonBack = (AppCompatImageView) rootView.findViewById(R.id.common_back);
    // A missing button fails here with an exception naming it, so no holder is ever built with a
    // null button.
    if (commonBack == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("commonBack"));
    }
    return new CommonBackBinding(rootView, commonBack);
  }
}
