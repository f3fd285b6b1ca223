/*
 * Inflates or wraps the poem-reading stem layout and exposes its background and picture images,
 * its voice animation view and its poem text view. The class offers no getRoot and no one-argument
 * inflate, so callers work through the three-argument inflate or bind and reach the views through
 * the fields. bind resolves the four views once and throws a NullPointerException naming the first
 * missing one.
 */
package com.ixtavan.maodou.extern_course.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixtavan.maodou.extern_course.R;
import com.ixtavan.maodou.extern_course.view.PoemReadView;
import com.ixtavan.maodou.extern_course.view.stemview.CommonVoiceLottieView;

/**
 * A view Binding object can inflate R.layout.extern_readpoem_stem_layout.
 */
@SuppressWarnings("deprecation")
public final class ExternReadPoemStemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView voiceStemBg;

  @NonNull
  public final ImageView voiceStemImage;

  @NonNull
  public final CommonVoiceLottieView voiceStemLottie;

  @NonNull
  public final PoemReadView voiceStemWords;

  private ExternReadPoemStemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView voiceStemBg, @NonNull ImageView voiceStemImage,
      @NonNull CommonVoiceLottieView voiceStemLottie, @NonNull PoemReadView voiceStemWords) {
    this.rootView = rootView;
    this.voiceStemBg = voiceStemBg;
    this.voiceStemImage = voiceStemImage;
    this.voiceStemLottie = voiceStemLottie;
    this.voiceStemWords = voiceStemWords;
  }

  @NonNull
  public static ExternReadPoemStemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the stem layout's root for bind; with attachToParent true the
    // root is added afterwards, which needs a non-null parent, and otherwise the root stays
    // detached.
    View root = inflater.inflate(R.layout.extern_readpoem_stem_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExternReadPoemStemBinding bind(@NonNull View rootView) {
    String missingId;
    // Lookups run in field order and stop at the first null; its resource name, such as
    // voiceStemImg, becomes the end of the exception message.
    missingId: {
      ImageView voiceStemBg = (ImageView) rootView.findViewById(R.id.voiceStemBgImg);
      if (voiceStemBg == null) {
        missingId = "voiceStemBgImg";
        break missingId;
      }

      ImageView voiceStemImage = (ImageView) rootView.findViewById(R.id.voiceStemImg);
      if (voiceStemImage == null) {
        missingId = "voiceStemImg";
        break missingId;
      }

      CommonVoiceLottieView voiceStemLottie =
          (CommonVoiceLottieView) rootView.findViewById(R.id.voiceStemLottieView);
      if (voiceStemLottie == null) {
        missingId = "voiceStemLottieView";
        break missingId;
      }

      PoemReadView voiceStemWords = (PoemReadView) rootView.findViewById(R.id.voiceStemWordsTv);
      if (voiceStemWords == null) {
        missingId = "voiceStemWordsTv";
        break missingId;
      }

      // Built only when all four views were found; the cast requires the root to be a
      // ConstraintLayout.
      return new ExternReadPoemStemBinding((ConstraintLayout) rootView, voiceStemBg, voiceStemImage,
          voiceStemLottie, voiceStemWords);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
