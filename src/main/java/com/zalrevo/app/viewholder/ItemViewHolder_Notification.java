/*
 * Caches the five views of a notification row (container, avatar, time, a type icon and text),
 * resolved once by id when the holder is built, so binding only updates their contents.
 */
package com.zalrevo.app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevo.app.R;

public class ItemViewHolder_Notification extends RecyclerView.ViewHolder {

    public RelativeLayout layout_item;
    public ImageView img_head;
    public TextView tv_time;
    public ImageView img_type;
    public TextView tv_content;

    /**
     * A missing id in the inflated layout leaves its field null rather than failing here.
     */
    public ItemViewHolder_Notification(View itemView) {
        super(itemView);
        layout_item = (RelativeLayout) itemView.findViewById(R.id.layout_item);
        img_head = (ImageView) itemView.findViewById(R.id.img_head);
        tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        img_type = (ImageView) itemView.findViewById(R.id.img_type);
        tv_content = (TextView) itemView.findViewById(R.id.tv_content);
    }
}
