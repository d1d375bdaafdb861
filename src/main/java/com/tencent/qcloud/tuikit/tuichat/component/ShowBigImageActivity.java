/*
 * Shows one image full screen. onCreate hides the title and status bar, reads the image location
 * from the "path" intent extra, finds the ImageView and has Picasso load the image into it; the
 * back key closes the activity.
 */
package com.tencent.qcloud.tuikit.tuichat.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.tuichat.R;

public class ShowBigImageActivity extends Activity {
    private String path;
    private ImageView img_picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which is why it runs
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_showbigimage);

        // initView must run before setView, which needs img_picture; an empty or absent path
        // leaves the view blank.
        initParams();
        initView();
        setView();
    }

    private void initParams(){
        Intent it = getIntent();
        path = it.getStringExtra("path");
    }

    private void initView(){
        img_picture = (ImageView) this.findViewById(R.id.img_picture);
    }

    private void setView(){

        if (!TextUtils.isEmpty(path)){
            Picasso.with(TUILogin.getAppContext()).load(path).into(img_picture);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
