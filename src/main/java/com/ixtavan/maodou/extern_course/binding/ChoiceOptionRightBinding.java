/*
 * Binds the three image views of the right-side choice option layout, which is inflated straight
 * into a caller's parent rather than as a root of its own. inflate attaches the layout's views to
 * parent and then binds against parent, so parent is what getRoot returns. bind looks up each view
 * by ID and throws NullPointerException naming the first one it cannot find.
 */
package com.ixtavan.maodou.extern_course.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixtavan.maodou.extern_course.R;

public final class ChoiceOptionRightBinding {
  private final View rootView;

  public final ImageView optionSelectionBg;

  public final AppCompatImageView optionSelectonIcon;

  public final AppCompatImageView optionSelectonIconBg;

  private ChoiceOptionRightBinding(View rootView, ImageView optionSelectionBg,
      AppCompatImageView optionSelectonIcon,
      AppCompatImageView optionSelectonIconBg) {
    this.rootView = rootView;
    this.optionSelectionBg = optionSelectionBg;
    this.optionSelectonIcon = optionSelectonIcon;
    this.optionSelectonIconBg = optionSelectonIconBg;
  }

  public View getRoot() {
    return rootView;
  }

  public static ChoiceOptionRightBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    // A parent is required because the layout's views are attached to it and the parent itself
    // becomes the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.choice_option_right_layout, parent);
    return bind(parent);
  }

  public static ChoiceOptionRightBinding bind(View rootView) {
    // Each lookup first records the view name reported if it is missing.
    String missingId;
    missingId: {
      missingId = "optionSelectionBg";
      ImageView optionSelectionBg = rootView.findViewById(R.id.optionSelectionBg);
      if (optionSelectionBg == null) {
        break missingId;
      }

      missingId = "optionSelectonIcon";
      AppCompatImageView optionSelectonIcon = rootView.findViewById(R.id.optionSelectonIcon);
      if (optionSelectonIcon == null) {
        break missingId;
      }

      missingId = "optionSelectonIconBg";
      AppCompatImageView optionSelectonIconBg = rootView.findViewById(R.id.optionSelectonIconBg);
      if (optionSelectonIconBg == null) {
        break missingId;
      }

      return new ChoiceOptionRightBinding(rootView, optionSelectionBg, optionSelectonIcon,
          optionSelectonIconBg);
    }
    // Reached only through a break. For example, if optionSelectionBg is found but
    // optionSelectonIcon is not, the message ends with optionSelectonIcon.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
