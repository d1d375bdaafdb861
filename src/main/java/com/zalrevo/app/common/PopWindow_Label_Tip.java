/*
 * Shows a small focusable popup with intro text beside a given view and dims the host activity
 * while it is visible. The constructor inflates the layout, sets the text and configures the
 * window once. showPopupWindow places the popup at the view's screen position plus an offset and
 * sets the window alpha to 0.5. Any dismissal, such as an outside touch or the back key, restores
 * alpha 1 through the dismiss listener. mContext must be an Activity, because setBackgroundAlpha
 * casts it.
 */
package com.zalrevo.app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrevo.app.R;
import com.zalrevo.app.utils.MarketUtils;

public class PopWindow_Label_Tip {
    private PopupWindow popupWindow;
    private Context mContext;
    private int popupWidth;
    private int popupHeight;
    private String intro;



    private LinearLayout layout;
    private TextView tv_intro;

    public PopWindow_Label_Tip(Context context, String intro) {
        this.mContext = context;
        this.intro = intro;
        initPopupWindows();
    }

    private void initPopupWindows() {
        View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.pop_label_tip, null);
        // The content view is made focusable so it can receive key events, which the back-key
        // listener depends on.
        popupWindow_view.setFocusable(true);
        popupWindow_view.setFocusableInTouchMode(true);


        layout = popupWindow_view.findViewById(R.id.layout);
        tv_intro = popupWindow_view.findViewById(R.id.tv_intro);

        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Activity);
        popupWindow.setFocusable(true);
        // On older platform versions, setOutsideTouchable only dismisses the popup on an outside
        // touch when a background drawable is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes BACK by dismissing the popup. Other keys return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        //设置popupWindow消失的监听方法
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dimming starts at each show, and each dismissal restores full opacity.
                setBackgroundAlpha(1f);
            }
        });

        tv_intro.setText(intro);

    }




    public boolean isShowing(){
        return popupWindow.isShowing();
    }
    /**显示popupWindow*/
    public void showPopupWindow(View parent) {
        // Does nothing while the popup is already showing, so repeated calls neither move it nor
        // dim the window again.
        if (!popupWindow.isShowing()) {

            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            // Screen coordinates with NO_GRAVITY put the popup's top-left 10dp right of and 6dp
            // above the parent's top-left. For example, a parent at (100, 500) at 3px per dp gives
            // (130, 482).
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] +MarketUtils.dip2px(mContext ,10), location[1] - MarketUtils.dip2px(mContext ,6));

            //设置PopupWindow以外部分的背景颜色  有一种变暗的效果
            setBackgroundAlpha(0.5f);
        }
    }


    /**设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Alpha applies to the whole activity window: 0.5 dims it and 1 is normal. The attributes
        // must be set back on the window for the change to show.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }





}
