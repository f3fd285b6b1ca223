/*
 * Binds the voice widget's background image, icon image and Lottie animation from a layout
 * inflated straight into its parent. inflate attaches the layout's views to parent and binds
 * against parent, so parent becomes the binding's root. bind finds each view by ID and throws
 * NullPointerException naming the first one that is missing.
 */
package com.ixtavan.maodou.extern_course.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtavan.maodou.extern_course.R;

public final class CommonVoiceBinding {
  private final View rootView;

  public final ImageView voiceBgImage;

  public final ImageView voiceImage;

  public final LottieAnimationView voiceLottie;

  private CommonVoiceBinding(View rootView, ImageView voiceBgImage,
      ImageView voiceImage, LottieAnimationView voiceLottie) {
    this.rootView = rootView;
    this.voiceBgImage = voiceBgImage;
    this.voiceImage = voiceImage;
    this.voiceLottie = voiceLottie;
  }

  public static CommonVoiceBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    // Required because the inflated views are added directly to parent, and parent is the view
    // that bind searches.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.extern_common_voice_layout, parent);
    return bind(parent);
  }

  public static CommonVoiceBinding bind(View rootView) {
    // Each lookup first records the view name reported if it is missing.
    String missingId;
    missingId: {
      missingId = "voiceBgImageView";
      ImageView voiceBgImage = rootView.findViewById(R.id.voiceBgImageView);
      if (voiceBgImage == null) {
        break missingId;
      }

      missingId = "voiceImageView";
      ImageView voiceImage = rootView.findViewById(R.id.voiceImageView);
      if (voiceImage == null) {
        break missingId;
      }

      missingId = "voiceLottieView";
      // Missing views are reported by resource name, such as voiceLottieView, not by field name,
      // such as voiceLottie.
      LottieAnimationView voiceLottie = rootView.findViewById(R.id.voiceLottieView);
      if (voiceLottie == null) {
        break missingId;
      }

      return new CommonVoiceBinding(rootView, voiceBgImage, voiceImage, voiceLottie);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
