/*
 * Inflates or wraps the poem-read view layout: a RelativeLayout root holding current and previous
 * text views and an inner RelativeLayout container. bind resolves the three views by ID, in that
 * order, and throws a NullPointerException naming the first absent one; inflate only builds the
 * tree and calls bind.
 */
package com.ixtavan.maodou.extern_course.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtavan.maodou.extern_course.R;
import com.baijiahulian.maodou.widget.FontTextView;

/**
 * A view Binding object can inflate R.layout.extern_view_poem_read.
 */
@SuppressWarnings("deprecation")
public final class ExternViewPoemReadBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FontTextView currentTextView;

  @NonNull
  public final FontTextView previousTextView;

  @NonNull
  public final RelativeLayout readPoemRootView;

  /**
   * The constructor parameter names drop the View suffix of the fields they fill, while the fields
   * keep the resource names.
   */
  private ExternViewPoemReadBinding(@NonNull RelativeLayout rootView,
      @NonNull FontTextView currentText, @NonNull FontTextView previousText,
      @NonNull RelativeLayout readPoemRoot) {
    this.rootView = rootView;
    this.currentTextView = currentText;
    this.previousTextView = previousText;
    this.readPoemRootView = readPoemRoot;
  }

  @NonNull
  public static ExternViewPoemReadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root rather than parent because false is passed; attachToParent true
    // adds it by hand and needs parent to be non-null.
    View root = inflater.inflate(R.layout.extern_view_poem_read, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExternViewPoemReadBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      FontTextView currentText = (FontTextView) rootView.findViewById(R.id.currentTextView);
      if (currentText == null) {
        missingId = "currentTextView";
        break missingId;
      }

      FontTextView previousText = (FontTextView) rootView.findViewById(R.id.previousTextView);
      if (previousText == null) {
        missingId = "previousTextView";
        break missingId;
      }

      RelativeLayout readPoemRoot = (RelativeLayout) rootView.findViewById(R.id.readPoemRootView);
      if (readPoemRoot == null) {
        missingId = "readPoemRootView";
        break missingId;
      }

      // The root must be a RelativeLayout here, not a ConstraintLayout as in the other holders, or
      // the cast throws.
      return new ExternViewPoemReadBinding((RelativeLayout) rootView, currentText, previousText,
          readPoemRoot);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
