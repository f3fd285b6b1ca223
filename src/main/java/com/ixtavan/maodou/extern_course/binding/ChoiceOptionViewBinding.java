/*
 * Binds the RecyclerView inside the choice option list layout, whose root must be a
 * ConstraintLayout.
 */
package com.ixtavan.maodou.extern_course.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.maodou.extern_course.R;

public final class ChoiceOptionViewBinding {
  private final ConstraintLayout rootLayout;

  public final RecyclerView recyclerView;

  private ChoiceOptionViewBinding(ConstraintLayout rootLayout,
      RecyclerView recyclerView) {
    this.rootLayout = rootLayout;
    this.recyclerView = recyclerView;
  }

  public static ChoiceOptionViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so parent only supplies layout params; when attachToParent is
    // true, parent must be non-null because it receives the root.
    View root = inflater.inflate(R.layout.choice_option_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChoiceOptionViewBinding bind(View rootView) {
    RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
    if (recyclerView == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("recyclerView"));
    }
    // The cast throws ClassCastException if the bound root is not a ConstraintLayout.
    return new ChoiceOptionViewBinding((ConstraintLayout) rootView, recyclerView);
  }
}
