/*
 * Holds typed references to every view with an ID in the fragment_video_chat layout, so callers
 * reach them without their own findViewById calls and casts. A caller gets an instance from
 * inflate, which builds the layout and passes its root to bind, or calls bind directly on a root
 * view it already has. bind looks up each required child and stops with an exception naming the
 * first one it cannot find. Otherwise it hands all of them, with the root, to the private
 * constructor, which only stores them. The fields are final, so the references cannot change after
 * binding.
 */
package com.zalrevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.hjq.shape.view.ShapeEditText;
import com.hjq.shape.view.ShapeImageView;
import com.hjq.shape.view.ShapeTextView;
import com.zalrevo.app.R;

public final class FragmentVideoChatBinding implements ViewBinding {
  /**
   * Root of the layout, kept private and exposed only through getRoot to satisfy the ViewBinding
   * contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clBottomContent;

  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final ConstraintLayout clGiftContent;

  @NonNull
  public final ShapeEditText etComment;

  @NonNull
  public final FrameLayout flMaxContent;

  @NonNull
  public final FrameLayout flMinContent;

  @NonNull
  public final ImageView ivCamera;

  @NonNull
  public final ImageView ivEndCall;

  @NonNull
  public final ImageView ivGift;

  @NonNull
  public final ShapeImageView ivMic;

  @NonNull
  public final ImageView ivReport;

  @NonNull
  public final ImageView ivSpeaker;

  @NonNull
  public final ImageView ivSwitchCamera;

  @NonNull
  public final LinearLayout llGiftIndicator;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final Space space;

  @NonNull
  public final TextView tvCoinsBalance;

  @NonNull
  public final ShapeTextView tvGetCoins;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final ShapeTextView tvTopHint;

  @NonNull
  public final View vTemp;

  @NonNull
  public final ViewPager2 vpGiftContent;

  private FragmentVideoChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBottomContent, @NonNull ConstraintLayout clContent,
      @NonNull ConstraintLayout clGiftContent, @NonNull ShapeEditText etComment,
      @NonNull FrameLayout flMaxContent, @NonNull FrameLayout flMinContent,
      @NonNull ImageView ivCamera, @NonNull ImageView ivEndCall, @NonNull ImageView ivGift,
      @NonNull ShapeImageView ivMic, @NonNull ImageView ivReport, @NonNull ImageView ivSpeaker,
      @NonNull ImageView ivSwitchCamera, @NonNull LinearLayout llGiftIndicator,
      @NonNull RecyclerView rvList, @NonNull Space space, @NonNull TextView tvCoinsBalance,
      @NonNull ShapeTextView tvGetCoins, @NonNull TextView tvHint, @NonNull TextView tvTime,
      @NonNull ShapeTextView tvTopHint, @NonNull View vTemp, @NonNull ViewPager2 vpGiftContent) {
    this.rootView = rootView;
    this.clBottomContent = clBottomContent;
    this.clContent = clContent;
    this.clGiftContent = clGiftContent;
    this.etComment = etComment;
    this.flMaxContent = flMaxContent;
    this.flMinContent = flMinContent;
    this.ivCamera = ivCamera;
    this.ivEndCall = ivEndCall;
    this.ivGift = ivGift;
    this.ivMic = ivMic;
    this.ivReport = ivReport;
    this.ivSpeaker = ivSpeaker;
    this.ivSwitchCamera = ivSwitchCamera;
    this.llGiftIndicator = llGiftIndicator;
    this.rvList = rvList;
    this.space = space;
    this.tvCoinsBalance = tvCoinsBalance;
    this.tvGetCoins = tvGetCoins;
    this.tvHint = tvHint;
    this.tvTime = tvTime;
    this.tvTopHint = tvTopHint;
    this.vTemp = vTemp;
    this.vpGiftContent = vpGiftContent;
  }

  /**
   * Returns the same ConstraintLayout instance that bind received, so this is the view to attach
   * or display.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment, so the root gets no layout params
   * from a parent.
   */
  @NonNull
  public static FragmentVideoChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater create layout params for the
    // root that match the parent's type, while the attach decision is left to the lines below.
    View root = inflater.inflate(R.layout.fragment_video_chat, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so if a view is missing the exception is thrown while the
    // root may already be in parent.
    return bind(root);
  }

