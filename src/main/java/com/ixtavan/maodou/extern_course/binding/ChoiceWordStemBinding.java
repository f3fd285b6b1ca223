/*
 * Binds the word stem layout, whose ConstraintLayout root holds a background image, a
 * CommonVoiceLottieView and a FontTextView for the stem text. inflate builds the layout detached,
 * adds it to parent only when attachToParent is true, and passes the root to bind. bind looks up
 * the three views in order and throws NullPointerException naming the first ID it does not find.
 */
package com.ixtavan.maodou.extern_course.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixtavan.maodou.extern_course.R;
import com.ixtavan.maodou.extern_course.view.stemview.CommonVoiceLottieView;
import com.baijiahulian.maodou.widget.FontTextView;

public final class ChoiceWordStemBinding {
  private final ConstraintLayout rootLayout;

  public final ImageView choiceWordStemBackground;

  public final CommonVoiceLottieView choiceWordStemLottie;

  public final FontTextView choiceWordStemText;

  private ChoiceWordStemBinding(ConstraintLayout rootLayout,
      ImageView choiceWordStemBackground,
      CommonVoiceLottieView choiceWordStemLottie, FontTextView choiceWordStemText) {
    this.rootLayout = rootLayout;
    this.choiceWordStemBackground = choiceWordStemBackground;
    this.choiceWordStemLottie = choiceWordStemLottie;
    this.choiceWordStemText = choiceWordStemText;
  }

  public static ChoiceWordStemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; it must be non-null when attachToParent is true,
    // because addView is then called on it.
    View root = inflater.inflate(R.layout.extern_choice_word_stem_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChoiceWordStemBinding bind(View rootView) {
    // Each lookup first records the view name reported if it is missing.
    String missingId;
    missingId: {
      missingId = "choiceWordStemBackground";
      ImageView choiceWordStemBackground = rootView.findViewById(R.id.choiceWordStemBackground);
      if (choiceWordStemBackground == null) {
        break missingId;
      }

      missingId = "choiceWordStemLottie";
      CommonVoiceLottieView choiceWordStemLottie = rootView.findViewById(R.id.choiceWordStemLottie);
      if (choiceWordStemLottie == null) {
        break missingId;
      }

      // The message uses the ID choiceWordStemTv, while the field is named choiceWordStemText.
      missingId = "choiceWordStemTv";
      FontTextView choiceWordStemText = rootView.findViewById(R.id.choiceWordStemTv);
      if (choiceWordStemText == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException, even after
      // all three lookups succeed.
      return new ChoiceWordStemBinding((ConstraintLayout) rootView, choiceWordStemBackground,
          choiceWordStemLottie, choiceWordStemText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
