/*
 * Caches the views of another comment-row layout: avatar, name, icons, time, text, a divider, an
 * end label and a total area with its text. The constructor resolves every field once by id, so
 * binding code can reuse them each time the row is recycled.
 */
package com.zalrevo.app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevo.app.R;

public class ItemViewHolder_Comment_4 extends RecyclerView.ViewHolder {

    public LinearLayout layout_item;
    public ImageView img_head;
    public TextView tv_name;
    public ImageView img_gender;
    public ImageView img_verified;
    public TextView tv_time;
    public TextView tv_content;
    /**
     * view_line is stored as a plain View with no cast, so the layout may use any view class for
     * that id.
     */
    public View view_line;
    public TextView tv_end;
    public LinearLayout layout_total;
    public TextView tv_total;

    /**
     * Lookups search only this row's itemView, so views elsewhere on screen are never found here.
     */
    public ItemViewHolder_Comment_4(View itemView) {
        super(itemView);
        layout_item = (LinearLayout) itemView.findViewById(R.id.layout_item);
        img_head = (ImageView) itemView.findViewById(R.id.img_head);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        img_verified = (ImageView) itemView.findViewById(R.id.img_verified);
        tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        view_line = itemView.findViewById(R.id.view_line);
        tv_end = (TextView) itemView.findViewById(R.id.tv_end);
        layout_total = (LinearLayout) itemView.findViewById(R.id.layout_total);
        tv_total = (TextView) itemView.findViewById(R.id.tv_total);
        img_gender = (ImageView) itemView.findViewById(R.id.img_gender);
    }
}
