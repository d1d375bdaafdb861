/*
 * Holds the one image view of another empty-state row, looked up by id once when the holder is
 * created.
 */
package com.zalrevo.app.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevo.app.R;

public class ItemViewHolder_Contact_NoData_Me extends RecyclerView.ViewHolder {

    public ImageView img_post_now;

    public ItemViewHolder_Contact_NoData_Me(View itemView) {
        super(itemView);
        img_post_now = (ImageView) itemView.findViewById(R.id.img_post_now);
    }
}
