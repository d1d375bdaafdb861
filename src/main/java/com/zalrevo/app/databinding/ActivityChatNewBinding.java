/*
 * Holds the activity_chat_new layout's thirty-five child views that have IDs as typed final
 * fields, one per ID, so chat screen code reaches them without repeated lookups. The inflate
 * overloads inflate the layout and pass the root to bind. bind searches for each ID in the same
 * order the fields are declared and builds the binding only when every one is found. A single
 * missing ID stops the whole bind with a NullPointerException that names it, so a partly filled
 * binding is never returned.
 */
package com.zalrevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActivityChatNewBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; it is typed as ConstraintLayout because bind casts
   * the inflated root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each field's type must match the view class the layout uses for that ID, since a mismatch
   * throws ClassCastException when bind assigns the lookup result.
   */
  @NonNull
  public final ConstraintLayout clBottomBar;

  @NonNull
  public final ConstraintLayout clChatEtContent;

  @NonNull
  public final ConstraintLayout clGiftContent;

  @NonNull
  public final ConstraintLayout clLuckyContent;

  @NonNull
  public final ConstraintLayout clTopBar;

  /**
   * The ShapeEditText, ShapeImageView and ShapeTextView fields come from the com.hjq.shape
   * library, so the layout must declare those classes, or subclasses of them, for these IDs.
   */
  @NonNull
  public final ShapeEditText etChat;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivChatGift;

  @NonNull
  public final ImageView ivChatMore;

  @NonNull
  public final ImageView ivEye;

  @NonNull
  public final ShapeImageView ivHeadMe;

  @NonNull
  public final ShapeImageView ivHeadOther;

  @NonNull
  public final ImageView ivLocationTag;

  @NonNull
  public final ImageView ivLuckyLike;

  @NonNull
  public final ImageView ivLuckyLink;

  @NonNull
  public final ImageView ivLuckyVerified;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final ImageView ivVerified;

  @NonNull
  public final ImageView ivVideoChat;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final LinearLayout llGiftIndicator;

  @NonNull
  public final RecyclerView rvMessageList;

  @NonNull
  public final RecyclerView rvMoreList;

  /**
   * SmartRefreshLayout comes from the scwang smart refresh library; like every field here, it is
   * final and non-null once bind succeeds.
   */
  @NonNull
  public final SmartRefreshLayout srfRefresh;

  @NonNull
  public final ShapeTextView tvAgeGender;

  @NonNull
  public final TextView tvCoinsBalance;

  @NonNull
  public final ShapeTextView tvGetCoins;

  @NonNull
  public final ShapeTextView tvLuckyAgeGender;

  @NonNull
  public final TextView tvLuckyLocation;

  @NonNull
  public final TextView tvLuckyName;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final ShapeTextView tvSend;

  @NonNull
  public final View vLine;

  @NonNull
  public final View vTemp;

  /**
   * ViewPager2 is built on RecyclerView, so its setAdapter takes a RecyclerView.Adapter rather
   * than a PagerAdapter.
   */
  @NonNull
  public final ViewPager2 vpGiftContent;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null; arguments follow the field declaration order, and the call in bind must keep that order
   * when a view is added or removed.
   */
  private ActivityChatNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBottomBar, @NonNull ConstraintLayout clChatEtContent,
      @NonNull ConstraintLayout clGiftContent, @NonNull ConstraintLayout clLuckyContent,
      @NonNull ConstraintLayout clTopBar, @NonNull ShapeEditText etChat, @NonNull ImageView ivBack,
      @NonNull ImageView ivChatGift, @NonNull ImageView ivChatMore, @NonNull ImageView ivEye,
      @NonNull ShapeImageView ivHeadMe, @NonNull ShapeImageView ivHeadOther,
      @NonNull ImageView ivLocationTag, @NonNull ImageView ivLuckyLike,
      @NonNull ImageView ivLuckyLink, @NonNull ImageView ivLuckyVerified,
      @NonNull ImageView ivMore, @NonNull ImageView ivVerified, @NonNull ImageView ivVideoChat,
      @NonNull ImageView ivVip, @NonNull LinearLayout llGiftIndicator,
      @NonNull RecyclerView rvMessageList, @NonNull RecyclerView rvMoreList,
      @NonNull SmartRefreshLayout srfRefresh, @NonNull ShapeTextView tvAgeGender,
      @NonNull TextView tvCoinsBalance, @NonNull ShapeTextView tvGetCoins,
      @NonNull ShapeTextView tvLuckyAgeGender, @NonNull TextView tvLuckyLocation,
      @NonNull TextView tvLuckyName, @NonNull TextView tvName, @NonNull ShapeTextView tvSend,
      @NonNull View vLine, @NonNull View vTemp, @NonNull ViewPager2 vpGiftContent) {
    this.rootView = rootView;
    this.clBottomBar = clBottomBar;
    this.clChatEtContent = clChatEtContent;
    this.clGiftContent = clGiftContent;
    this.clLuckyContent = clLuckyContent;
    this.clTopBar = clTopBar;
    this.etChat = etChat;
    this.ivBack = ivBack;
    this.ivChatGift = ivChatGift;
    this.ivChatMore = ivChatMore;
    this.ivEye = ivEye;
    this.ivHeadMe = ivHeadMe;
    this.ivHeadOther = ivHeadOther;
    this.ivLocationTag = ivLocationTag;
    this.ivLuckyLike = ivLuckyLike;
    this.ivLuckyLink = ivLuckyLink;
    this.ivLuckyVerified = ivLuckyVerified;
    this.ivMore = ivMore;
    this.ivVerified = ivVerified;
    this.ivVideoChat = ivVideoChat;
    this.ivVip = ivVip;
    this.llGiftIndicator = llGiftIndicator;
    this.rvMessageList = rvMessageList;
    this.rvMoreList = rvMoreList;
    this.srfRefresh = srfRefresh;
    this.tvAgeGender = tvAgeGender;
    this.tvCoinsBalance = tvCoinsBalance;
    this.tvGetCoins = tvGetCoins;
    this.tvLuckyAgeGender = tvLuckyAgeGender;
    this.tvLuckyLocation = tvLuckyLocation;
    this.tvLuckyName = tvLuckyName;
    this.tvName = tvName;
    this.tvSend = tvSend;
    this.vLine = vLine;
    this.vTemp = vTemp;
    this.vpGiftContent = vpGiftContent;
  }

  /**
   * Returns the same root that was passed to bind; for inflate results, this is the view to show
   * or add to a parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached, and the XML root's layout attributes have no parent to
    // turn them into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and attaches through addView below; when a parent is given, it
    // still supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_chat_new, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true; otherwise addView throws
      // NullPointerException.
      parent.addView(root);
    }
    // bind runs after any attaching, so if an ID is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityChatNewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Labeled block: a failed lookup breaks out with id set to the ID that failed, skipping the
    // constructor call and reaching the throw; on success the method returns from inside, so the
    // code after the block runs only on failure.
    missingId: {
      id = R.id.cl_bottom_bar;
      // findChildViewById searches rootView's descendants; its return type is inferred from the
      // local, so a view of the wrong class fails with ClassCastException here rather than
      // returning null.
      ConstraintLayout clBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (clBottomBar == null) {
        break missingId;
      }

      id = R.id.cl_chat_et_content;
      ConstraintLayout clChatEtContent = ViewBindings.findChildViewById(rootView, id);
      if (clChatEtContent == null) {
        break missingId;
      }

      id = R.id.cl_gift_content;
      ConstraintLayout clGiftContent = ViewBindings.findChildViewById(rootView, id);
      if (clGiftContent == null) {
        break missingId;
      }

      id = R.id.cl_lucky_content;
      ConstraintLayout clLuckyContent = ViewBindings.findChildViewById(rootView, id);
      if (clLuckyContent == null) {
        break missingId;
      }

      id = R.id.cl_top_bar;
      ConstraintLayout clTopBar = ViewBindings.findChildViewById(rootView, id);
      if (clTopBar == null) {
        break missingId;
      }

      // Lookups run in declaration order, so when several views are missing, the one reported is
      // the first in this order; for example, if both et_chat and tv_send are absent, the message
      // names et_chat.
      id = R.id.et_chat;
      ShapeEditText etChat = ViewBindings.findChildViewById(rootView, id);
      if (etChat == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_chat_gift;
      ImageView ivChatGift = ViewBindings.findChildViewById(rootView, id);
      if (ivChatGift == null) {
        break missingId;
      }

      id = R.id.iv_chat_more;
      ImageView ivChatMore = ViewBindings.findChildViewById(rootView, id);
      if (ivChatMore == null) {
        break missingId;
      }

      id = R.id.iv_eye;
      ImageView ivEye = ViewBindings.findChildViewById(rootView, id);
      if (ivEye == null) {
        break missingId;
      }

      // Shape views are found the same way as platform views; only the local's type differs.
      id = R.id.iv_head_me;
      ShapeImageView ivHeadMe = ViewBindings.findChildViewById(rootView, id);
      if (ivHeadMe == null) {
        break missingId;
      }

      id = R.id.iv_head_other;
      ShapeImageView ivHeadOther = ViewBindings.findChildViewById(rootView, id);
      if (ivHeadOther == null) {
        break missingId;
      }

      id = R.id.iv_location_tag;
      ImageView ivLocationTag = ViewBindings.findChildViewById(rootView, id);
      if (ivLocationTag == null) {
        break missingId;
      }

      id = R.id.iv_lucky_like;
      ImageView ivLuckyLike = ViewBindings.findChildViewById(rootView, id);
      if (ivLuckyLike == null) {
        break missingId;
      }

      id = R.id.iv_lucky_link;
      ImageView ivLuckyLink = ViewBindings.findChildViewById(rootView, id);
      if (ivLuckyLink == null) {
        break missingId;
      }

      id = R.id.iv_lucky_verified;
      ImageView ivLuckyVerified = ViewBindings.findChildViewById(rootView, id);
      if (ivLuckyVerified == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_verified;
      ImageView ivVerified = ViewBindings.findChildViewById(rootView, id);
      if (ivVerified == null) {
        break missingId;
      }

      id = R.id.iv_video_chat;
      ImageView ivVideoChat = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoChat == null) {
        break missingId;
      }

      id = R.id.iv_vip;
      ImageView ivVip = ViewBindings.findChildViewById(rootView, id);
      if (ivVip == null) {
        break missingId;
      }

      id = R.id.ll_gift_indicator;
      LinearLayout llGiftIndicator = ViewBindings.findChildViewById(rootView, id);
      if (llGiftIndicator == null) {
        break missingId;
      }

      id = R.id.rv_message_list;
      RecyclerView rvMessageList = ViewBindings.findChildViewById(rootView, id);
      if (rvMessageList == null) {
        break missingId;
      }

      id = R.id.rv_more_list;
      RecyclerView rvMoreList = ViewBindings.findChildViewById(rootView, id);
      if (rvMoreList == null) {
        break missingId;
      }

      // Nesting does not matter: the search reaches views inside srf_refresh or any other
      // container, not only direct children of the root.
      id = R.id.srf_refresh;
      SmartRefreshLayout srfRefresh = ViewBindings.findChildViewById(rootView, id);
      if (srfRefresh == null) {
        break missingId;
      }

      id = R.id.tv_age_gender;
      ShapeTextView tvAgeGender = ViewBindings.findChildViewById(rootView, id);
      if (tvAgeGender == null) {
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

      id = R.id.tv_lucky_age_gender;
      ShapeTextView tvLuckyAgeGender = ViewBindings.findChildViewById(rootView, id);
      if (tvLuckyAgeGender == null) {
        break missingId;
      }

      id = R.id.tv_lucky_location;
      TextView tvLuckyLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLuckyLocation == null) {
        break missingId;
      }

      id = R.id.tv_lucky_name;
      TextView tvLuckyName = ViewBindings.findChildViewById(rootView, id);
      if (tvLuckyName == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_send;
      ShapeTextView tvSend = ViewBindings.findChildViewById(rootView, id);
      if (tvSend == null) {
        break missingId;
      }

      id = R.id.v_line;
      View vLine = ViewBindings.findChildViewById(rootView, id);
      if (vLine == null) {
        break missingId;
      }

      id = R.id.v_temp;
      View vTemp = ViewBindings.findChildViewById(rootView, id);
      if (vTemp == null) {
        break missingId;
      }

      // Last lookup; reaching the constructor call below means all thirty-five IDs were found.
      id = R.id.vp_gift_content;
      ViewPager2 vpGiftContent = ViewBindings.findChildViewById(rootView, id);
      if (vpGiftContent == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; a root of another class throws
      // ClassCastException here even though every child was found.
      return new ActivityChatNewBinding((ConstraintLayout) rootView, clBottomBar, clChatEtContent,
          clGiftContent, clLuckyContent, clTopBar, etChat, ivBack, ivChatGift, ivChatMore, ivEye,
          ivHeadMe, ivHeadOther, ivLocationTag, ivLuckyLike, ivLuckyLink, ivLuckyVerified, ivMore,
          ivVerified, ivVideoChat, ivVip, llGiftIndicator, rvMessageList, rvMoreList, srfRefresh,
          tvAgeGender, tvCoinsBalance, tvGetCoins, tvLuckyAgeGender, tvLuckyLocation, tvLuckyName,
          tvName, tvSend, vLine, vTemp, vpGiftContent);
    }
    // Reached only after a break; getResourceName turns the failing numeric id into a
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws instead of returning null, so callers of bind or inflate never receive a null or
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
