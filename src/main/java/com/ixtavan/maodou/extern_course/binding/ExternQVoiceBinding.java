/*
 * Inflates or wraps the voice-reading question layout and exposes its small voice animation, poem
 * stem, voice recorder and its background, and the title image, text and group as typed fields.
 * Views are resolved once in bind, where both inflate overloads end, and stay fixed for the
 * holder's life. A missing view stops construction with a NullPointerException carrying its
 * resource name, so callers never see a partly bound holder.
 */
package com.ixtavan.maodou.extern_course.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.ixtavan.maodou.extern_course.R;
import com.ixtavan.maodou.extern_course.view.stemview.CommonVoiceLottieView;
import com.ixtavan.maodou.extern_course.view.stemview.ReadPoemStemView;
import com.ixtavan.maodou.extern_course.view.voicerecord.VoiceRecordView;
import com.baijiahulian.maodou.widget.FontTextView;

/**
 * A view Binding object can inflate R.layout.extern_q_voice_layout.
 */
@SuppressWarnings("deprecation")
public final class ExternQVoiceBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonVoiceLottieView readSmallVoice;

  @NonNull
  public final ReadPoemStemView readStem;

  @NonNull
  public final VoiceRecordView readVoiceRecord;

  @NonNull
  public final View readVoiceRecordBg;

  @NonNull
  public final AppCompatImageView voiceTitleBg;

  /**
   * A ConstraintLayout Group is a helper that applies visibility to the views it references, so
   * the title parts can be shown or hidden together through it.
   */
  @NonNull
  public final Group voiceTitleGroup;

  @NonNull
  public final FontTextView voiceTitleText;

  private ExternQVoiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonVoiceLottieView readSmallVoice, @NonNull ReadPoemStemView readStem,
      @NonNull VoiceRecordView readVoiceRecord, @NonNull View readVoiceRecordBg,
      @NonNull AppCompatImageView voiceTitleBg, @NonNull Group voiceTitleGroup,
      @NonNull FontTextView voiceTitleText) {
    this.rootView = rootView;
    this.readSmallVoice = readSmallVoice;
    this.readStem = readStem;
    this.readVoiceRecord = readVoiceRecord;
    this.readVoiceRecordBg = readVoiceRecordBg;
    this.voiceTitleBg = voiceTitleBg;
    this.voiceTitleGroup = voiceTitleGroup;
    this.voiceTitleText = voiceTitleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExternQVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): nothing is attached and no parent layout params
    // apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExternQVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the inflated root instead of the parent; when attachToParent
    // is true the root is added afterwards, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.extern_q_voice_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExternQVoiceBinding bind(@NonNull View rootView) {
    String missingId;
    // The labelled block turns each failed lookup into a jump to the single throw below, carrying
    // the resource name; lookups run top to bottom, so only the first missing view of the seven is
    // reported.
    missingId: {
      CommonVoiceLottieView readSmallVoice =
          (CommonVoiceLottieView) rootView.findViewById(R.id.readSmallVoiceView);
      if (readSmallVoice == null) {
        missingId = "readSmallVoiceView";
        break missingId;
      }

      ReadPoemStemView readStem = (ReadPoemStemView) rootView.findViewById(R.id.readStemView);
      if (readStem == null) {
        missingId = "readStemView";
        break missingId;
      }

      VoiceRecordView readVoiceRecord =
          (VoiceRecordView) rootView.findViewById(R.id.readVoiceRecordView);
      if (readVoiceRecord == null) {
        missingId = "readVoiceRecordView";
        break missingId;
      }

      View readVoiceRecordBg = rootView.findViewById(R.id.readVoiceRecordViewBg);
      if (readVoiceRecordBg == null) {
        missingId = "readVoiceRecordViewBg";
        break missingId;
      }

      AppCompatImageView voiceTitleBg =
          (AppCompatImageView) rootView.findViewById(R.id.voiceTitleBg);
      if (voiceTitleBg == null) {
        missingId = "voiceTitleBg";
        break missingId;
      }

      Group voiceTitleGroup = (Group) rootView.findViewById(R.id.voiceTitleGroup);
      if (voiceTitleGroup == null) {
        missingId = "voiceTitleGroup";
        break missingId;
      }

      // A failure reports the resource name voiceTitleTv, not the field name voiceTitleText.
      FontTextView voiceTitleText = (FontTextView) rootView.findViewById(R.id.voiceTitleTv);
      if (voiceTitleText == null) {
        missingId = "voiceTitleTv";
        break missingId;
      }

      // Reached only after all seven lookups returned non-null views; rootView must be a
      // ConstraintLayout or the cast throws.
      return new ExternQVoiceBinding((ConstraintLayout) rootView, readSmallVoice, readStem,
          readVoiceRecord, readVoiceRecordBg, voiceTitleBg, voiceTitleGroup, voiceTitleText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
