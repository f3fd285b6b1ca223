/*
 * Inflates or wraps the course activity layout and exposes its download area (image, container,
 * Lottie animation and text) and the leaf image as typed fields. Callers either call inflate,
 * which builds the view tree and passes it to bind, or call bind on a tree they already have. bind
 * resolves every view once and throws if any is absent, so every field is non-null afterwards. The
 * holder keeps no other state.
 */
package com.ixtavan.maodou.extern_course.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtavan.maodou.extern_course.R;
import com.baijiahulian.maodou.widget.FontTextView;

/**
 * A view Binding object can inflate R.layout.extern_course_activity.
 */
@SuppressWarnings("deprecation")
public final class ExternCourseActivityBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind requires it to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView downloadImage;

  @NonNull
  public final ConstraintLayout downloadLayout;

  @NonNull
  public final LottieAnimationView downloadLottie;

  @NonNull
  public final FontTextView downloadText;

  @NonNull
  public final ImageView leafImage;

  private ExternCourseActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView downloadImage, @NonNull ConstraintLayout downloadLayout,
      @NonNull LottieAnimationView downloadLottie, @NonNull FontTextView downloadText,
      @NonNull ImageView leafImage) {
    this.rootView = rootView;
    this.downloadImage = downloadImage;
    this.downloadLayout = downloadLayout;
    this.downloadLottie = downloadLottie;
    this.downloadText = downloadText;
    this.leafImage = leafImage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExternCourseActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container supplies layout params and the root is left
    // detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExternCourseActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root, which bind needs, while parent
    // still supplies layout params; attaching is done by hand below, so attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.extern_course_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExternCourseActivityBinding bind(@NonNull View rootView) {
    String missingId;
    // Each lookup breaks out of this block with the resource name of the first missing view, in
    // the order listed; only when all five resolve is the holder built and returned.
    missingId: {
      // The resource name differs in case from the field name, and a failure message reports the
      // resource name.
      ImageView downloadImage = (ImageView) rootView.findViewById(R.id.downLoadImage);
      if (downloadImage == null) {
        missingId = "downLoadImage";
        break missingId;
      }

      ConstraintLayout downloadLayout =
          (ConstraintLayout) rootView.findViewById(R.id.downloadConstraintLayout);
      if (downloadLayout == null) {
        missingId = "downloadConstraintLayout";
        break missingId;
      }

      LottieAnimationView downloadLottie =
          (LottieAnimationView) rootView.findViewById(R.id.downloadLottie);
      if (downloadLottie == null) {
        missingId = "downloadLottie";
        break missingId;
      }

      FontTextView downloadText = (FontTextView) rootView.findViewById(R.id.downloadText);
      if (downloadText == null) {
        missingId = "downloadText";
        break missingId;
      }

      ImageView leafImage = (ImageView) rootView.findViewById(R.id.leafImageView);
      if (leafImage == null) {
        missingId = "leafImageView";
        break missingId;
      }

      return new ExternCourseActivityBinding((ConstraintLayout) rootView, downloadImage,
          downloadLayout, downloadLottie, downloadText, leafImage);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
