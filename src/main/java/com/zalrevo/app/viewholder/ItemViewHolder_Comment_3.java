/*
 * Wraps a row view that needs no child lookups; only the base class's itemView is kept.
 */
package com.zalrevo.app.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder_Comment_3 extends RecyclerView.ViewHolder {


    public ItemViewHolder_Comment_3(View itemView) {
        super(itemView);
    }
}
