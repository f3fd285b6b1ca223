/*
 * Inflates or wraps the web-view question layout and exposes its loading indicator and the frame
 * that holds it. inflate ends in bind, which resolves both views by ID and throws a
 * NullPointerException naming the first absent one.
 */
package com.ixtavan.maodou.extern_course.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixtavan.maodou.extern_course.R;
import com.ixtavan.maodou.extern_course.view.LoadingView;

/**
 * A view Binding object can inflate R.layout.extern_q_webview_layout.
 */
@SuppressWarnings("deprecation")
public final class ExternQWebviewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoadingView loading;

  @NonNull
  public final FrameLayout loadingLayout;

  private ExternQWebviewBinding(@NonNull ConstraintLayout rootView, @NonNull LoadingView loading,
      @NonNull FrameLayout loadingLayout) {
    this.rootView = rootView;
    this.loading = loading;
    this.loadingLayout = loadingLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExternQWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExternQWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the return value; an attachToParent of true then adds it by
    // hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.extern_q_webview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExternQWebviewBinding bind(@NonNull View rootView) {
    String missingId;
    // loading is looked up before loadingLayout, so if both are absent the message names loading.
    missingId: {
      LoadingView loading = (LoadingView) rootView.findViewById(R.id.loading);
      if (loading == null) {
        missingId = "loading";
        break missingId;
      }

      FrameLayout loadingLayout = (FrameLayout) rootView.findViewById(R.id.loadingLayout);
      if (loadingLayout == null) {
        missingId = "loadingLayout";
        break missingId;
      }

      // The root is cast to ConstraintLayout, so bind throws ClassCastException for any other root
      // type.
      return new ExternQWebviewBinding((ConstraintLayout) rootView, loading, loadingLayout);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
