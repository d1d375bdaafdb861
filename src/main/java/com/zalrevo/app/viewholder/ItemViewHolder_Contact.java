/*
 * Caches the views of a contact-list row: a tag header, avatar, name, age and gender, a verify
 * icon, two see markers and an unread count. Each of the twelve fields is looked up once from
 * itemView by id, so binding code can set contents and visibility without searching the tree
 * again.
 */
package com.zalrevo.app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevo.app.R;

public class ItemViewHolder_Contact extends RecyclerView.ViewHolder {

    public TextView tv_tag;
    public RelativeLayout layout_item;
    public ImageView img_head;
    public LinearLayout layout_userinfo;
    public TextView tv_name;
    public LinearLayout layout_age_gender;
    public TextView tv_age;
    public ImageView img_gender;
    public ImageView img_verify;
    /**
     * view_not_see is left uncast as a View, so its layout entry can be of any view class, unlike
     * img_see, which must be an ImageView.
     */
    public View view_not_see;
    public ImageView img_see;
    public TextView tv_unread_cnt;

    /**
     * tv_tag is resolved like the other fields; a row layout without that id leaves it null.
     */
    public ItemViewHolder_Contact(View itemView) {
        super(itemView);
        tv_tag = (TextView) itemView.findViewById(R.id.tv_tag);
        layout_item = (RelativeLayout) itemView.findViewById(R.id.layout_item);
        img_head = (ImageView) itemView.findViewById(R.id.img_head);
        layout_userinfo = (LinearLayout) itemView.findViewById(R.id.layout_userinfo);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        layout_age_gender = (LinearLayout) itemView.findViewById(R.id.layout_age_gender);
        tv_age = (TextView) itemView.findViewById(R.id.tv_age);
        img_gender = (ImageView) itemView.findViewById(R.id.img_gender);
        img_verify = (ImageView) itemView.findViewById(R.id.img_verify);
        view_not_see = itemView.findViewById(R.id.view_not_see);
        img_see = (ImageView) itemView.findViewById(R.id.img_see);
        tv_unread_cnt = (TextView) itemView.findViewById(R.id.tv_unread_cnt);
    }
}
