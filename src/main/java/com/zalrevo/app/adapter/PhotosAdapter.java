/*
 * Shows a two-column list of moments in which each item is a card scaled to its first photo, with
 * text, author, like count and a more-options button. The adapter owns its own ArrayList.
 * replaceAll, addData and removeData change that list and notify the RecyclerView;
 * onBindViewHolder reads it by position. The column width is fixed when the adapter is built. Taps
 * open the moment or author screens directly, like taps are sent as a broadcast, and the more
 * button opens Dialog_MomentMore. The logged-in user's id comes from the "setting" preferences and
 * decides whether the author shows as "Me" and whether the author row opens a profile.
 */
package com.zalrevo.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.R;
import com.zalrevo.app.activity.ActivityMomentDetail;
import com.zalrevo.app.activity.ActivityUserHomePage;
import com.zalrevo.app.common.Dialog_MomentMore;
import com.zalrevo.app.model.MomentInfo;
import com.zalrevo.app.model.PhotoInfo;
import com.zalrevo.app.utils.DoubleUtils;
import com.zalrevo.app.utils.GlideRoundTransform;
import com.zalrevo.app.utils.MarketUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.ViewHolder> {
    private Context mContext;
    private SharedPreferences sp;
    private List<MomentInfo> dataList;
    /**
     * Column width in pixels: the screen width less 36 dp, halved, so two items fit side by side.
     */
    private int tempWidth;
    private int ScreenWidth;

    /**
     * Caches each item's subviews once per inflated view so that binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout_item;
        public CardView cardview;
        public ImageView img_photo;
        public TextView tv_content;
        public LinearLayout layout_user;
        public ImageView img_head;
        public TextView tv_name;
        public LinearLayout layout_like;
        public ImageView img_like;
        public TextView tv_like_num;
        public ImageView img_more;

        public ViewHolder(View view) {
            super(view);
            layout_item = view.findViewById(R.id.layout_item);
            img_photo = view.findViewById(R.id.img_photo);
            tv_content = view.findViewById(R.id.tv_content);
            img_head = view.findViewById(R.id.img_head);
            tv_name = view.findViewById(R.id.tv_name);
            layout_like = view.findViewById(R.id.layout_like);
            img_like = view.findViewById(R.id.img_like);
            tv_like_num = view.findViewById(R.id.tv_like_num);
            img_more = view.findViewById(R.id.img_more);
            layout_user = view.findViewById(R.id.layout_user);
            cardview = view.findViewById(R.id.cardview);
        }
    }

    public PhotosAdapter(Context mContext, int ScreenWidth) {
        this.mContext = mContext;
        this.ScreenWidth = ScreenWidth;
        this.dataList = new ArrayList<>();
        this.tempWidth = (int) DoubleUtils.div((ScreenWidth - MarketUtils.dip2px(mContext, 36)), 2);
        this.sp = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    @Override
    public PhotosAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_photos, viewGroup, false);
        return new PhotosAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Copies the given elements into the adapter's own list; a null or empty argument leaves the
     * list empty.
     */
    public void replaceAll(List<MomentInfo> list) {
        dataList.clear();
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing list and redraws everything; list must not be null, since
     * ArrayList.addAll throws on null.
     */
    public void addData(List<MomentInfo> list) {
        this.dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Removing an item shifts every later item down by one, which notifyItemRemoved lets the
     * RecyclerView animate.
     */
    public void removeData(int position) {
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(PhotosAdapter.ViewHolder holder, int position) {
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(tempWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.layout_item.setLayoutParams(pp);

        final MomentInfo model = dataList.get(position);

        if (model.photos != null && model.photos.size() > 0) {
            // Only the first photo of a moment is shown; it sets the card's height.
            PhotoInfo photo = model.photos.get(0);
            // scale the first photo to the column width, keeping its aspect ratio
            int temH = (int) (tempWidth * DoubleUtils.div(photo.h, photo.w));
            // A 1080 x 1440 photo in a 486 px column gives 486 * 1440 / 1080 = 648 px.
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(tempWidth, temH);
            holder.cardview.setLayoutParams(layout);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.pic_default)
                    .transform(new GlideRoundTransform(4));
            Glide.with(ZalreVoApplication.getGlobalContext())
                    .load(photo.thumb)
                    .apply(options)
                    .override(tempWidth, temH)
                    .into(holder.img_photo);
        } else {
            // Without photos the card falls back to wrapping content, and any pending image load
            // on the recycled view is cleared before the default picture is set.
            holder.cardview.setLayoutParams(new LinearLayout.LayoutParams(tempWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            Glide.with(ZalreVoApplication.getGlobalContext()).clear(holder.img_photo);
            holder.img_photo.setImageResource(R.mipmap.pic_default);
        }

        if (TextUtils.isEmpty(model.moment)) {
            holder.tv_content.setVisibility(View.GONE);
        } else {
            holder.tv_content.setVisibility(View.VISIBLE);
            // Line breaks are removed so the preview text runs on without blank lines.
            holder.tv_content.setText(model.moment.replace("\n", ""));
        }

        if (model.anonymous == 1) {
            Glide.with(ZalreVoApplication.getGlobalContext()).clear(holder.img_head);
            holder.img_head.setImageResource(R.mipmap.moment_head_s);
            holder.tv_name.setText(mContext.getString(R.string.anonymous));
            // Anonymous moments drop the author listener and clickability, so a recycled holder
            // cannot open a previous author's profile.
            holder.layout_user.setOnClickListener(null);
            holder.layout_user.setClickable(false);
        } else if (model.user != null) {
            String photo_url = model.user.photo_url;

            if (!TextUtils.isEmpty(photo_url)) {
                int width = MarketUtils.dip2px(mContext, 14);
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.head_default)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .transform(new GlideRoundTransform(1));
                Glide.with(ZalreVoApplication.getGlobalContext())
                        .load(photo_url + "?imageMogr2/scrop/" + width + "x" + width)
                        .apply(options)
                        .override(MarketUtils.dip2px(mContext, 14), MarketUtils.dip2px(mContext, 14))
                        .into(holder.img_head);
            } else {
                Glide.with(ZalreVoApplication.getGlobalContext()).clear(holder.img_head);
                holder.img_head.setImageResource(R.mipmap.head_default_s);
            }

            // The stored user_id (0 if unset) is compared with the author to label the user's own
            // moments "Me".
            if (model.user.user_id == sp.getInt("user_id", 0)) {
                holder.tv_name.setText("Me");
            } else {
                holder.tv_name.setText(model.user.name);
            }

            holder.layout_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (model.anonymous != 1) {
                        // Tapping one's own name does nothing; only other authors' profiles open.
                        if (sp.getInt("user_id", 0) != model.user.user_id) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, ActivityUserHomePage.class);
                            intent.putExtra("user_id", model.user.user_id);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
        }

        if (model.is_liked == 1) {
            holder.img_like.setImageResource(R.mipmap.moment_like_on);
        } else {
            holder.img_like.setImageResource(R.mipmap.moment_like_off);
        }

        // Likes are shown as a raw count; is_liked picks the icon above.
        holder.tv_like_num.setText(String.valueOf(model.like_num));

        holder.layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, ActivityMomentDetail.class);
                intent.putExtra("moment_id", model.id);
                mContext.startActivity(intent);
            }
        });

        holder.layout_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("com.zalrevo.app.moment_like");
                intent.putExtra("moment_id", model.id);
                // The current is_liked value is broadcast; the adapter does not flip it, so the
                // icon and count only change after the list is refreshed.
                intent.putExtra("is_liked", model.is_liked);
                mContext.sendBroadcast(intent);
            }
        });

        holder.img_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moments without an author object get no dialog, since it needs the author's user
                // id.
                if (model.user == null) {
                    return;
                }
                Dialog_MomentMore.Builder builder = new Dialog_MomentMore.Builder(mContext, model.user.user_id, model.id);
                // setCannel(true) is applied before create(), so the dialog is built with that
                // setting.
                builder.setCannel(true);
                builder.create().show();
            }
        });
    }
}
