/*
 * Caches the views of a user-profile row: a picture area holding a ViewPager and layout_dian,
 * name, age, online, gender and verified icons, location, intro text, a FlowLayout of labels, and
 * like, chat and match containers. Each field is resolved once from itemView by id in the
 * constructor, in the same groups as the declarations, and binding code then works on these
 * references.
 */
package com.zalrevo.app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalrevo.app.R;
import com.zalrevo.app.common.FlowLayout;

public class ItemViewHolder_Moment_UserInfo extends RecyclerView.ViewHolder {

    public RelativeLayout layout_picture;

    /**
     * The ViewPager shows pages only from a PagerAdapter set on it elsewhere; this holder sets
     * none.
     */
    public ViewPager viewpager;
    public LinearLayout layout_dian;

    public TextView tv_name;
    public LinearLayout layout_age_gender;
    public TextView tv_age;
    public ImageView img_online;
    public ImageView img_gender;
    public ImageView img_verified;

    public TextView tv_location;
    public TextView tv_intro;

    /**
     * layout_label is the app's own FlowLayout, so the layout entry with this id must be that
     * class or the cast in the constructor fails.
     */
    public FlowLayout layout_label;

    public LinearLayout layout_like;
    public TextView tv_like;
    public LinearLayout layout_chat;
    public LinearLayout layout_match;

    public ItemViewHolder_Moment_UserInfo(View itemView) {
        super(itemView);
        layout_picture = (RelativeLayout) itemView.findViewById(R.id.layout_picture);

        viewpager = (ViewPager) itemView.findViewById(R.id.viewpager);
        layout_dian = (LinearLayout) itemView.findViewById(R.id.layout_dian);

        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        layout_age_gender = (LinearLayout) itemView.findViewById(R.id.layout_age_gender);
        tv_age = (TextView) itemView.findViewById(R.id.tv_age);
        img_online = (ImageView) itemView.findViewById(R.id.img_online);
        img_gender = (ImageView) itemView.findViewById(R.id.img_gender);
        img_verified = (ImageView) itemView.findViewById(R.id.img_verified);

        tv_location = (TextView) itemView.findViewById(R.id.tv_location);
        tv_intro = (TextView) itemView.findViewById(R.id.tv_intro);

        layout_label = (FlowLayout) itemView.findViewById(R.id.layout_label);

        layout_like = (LinearLayout) itemView.findViewById(R.id.layout_like);
        tv_like = (TextView) itemView.findViewById(R.id.tv_like);
        layout_chat = (LinearLayout) itemView.findViewById(R.id.layout_chat);
        layout_match = (LinearLayout) itemView.findViewById(R.id.layout_match);

    }
}
