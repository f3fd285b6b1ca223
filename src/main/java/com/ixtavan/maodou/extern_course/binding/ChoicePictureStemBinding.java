/*
 * Binds the picture stem layout: an image and a CommonVoiceLottieView under a ConstraintLayout
 * root. inflate builds the layout detached, adds it to parent only when asked, and hands the root
 * to bind. bind finds each view by ID and throws NullPointerException naming the first one that is
 * missing.
 */
package com.ixtavan.maodou.extern_course.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixtavan.maodou.extern_course.R;
import com.ixtavan.maodou.extern_course.view.stemview.CommonVoiceLottieView;

public final class ChoicePictureStemBinding {
  private final ConstraintLayout rootLayout;

  public final ImageView choicePicStemImg;

  public final CommonVoiceLottieView choicePicStemVoice;

  private ChoicePictureStemBinding(ConstraintLayout rootLayout,
      ImageView choicePicStemImg, CommonVoiceLottieView choicePicStemVoice) {
    this.rootLayout = rootLayout;
    this.choicePicStemImg = choicePicStemImg;
    this.choicePicStemVoice = choicePicStemVoice;
  }

  public static ChoicePictureStemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with false uses it only for layout params; the explicit addView does the
    // attaching, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.extern_choice_picture_stem_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChoicePictureStemBinding bind(View rootView) {
    // Each lookup first records the view name reported if it is missing.
    String missingId;
    missingId: {
      missingId = "choicePicStemImg";
      ImageView choicePicStemImg = rootView.findViewById(R.id.choicePicStemImg);
      if (choicePicStemImg == null) {
        break missingId;
      }

      // The reported name is the resource ID choicePicStemVoiceLottie, not the field name
      // choicePicStemVoice.
      missingId = "choicePicStemVoiceLottie";
      CommonVoiceLottieView choicePicStemVoice = rootView.findViewById(R.id.choicePicStemVoiceLottie);
      if (choicePicStemVoice == null) {
        break missingId;
      }

      // The root is cast here, so binding a view that is not a ConstraintLayout throws
      // ClassCastException.
      return new ChoicePictureStemBinding((ConstraintLayout) rootView, choicePicStemImg,
          choicePicStemVoice);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
