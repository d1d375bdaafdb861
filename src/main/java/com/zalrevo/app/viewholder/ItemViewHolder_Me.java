/*
 * Caches the views of a profile header row: avatar, name, age and gender, verified, vip and
 * complete-profile icons, location and containers labelled boost, coins, verify and vip. Seventeen
 * fields are resolved once by id in the constructor. After that, binding code reads and writes
 * them directly, so rebinding a recycled row costs no further tree searches.
 */
package com.zalrevo.app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevo.app.R;

public class ItemViewHolder_Me extends RecyclerView.ViewHolder {

    public RelativeLayout layout_top;
    public ImageView img_head;
    public TextView tv_name;
    public LinearLayout layout_age_gender;
    public TextView tv_age;
    public ImageView img_gender;
    public ImageView img_verified;
    public ImageView img_vip;
    public ImageView img_complete_profile;
    public LinearLayout layout_location;
    public TextView tv_location;
    /**
     * The layout_me_* fields are LinearLayout containers, so a visibility change on one applies to
     * all of its children at once.
     */
    public LinearLayout layout_me_boost;
    public LinearLayout layout_me_coins;
    public LinearLayout layout_me_verify;
    public TextView tv_me_verify;
    public RelativeLayout layout_user_info;
    public LinearLayout layout_me_vip;

    /**
     * Both layout_top and layout_user_info must appear in the layout as RelativeLayout, or the
     * cast for that field fails here.
     */
    public ItemViewHolder_Me(View itemView) {
        super(itemView);
        layout_top = (RelativeLayout) itemView.findViewById(R.id.layout_top);
        img_head = (ImageView) itemView.findViewById(R.id.img_head);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        layout_age_gender = (LinearLayout) itemView.findViewById(R.id.layout_age_gender);
        tv_age = (TextView) itemView.findViewById(R.id.tv_age);
        img_gender = (ImageView) itemView.findViewById(R.id.img_gender);
        img_verified = (ImageView) itemView.findViewById(R.id.img_verified);
        img_vip = (ImageView) itemView.findViewById(R.id.img_vip);
        img_complete_profile = (ImageView) itemView.findViewById(R.id.img_complete_profile);
        layout_location = (LinearLayout) itemView.findViewById(R.id.layout_location);
        tv_location = (TextView) itemView.findViewById(R.id.tv_location);
        layout_me_boost = (LinearLayout) itemView.findViewById(R.id.layout_me_boost);
        layout_me_coins = (LinearLayout) itemView.findViewById(R.id.layout_me_coins);
        layout_me_verify = (LinearLayout) itemView.findViewById(R.id.layout_me_verify);
        tv_me_verify = (TextView) itemView.findViewById(R.id.tv_me_verify);
        layout_user_info = (RelativeLayout) itemView.findViewById(R.id.layout_user_info);
        layout_me_vip = (LinearLayout) itemView.findViewById(R.id.layout_me_vip);
    }
}
