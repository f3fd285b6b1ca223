/*
 * Binds the session screen: a ConstraintLayout root holding the video player, progress and prompt
 * views, the question container, finish and transfer animations, a permission request layout, a
 * background, and the start, end and web-view session layouts. inflate builds the layout detached
 * from any parent, adds it only when asked, and hands the root to bind. bind looks up fifteen
 * views by ID in a fixed order, wraps the permission request root in its own
 * RequestPermissionBinding, and throws NullPointerException naming the first ID it cannot find.
 */
package com.ixtavan.maodou.extern_course.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.airbnb.lottie.LottieAnimationView;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.ixtavan.maodou.extern_course.R;
import com.ixtavan.maodou.extern_course.question.view.SessionEndLayout;
import com.ixtavan.maodou.extern_course.question.view.SessionStartLayout;
import com.ixtavan.maodou.extern_course.view.AnswerProcessView;
import com.ixtavan.maodou.extern_course.view.TouchConstraintLayout;
import com.baijiahulian.maodou.widget.FontTextView;

public final class ExternActivitySessionBinding {
  /**
   * Returned by getRoot; bind fills it by casting the bound view to ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final FontTextView definitionText;

  public final View playerCover;

  public final AliyunVodPlayerView poemPlayer;

  public final AnswerProcessView questionProgress;

  public final FontTextView promptText;

  public final FrameLayout questionContainer;

  public final View questionFinishedBg;

  /**
   * A ConstraintLayout Group, which controls the visibility of the views it references rather than
   * holding them as children.
   */
  public final Group questionFinishedGroup;

  public final LottieAnimationView questionFinishedLottie;

  public final LottieAnimationView questionTransferLottie;

  /**
   * A nested binding over the included permission request layout, not a view.
   */
  public final RequestPermissionBinding requestLayout;

  public final AppCompatImageView sessionBackground;

  public final SessionStartLayout sessionLinkLayout;

  public final SessionEndLayout sessionResultLayout;

  public final TouchConstraintLayout sessionWebViewLayout;

