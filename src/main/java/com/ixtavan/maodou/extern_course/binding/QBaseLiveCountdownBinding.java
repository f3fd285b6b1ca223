/*
 * Inflates or wraps the live-question countdown layout and exposes its question container frame
 * and the countdown's background, icon and text as typed fields. inflate builds the tree from the
 * layout resource and passes it to bind, or bind may be given an existing tree. bind resolves the
 * four views once, in order, and throws a NullPointerException naming the first missing resource,
 * so a returned holder has every field set.
 */
package com.ixtavan.maodou.extern_course.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixtavan.maodou.extern_course.R;
import com.baijiahulian.maodou.widget.FontTextView;

/**
 * A view Binding object can inflate R.layout.q_base_live_countdown_layout.
 */
@SuppressWarnings("deprecation")
public final class QBaseLiveCountdownBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout liveQuestionContainer;

  /**
   * Typed as plain View, so only View methods apply to the countdown background.
   */
  @NonNull
  public final View liveQuestionCountdownBg;

  @NonNull
  public final AppCompatImageView liveQuestionCountdownIcon;

  @NonNull
  public final FontTextView liveQuestionCountdownText;

  private QBaseLiveCountdownBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout liveQuestionContainer, @NonNull View liveQuestionCountdownBg,
      @NonNull AppCompatImageView liveQuestionCountdownIcon,
      @NonNull FontTextView liveQuestionCountdownText) {
    this.rootView = rootView;
    this.liveQuestionContainer = liveQuestionContainer;
    this.liveQuestionCountdownBg = liveQuestionCountdownBg;
    this.liveQuestionCountdownIcon = liveQuestionCountdownIcon;
    this.liveQuestionCountdownText = liveQuestionCountdownText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QBaseLiveCountdownBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached; the caller adds getRoot where it is
    // needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QBaseLiveCountdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the result as the inflated root for bind; parent still supplies layout params,
    // and attachToParent true needs parent to be non-null for addView.
    View root = inflater.inflate(R.layout.q_base_live_countdown_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QBaseLiveCountdownBinding bind(@NonNull View rootView) {
    String missingId;
    // Failures break here with the resource name; for example, a missing icon makes the message
    // end in liveQuestionCountdownIcon, and the text lookup is skipped.
    missingId: {
      FrameLayout liveQuestionContainer =
          (FrameLayout) rootView.findViewById(R.id.liveQuestionContainer);
      if (liveQuestionContainer == null) {
        missingId = "liveQuestionContainer";
        break missingId;
      }

      View liveQuestionCountdownBg = rootView.findViewById(R.id.liveQuestionCountdownBg);
      if (liveQuestionCountdownBg == null) {
        missingId = "liveQuestionCountdownBg";
        break missingId;
      }

      AppCompatImageView liveQuestionCountdownIcon =
          (AppCompatImageView) rootView.findViewById(R.id.liveQuestionCountdownIcon);
      if (liveQuestionCountdownIcon == null) {
        missingId = "liveQuestionCountdownIcon";
        break missingId;
      }

      // The ID is liveQuestionCountdownTv while the field is liveQuestionCountdownText; error
      // messages use the ID.
      FontTextView liveQuestionCountdownText =
          (FontTextView) rootView.findViewById(R.id.liveQuestionCountdownTv);
      if (liveQuestionCountdownText == null) {
        missingId = "liveQuestionCountdownTv";
        break missingId;
      }

      return new QBaseLiveCountdownBinding((ConstraintLayout) rootView, liveQuestionContainer,
          liveQuestionCountdownBg, liveQuestionCountdownIcon, liveQuestionCountdownText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
