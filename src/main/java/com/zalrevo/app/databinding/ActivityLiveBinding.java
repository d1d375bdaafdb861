/*
 * Wraps the views of the activity_live layout in typed final fields, so callers reach each one
 * without doing their own lookups. A caller either inflates the layout through one of the two
 * inflate methods, which both end in bind, or passes an already inflated root straight to bind.
 * bind resolves all 34 child ids one at a time, in a fixed order. Only when every lookup succeeds
 * does it run the private constructor, which stores the root and each child. If any view is
 * absent, no binding is created and a NullPointerException names the first id that was not found.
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
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.view.ShapeEditText;
import com.hjq.shape.view.ShapeImageView;
import com.hjq.shape.view.ShapeTextView;
import com.zalrevo.app.R;

/**
 * An instance holds direct references to every bound view, so a binding kept alive longer than its
 * views also keeps those views reachable.
 */
public final class ActivityLiveBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clBottomContent;

  @NonNull
  public final ConstraintLayout clGiftContent;

  @NonNull
  public final ShapeConstraintLayout clLiverContent;

  @NonNull
  public final ShapeEditText etComment;

  @NonNull
  public final FrameLayout flMaxContent;

  @NonNull
  public final FrameLayout flMinContent;

  /**
   * A ConstraintLayout Group sets the visibility of all the views it references in the layout, so
   * one call on this field changes all of them together; the same applies to groupVideoChat.
   */
  @NonNull
  public final Group groupLive;

  @NonNull
  public final Group groupVideoChat;

  @NonNull
  public final ImageView ivCamera;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivEndCall;

  @NonNull
  public final ImageView ivGift;

  @NonNull
  public final ImageView ivLiverHead;

  @NonNull
  public final ImageView ivLiverLike;

  @NonNull
  public final ShapeImageView ivMic;

  @NonNull
  public final ImageView ivReport;

  @NonNull
  public final ImageView ivSpeaker;

  @NonNull
  public final ImageView ivSwitchCamera;

  @NonNull
  public final ImageView ivVideoChat;

  @NonNull
  public final ImageView ivVideoChatReport;

  @NonNull
  public final LinearLayout llGiftIndicator;

  @NonNull
  public final RecyclerView rvAudience;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final Space space;

  @NonNull
  public final ShapeTextView tvAudienceNum;

  @NonNull
  public final TextView tvCoinsBalance;

  @NonNull
  public final ShapeTextView tvGetCoins;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvLiveTime;

  @NonNull
  public final TextView tvLiverName;

  @NonNull
  public final ShapeTextView tvTopHint;

  @NonNull
  public final TextView tvVideoChatTime;

  @NonNull
  public final View vTemp;

  @NonNull
  public final ViewPager2 vpGiftContent;

  /**
   * Private, so an instance only comes into being through bind after all lookups have succeeded;
   * it checks nothing itself and copies each argument into its matching field.
   */
  private ActivityLiveBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBottomContent, @NonNull ConstraintLayout clGiftContent,
      @NonNull ShapeConstraintLayout clLiverContent, @NonNull ShapeEditText etComment,
      @NonNull FrameLayout flMaxContent, @NonNull FrameLayout flMinContent,
      @NonNull Group groupLive, @NonNull Group groupVideoChat, @NonNull ImageView ivCamera,
      @NonNull ImageView ivClose, @NonNull ImageView ivEndCall, @NonNull ImageView ivGift,
      @NonNull ImageView ivLiverHead, @NonNull ImageView ivLiverLike,
      @NonNull ShapeImageView ivMic, @NonNull ImageView ivReport, @NonNull ImageView ivSpeaker,
      @NonNull ImageView ivSwitchCamera, @NonNull ImageView ivVideoChat,
      @NonNull ImageView ivVideoChatReport, @NonNull LinearLayout llGiftIndicator,
      @NonNull RecyclerView rvAudience, @NonNull RecyclerView rvList, @NonNull Space space,
      @NonNull ShapeTextView tvAudienceNum, @NonNull TextView tvCoinsBalance,
      @NonNull ShapeTextView tvGetCoins, @NonNull TextView tvHint, @NonNull TextView tvLiveTime,
      @NonNull TextView tvLiverName, @NonNull ShapeTextView tvTopHint,
      @NonNull TextView tvVideoChatTime, @NonNull View vTemp, @NonNull ViewPager2 vpGiftContent) {
    this.rootView = rootView;
    this.clBottomContent = clBottomContent;
    this.clGiftContent = clGiftContent;
    this.clLiverContent = clLiverContent;
    this.etComment = etComment;
    this.flMaxContent = flMaxContent;
    this.flMinContent = flMinContent;
    this.groupLive = groupLive;
    this.groupVideoChat = groupVideoChat;
    this.ivCamera = ivCamera;
    this.ivClose = ivClose;
    this.ivEndCall = ivEndCall;
    this.ivGift = ivGift;
    this.ivLiverHead = ivLiverHead;
    this.ivLiverLike = ivLiverLike;
    this.ivMic = ivMic;
    this.ivReport = ivReport;
    this.ivSpeaker = ivSpeaker;
    this.ivSwitchCamera = ivSwitchCamera;
    this.ivVideoChat = ivVideoChat;
    this.ivVideoChatReport = ivVideoChatReport;
    this.llGiftIndicator = llGiftIndicator;
    this.rvAudience = rvAudience;
    this.rvList = rvList;
    this.space = space;
    this.tvAudienceNum = tvAudienceNum;
    this.tvCoinsBalance = tvCoinsBalance;
    this.tvGetCoins = tvGetCoins;
    this.tvHint = tvHint;
    this.tvLiveTime = tvLiveTime;
    this.tvLiverName = tvLiverName;
    this.tvTopHint = tvTopHint;
    this.tvVideoChatTime = tvVideoChatTime;
    this.vTemp = vTemp;
    this.vpGiftContent = vpGiftContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the root comes back detached, and any layout_
   * attributes on it that need a parent to be read are dropped.
   */
  @NonNull
  public static ActivityLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build the root's LayoutParams from it, but
    // attachToRoot stays false so this call returns the layout root itself rather than the parent;
    // attaching, when asked for, happens on the next line.
    View root = inflater.inflate(R.layout.activity_live, parent, false);
    // A caller that passes true must also pass a non-null parent, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup sits inside this labelled block; a null result breaks out past the return to
    // the throw below, so the code after the block runs only on failure.
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the id that failed and
      // the message can name it.
      id = R.id.cl_bottom_content;
      // findChildViewById looks through the descendants of rootView, and its generic result is
      // cast to the declared type on assignment, so a view with this id but an incompatible class
      // would throw ClassCastException here rather than break out.
      ConstraintLayout clBottomContent = ViewBindings.findChildViewById(rootView, id);
      if (clBottomContent == null) {
        break missingId;
      }

      id = R.id.cl_gift_content;
      ConstraintLayout clGiftContent = ViewBindings.findChildViewById(rootView, id);
      if (clGiftContent == null) {
        break missingId;
      }

      id = R.id.cl_liver_content;
      ShapeConstraintLayout clLiverContent = ViewBindings.findChildViewById(rootView, id);
      if (clLiverContent == null) {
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

      // A Group is a ConstraintLayout helper and is found by id like any other child, so the
      // layout must declare it for bind to succeed.
      id = R.id.group_live;
      Group groupLive = ViewBindings.findChildViewById(rootView, id);
      if (groupLive == null) {
        break missingId;
      }

      id = R.id.group_video_chat;
      Group groupVideoChat = ViewBindings.findChildViewById(rootView, id);
      if (groupVideoChat == null) {
        break missingId;
      }

      id = R.id.iv_camera;
      ImageView ivCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivCamera == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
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

      id = R.id.iv_liver_head;
      ImageView ivLiverHead = ViewBindings.findChildViewById(rootView, id);
      if (ivLiverHead == null) {
        break missingId;
      }

      id = R.id.iv_liver_like;
      ImageView ivLiverLike = ViewBindings.findChildViewById(rootView, id);
      if (ivLiverLike == null) {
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

      id = R.id.iv_video_chat;
      ImageView ivVideoChat = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoChat == null) {
        break missingId;
      }

      id = R.id.iv_video_chat_report;
      ImageView ivVideoChatReport = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoChatReport == null) {
        break missingId;
      }

      // The checks run in the order of the fields, so when several views are absent, only the
      // earliest one in this sequence is reported.
      id = R.id.ll_gift_indicator;
      LinearLayout llGiftIndicator = ViewBindings.findChildViewById(rootView, id);
      if (llGiftIndicator == null) {
        break missingId;
      }

      id = R.id.rv_audience;
      RecyclerView rvAudience = ViewBindings.findChildViewById(rootView, id);
      if (rvAudience == null) {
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

      id = R.id.tv_audience_num;
      ShapeTextView tvAudienceNum = ViewBindings.findChildViewById(rootView, id);
      if (tvAudienceNum == null) {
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

      id = R.id.tv_live_time;
      TextView tvLiveTime = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveTime == null) {
        break missingId;
      }

      id = R.id.tv_liver_name;
      TextView tvLiverName = ViewBindings.findChildViewById(rootView, id);
      if (tvLiverName == null) {
        break missingId;
      }

      id = R.id.tv_top_hint;
      ShapeTextView tvTopHint = ViewBindings.findChildViewById(rootView, id);
      if (tvTopHint == null) {
        break missingId;
      }

      id = R.id.tv_video_chat_time;
      TextView tvVideoChatTime = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoChatTime == null) {
        break missingId;
      }

      // vTemp is typed as a plain View, so any view class with this id satisfies the lookup.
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

      // Reached only when all 34 lookups returned non-null; the cast throws ClassCastException if
      // bind was given a root that is not a ConstraintLayout.
      return new ActivityLiveBinding((ConstraintLayout) rootView, clBottomContent, clGiftContent,
          clLiverContent, etComment, flMaxContent, flMinContent, groupLive, groupVideoChat, ivCamera,
          ivClose, ivEndCall, ivGift, ivLiverHead, ivLiverLike, ivMic, ivReport, ivSpeaker,
          ivSwitchCamera, ivVideoChat, ivVideoChatReport, llGiftIndicator, rvAudience, rvList, space,
          tvAudienceNum, tvCoinsBalance, tvGetCoins, tvHint, tvLiveTime, tvLiverName, tvTopHint,
          tvVideoChatTime, vTemp, vpGiftContent);
    }
    // Turns the numeric id into its resource name, in the form package:id/entry, for example
    // com.zalrevo.app:id/cl_bottom_content, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // If iv_mic were the first view not found, id would hold R.id.iv_mic and the message would
    // read "Missing required view with ID: com.zalrevo.app:id/iv_mic".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
