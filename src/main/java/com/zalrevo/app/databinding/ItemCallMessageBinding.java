/*
 * Binds the item_call_message layout: inflate creates the view tree and passes its root to bind,
 * which resolves six children by ID. bind stops with an exception naming the first child it cannot
 * find. Unlike the other fields, rootContair is not looked up; it is the root itself, so it and
 * getRoot return the same view. Every reference is final once the private constructor stores it.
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

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.view.ShapeTextView;
import com.zalrevo.app.R;

public final class ItemCallMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeConstraintLayout clLiveUserJoin;

  @NonNull
  public final ShapeConstraintLayout clNormalMessage;

  @NonNull
  public final ImageView ivGift;

  @NonNull
  public final ImageView ivHead;

  /**
   * Same object as rootView, so changes made through either field affect the single root view.
   */
  @NonNull
  public final ConstraintLayout rootContair;

  @NonNull
  public final ShapeTextView tvContent;

  @NonNull
  public final TextView tvDesc;

  private ItemCallMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeConstraintLayout clLiveUserJoin,
      @NonNull ShapeConstraintLayout clNormalMessage, @NonNull ImageView ivGift,
      @NonNull ImageView ivHead, @NonNull ConstraintLayout rootContair,
      @NonNull ShapeTextView tvContent, @NonNull TextView tvDesc) {
    this.rootView = rootView;
    this.clLiveUserJoin = clLiveUserJoin;
    this.clNormalMessage = clNormalMessage;
    this.ivGift = ivGift;
    this.ivHead = ivHead;
    this.rootContair = rootContair;
    this.tvContent = tvContent;
    this.tvDesc = tvDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCallMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCallMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent requires a non-null parent, because the root is added to it by hand.
    View root = inflater.inflate(R.layout.item_call_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCallMessageBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it identifies the missing view. For
    // example, it holds R.id.iv_gift when both container layouts are present but iv_gift is not.
    missingId: {
      id = R.id.cl_live_user_join;
      ShapeConstraintLayout clLiveUserJoin = ViewBindings.findChildViewById(rootView, id);
      if (clLiveUserJoin == null) {
        break missingId;
      }

      id = R.id.cl_normal_message;
      ShapeConstraintLayout clNormalMessage = ViewBindings.findChildViewById(rootView, id);
      if (clNormalMessage == null) {
        break missingId;
      }

      id = R.id.iv_gift;
      ImageView ivGift = ViewBindings.findChildViewById(rootView, id);
      if (ivGift == null) {
        break missingId;
      }

      id = R.id.iv_head;
      ImageView ivHead = ViewBindings.findChildViewById(rootView, id);
      if (ivHead == null) {
        break missingId;
      }

      // The root is cast here rather than searched for, since findChildViewById only looks at
      // descendants. A root that is not a ConstraintLayout throws ClassCastException at this
      // point, before tv_content and tv_desc are checked.
      ConstraintLayout rootContair = (ConstraintLayout) rootView;

      id = R.id.tv_content;
      ShapeTextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      return new ItemCallMessageBinding((ConstraintLayout) rootView, clLiveUserJoin,
          clNormalMessage, ivGift, ivHead, rootContair, tvContent, tvDesc);
    }
    // Turns the failing ID into its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
