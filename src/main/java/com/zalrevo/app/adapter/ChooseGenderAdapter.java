/*
 * Shows a list of strings as rows, each with a check icon, and lets the user switch each row on or
 * off. checkPositions holds the selection: rows read it when they bind, and a tap changes it and
 * then rebinds every row so the icons update.
 */
package com.zalrevo.app.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalrevo.app.R;
import com.zalrevo.app.viewholder.ChooseGenderViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChooseGenderAdapter extends BaseQuickAdapter<String, ChooseGenderViewHolder> {

    /**
     * Adapter positions of the checked rows, in the order they were tapped; callers may fill it
     * before the list is shown to preselect rows.
     */
    public List<Integer> checkPositions = new ArrayList<>();

    public ChooseGenderAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(ChooseGenderViewHolder helper, String item) {
        // Read once at bind time; the click handler below toggles this value.
        final int position = helper.getAbsoluteAdapterPosition();
        helper.tvName.setText(item);
        helper.ivCheck.setImageResource(checkPositions.contains(position) ?
                R.mipmap.icon_gender_check : R.mipmap.icon_gender_defalut);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPositions.contains(position)) {
                    // The cast makes remove delete by value; without it remove(int) deletes by
                    // index, so with [2] a tap on row 2 would throw.
                    checkPositions.remove((Integer)position);
                } else {
                    checkPositions.add(position);
                }
                notifyDataSetChanged();
            }
        });
    }
}
