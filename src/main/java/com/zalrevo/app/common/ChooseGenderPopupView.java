/*
 * Bottom popup that shows three options as a multi-select list and reports the choice as one
 * integer code. The constructor's curValue is turned into the adapter's checkPositions before the
 * list is attached. The done button turns checkPositions back into a code in the same scheme and
 * passes it to OnGenderDoneListener. Codes 1 to 3 mean one row (row index plus one), 4 to 6 mean a
 * pair of rows, and 7 means all three.
 */
package com.zalrevo.app.common;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BottomPopupView;
import com.zalrevo.app.R;
import com.zalrevo.app.adapter.ChooseGenderAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseGenderPopupView extends BottomPopupView {

    private ChooseGenderAdapter chooseGenderAdapter;
    private OnGenderDoneListener onGenderDoneListener;

    public ChooseGenderPopupView(@NonNull Context context, int curValue, OnGenderDoneListener onGenderDoneListener) {
        super(context);
        this.onGenderDoneListener = onGenderDoneListener;
        this.curValue = curValue;
    }

    /**
     * Code to preselect; zero or a negative value leaves nothing checked.
     */
    private int curValue;

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_choose_gender;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        RecyclerView rvList = findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // This row order fixes the indices 0, 1 and 2 that the code scheme relies on.
        List<String> list = new ArrayList<>();
        list.add(getContext().getString(R.string.male));
        list.add(getContext().getString(R.string.female));
        list.add(getContext().getString(R.string.couple));
        chooseGenderAdapter = new ChooseGenderAdapter(R.layout.item_choose_gender, list);
        if (curValue > 0) {
            // A single code checks row curValue - 1; for example, 3 checks row 2.
            if (curValue <= 3) {
                chooseGenderAdapter.checkPositions.add(curValue - 1);
            } else {
                if (curValue == 4) {
                    chooseGenderAdapter.checkPositions.add(0);
                    chooseGenderAdapter.checkPositions.add(1);
                } else if (curValue == 5) {
                    chooseGenderAdapter.checkPositions.add(0);
                    chooseGenderAdapter.checkPositions.add(2);
                } else if (curValue == 6) {
                    chooseGenderAdapter.checkPositions.add(1);
                    chooseGenderAdapter.checkPositions.add(2);
                } else {
                    // Any code above 6 checks all three rows, not only 7.
                    chooseGenderAdapter.checkPositions.add(0);
                    chooseGenderAdapter.checkPositions.add(1);
                    chooseGenderAdapter.checkPositions.add(2);
                }
            }
        }
        rvList.setAdapter(chooseGenderAdapter);

        findViewById(R.id.tv_done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first; if nothing is checked it just closes and the
                // listener is not called.
                dismiss();
                if (null != onGenderDoneListener && null != chooseGenderAdapter
                        && null != chooseGenderAdapter.checkPositions
                        && chooseGenderAdapter.checkPositions.size() > 0) {
                    int result = 0;
                    if (chooseGenderAdapter.checkPositions.size() == 1) {
                        // A single check on row 1 gives code 2.
                        result = chooseGenderAdapter.checkPositions.get(0) + 1;
                    }
                    if (chooseGenderAdapter.checkPositions.size() == 2) {
                        int position0 = chooseGenderAdapter.checkPositions.get(0);
                        int position1 = chooseGenderAdapter.checkPositions.get(1);
                        // Two rows, taken in tap order, are reduced to one pair code.
                        result = getValue(position0, position1);
                    }
                    if (chooseGenderAdapter.checkPositions.size() == 3) {
                        result = 7;
                    }
                    onGenderDoneListener.onDone(result);
                }
            }
        });
    }

    /**
     * Maps an unordered pair of distinct rows to its code: rows 0 and 1 give 4, rows 0 and 2 give
     * 5, and rows 1 and 2 give 6, in either order. Example: checked [2, 0] takes the default
     * branch, and since position1 is not 1 it returns 5.
     */
    private int getValue(int position0, int position1) {
        switch (position0) {
            case 0: // 男
                if (position1 == 1) {
                    return 4;
                }
                return 5;
            case 1: // 女
                if (position1 == 0) {
                    return 4;
                }
                return 6;
            default: // 情侣
                if (position1 == 1) {
                    return 6;
                }
                return 5;
        }
    }

    public interface OnGenderDoneListener {
        void onDone(int curValue);
    }

}
