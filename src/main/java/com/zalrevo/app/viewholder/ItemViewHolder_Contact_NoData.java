/*
 * Holds the single message text of an empty-state row, resolved once by id so binding only sets
 * its text.
 */
package com.zalrevo.app.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevo.app.R;

public class ItemViewHolder_Contact_NoData extends RecyclerView.ViewHolder {

    public TextView tv_message;

    public ItemViewHolder_Contact_NoData(View itemView) {
        super(itemView);
        tv_message = (TextView) itemView.findViewById(R.id.tv_message);
    }
}
