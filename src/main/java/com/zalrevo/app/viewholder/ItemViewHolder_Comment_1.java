/*
 * Holds the views of one comment row: avatar, name, gender and verified icons, time, text and a
 * reply area. They are looked up once when the holder is built, so rebinding a recycled row only
 * writes to these fields. Nothing here sets text or visibility; that is left to the code that
 * binds the holder.
 */
package com.zalrevo.app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevo.app.R;

public class ItemViewHolder_Comment_1 extends RecyclerView.ViewHolder {

    public LinearLayout layout_item;
    public ImageView img_head;
    public TextView tv_name;
    public ImageView img_gender;
    public ImageView img_verified;
    public TextView tv_time;
    public TextView tv_content;
    /**
     * The reply area is split into three separate containers, layout_reply, layout_reply_info and
     * layout_reply_total, each held in its own field so any one can be changed without touching
     * the others.
     */
    public LinearLayout layout_reply;
    public LinearLayout layout_reply_info;
    public LinearLayout layout_reply_total;
    public TextView tv_end;
    public TextView tv_reply_total;

    /**
     * Lookup order has no effect because each call searches itemView on its own, which is why
     * img_gender can be assigned last though declared fourth.
     */
    public ItemViewHolder_Comment_1(View itemView) {
        super(itemView);
        layout_item = (LinearLayout) itemView.findViewById(R.id.layout_item);
        img_head = (ImageView) itemView.findViewById(R.id.img_head);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        img_verified = (ImageView) itemView.findViewById(R.id.img_verified);
        tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        layout_reply = (LinearLayout) itemView.findViewById(R.id.layout_reply);
        layout_reply_info = (LinearLayout) itemView.findViewById(R.id.layout_reply_info);
        layout_reply_total = (LinearLayout) itemView.findViewById(R.id.layout_reply_total);
        tv_reply_total = (TextView) itemView.findViewById(R.id.tv_reply_total);
        tv_end = (TextView) itemView.findViewById(R.id.tv_end);
        img_gender = (ImageView) itemView.findViewById(R.id.img_gender);
    }
}
