package com.zalrevo.app.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.zalrevo.app.R;

/**
 * The main screen, reached after log-in.
 */
public class ActivityMain extends ActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        SetContentLayout((LinearLayout) findViewById(R.id.layout));
        super.showTopLayout(false);
        super.onCreate(savedInstanceState);
    }
}
