/*
 * Binds a RecyclerView list in which each UserInfo_1 entry fills one row with up to two user cards
 * side by side, and the last position becomes either a loading footer or an empty placeholder
 * depending on the superclass's isFullScreen flag. The constructor derives one fixed card size
 * from the screen width, and onBindItemViewHolder applies it to both cards, loads each photo with
 * Glide, shows online, verified and VIP badges and narrows the name field to fit them. UpdateData
 * swaps in a new list and loaded count, then redraws everything. Comparing that count with total
 * decides whether the footer spinner keeps turning. Tapping a card opens the profile screen
 * directly, while chat, like and video taps go out as broadcasts for another component to handle.
 */
package com.zalrevo.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.R;
import com.zalrevo.app.activity.ActivityUserHomePage;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.model.UserInfo_1;
import com.zalrevo.app.recyclerview.SwipeRecyclerViewAdapter;
import com.zalrevo.app.utils.ClickUtils;
import com.zalrevo.app.utils.DoubleUtils;
import com.zalrevo.app.utils.GlideRoundTransform;
import com.zalrevo.app.utils.MarketUtils;
import com.zalrevo.app.viewholder.ItemViewHolder_Featured;

import java.util.List;

/**
 * isFullScreen, isComplete and footerHolder are not declared in this class; they are superclass
 * fields that the view-type and footer logic below read and write.
 */
public class FeaturedAdapter extends SwipeRecyclerViewAdapter {
    private Context mContext;
    private SharedPreferences sp;
    private List<UserInfo_1> dataList;
    /**
     * Card width and height in pixels, computed once in the constructor, so both cards in every
     * row share the same size.
     */
    private int tempW, tempH;
    private int ScreenWidth;
    /**
     * total is the full number of entries the list can reach and listsize is how many have been
     * loaded so far; the footer binding hides its spinner once listsize reaches total.
     */
    private int total, listsize;
    /**
     * Values returned by getItemViewType and used to pick the holder: FOOTER for the trailing
     * loader row, NULL for an empty trailing row, ITEM for a two-card row.
     */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_NULL = -1;
    protected static final int TYPE_ITEM = 10;

