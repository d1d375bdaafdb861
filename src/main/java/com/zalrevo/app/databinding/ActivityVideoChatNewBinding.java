/*
 * Binds activity_video_chat_new, whose root is also its only bound view. bind checks for null,
 * casts the root to FrameLayout and stores it both as the root and as content, with no id lookups.
 */
package com.zalrevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalrevo.app.R;

public final class ActivityVideoChatNewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is the same object as rootView, so content and getRoot() return the same FrameLayout.
   */
  @NonNull
  public final FrameLayout content;

  private ActivityVideoChatNewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout content) {
    this.rootView = rootView;
    this.content = content;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoChatNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoChatNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_video_chat_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoChatNewBinding bind(@NonNull View rootView) {
    // Explicit check, because with no lookups to fail, a null root would pass both casts, since
    // casting null succeeds, and would be stored in the fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class throws ClassCastException here.
    FrameLayout content = (FrameLayout) rootView;

    return new ActivityVideoChatNewBinding((FrameLayout) rootView, content);
  }
}
