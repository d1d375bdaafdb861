/*
 * Shows the user's nickname, read from the launching intent's "nickname" extra, with a single
 * logout tap target. Logout shows the loading dialog and, one second later, clears stored user
 * info, opens ActivityLogOrReg and finishes. The back key is consumed, so logging out is the only
 * way shown here to leave the screen.
 */
package com.zalrevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevo.app.R;
import com.zalrevo.app.utils.MarketUtils;

public class ActivityVPN extends ActivityBase implements View.OnClickListener {
    private String nickname;
    private LinearLayout layout_logout;
    private TextView tv_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView; initParam must run before the
        // setText below, and initView before it too, since that line needs both nickname and
        // tv_name.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_vpn);
        RelativeLayout layout = (RelativeLayout)this.findViewById(R.id.layout);
        this.SetContentLayout(layout);
        super.showTopLayout(false);
        super.onCreate(savedInstanceState);
        this.initParam();
        this.initView();
        this.tv_name.setText(this.nickname);
    }
    private void initParam() {
        this.nickname = this.getIntent().getStringExtra("nickname");
    }
    private void initView() {
        this.layout_logout = (LinearLayout) this.findViewById(R.id.layout_logout);
        this.tv_name = (TextView) this.findViewById(R.id.tv_name);
        this.layout_logout.setOnClickListener(this);
    }

    private void UserLogOut() {
        if (dialog_loading != null) {
            this.dialog_loading.create().show();
        }
        // A no-argument Handler binds to the current thread's looper, so the delayed runnable runs
        // on the UI thread about 1000 ms later, with the dialog up meanwhile.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                MarketUtils.ClearUserInfo(sp);
                Intent intent = new Intent();
                intent.setClass(mContext, ActivityLogOrReg.class);
                // CLEAR_TOP with SINGLE_TOP removes activities above an existing ActivityLogOrReg
                // and reuses that instance instead of creating a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }

        }, 1000);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows back entirely; other keys go to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v == this.layout_logout) {
            this.UserLogOut();
        }
    }
}