  private ExternActivitySessionBinding(ConstraintLayout rootView,
      FontTextView definitionText, View playerCover,
      AliyunVodPlayerView poemPlayer, AnswerProcessView questionProgress,
      FontTextView promptText, FrameLayout questionContainer,
      View questionFinishedBg, Group questionFinishedGroup,
      LottieAnimationView questionFinishedLottie,
      LottieAnimationView questionTransferLottie,
      RequestPermissionBinding requestLayout,
      AppCompatImageView sessionBackground,
      SessionStartLayout sessionLinkLayout,
      SessionEndLayout sessionResultLayout,
      TouchConstraintLayout sessionWebViewLayout) {
    this.rootView = rootView;
    this.definitionText = definitionText;
    this.playerCover = playerCover;
    this.poemPlayer = poemPlayer;
    this.questionProgress = questionProgress;
    this.promptText = promptText;
    this.questionContainer = questionContainer;
    this.questionFinishedBg = questionFinishedBg;
    this.questionFinishedGroup = questionFinishedGroup;
    this.questionFinishedLottie = questionFinishedLottie;
    this.questionTransferLottie = questionTransferLottie;
    this.requestLayout = requestLayout;
    this.sessionBackground = sessionBackground;
    this.sessionLinkLayout = sessionLinkLayout;
    this.sessionResultLayout = sessionResultLayout;
    this.sessionWebViewLayout = sessionWebViewLayout;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, inflate has no container to resolve the root's layout params against, and
   * the caller must place getRoot() itself, for example with setContentView.
   */
  public static ExternActivitySessionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ExternActivitySessionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflated detached; when attachToParent is true the root is added through addView, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.extern_activity_session, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ExternActivitySessionBinding bind(View rootView) {
    // Each lookup first records the view name reported if it is missing.
    String missingId;
    missingId: {
      // Messages use resource names, and several differ from the field names:
      // definitionFontTextView fills definitionText and playerCoverView fills playerCover.
      missingId = "definitionFontTextView";
      FontTextView definitionText = rootView.findViewById(R.id.definitionFontTextView);
      if (definitionText == null) {
        break missingId;
      }

      missingId = "playerCoverView";
      View playerCover = rootView.findViewById(R.id.playerCoverView);
      if (playerCover == null) {
        break missingId;
      }

      missingId = "poemPlayer";
      AliyunVodPlayerView poemPlayer = rootView.findViewById(R.id.poemPlayer);
      if (poemPlayer == null) {
        break missingId;
      }

      missingId = "poemQuestionProgress";
      AnswerProcessView questionProgress = rootView.findViewById(R.id.poemQuestionProgress);
      if (questionProgress == null) {
        break missingId;
      }

      missingId = "promptNetworkCatonText";
      FontTextView promptText = rootView.findViewById(R.id.promptNetworkCatonText);
      if (promptText == null) {
        break missingId;
      }

      missingId = "questionContainer";
      FrameLayout questionContainer = rootView.findViewById(R.id.questionContainer);
      if (questionContainer == null) {
        break missingId;
      }

      missingId = "questionFinishedEffetBgView";
      View questionFinishedBg = rootView.findViewById(R.id.questionFinishedEffetBgView);
      if (questionFinishedBg == null) {
        break missingId;
      }

      missingId = "questionFinishedEffetGroup";
      Group questionFinishedGroup = rootView.findViewById(R.id.questionFinishedEffetGroup);
      if (questionFinishedGroup == null) {
        break missingId;
      }

      missingId = "questionFinishedEffetLottieView";
      LottieAnimationView questionFinishedLottie = rootView.findViewById(R.id.questionFinishedEffetLottieView);
      if (questionFinishedLottie == null) {
        break missingId;
      }

      missingId = "questionTransferAnimLottieView";
      LottieAnimationView questionTransferLottie = rootView.findViewById(R.id.questionTransferAnimLottieView);
      if (questionTransferLottie == null) {
        break missingId;
      }

      missingId = "requestLayoutRoot";
      View requestLayout = rootView.findViewById(R.id.requestLayoutRoot);
      if (requestLayout == null) {
        break missingId;
      }
      // The included layout's root is checked first, so its own absence is reported as
      // requestLayoutRoot. RequestPermissionBinding.bind then binds the inner views, and any
      // exception it throws leaves this method uncaught.
      RequestPermissionBinding binding_requestLayout = RequestPermissionBinding.bind(requestLayout);

      missingId = "sessionBackground";
      AppCompatImageView sessionBackground = rootView.findViewById(R.id.sessionBackground);
      if (sessionBackground == null) {
        break missingId;
      }

      // The reported name sessionLinkLayout differs from the resource ID session_link_layout that
      // the lookup actually uses.
      missingId = "sessionLinkLayout";
      SessionStartLayout sessionLinkLayout = rootView.findViewById(R.id.session_link_layout);
      if (sessionLinkLayout == null) {
        break missingId;
      }

      missingId = "sessionResultLayout";
      SessionEndLayout sessionResultLayout = rootView.findViewById(R.id.sessionResultLayout);
      if (sessionResultLayout == null) {
        break missingId;
      }

      missingId = "sessionWebViewLayout";
      TouchConstraintLayout sessionWebViewLayout = rootView.findViewById(R.id.sessionWebViewLayout);
      if (sessionWebViewLayout == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed; the root cast throws ClassCastException if
      // the layout's top view is not a ConstraintLayout.
      return new ExternActivitySessionBinding((ConstraintLayout) rootView, definitionText,
          playerCover, poemPlayer, questionProgress, promptText, questionContainer,
          questionFinishedBg, questionFinishedGroup, questionFinishedLottie, questionTransferLottie,
          binding_requestLayout, sessionBackground, sessionLinkLayout, sessionResultLayout,
          sessionWebViewLayout);
    }
    // For example, if every view up to questionContainer is found but questionFinishedEffetBgView
    // is not, the message ends with questionFinishedEffetBgView and no binding is built.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
