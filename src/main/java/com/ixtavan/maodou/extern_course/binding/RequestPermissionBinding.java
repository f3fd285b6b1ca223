/*
 * Wraps an existing view tree that holds the permission request views: an inner container, a
 * title, content text and the surePermissionBtn text view, all as typed fields. The class has only
 * bind, so the tree must be inflated elsewhere and passed in. bind looks up the four views once
 * and throws a NullPointerException naming the first one it cannot find.
 */
package com.ixtavan.maodou.extern_course.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixtavan.maodou.extern_course.R;
import com.baijiahulian.maodou.widget.FontTextView;

/**
 * A view Binding object holding the permission request views.
 */
@SuppressWarnings("deprecation")
public final class RequestPermissionBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout requestLayoutRoot;

  @NonNull
  public final FontTextView requestPermissionContent;

  @NonNull
  public final FontTextView requestPermissionTitle;

  @NonNull
  public final FontTextView surePermissionBtn;

  private RequestPermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout requestLayoutRoot,
      @NonNull FontTextView requestPermissionContent,
      @NonNull FontTextView requestPermissionTitle, @NonNull FontTextView surePermissionBtn) {
    this.rootView = rootView;
    this.requestLayoutRoot = requestLayoutRoot;
    this.requestPermissionContent = requestPermissionContent;
    this.requestPermissionTitle = requestPermissionTitle;
    this.surePermissionBtn = surePermissionBtn;
  }

  @NonNull
  public static RequestPermissionBinding bind(@NonNull View rootView) {
    String missingId;
    // Lookups run in field order and stop at the first null, whose resource name ends the
    // exception message.
    missingId: {
      ConstraintLayout requestLayoutRoot =
          (ConstraintLayout) rootView.findViewById(R.id.requestLayoutRoot);
      if (requestLayoutRoot == null) {
        missingId = "requestLayoutRoot";
        break missingId;
      }

      FontTextView requestPermissionContent =
          (FontTextView) rootView.findViewById(R.id.requestPermissionContent);
      if (requestPermissionContent == null) {
        missingId = "requestPermissionContent";
        break missingId;
      }

      FontTextView requestPermissionTitle =
          (FontTextView) rootView.findViewById(R.id.requestPermissionTitle);
      if (requestPermissionTitle == null) {
        missingId = "requestPermissionTitle";
        break missingId;
      }

      // Typed as FontTextView, so click handling goes through ordinary View listeners on a text
      // view.
      FontTextView surePermissionBtn = (FontTextView) rootView.findViewById(R.id.surePermissionBtn);
      if (surePermissionBtn == null) {
        missingId = "surePermissionBtn";
        break missingId;
      }

      // Reached only when all four views resolved; the given root must itself be a
      // ConstraintLayout, since it is cast before being stored.
      return new RequestPermissionBinding((ConstraintLayout) rootView, requestLayoutRoot,
          requestPermissionContent, requestPermissionTitle, surePermissionBtn);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
