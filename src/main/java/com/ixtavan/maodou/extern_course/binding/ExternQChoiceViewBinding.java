/*
 * Inflates or wraps the choice-question layout and exposes its picture and word stems, voice
 * animation view, countdown bar, option view, overlay and inner container as typed fields. inflate
 * builds the view tree from the layout resource and hands it to bind; bind alone may be used on an
 * existing tree. bind resolves the seven views once, in a fixed order, and throws a
 * NullPointerException naming the first absent one, so a returned holder never has a null field.
 */
package com.ixtavan.maodou.extern_course.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixtavan.maodou.extern_course.R;
import com.ixtavan.maodou.extern_course.view.answerview.CommonChoiceOptionView;
import com.ixtavan.maodou.extern_course.view.stemview.ChoicePictureStemView;
import com.ixtavan.maodou.extern_course.view.stemview.ChoiceWordStemView;
import com.ixtavan.maodou.extern_course.view.stemview.CommonVoiceLottieView;
import com.baijiahulian.maodou.widget.CountDownProgressBar;

/**
 * A view Binding object can inflate R.layout.extern_q_choice_view_layout.
 */
@SuppressWarnings("deprecation")
public final class ExternQChoiceViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ChoicePictureStemView choicePictureStem;

  /**
   * Container found by ID inside the root, held apart from rootView, which is what getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout choiceRoot;

  @NonNull
  public final ChoiceWordStemView choiceWordStem;

  @NonNull
  public final CommonVoiceLottieView commonVoiceLottie;

  @NonNull
  public final CountDownProgressBar countDownBar;

  @NonNull
  public final CommonChoiceOptionView optionView;

  /**
   * Typed only as View, so callers get no subclass methods on the overlay.
   */
  @NonNull
  public final View overlayView;

  private ExternQChoiceViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChoicePictureStemView choicePictureStem, @NonNull ConstraintLayout choiceRoot,
      @NonNull ChoiceWordStemView choiceWordStem,
      @NonNull CommonVoiceLottieView commonVoiceLottie,
      @NonNull CountDownProgressBar countDownBar, @NonNull CommonChoiceOptionView optionView,
      @NonNull View overlayView) {
    this.rootView = rootView;
    this.choicePictureStem = choicePictureStem;
    this.choiceRoot = choiceRoot;
    this.choiceWordStem = choiceWordStem;
    this.commonVoiceLottie = commonVoiceLottie;
    this.countDownBar = countDownBar;
    this.optionView = optionView;
    this.overlayView = overlayView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExternQChoiceViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate with no parent and no attaching; the caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExternQChoiceViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the inflated root instead of the parent, while parent still
    // supplies layout params; when attachToParent is true the root is added afterwards, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.extern_q_choice_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExternQChoiceViewBinding bind(@NonNull View rootView) {
    String missingId;
    // If, say, optionView is absent, the first five lookups succeed, the sixth stores "optionView"
    // and breaks, and the thrown message ends with that name; the overlay is then never looked up.
    missingId: {
      ChoicePictureStemView choicePictureStem =
          (ChoicePictureStemView) rootView.findViewById(R.id.choicePictureStemView);
      if (choicePictureStem == null) {
        missingId = "choicePictureStemView";
        break missingId;
      }

      ConstraintLayout choiceRoot = (ConstraintLayout) rootView.findViewById(R.id.choiceRootView);
      if (choiceRoot == null) {
        missingId = "choiceRootView";
        break missingId;
      }

      ChoiceWordStemView choiceWordStem =
          (ChoiceWordStemView) rootView.findViewById(R.id.choiceWordStemView);
      if (choiceWordStem == null) {
        missingId = "choiceWordStemView";
        break missingId;
      }

      CommonVoiceLottieView commonVoiceLottie =
          (CommonVoiceLottieView) rootView.findViewById(R.id.commonVoiceLottieView);
      if (commonVoiceLottie == null) {
        missingId = "commonVoiceLottieView";
        break missingId;
      }

      CountDownProgressBar countDownBar =
          (CountDownProgressBar) rootView.findViewById(R.id.countDownProgressBar);
      if (countDownBar == null) {
        missingId = "countDownProgressBar";
        break missingId;
      }

      CommonChoiceOptionView optionView =
          (CommonChoiceOptionView) rootView.findViewById(R.id.optionView);
      if (optionView == null) {
        missingId = "optionView";
        break missingId;
      }

      View overlayView = rootView.findViewById(R.id.overLayView);
      if (overlayView == null) {
        missingId = "overLayView";
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout, so bind
      // only fits trees whose top view is one.
      return new ExternQChoiceViewBinding((ConstraintLayout) rootView, choicePictureStem, choiceRoot,
          choiceWordStem, commonVoiceLottie, countDownBar, optionView, overlayView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
