/*
 * Collects feedback: a text body, a title taken from four string resources, an optional 0 to 5
 * star rating and up to four images, then submits them with the user's token. A title change
 * arrives as a broadcast with the feedback_title action; the receiver for it is registered in
 * onCreate and unregistered in onDestroy. An image passes through the storage permission check,
 * then the gallery picker and onActivityResult, and is added to photoList; setView_pic rebuilds
 * the thumbnail row from that list after each change. On submit, a worker thread base64-encodes
 * the paths into the four photo fields before the request, and the submit control stays
 * unclickable until a callback runs.
 */
package com.zalrevo.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.R;
import com.zalrevo.app.common.Dialog_FeedbackTitle;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.model.DefaultModel;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.ApiClient_100;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.utils.DoubleUtils;
import com.zalrevo.app.utils.GlideEngine;
import com.zalrevo.app.utils.MarketUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityFeedback extends ActivityBase implements View.OnClickListener {

    //变量
    private static final int REQUEST_LIST_CODE = 0x000;//选择图片
    private MyBroadcastReciver myReceiver;
    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult.
     */
    private int REQUEST_CODE_ASK_PERMISSIONS_PHOTO = 124;
    /**
     * Display width in pixels, read once in onCreate and used by setView_pic to size the square
     * tiles.
     */
    private int ScreenWidth;
    /**
     * Current rating from 0 to 5; a 0 from the intent hides the rating row, and any other value
     * lights that many stars.
     */
    private int star = 0;
    /**
     * Local image paths in display and upload order; index i goes to photo_(i+1) on submit, and a
     * path is never added twice.
     */
    private ArrayList<String> photoList;//图片集合
    /**
     * These four are filled on the worker thread just before upload; an empty string means that
     * slot has no image.
     */
    private String photo_1 = "";//base64图片
    private String photo_2 = "";//base64图片
    private String photo_3 = "";//base64图片
    private String photo_4 = "";//base64图片
    /**
     * Starts as the first feedback title in setView and is replaced by the broadcast receiver when
     * another title is picked.
     */
    private String title;//标题
    private String content;//内容
    //控件
    private ImageView img_top_back, img_submit, img_star_1, img_star_2, img_star_3, img_star_4, img_star_5;
    private EditText et_content;
    private LinearLayout layout_picture, layout_rating;
    private TextView tv_email, tv_title_1;
    private RelativeLayout layout_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);
        SetContentLayout((LinearLayout) findViewById(R.id.layout));
        super.showTopLayout(false);
        super.onCreate(savedInstanceState);

        //变量初始化
        photoList = new ArrayList<String>();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Sampled once here; setView_pic reuses it on every redraw.
        ScreenWidth = wm.getDefaultDisplay().getWidth();

        // 实例化广播对象
        myReceiver = new MyBroadcastReciver();
        // 实例化Intent过滤器
        IntentFilter intentFilter = new IntentFilter();
        // 添加动作，即广播的名字
        intentFilter.addAction("com.zalrevo.app.feedback_title");
        // 注册广播
        ContextCompat.registerReceiver(mContext, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //获取参数、实例化控件
        initParams();
        // initView has to run before setView and setView_pic, because both use the view fields it
        // assigns.
        initView();

        //设置控件
        setView();
        // photoList is still empty at this point, so only the add-picture tile is drawn.
        setView_pic();
    }

    // Activity销毁方法
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 取消广播
        unregisterReceiver(myReceiver);
    }

    //获取参数
    private void initParams(){
        // A missing extra gives 0, and setView then hides the rating row.
        star = getIntent().getIntExtra("star", 0);
    }

    //实例化控件
    private void initView() {
        img_top_back = (ImageView) findViewById(R.id.img_top_back);
        img_submit = (ImageView) findViewById(R.id.img_submit);
        et_content = (EditText) findViewById(R.id.et_content);
        layout_picture = (LinearLayout) findViewById(R.id.layout_picture);
        tv_email = (TextView) findViewById(R.id.tv_email);
        layout_title = (RelativeLayout) findViewById(R.id.layout_title);
        tv_title_1 = (TextView) findViewById(R.id.tv_title_1);
        layout_rating = (LinearLayout) findViewById(R.id.layout_rating);
        img_star_1 = (ImageView) findViewById(R.id.img_star_1);
        img_star_2 = (ImageView) findViewById(R.id.img_star_2);
        img_star_3 = (ImageView) findViewById(R.id.img_star_3);
        img_star_4 = (ImageView) findViewById(R.id.img_star_4);
        img_star_5 = (ImageView) findViewById(R.id.img_star_5);

        img_top_back.setOnClickListener(this);
        img_submit.setOnClickListener(this);
        layout_title.setOnClickListener(this);
        img_star_1.setOnClickListener(this);
        img_star_2.setOnClickListener(this);
        img_star_3.setOnClickListener(this);
        img_star_4.setOnClickListener(this);
        img_star_5.setOnClickListener(this);


        //自动弹出键盘(这个或许不管用，可以试试下边的=)
        MarketUtils.showInput(mContext, this);
        //自动弹出键盘
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        et_content.requestFocus();

        //输入框监听
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as content here and shows the on icon, but the click
                // handler trims it and sends nothing.
                if (TextUtils.isEmpty(s.toString())) {//没有内容
                    img_submit.setImageResource(R.mipmap.submit_off);
                } else {//有内容
                    img_submit.setImageResource(R.mipmap.submit_on);
                }
            }
        });
    }

    //设置控件
    private void setView() {
        // A cached email in preferences saves the request; otherwise GetUsetContactEmail fills the
        // text view from the server.
        if (!TextUtils.isEmpty(sp.getString("email", ""))) {//已有邮箱，不请求
            tv_email.setText(sp.getString("email", ""));
        } else {//网络请求
            GetUsetContactEmail();
        }
        title = getResources().getString(R.string.feedback_title_1);
        tv_title_1.setText(title);

        if (star == 0) {
            layout_rating.setVisibility(View.GONE);
        } else {
            layout_rating.setVisibility(View.VISIBLE);
            setView_star();
        }
    }

    //设置评星
    private void setView_star() {
        // Lights stars 1 to star and dims the rest, e.g. star 3 turns stars 1 to 3 on and 4 to 5
        // off; a value outside 0 to 5 leaves the images as they are.
        if (star == 0) {
            img_star_1.setImageResource(R.mipmap.rating_off);
            img_star_2.setImageResource(R.mipmap.rating_off);
            img_star_3.setImageResource(R.mipmap.rating_off);
            img_star_4.setImageResource(R.mipmap.rating_off);
            img_star_5.setImageResource(R.mipmap.rating_off);
        } else if (star == 1) {
            img_star_1.setImageResource(R.mipmap.rating_on);
            img_star_2.setImageResource(R.mipmap.rating_off);
            img_star_3.setImageResource(R.mipmap.rating_off);
            img_star_4.setImageResource(R.mipmap.rating_off);
            img_star_5.setImageResource(R.mipmap.rating_off);
        } else if (star == 2) {
            img_star_1.setImageResource(R.mipmap.rating_on);
            img_star_2.setImageResource(R.mipmap.rating_on);
            img_star_3.setImageResource(R.mipmap.rating_off);
            img_star_4.setImageResource(R.mipmap.rating_off);
            img_star_5.setImageResource(R.mipmap.rating_off);
        } else if (star == 3) {
            img_star_1.setImageResource(R.mipmap.rating_on);
            img_star_2.setImageResource(R.mipmap.rating_on);
            img_star_3.setImageResource(R.mipmap.rating_on);
            img_star_4.setImageResource(R.mipmap.rating_off);
            img_star_5.setImageResource(R.mipmap.rating_off);
        } else if (star == 4) {
            img_star_1.setImageResource(R.mipmap.rating_on);
            img_star_2.setImageResource(R.mipmap.rating_on);
            img_star_3.setImageResource(R.mipmap.rating_on);
            img_star_4.setImageResource(R.mipmap.rating_on);
            img_star_5.setImageResource(R.mipmap.rating_off);
        } else if (star == 5) {
            img_star_1.setImageResource(R.mipmap.rating_on);
            img_star_2.setImageResource(R.mipmap.rating_on);
            img_star_3.setImageResource(R.mipmap.rating_on);
            img_star_4.setImageResource(R.mipmap.rating_on);
            img_star_5.setImageResource(R.mipmap.rating_on);
        }
    }

    //设置反馈图片数据
    private void setView_pic() {
        //清空数据
        layout_picture.removeAllViewsInLayout();
        //inflater实例化
        LayoutInflater inflater = LayoutInflater.from(this);
        //每行可显示数量
        int num = 4;
        //item边距和宽度
        int item_dis = MarketUtils.dip2px(mContext, 4);//item之间的边距
        // Four tiles share the screen width minus 44dp of padding and margins, e.g. a 1080 px
        // screen where 44dp is 132 px gives (1080 - 132) / 4 = 237 px per square tile.
        int item_width = (int) DoubleUtils.div((ScreenWidth - MarketUtils.dip2px(mContext, 44)), num);//item的宽度

        // Three cases: four images show four tiles and no add tile, one to three images get a
        // trailing add tile, and an empty list shows only the add tile.
        if (photoList != null && photoList.size() != 0) {//有图片
            if (photoList.size() == num) {//已经有四张图片
                //内容
                for (int i = 0; i < (photoList.size()); i++) {
                    View view = inflater.inflate(R.layout.item_moment_addpic, null);
                    RelativeLayout layout_item = (RelativeLayout) view.findViewById(R.id.layout_item);
                    ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);
                    ImageView img_del = (ImageView) view.findViewById(R.id.img_del);
                    //item的宽高
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(item_width, item_width);
                    linearParams.setMargins(0, 0, item_dis, 0);
                    layout_item.setLayoutParams(linearParams);
                    img_pic.setLayoutParams(new RelativeLayout.LayoutParams(item_width, item_width));
                    //初始化数据
                    final String path = photoList.get(i);
                    //赋值
                    Glide.with(ZalreVoApplication.getGlobalContext()).load(path).into(img_pic);
                    img_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // remove drops the first equal path; since duplicates are never added,
                            // that is this tile's image, and the row is then redrawn from the
                            // shorter list.
                            photoList.remove(path);
                            setView_pic();
                        }
                    });
                    layout_picture.addView(view);
                }
            } else {//没有四张图片,最后要添加一个默认图片
                //内容
                for (int i = 0; i < (photoList.size() + 1); i++) {
                    View view = inflater.inflate(R.layout.item_moment_addpic, null);
                    RelativeLayout layout_item = (RelativeLayout) view.findViewById(R.id.layout_item);
                    ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);
                    ImageView img_del = (ImageView) view.findViewById(R.id.img_del);
                    //item的宽高
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(item_width, item_width);
                    linearParams.setMargins(0, 0, item_dis, 0);
                    layout_item.setLayoutParams(linearParams);
                    img_pic.setLayoutParams(new RelativeLayout.LayoutParams(item_width, item_width));
                    //默认图片
                    if (i == (photoList.size())) {
                        img_pic.setImageResource(R.mipmap.addpic_default);
                        img_del.setVisibility(View.GONE);
                        img_pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkAndRequestPermission();
                            }
                        });
                    } else {
                        //初始化数据
                        final String path = photoList.get(i);
                        //赋值
                        Glide.with(ZalreVoApplication.getGlobalContext()).load(path).into(img_pic);
                        img_del.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                photoList.remove(path);
                                setView_pic();
                            }
                        });
                    }
                    layout_picture.addView(view);
                }
            }
        } else {//没图片
            //内容
            View view = inflater.inflate(R.layout.item_moment_addpic, null);
            RelativeLayout layout_item = (RelativeLayout) view.findViewById(R.id.layout_item);
            ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);
            ImageView img_del = (ImageView) view.findViewById(R.id.img_del);
            //item的宽高
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(item_width, item_width);
            linearParams.setMargins(0, 0, item_dis, 0);
            layout_item.setLayoutParams(linearParams);
            img_pic.setLayoutParams(new RelativeLayout.LayoutParams(item_width, item_width));
            //图片设置
            img_pic.setImageResource(R.mipmap.addpic_default);
            img_del.setVisibility(View.GONE);
            img_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndRequestPermission();
                }
            });
            layout_picture.addView(view);
        }
    }

    //6.0权限申请
    private void checkAndRequestPermission() {
        // Runtime permissions exist only from API 23; below that, they are granted at install
        // time, so the gallery opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> lackedPermission = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (lackedPermission.size() == 0) {//权限已经都通过了，可以将程序继续打开了
                //去选择图片
                choisePicture();
            } else {//说明有权限没有通过，需要重新申请权限
                String[] requestPermissions = new String[lackedPermission.size()];
                lackedPermission.toArray(requestPermissions);
                // Only the missing permissions are requested; the answer comes back in
                // onRequestPermissionsResult under this request code.
                requestPermissions(requestPermissions, REQUEST_CODE_ASK_PERMISSIONS_PHOTO);
            }
        } else {
            //去选择图片
            choisePicture();
        }
    }

    //用户请求权限结果的回调函数（6.0系统回调）
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_PHOTO) {//图片权限
            // An empty result means the request was interrupted, so nothing happens and the
            // refusal is not counted.
            if (!(grantResults != null && grantResults.length > 0)) {//请求权限被取消
                return;
            }
            // A single denial among the results counts as a refusal.
            boolean allow = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {//权限被拒绝
                    allow = false;
                    break;
                }
            }
            if (allow) {//权限通过
                //去选择图片
                choisePicture();
            } else {//拒绝权限
                // The first refusal only records a flag in preferences; from the second refusal
                // on, a dialog offers the app's system settings page, and nothing here resets the
                // flag.
                if (sp.getInt("permission_reject_photo", 0) == 0) {//首次
                    editor = sp.edit();
                    editor.putInt("permission_reject_photo", 1);
                    editor.apply();
                } else {//第二次
                    Dialog_Model.Builder msgDialog = new Dialog_Model.Builder(mContext);
                    msgDialog.setCannel(true);
                    msgDialog.setTitle("Allow \"ZalreVo\" to access photos on your device?");
                    msgDialog.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    msgDialog.setPositiveButton("Setting",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //去设置
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The package URI tells Settings which app's details page to
                                    // open.
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    dialogInterface.dismiss();
                                }
                            });
                    msgDialog.create().show();
                }
            }
        }
    }

    //选择图片
    private void choisePicture() {
        // The maximum covers only the remaining slots, e.g. with one image already chosen, up to
        // three more can be picked; the grid also offers a camera tile.
        PictureSelector.create(ActivityFeedback.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(4 - photoList.size())
                .imageSpanCount(4)
                .isCamera(true)
                .forResult(REQUEST_LIST_CODE);
    }

    //图片选择回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LIST_CODE) {//选择图片
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    List<LocalMedia> Alist = PictureSelector.obtainMultipleResult(data);
                    if (Alist != null && Alist.size() > 0) {
                        //往photoList里面添加图片地址
                        for (int i = 0; i < Alist.size(); i++) {
                            LocalMedia media = Alist.get(i);
                            String path = media.getRealPath();
                            // Paths already in the list are skipped, so picking the same file
                            // again does not create a second tile.
                            if (!photoList.contains(path)) {
                                photoList.add(path);
                            }
                        }
                    }
                    // The row is redrawn even when nothing was picked; the result is the same row.
                    setView_pic();
                }
            }
        }
    }

    //物理返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly, and the text and images are discarded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //网络请求

    //获取发送意见邮箱
    private void GetUsetContactEmail() {
        if (dialog_loading != null) {//菊花
            dialog_loading.create().show();
        }
        // The token comes from the base class; on failure the dialog is stopped and the base
        // callback handles the error, so the email text keeps its layout value.
        ApiClient.getApiService().GetUsetContactEmail(token).enqueue(new BaseCallback<DefaultModel>() {
            @Override
            protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel response) {
                if (dialog_loading != null) {//菊花
                    dialog_loading.DialogStop();
                }
                // A null body leaves the email text as it was.
                if (response != null) {
                    tv_email.setText(response.contact_email);
                }
            }

            @Override
            protected void onFail(Call<Result<DefaultModel>> call, Throwable t, Response<Result<DefaultModel>> response) {
                if (dialog_loading != null) {//菊花
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    //发送意见
    private void SubmitFeedback() {
        if (dialog_loading != null) {//菊花
            dialog_loading.create().show();
        }
        // Base64-encoding up to four images happens off the UI thread; enqueue is asynchronous,
        // and Retrofit on Android runs its callbacks on the main thread by default.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //图片转base64
                photo_1 = "";
                photo_2 = "";
                photo_3 = "";
                photo_4 = "";
                for (int i = 0; i < photoList.size(); i++) {
                    String path = photoList.get(i);
                    // List index 0 to 3 maps to photo_1 to photo_4. Slots beyond the list size are
                    // sent empty.
                    if (i == 0) {
                        photo_1 = MarketUtils.imageToBase64(path);
                    } else if (i == 1) {
                        photo_2 = MarketUtils.imageToBase64(path);
                    } else if (i == 2) {
                        photo_3 = MarketUtils.imageToBase64(path);
                    } else if (i == 3) {
                        photo_4 = MarketUtils.imageToBase64(path);
                    }
                }

                // title is read when this thread runs, so it is whatever the receiver last set;
                // content was read on click.
                ApiClient_100.getApiService().SubmitFeedback(token, title, content, photo_1, photo_2, photo_3, photo_4)
                        .enqueue(new BaseCallback<Void>() {
                            @Override
                            protected void onSuccess(Call<Result<Void>> call, Void response) {
                                if (dialog_loading!=null){
                                    dialog_loading.DialogStop();
                                }
                                Toast.makeText(mContext, getString(R.string.success), Toast.LENGTH_SHORT).show();
                                // Both callbacks re-enable the submit control, so a failed send
                                // can be retried; on success the screen also closes.
                                img_submit.setClickable(true);
                                finish();
                            }
                            @Override
                            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                                if (dialog_loading!=null){
                                    dialog_loading.DialogStop();
                                }
                                super.onFail(call, t, response);
                                img_submit.setClickable(true);
                            }
                        });
            }
        }).start();
    }


    //点击事件
    @Override
    public void onClick(View v) {
        if (v == img_submit) {//发送
            // Empty or whitespace-only text returns here before the control is disabled, so no
            // request is sent.
            content = et_content.getEditableText().toString().trim();
            if (TextUtils.isEmpty(content)) {//没有输入内容
                return;
            }
            // Disabled before the request so repeated taps cannot send duplicates; the submit
            // callbacks enable it again.
            img_submit.setClickable(false);
            SubmitFeedback();
        } else if (v == img_top_back) {//后退
            finish();
        } else if (v == layout_title) {//选择标题
            // The dialog returns no result here; a title choice reaches this screen only through a
            // broadcast with the feedback_title action.
            Dialog_FeedbackTitle.Builder msgDialog = new Dialog_FeedbackTitle.Builder(mContext);
            msgDialog.setCannel(true);
            msgDialog.create().show();
        } else if (v == img_star_1) {//1
            // Each star sets the rating to its own position, so tapping the lit star again keeps
            // the same value.
            star = 1;
            setView_star();
        } else if (v == img_star_2) {//2
            star = 2;
            setView_star();
        } else if (v == img_star_3) {//3
            star = 3;
            setView_star();
        } else if (v == img_star_4) {//4
            star = 4;
            setView_star();
        } else if (v == img_star_5) {//5
            star = 5;
            setView_star();
        }
    }

    //标题变更接收广播
    public class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zalrevo.app.feedback_title")) {
                // A missing index defaults to 1 and selects the first title; a value outside 1 to
                // 4 keeps the previous title, which is then shown again unchanged.
                int index = intent.getIntExtra("index", 1);
                if (index == 1) {
                    title = getResources().getString(R.string.feedback_title_1);
                } else if (index == 2) {
                    title = getResources().getString(R.string.feedback_title_2);
                } else if (index == 3) {
                    title = getResources().getString(R.string.feedback_title_3);
                } else if (index == 4) {
                    title = getResources().getString(R.string.feedback_title_4);
                }
                tv_title_1.setText(title);
            }
        }
    }
}