  @NonNull
  public static FragmentVideoChatBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that, after a break, it still holds the ID of
    // the lookup that failed.
    int id;
    // Each lookup assigns id first and breaks out of this block on null, so reaching the return
    // means all 23 views were found. For example, if cl_bottom_content exists but cl_content does
    // not, id is left at R.id.cl_content and the remaining lookups never run. The exception then
    // names cl_content even if later views are missing too.
    missingId: {
      id = R.id.cl_bottom_content;
      // ViewBindings.findChildViewById searches the root's descendants, not the root itself. The
      // typed assignment performs the cast, so a view of another class under this ID fails with
      // ClassCastException rather than null.
      ConstraintLayout clBottomContent = ViewBindings.findChildViewById(rootView, id);
      if (clBottomContent == null) {
        break missingId;
      }

      id = R.id.cl_content;
      ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.cl_gift_content;
      ConstraintLayout clGiftContent = ViewBindings.findChildViewById(rootView, id);
      if (clGiftContent == null) {
        break missingId;
      }

      id = R.id.et_comment;
      ShapeEditText etComment = ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
        break missingId;
      }

      id = R.id.fl_max_content;
      FrameLayout flMaxContent = ViewBindings.findChildViewById(rootView, id);
      if (flMaxContent == null) {
        break missingId;
      }

      id = R.id.fl_min_content;
      FrameLayout flMinContent = ViewBindings.findChildViewById(rootView, id);
      if (flMinContent == null) {
        break missingId;
      }

      id = R.id.iv_camera;
      ImageView ivCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivCamera == null) {
        break missingId;
      }

      id = R.id.iv_end_call;
      ImageView ivEndCall = ViewBindings.findChildViewById(rootView, id);
      if (ivEndCall == null) {
        break missingId;
      }

      id = R.id.iv_gift;
      ImageView ivGift = ViewBindings.findChildViewById(rootView, id);
      if (ivGift == null) {
        break missingId;
      }

      id = R.id.iv_mic;
      ShapeImageView ivMic = ViewBindings.findChildViewById(rootView, id);
      if (ivMic == null) {
        break missingId;
      }

      id = R.id.iv_report;
      ImageView ivReport = ViewBindings.findChildViewById(rootView, id);
      if (ivReport == null) {
        break missingId;
      }

      id = R.id.iv_speaker;
      ImageView ivSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (ivSpeaker == null) {
        break missingId;
      }

      id = R.id.iv_switch_camera;
      ImageView ivSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitchCamera == null) {
        break missingId;
      }

      id = R.id.ll_gift_indicator;
      LinearLayout llGiftIndicator = ViewBindings.findChildViewById(rootView, id);
      if (llGiftIndicator == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.tv_coins_balance;
      TextView tvCoinsBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvCoinsBalance == null) {
        break missingId;
      }

      id = R.id.tv_get_coins;
      ShapeTextView tvGetCoins = ViewBindings.findChildViewById(rootView, id);
      if (tvGetCoins == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_top_hint;
      ShapeTextView tvTopHint = ViewBindings.findChildViewById(rootView, id);
      if (tvTopHint == null) {
        break missingId;
      }

      id = R.id.v_temp;
      View vTemp = ViewBindings.findChildViewById(rootView, id);
      if (vTemp == null) {
        break missingId;
      }

      id = R.id.vp_gift_content;
      ViewPager2 vpGiftContent = ViewBindings.findChildViewById(rootView, id);
      if (vpGiftContent == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so a root of any other type fails with
      // ClassCastException even when every child was found.
      return new FragmentVideoChatBinding((ConstraintLayout) rootView, clBottomContent, clContent,
          clGiftContent, etComment, flMaxContent, flMinContent, ivCamera, ivEndCall, ivGift, ivMic,
          ivReport, ivSpeaker, ivSwitchCamera, llGiftIndicator, rvList, space, tvCoinsBalance,
          tvGetCoins, tvHint, tvTime, tvTopHint, vTemp, vpGiftContent);
    }
    // Resources.getResourceName turns the numeric ID into its package:type/entry name, so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException with the resolved name appended.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
