package com.zalrevo.app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalrevo.app.R;

/**
 * Caches a row of the gender choice list (item_choose_gender): its text and its check icon.
 * BaseQuickAdapter creates it through the public (View) constructor.
 */
public class ChooseGenderViewHolder extends BaseViewHolder {

    public TextView tvName;
    public ImageView ivCheck;

    public ChooseGenderViewHolder(@NonNull View view) {
        super(view);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        ivCheck = (ImageView) view.findViewById(R.id.iv_check);
    }
}
