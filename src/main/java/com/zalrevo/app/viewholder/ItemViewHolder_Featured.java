/*
 * Caches the views of a row that shows two profile cards side by side, each with its own card,
 * info panel, avatar, online icon, name-and-age text and four more icons. The fields come in two
 * matching sets with suffixes _1 and _2, resolved by id in the same order, so the same binding
 * steps can run once per card using the matching suffix.
 */
package com.zalrevo.app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevo.app.R;

public class ItemViewHolder_Featured extends RecyclerView.ViewHolder {

    public CardView cardview_1;
    public RelativeLayout layout_info_1;
    public ImageView img_head_1;
    public ImageView img_online_1;
    public TextView tv_name_age_1;
    public ImageView img_verified_1;
    public ImageView img_vip_1;
    public ImageView img_video_1;
    public ImageView img_chat_1;


    /**
     * The second card's fields mirror the first set one for one; adding a view to one card needs
     * the same field, id and lookup for the other, or the two cards no longer match.
     */
    public CardView cardview_2;
    public RelativeLayout layout_info_2;
    public ImageView img_head_2;
    public ImageView img_online_2;
    public TextView tv_name_age_2;
    public ImageView img_verified_2;
    public ImageView img_vip_2;
    public ImageView img_video_2;
    public ImageView img_chat_2;

    /**
     * Each lookup uses a distinct id, such as R.id.img_head_1 versus R.id.img_head_2, because both
     * cards sit in one layout and a shared id would make findViewById return the same first match
     * for both fields.
     */
    public ItemViewHolder_Featured(View itemView) {
        super(itemView);
        cardview_1 = (CardView) itemView.findViewById(R.id.cardview_1);
        layout_info_1 = (RelativeLayout) itemView.findViewById(R.id.layout_info_1);
        img_head_1 = (ImageView) itemView.findViewById(R.id.img_head_1);
        img_online_1 = (ImageView) itemView.findViewById(R.id.img_online_1);
        tv_name_age_1 = (TextView) itemView.findViewById(R.id.tv_name_age_1);
        img_verified_1 = (ImageView) itemView.findViewById(R.id.img_verified_1);
        img_vip_1 = (ImageView) itemView.findViewById(R.id.img_vip_1);
        img_video_1 = (ImageView) itemView.findViewById(R.id.img_video_1);
        img_chat_1 = (ImageView) itemView.findViewById(R.id.img_chat_1);


        cardview_2 = (CardView) itemView.findViewById(R.id.cardview_2);
        layout_info_2 = (RelativeLayout) itemView.findViewById(R.id.layout_info_2);
        img_head_2 = (ImageView) itemView.findViewById(R.id.img_head_2);
        img_online_2 = (ImageView) itemView.findViewById(R.id.img_online_2);
        tv_name_age_2 = (TextView) itemView.findViewById(R.id.tv_name_age_2);
        img_verified_2 = (ImageView) itemView.findViewById(R.id.img_verified_2);
        img_vip_2 = (ImageView) itemView.findViewById(R.id.img_vip_2);
        img_video_2 = (ImageView) itemView.findViewById(R.id.img_video_2);
        img_chat_2 = (ImageView) itemView.findViewById(R.id.img_chat_2);

    }
}
