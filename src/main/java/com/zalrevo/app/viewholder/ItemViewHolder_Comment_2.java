/*
 * Caches the views of a comment-list row variant with a chat icon, a location and time line, a
 * picture container and a like icon with its count. All twelve fields are filled from itemView by
 * id in the constructor and then read and written by whatever binds the row.
 */
package com.zalrevo.app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevo.app.R;

public class ItemViewHolder_Comment_2 extends RecyclerView.ViewHolder {

    public ImageView img_head;
    public ImageView img_chat;
    public TextView tv_name;
    public ImageView img_gender;
    public ImageView img_verified;
    public LinearLayout layout_location;
    public TextView tv_location_time;
    public TextView tv_content;
    public LinearLayout layout_pic;
    public TextView tv_total;
    public ImageView img_moment_like;
    public TextView tv_moment_like_num;

    /**
     * If the inflated layout lacks one of these twelve ids, that field is left null and any later
     * use of it throws NullPointerException, so the layout must declare each id with a matching
     * view class.
     */
    public ItemViewHolder_Comment_2(View itemView) {
        super(itemView);
        img_head = (ImageView) itemView.findViewById(R.id.img_head);
        img_chat = (ImageView) itemView.findViewById(R.id.img_chat);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        img_verified = (ImageView) itemView.findViewById(R.id.img_verified);
        layout_location = (LinearLayout) itemView.findViewById(R.id.layout_location);
        tv_location_time = (TextView) itemView.findViewById(R.id.tv_location_time);
        tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        layout_pic = (LinearLayout) itemView.findViewById(R.id.layout_pic);
        tv_total = (TextView) itemView.findViewById(R.id.tv_total);
        img_moment_like = (ImageView) itemView.findViewById(R.id.img_moment_like);
        tv_moment_like_num = (TextView) itemView.findViewById(R.id.tv_moment_like_num);
        img_gender = (ImageView) itemView.findViewById(R.id.img_gender);
    }
}
