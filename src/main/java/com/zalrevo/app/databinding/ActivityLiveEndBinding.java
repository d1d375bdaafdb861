/*
 * Binds the activity_live_end layout by looking up twelve child views by id in a fixed order
 * inside bind. Only if every one of them exists are they passed, with the root, to the private
 * constructor, which stores them in final fields. Both inflate methods build the layout and then
 * call bind, so every path to an instance goes through the same checks. A missing view stops the
 * process with a NullPointerException naming its resource id, and getRoot returns the
 * ConstraintLayout that was bound.
 */
package com.zalrevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.view.ShapeImageView;
import com.hjq.shape.view.ShapeTextView;
import com.zalrevo.app.R;

public final class ActivityLiveEndBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeImageView ivChat;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivFrame;

  @NonNull
  public final ImageView ivHead;

  @NonNull
  public final ImageView ivState;

  @NonNull
  public final ImageView ivVerified;

  @NonNull
  public final ShapeImageView ivVideoChat;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final ShapeTextView tvAgeGender;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private and unchecked, and reachable only from bind once all twelve lookups have returned
   * views.
   */
  private ActivityLiveEndBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeImageView ivChat, @NonNull ImageView ivClose, @NonNull ImageView ivFrame,
      @NonNull ImageView ivHead, @NonNull ImageView ivState, @NonNull ImageView ivVerified,
      @NonNull ShapeImageView ivVideoChat, @NonNull ImageView ivVip,
      @NonNull ShapeTextView tvAgeGender, @NonNull TextView tvLocation, @NonNull TextView tvName,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivChat = ivChat;
    this.ivClose = ivClose;
    this.ivFrame = ivFrame;
    this.ivHead = ivHead;
    this.ivState = ivState;
    this.ivVerified = ivVerified;
    this.ivVideoChat = ivVideoChat;
    this.ivVip = ivVip;
    this.tvAgeGender = tvAgeGender;
    this.tvLocation = tvLocation;
    this.tvName = tvName;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLiveEndBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned detached and its layout_ attributes that need a parent
    // are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveEndBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not the parent, is returned and handed to bind;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_live_end, parent, false);
    // Passing true with a null parent makes addView fail, so true requires a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveEndBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any null lookup breaks out of this block and skips the return, leaving only the throw after
    // it.
    missingId: {
      // id is overwritten before each lookup, so on a break it names the view that was not found.
      id = R.id.iv_chat;
      ShapeImageView ivChat = ViewBindings.findChildViewById(rootView, id);
      if (ivChat == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_frame;
      ImageView ivFrame = ViewBindings.findChildViewById(rootView, id);
      if (ivFrame == null) {
        break missingId;
      }

      id = R.id.iv_head;
      ImageView ivHead = ViewBindings.findChildViewById(rootView, id);
      if (ivHead == null) {
        break missingId;
      }

      id = R.id.iv_state;
      ImageView ivState = ViewBindings.findChildViewById(rootView, id);
      if (ivState == null) {
        break missingId;
      }

      id = R.id.iv_verified;
      ImageView ivVerified = ViewBindings.findChildViewById(rootView, id);
      if (ivVerified == null) {
        break missingId;
      }

      id = R.id.iv_video_chat;
      ShapeImageView ivVideoChat = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoChat == null) {
        break missingId;
      }

      id = R.id.iv_vip;
      ImageView ivVip = ViewBindings.findChildViewById(rootView, id);
      if (ivVip == null) {
        break missingId;
      }

      id = R.id.tv_age_gender;
      ShapeTextView tvAgeGender = ViewBindings.findChildViewById(rootView, id);
      if (tvAgeGender == null) {
        break missingId;
      }

      id = R.id.tv_location;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Runs only after all twelve views are found; a root that is not a ConstraintLayout throws
      // ClassCastException at this cast.
      return new ActivityLiveEndBinding((ConstraintLayout) rootView, ivChat, ivClose, ivFrame,
          ivHead, ivState, ivVerified, ivVideoChat, ivVip, tvAgeGender, tvLocation, tvName, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if only tv_title is missing, every earlier lookup passes, id holds
    // R.id.tv_title, and the message ends in com.zalrevo.app:id/tv_title.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
