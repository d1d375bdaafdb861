/*
 * Fills a swipeable contact list where each ContactInfo becomes a person row, a shortcut row to a
 * like or block list, or an empty-state message, with the final adapter position given to a footer
 * or a blank view. getItemViewType picks the layout from the position and contactInfo.type,
 * onCreateItemViewHolder inflates the matching holder, and onBindItemViewHolder fills it and
 * attaches click handlers. The can_see value fixed at construction decides whether person rows
 * show blurred photos and hidden details, and whether taps open the VIP payment screen instead of
 * the profile or chat. Unread counts and VIP status are read from the "setting" preferences at
 * each bind, and UpdateData swaps the list and forces every row to rebind.
 */
package com.zalrevo.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.R;
import com.zalrevo.app.activity.ActivityBlockList;
import com.zalrevo.app.activity.ActivityLikeList;
import com.zalrevo.app.activity.ActivityPayVIP;
import com.zalrevo.app.activity.ActivityUserHomePage;
import com.zalrevo.app.model.ContactInfo;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.recyclerview.SwipeRecyclerViewAdapter;
import com.zalrevo.app.utils.ClickUtils;
import com.zalrevo.app.utils.GlideBlurformation;
import com.zalrevo.app.utils.GlideRoundTransform;
import com.zalrevo.app.utils.MarketUtils;
import com.zalrevo.app.viewholder.ItemViewHolder_Contact;
import com.zalrevo.app.viewholder.ItemViewHolder_Contact_NoData;

import java.util.List;

/**
 * Data rows use types 10 and 11, while 1 and -1 mark the final footer or blank slot;
 * getItemViewType and onCreateItemViewHolder must agree on these values or a row gets a null
 * holder.
 */
public class ContactUserAdapter extends SwipeRecyclerViewAdapter {
    /** 普通Item */
    protected static final int TYPE_ITEM = 10;
    /** 没有数据的Item */
    protected static final int TYPE_ITEM_1 = 11;
    /** 如果载入更多要返回这个type */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_NULL = -1;

    /**
     * Expected number of contacts overall; once dataList holds at least this many, the footer
     * spinner is hidden instead of rotated.
     */
    private int total;

    private Context mContext;
    /**
     * Held by reference and indexed directly by adapter position in getItemViewType and
     * onBindItemViewHolder.
     */
    private List<ContactInfo> dataList;

    /**
     * Opened once here and read during each bind of the likes-me row, so counts stored elsewhere
     * appear only after that row is bound again.
     */
    private SharedPreferences sp;

    /**
     * A value of 1 shows person rows in full; any other value blurs the photo, hides name, age and
     * badge, and sends taps to ActivityPayVIP.
     */
    private int can_see;

    public ContactUserAdapter(Context mContext, List<ContactInfo> dataList, int total, int can_see) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.total = total;
        this.can_see = can_see;

