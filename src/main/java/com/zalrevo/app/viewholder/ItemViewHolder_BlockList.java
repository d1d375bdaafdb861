/*
 * Caches the child views of one row in a RecyclerView list, each looked up once by resource id in
 * the constructor, so binding code can fill them without searching the view tree again.
 */
package com.zalrevo.app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevo.app.R;

public class ItemViewHolder_BlockList extends RecyclerView.ViewHolder {

    public RelativeLayout layout_item;
    public ImageView img_head;
    public LinearLayout layout_userinfo;
    public TextView tv_name;
    public ImageView img_verify;
    public ImageView img_block;

    /**
     * A field stays null when the inflated layout has no view with that id, and a view of another
     * class under that id throws ClassCastException at its cast.
     */
    public ItemViewHolder_BlockList(View itemView) {
        super(itemView);
        layout_item = (RelativeLayout) itemView.findViewById(R.id.layout_item);
        img_head = (ImageView) itemView.findViewById(R.id.img_head);
        layout_userinfo = (LinearLayout) itemView.findViewById(R.id.layout_userinfo);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        img_verify = (ImageView) itemView.findViewById(R.id.img_verify);
        img_block = (ImageView) itemView.findViewById(R.id.img_block);

    }
}
