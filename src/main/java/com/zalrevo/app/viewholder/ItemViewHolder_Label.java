/*
 * Caches the views of a label-list row with a tag header, a name, img_tishi and img_check icons
 * and an info container. Each field is bound once from itemView by id.
 */
package com.zalrevo.app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevo.app.R;

public class ItemViewHolder_Label extends RecyclerView.ViewHolder {

    public LinearLayout layout_tag;
    public TextView tv_tag;
    public RelativeLayout layout_item;
    public TextView tv_name;
    public ImageView img_tishi;
    public ImageView img_check;
    public LinearLayout layout_info;

    /**
     * img_tishi and img_check must be ImageView entries in the layout, or these casts throw
     * ClassCastException when the holder is built.
     */
    public ItemViewHolder_Label(View itemView) {
        super(itemView);
        layout_tag = (LinearLayout) itemView.findViewById(R.id.layout_tag);
        tv_tag = (TextView) itemView.findViewById(R.id.tv_tag);
        layout_item = (RelativeLayout) itemView.findViewById(R.id.layout_item);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        img_tishi = (ImageView) itemView.findViewById(R.id.img_tishi);
        img_check = (ImageView) itemView.findViewById(R.id.img_check);
        layout_info = (LinearLayout) itemView.findViewById(R.id.layout_info);
    }
}