        sp = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /**
     * Replaces the list reference without copying it and rebinds every row; total and can_see keep
     * their constructor values.
     */
    public void UpdateData(List<ContactInfo> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int GetItemCount() {
        // Counts every ContactInfo, including shortcut and empty-state entries, not only real
        // users.
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position of getItemCount() is never looked up in dataList: it becomes a blank
        // TextView slot when isFullScreen is false and the footer when it is true.
        if (!isFullScreen && position + 1 == getItemCount()) {
            return TYPE_NULL;
        }
        if (isFullScreen && position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        ContactInfo contactInfo = dataList.get(position);
        // Types 1, 2, 3 and 5 share the contact layout and 4 uses the no-data layout; any other
        // value also gets the contact layout, but onBindItemViewHolder then only sets the tag and
        // clears the head image and its listener.
        if (contactInfo.type == 1 || contactInfo.type == 2 || contactInfo.type == 3 || contactInfo.type == 5) {
            return TYPE_ITEM;
        } else if (contactInfo.type == 4) {
            return TYPE_ITEM_1;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a viewType matched by none of the branches below.
        RecyclerView.ViewHolder result = null;
        if (viewType == TYPE_FOOTER) {
            // The view is inflated without a parent, so explicit MATCH_PARENT by WRAP_CONTENT
            // params are set to make the row span the list width.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh_footer, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            result = new FooterViewHolder(view);
            // Besides being returned, the holder is stored in footerHolder, so the most recently
            // created footer stays reachable after this call.
            footerHolder = (FooterViewHolder) result;
            return result;
        } else if (viewType == TYPE_NULL) {
            // A bare TextView fills the last slot when not full screen; nothing is ever bound to
            // it.
            result = new NullViewHolder(new TextView(parent.getContext()));
            return result;
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            result = new ItemViewHolder_Contact(view);
        } else if (viewType == TYPE_ITEM_1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_nodata, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            result = new ItemViewHolder_Contact_NoData(view);
        }
        return result;
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // Example: with total 20 and 20 rows loaded the spinner is hidden; with 12 of 20 it
            // starts rotating only if it is still visible and isComplete is false.
            if (dataList.size() >= total) {
                footerViewHolder.footerRiv.setVisibility(View.GONE);
            } else {
                if (footerViewHolder.footerRiv.getVisibility() == View.VISIBLE && !isComplete) {
                    footerViewHolder.footerRiv.startRotate();
                }
            }
        } else if (holder instanceof ItemViewHolder_Contact) {
            final ContactInfo contactInfo = dataList.get(position);
            // Holders are recycled, so any pending Glide request and the head click listener from
            // an earlier row are dropped first; without this an old photo could land on this row
            // and shortcut rows would keep a stale tap target.
            Glide.with(ZalreVoApplication.getGlobalContext()).clear(((ItemViewHolder_Contact) holder).img_head);
            ((ItemViewHolder_Contact) holder).img_head.setOnClickListener(null);
            ((ItemViewHolder_Contact) holder).img_head.setClickable(false);

            // The matches label depends only on is_tag being 1, so it can appear on person and
            // shortcut rows alike.
            if (contactInfo.is_tag == 1) {
                ((ItemViewHolder_Contact) holder).tv_tag.setVisibility(View.VISIBLE);
                ((ItemViewHolder_Contact) holder).tv_tag
                        .setText(mContext.getResources().getString(R.string.matches));
            } else {
                ((ItemViewHolder_Contact) holder).tv_tag.setVisibility(View.GONE);
            }

            if (contactInfo.type == 1) { // 普通用户信息
                final UserInfo userInfo = contactInfo.userInfo;
                // A null or empty photo_url skips Glide and shows the default head image.
                if (!TextUtils.isEmpty(userInfo.photo_url)) {
                    if (can_see == 1) {
                        //设置圆角角度
                        int px = MarketUtils.dip2px(mContext, 80);
                        // The 80dp size in pixels is appended twice to the URL, e.g. px 240 gives
                        // "?imageMogr2/scrop/240x240", and the result goes through
                        // GlideRoundTransform(4) with head_default shown while loading.
                        RequestOptions options = new RequestOptions()
                                .placeholder(R.mipmap.head_default)
                                .transform(new GlideRoundTransform(4));
                        Glide.with(ZalreVoApplication.getGlobalContext())
                                .load(userInfo.photo_url + "?imageMogr2/scrop/"+px+"x" + px )
                                .apply(options)
                                .into(((ItemViewHolder_Contact) holder).img_head);
                    } else {
                        // 高斯模糊
                        RequestOptions options = new RequestOptions().transform(new GlideBlurformation(mContext, 4));
                        // Without can_see the bare photo_url is loaded, with no size suffix and no
                        // placeholder, and passed through GlideBlurformation.
                        Glide.with(ZalreVoApplication.getGlobalContext()).load(userInfo.photo_url).apply(options).into(((ItemViewHolder_Contact) holder).img_head);
                    }
                } else {
                    ((ItemViewHolder_Contact) holder).img_head.setImageResource(R.mipmap.head_default);
                }

                // Person rows toggle three views together: details shown with the not-see overlay
                // and eye icon hidden, or the reverse.
                if (can_see == 1) {
                    ((ItemViewHolder_Contact) holder).layout_userinfo.setVisibility(View.VISIBLE);
                    ((ItemViewHolder_Contact) holder).view_not_see.setVisibility(View.GONE);
                    ((ItemViewHolder_Contact) holder).img_see.setVisibility(View.GONE);

                    ((ItemViewHolder_Contact) holder).tv_name.setText(userInfo.name);
                    // Age text comes from birth_male for gender 1, birth_female for 2, and both
                    // joined by a slash for 3, e.g. "28/26"; any other gender leaves the
                    // background, icon and age set by whichever row last used this holder.
                    if (userInfo.gender == 1) {
                        ((ItemViewHolder_Contact) holder).layout_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_male);
                        ((ItemViewHolder_Contact) holder).img_gender.setImageResource(R.mipmap.profile_male);
                        ((ItemViewHolder_Contact) holder).tv_age.setText(String.valueOf(MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_male)));
                    } else if (userInfo.gender == 2) {
                        ((ItemViewHolder_Contact) holder).layout_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_female);
                        ((ItemViewHolder_Contact) holder).img_gender.setImageResource(R.mipmap.profile_female);
                        ((ItemViewHolder_Contact) holder).tv_age.setText(String.valueOf(MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_female)));
                    } else if (userInfo.gender == 3) {
                        ((ItemViewHolder_Contact) holder).layout_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_couple);
                        ((ItemViewHolder_Contact) holder).img_gender.setImageResource(R.mipmap.profile_couple);
                        ((ItemViewHolder_Contact) holder).tv_age.setText(MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_male) + "/"
                                + MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_female));
                    }

                    // The verified badge is reset on every bind so a recycled holder never keeps
                    // it from another user.
                    if (userInfo.verified == 1) {
                        ((ItemViewHolder_Contact) holder).img_verify.setVisibility(View.VISIBLE);
                    } else {
                        ((ItemViewHolder_Contact) holder).img_verify.setVisibility(View.GONE);
                    }
                } else {
                    ((ItemViewHolder_Contact) holder).layout_userinfo.setVisibility(View.GONE);
                    ((ItemViewHolder_Contact) holder).view_not_see.setVisibility(View.VISIBLE);
                    ((ItemViewHolder_Contact) holder).img_see.setVisibility(View.VISIBLE);
                }

                ((ItemViewHolder_Contact) holder).img_head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The head opens the user's profile by user_id when can_see is 1,
                        // otherwise the VIP page with topindex 6.
                        if (can_see == 1) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, ActivityUserHomePage.class);
                            intent.putExtra("user_id", userInfo.user_id);
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(mContext, ActivityPayVIP.class);
                            intent.putExtra("topindex", 6);
                            mContext.startActivity(intent);
                        }
                    }
                });

                ((ItemViewHolder_Contact) holder).layout_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (can_see == 1) {
                            // The chat broadcast is sent only when ClickUtils.isFastClick()
                            // returns true; it carries user_id and name to whatever receiver
                            // listens for this action.
                            if (ClickUtils.isFastClick()) {
                                Intent intent = new Intent();
                                intent.setAction("com.zalrevo.app.user_chat_contactus");
                                intent.putExtra("user_id", userInfo.user_id);
                                intent.putExtra("name", userInfo.name);
                                mContext.sendBroadcast(intent);
                            }
                        } else {
                            // Same VIP redirect as the head tap, so both tap targets on a hidden
                            // row lead to payment.
                            Intent intent = new Intent();
                            intent.setClass(mContext, ActivityPayVIP.class);
                            intent.putExtra("topindex", 6);
                            mContext.startActivity(intent);
                        }
                    }
                });

                ((ItemViewHolder_Contact) holder).tv_unread_cnt.setVisibility(View.GONE);
            } else if (contactInfo.type == 2) {
                ((ItemViewHolder_Contact) holder).img_head.setImageResource(R.mipmap.contact_likeme);
                ((ItemViewHolder_Contact) holder).layout_userinfo.setVisibility(View.VISIBLE);
                ((ItemViewHolder_Contact) holder).view_not_see.setVisibility(View.GONE);
                ((ItemViewHolder_Contact) holder).tv_name.setText(mContext.getResources().getString(R.string.my_likes));
                ((ItemViewHolder_Contact) holder).img_verify.setVisibility(View.GONE);
                ((ItemViewHolder_Contact) holder).img_see.setVisibility(View.GONE);
                ((ItemViewHolder_Contact) holder).tv_unread_cnt.setVisibility(View.GONE);

                ((ItemViewHolder_Contact) holder).layout_item.setOnClickListener(new View.OnClickListener() {
                    // Shortcut rows set no head listener, so the cleared head stays inert and only
                    // the whole row reacts.
                    @Override
                    public void onClick(View view) {
                        // Both like shortcuts open ActivityLikeList and differ only in the type
                        // extra: 1 here, 2 for the likes-me row.
                        Intent intent = new Intent();
                        intent.setClass(mContext, ActivityLikeList.class);
                        intent.putExtra("type", 1);
                        mContext.startActivity(intent);
                    }
                });
            } else if (contactInfo.type == 3) {
                ((ItemViewHolder_Contact) holder).img_head.setImageResource(R.mipmap.contact_like);
                ((ItemViewHolder_Contact) holder).layout_userinfo.setVisibility(View.VISIBLE);
                ((ItemViewHolder_Contact) holder).view_not_see.setVisibility(View.GONE);
                ((ItemViewHolder_Contact) holder).tv_name.setText(mContext.getResources().getString(R.string.likes_me));
                ((ItemViewHolder_Contact) holder).img_verify.setVisibility(View.GONE);
                ((ItemViewHolder_Contact) holder).img_see.setVisibility(View.GONE);

                // A count never stored reads as 0, which hides the badge below.
                int unread_like_me_cnt = sp.getInt("like_me_cnt", 0);

                // The badge shows only for users whose stored is_vip is 0 and whose count is
                // positive, with the text capped: 150 shows "99", 42 shows "42", 0 hides it.
                if (sp.getInt("is_vip", 0) == 0) {   // 非VIP用户
                    if (unread_like_me_cnt > 0) {
                        ((ItemViewHolder_Contact) holder).tv_unread_cnt.setVisibility(View.VISIBLE);
                        if (unread_like_me_cnt > 99) {
                            ((ItemViewHolder_Contact) holder).tv_unread_cnt.setText("99");
                        } else {
                            ((ItemViewHolder_Contact) holder).tv_unread_cnt.setText(String.valueOf(unread_like_me_cnt));
                        }
                    } else {
                        ((ItemViewHolder_Contact) holder).tv_unread_cnt.setVisibility(View.GONE);
                    }
                } else {
                    ((ItemViewHolder_Contact) holder).tv_unread_cnt.setVisibility(View.GONE);
                }

                ((ItemViewHolder_Contact) holder).layout_item.setOnClickListener(new View.OnClickListener() {
                    // Unlike the person rows, this handler and the other shortcut handlers ignore
                    // can_see and open their list directly.
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ActivityLikeList.class);
                        intent.putExtra("type", 2);
                        mContext.startActivity(intent);
                    }
                });
            } else if (contactInfo.type == 5) {
                ((ItemViewHolder_Contact) holder).img_head.setImageResource(R.mipmap.contact_blocklist);
                ((ItemViewHolder_Contact) holder).layout_userinfo.setVisibility(View.VISIBLE);
                ((ItemViewHolder_Contact) holder).view_not_see.setVisibility(View.GONE);
                ((ItemViewHolder_Contact) holder).tv_name.setText(mContext.getResources().getString(R.string.block_list_1));
                ((ItemViewHolder_Contact) holder).img_verify.setVisibility(View.GONE);
                ((ItemViewHolder_Contact) holder).img_see.setVisibility(View.GONE);
                ((ItemViewHolder_Contact) holder).tv_unread_cnt.setVisibility(View.GONE);

                ((ItemViewHolder_Contact) holder).layout_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The block list opens with no extras, unlike the two like-list shortcuts.
                        Intent intent = new Intent();
                        intent.setClass(mContext, ActivityBlockList.class);
                        mContext.startActivity(intent);
                    }
                });
            }
            
        } else if (holder instanceof ItemViewHolder_Contact_NoData) {
            // The empty-state text depends on is_contact_search: 0 gives the home-screen tip, any
            // other value the not-found message.
            ContactInfo contactInfo = dataList.get(position);
            if (contactInfo.is_contact_search == 0) {  // 首页，提示界面
                ((ItemViewHolder_Contact_NoData) holder).tv_message.setText(mContext.getResources().getString(R.string.contact_nodata_tip));
            } else {     // 搜索没有结果
                ((ItemViewHolder_Contact_NoData) holder).tv_message.setText(mContext.getResources().getString(R.string.not_found));
            }
        }
    }
}