    public FeaturedAdapter(Context mContext, List<UserInfo_1> dataList, int total, int listsize, int ScreenWidth) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.total = total;
        this.listsize = listsize;
        this.ScreenWidth = ScreenWidth;
        // The preference file is opened here under the name "setting", but nothing in this class
        // reads it.
        this.sp = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Splits the screen width, less 36 dp of margins, into two columns; for example a 1080 px
        // screen where 36 dp is 108 px gives (1080 - 108) / 2 = 486 px per card.
        this.tempW = (int) DoubleUtils.div((ScreenWidth - MarketUtils.dip2px(mContext, 36)), 2);
        // Cards are 1.38 times taller than wide; a 486 px card is 670 px high after the int cast
        // truncates 670.68.
        this.tempH = (int) (tempW * 1.38);
    }

    /**
     * Replaces the list reference itself rather than copying it, and redraws every row because
     * entries may have moved or merged into different pairs.
     */
    public void UpdateData(List<UserInfo_1> dataList, int listsize) {
        this.dataList = dataList;
        this.listsize = listsize;
        notifyDataSetChanged();
    }

    @Override
    public int GetItemCount() {
        // Counts UserInfo_1 entries, each being one row of up to two cards, not individual users.
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The last adapter position is reserved: when the list does not fill the screen it gets an
        // empty TextView row instead of a footer, so no spinner appears under a short list.
        if (!isFullScreen && (position + 1 == getItemCount())) {
            return TYPE_NULL;
        }
        // When the list fills the screen, the last position shows the refresh footer; every other
        // position is a normal two-card row.
        if (isFullScreen && (position + 1 == getItemCount())) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.refresh_footer, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The footer holder is also kept in the superclass field footerHolder, so the
            // superclass can reach it outside of binding.
            footerHolder = new FooterViewHolder(view);
            return footerHolder;
        }

        if (viewType == TYPE_NULL) {
            // A bare TextView with no text acts as the placeholder for the reserved last position.
            return new NullViewHolder(new TextView(viewGroup.getContext()));
        }

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_main_featured, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemViewHolder_Featured(view);
        }

        // Unreachable for the three view types above; any other type yields a null holder.
        return null;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder vh2 = (FooterViewHolder) viewHolder;

            // Once every entry has been loaded there is nothing more to fetch, so the spinner is
            // hidden for good on this holder.
            if (listsize >= total) {
                vh2.footerRiv.setVisibility(View.GONE);
            } else {
                // The spinner is only restarted while it is still shown and loading has not
                // finished, so binding again does not revive a spinner that was hidden.
                if (vh2.footerRiv.getVisibility() == View.VISIBLE && !isComplete) {
                    vh2.footerRiv.startRotate();
                }
            }
        } else if (viewHolder instanceof ItemViewHolder_Featured) {
            // position indexes dataList directly, so the reserved last position must not reach
            // this branch; getItemViewType routes it to a footer or null holder instead.
            final UserInfo_1 temp = dataList.get(position);

            // One LayoutParams object carries the fixed card size and is applied to both cards in
            // the row.
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(tempW, tempH);

            // A null userInfo1 leaves the left card empty; the else branch hides it.
            if (temp.userInfo1 != null) {
                final UserInfo userInfo = temp.userInfo1;
                ItemViewHolder_Featured holder = (ItemViewHolder_Featured) viewHolder;

                holder.cardview_1.setVisibility(View.VISIBLE);
                holder.layout_info_1.setLayoutParams(layout);
                // With no photo URL, any pending Glide request on a recycled view is cleared
                // first, so an older load cannot later replace the default picture.
                if (!TextUtils.isEmpty(userInfo.photo_url)) {
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.pic_default)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .transform(new GlideRoundTransform(8));
                    Glide.with(ZalreVoApplication.getGlobalContext())
                            .load(userInfo.photo_url)
                            .apply(options)
                            .into(holder.img_head_1);
                } else {
                    Glide.with(ZalreVoApplication.getGlobalContext()).clear(holder.img_head_1);
                    holder.img_head_1.setImageResource(R.mipmap.pic_default);
                }

                // t counts how many of the three badges are visible, from 0 to 3, and feeds the
                // name width limit below.
                int t = 0;

                if (userInfo.is_online == 1) {
                    t = t + 1;
                    holder.img_online_1.setVisibility(View.VISIBLE);
                } else {
                    holder.img_online_1.setVisibility(View.GONE);
                }

                if (userInfo.verified == 1) {
                    t = t + 1;
                    holder.img_verified_1.setVisibility(View.VISIBLE);
                } else {
                    holder.img_verified_1.setVisibility(View.GONE);
                }

                if (userInfo.is_vip == 1) {
                    t = t + 1;
                    holder.img_vip_1.setVisibility(View.VISIBLE);
                } else {
                    holder.img_vip_1.setVisibility(View.GONE);
                }

                String name = userInfo.name + ", ";

                // Gender 1 shows birth_male's age, 2 shows birth_female's, and 3 shows both as
                // "male/female"; any other value leaves just the name followed by ", ".
                if (userInfo.gender == 1) {
                    name = name + MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_male);
                } else if (userInfo.gender == 2) {
                    name = name + MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_female);
                } else if (userInfo.gender == 3) {
                    name = name + MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_male) + "/" + MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_female);
                }

                holder.tv_name_age_1.setText(name);

                // leave room for each visible badge icon next to the name
                int maxWidth = tempW - MarketUtils.dip2px(mContext, 6) - (MarketUtils.dip2px(mContext, 18) * t);
                // With a 486 px card at a density where 6 dp is 18 px and 18 dp is 54 px, two
                // visible badges give 486 - 18 - 2 * 54 = 360 px.
                holder.tv_name_age_1.setMaxWidth(maxWidth);

                // The same image view shows either a like state, when show_like is 1, or a video
                // icon, and its click handler below branches on the same flag.
                if (userInfo.show_like == 1) {
                    if (userInfo.is_like == 1) {
                        holder.img_video_1.setImageResource(R.mipmap.featured_like_on);
                    } else {
                        holder.img_video_1.setImageResource(R.mipmap.featured_like_off);
                    }
                } else {
                    holder.img_video_1.setImageResource(R.mipmap.featured_video);
                }

                // Listeners are set again on every bind so that a recycled holder acts on the user
                // now shown and not on the one it held before.
                holder.layout_info_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ActivityUserHomePage.class);
                        intent.putExtra("user_id", userInfo.user_id);
                        mContext.startActivity(intent);
                    }
                });

                holder.img_chat_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chat broadcast is sent only when ClickUtils.isFastClick() returns
                        // true; otherwise the tap is ignored.
                        if (ClickUtils.isFastClick()) {
                            Intent intent = new Intent();
                            intent.setAction("com.zalrevo.app.user_chat_contactus");
                            intent.putExtra("user_id", userInfo.user_id);
                            intent.putExtra("name", userInfo.name);
                            mContext.sendBroadcast(intent);
                        }
                    }
                });

                holder.img_video_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The like broadcast sends the current is_like value and is not gated by
                        // the click check. The adapter does not change is_like itself, so the icon
                        // only changes after the data is updated and the row is bound again.
                        if (userInfo.show_like == 1) {
                            Intent intent = new Intent();
                            intent.setAction("com.zalrevo.app.featured_like");
                            intent.putExtra("user_id", userInfo.user_id);
                            intent.putExtra("is_like", userInfo.is_like);
                            mContext.sendBroadcast(intent);
                        } else {
                            if (ClickUtils.isFastClick()) {
                                Intent intent = new Intent();
                                intent.setAction("com.zalrevo.app.check_can_video");
                                intent.putExtra("user_id", userInfo.user_id);
                                mContext.sendBroadcast(intent);
                            }
                        }
                    }
                });
            } else {
                ItemViewHolder_Featured holder = (ItemViewHolder_Featured) viewHolder;
                // INVISIBLE rather than GONE keeps the empty slot's space, so a lone left card
                // stays at column width instead of stretching across the row.
                holder.cardview_1.setVisibility(View.INVISIBLE);
            }

            // The right card repeats the left card's binding against the _2 views, using the same
            // size, badge, name and click rules.
            if (temp.userInfo2 != null) {
                final UserInfo userInfo = temp.userInfo2;
                ItemViewHolder_Featured holder = (ItemViewHolder_Featured) viewHolder;

                holder.cardview_2.setVisibility(View.VISIBLE);
                holder.layout_info_2.setLayoutParams(layout);
                if (!TextUtils.isEmpty(userInfo.photo_url)) {
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.pic_default)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .transform(new GlideRoundTransform(8));
                    Glide.with(ZalreVoApplication.getGlobalContext())
                            .load(userInfo.photo_url)
                            .apply(options)
                            .into(holder.img_head_2);
                } else {
                    Glide.with(ZalreVoApplication.getGlobalContext()).clear(holder.img_head_2);
                    holder.img_head_2.setImageResource(R.mipmap.pic_default);
                }

                int t = 0;

                if (userInfo.is_online == 1) {
                    t = t + 1;
                    holder.img_online_2.setVisibility(View.VISIBLE);
                } else {
                    holder.img_online_2.setVisibility(View.GONE);
                }

                if (userInfo.verified == 1) {
                    t = t + 1;
                    holder.img_verified_2.setVisibility(View.VISIBLE);
                } else {
                    holder.img_verified_2.setVisibility(View.GONE);
                }

                if (userInfo.is_vip == 1) {
                    t = t + 1;
                    holder.img_vip_2.setVisibility(View.VISIBLE);
                } else {
                    holder.img_vip_2.setVisibility(View.GONE);
                }

                String name = userInfo.name + ", ";

                if (userInfo.gender == 1) {
                    name = name + MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_male);
                } else if (userInfo.gender == 2) {
                    name = name + MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_female);
                } else if (userInfo.gender == 3) {
                    name = name + MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_male) + "/" + MarketUtils.GetUserAgeByCondition(mContext, userInfo.birth_female);
                }

                holder.tv_name_age_2.setText(name);

                // leave room for each visible badge icon next to the name
                int maxWidth = tempW - MarketUtils.dip2px(mContext, 6) - (MarketUtils.dip2px(mContext, 18) * t);
                holder.tv_name_age_2.setMaxWidth(maxWidth);

                if (userInfo.show_like == 1) {
                    if (userInfo.is_like == 1) {
                        holder.img_video_2.setImageResource(R.mipmap.featured_like_on);
                    } else {
                        holder.img_video_2.setImageResource(R.mipmap.featured_like_off);
                    }
                } else {
                    holder.img_video_2.setImageResource(R.mipmap.featured_video);
                }

                holder.layout_info_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ActivityUserHomePage.class);
                        intent.putExtra("user_id", userInfo.user_id);
                        mContext.startActivity(intent);
                    }
                });

                holder.img_chat_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) {
                            Intent intent = new Intent();
                            intent.setAction("com.zalrevo.app.user_chat_contactus");
                            intent.putExtra("user_id", userInfo.user_id);
                            intent.putExtra("name", userInfo.name);
                            mContext.sendBroadcast(intent);
                        }
                    }
                });

                holder.img_video_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userInfo.show_like == 1) {
                            Intent intent = new Intent();
                            intent.setAction("com.zalrevo.app.featured_like");
                            intent.putExtra("user_id", userInfo.user_id);
                            intent.putExtra("is_like", userInfo.is_like);
                            mContext.sendBroadcast(intent);
                        } else {
                            if (ClickUtils.isFastClick()) {
                                Intent intent = new Intent();
                                intent.setAction("com.zalrevo.app.check_can_video");
                                intent.putExtra("user_id", userInfo.user_id);
                                mContext.sendBroadcast(intent);
                            }
                        }
                    }
                });
            } else {
                ItemViewHolder_Featured holder = (ItemViewHolder_Featured) viewHolder;
                // Hides the right card when the row holds only one user, keeping its space as for
                // the left card.
                holder.cardview_2.setVisibility(View.INVISIBLE);
            }
        }
    }
}
