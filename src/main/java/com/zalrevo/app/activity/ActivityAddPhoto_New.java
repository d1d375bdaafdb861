/*
 * Runs a one-photo upload screen where the user picks an image from the gallery, which is encoded
 * and sent to the server, then continues to the main or VPN screen. The photo list is loaded from
 * the "photos" preference, and the status field decides what setView shows. The picker result in
 * onActivityResult sets status 1 and starts UpdatePhotos. Its callback sets status 3 or 2 and
 * refreshes the view. Delete and submit act only on the first entry of photoList. Submit goes
 * through AgreetosRequest and then GetUserInfo when the user has not agreed yet; otherwise it
 * navigates straight from stored preferences.
 */
package com.zalrevo.app.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.R;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.model.PhotoInfo;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.ApiClient_100;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.utils.GlideEngine;
import com.zalrevo.app.utils.GlideRoundTransform;
import com.zalrevo.app.utils.MarketUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles all taps itself through onClick, comparing the clicked view against the stored widget
 * fields.
 */
public class ActivityAddPhoto_New extends ActivityBase implements View.OnClickListener {
    /**
     * Holds the photos shown and uploaded. An entry of type 1 is a local file read through path,
     * and an entry of type 2 is a server photo loaded from url. Entries of other types are sent by
     * id.
     */
    private List<PhotoInfo> photoList;

    private RelativeLayout layout_photo;        //选择照片
    private ImageView img_add;                  //加号图片
    private ImageView img_photo;                //照片
    private ImageView img_del;                  //删除按钮
    private ImageView img_mengban;              //蒙版图片
    private ImageView img_loading;              //加载图片
    private TextView tv_info;                   //提示信息

    private TextView tv_submit;

    /**
     * Passed to PictureSelector.forResult and matched again in onActivityResult to recognise the
     * gallery result.
     */
    private static final int REQUEST_LIST_CODE = 0;

    /**
     * Sent with the permission request and checked in onRequestPermissionsResult, so both sides
     * must use this same value.
     */
    private int REQUEST_CODE_ASK_PERMISSIONS_PHOTO = 124;

    private int status = 0; //0：等待上传    1：正在上传    2：上传失败  3：上传成功

    /**
     * One upload slot per list index, up to six. Each slot holds either a Base64 image or a photo
     * id as text; slots with no entry stay empty strings.
     */
    private String photo_1 = "";
    private String photo_2 = "";
    private String photo_3 = "";
    private String photo_4 = "";
    private String photo_5 = "";
    private String photo_6 = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_addphoto_new);

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        SetContentLayout(layout);

        super.showTopLayout(true);
        super.onCreate(savedInstanceState);

        // The saved JSON decides the starting state: any stored photo starts the screen in state
        // 3, so the submit button is active at once. The null check covers a parse that yields no
        // list.
        String temp = sp.getString("photos", "");
        if (!TextUtils.isEmpty(temp)) {
            photoList = MarketUtils.GetPhotoListByJson(temp);
        } else {
            photoList = new ArrayList<PhotoInfo>();
        }
        if (photoList != null && photoList.size() != 0) {
            status = 3;
        } else {
            status = 0;
        }

        initView();

        setView();

        // An is_agreed value of 0 marks the first-run flow: it changes the title and button text
        // and sends a log entry. A later submit from this state goes through AgreetosRequest.
        if (sp.getInt("is_agreed", 0) == 0) {
            super.setTopTitle("Last Step");
            tv_submit.setText("OK, Let's Meet!");
            RecodeLog();
        } else {
            super.setTopTitle("Photo Required");
            tv_submit.setText("Continue");
        }
    }

    /***
     * 初始化
     */
    private void initView() {
        layout_photo = (RelativeLayout) findViewById(R.id.layout_photo);
        img_add = (ImageView) findViewById(R.id.img_add);
        img_photo = (ImageView) findViewById(R.id.img_photo);
        img_del = (ImageView) findViewById(R.id.img_del);
        img_mengban = (ImageView) findViewById(R.id.img_mengban);
        img_loading = (ImageView) findViewById(R.id.img_loading);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        img_add.setOnClickListener(this);
        img_photo.setOnClickListener(this);
        img_del.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    /***
     * 根据状态设置视图
     */
    private void setView() {
        // The faded submit background is used in states 0, 1 and 2, and the full one only in state
        // 3. This matches onClick, which ignores submit taps while uploading or after a failure.
        if (status == 0) {
            img_add.setVisibility(View.VISIBLE);
            img_photo.setVisibility(View.GONE);
            img_del.setVisibility(View.GONE);
            img_mengban.setVisibility(View.GONE);
            img_loading.setVisibility(View.GONE);
            tv_info.setVisibility(View.GONE);
            tv_submit.setBackgroundResource(R.drawable.bg_yuanjiao_purple_alpha_50);
        } else {
            img_add.setVisibility(View.GONE);
            img_photo.setVisibility(View.VISIBLE);

            //显示照片
            if (photoList != null && photoList.size() > 0) {
                PhotoInfo model = photoList.get(0);
                // Only the first entry is drawn, with corners rounded by 4. Local picks load from
                // the file path and server photos from the URL. An entry of any other type leaves
                // the image as it was.
                if (model.type == 1) {
                    RequestOptions options = new RequestOptions().transform(new GlideRoundTransform(4));
                    Glide.with(ZalreVoApplication.getGlobalContext())
                            .load(model.path)
                            .apply(options)
                            .into(img_photo);
                } else if (model.type == 2) {
                    RequestOptions options = new RequestOptions().transform(new GlideRoundTransform(4));
                    Glide.with(ZalreVoApplication.getGlobalContext())
                            .load(model.url)
                            .apply(options)
                            .into(img_photo);
                }
            }

            if (status == 1) {
                img_del.setVisibility(View.GONE);
                img_mengban.setVisibility(View.VISIBLE);
                img_loading.setVisibility(View.VISIBLE);
                tv_info.setVisibility(View.GONE);

                // Restarted on every call with state 1, with a linear interpolator so the spinner
                // turns at a steady speed instead of easing in and out.
                Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.turnaround);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                img_loading.startAnimation(operatingAnim);

                tv_submit.setBackgroundResource(R.drawable.bg_yuanjiao_purple_alpha_50);
            } else if (status == 2) {
                img_del.setVisibility(View.VISIBLE);
                img_mengban.setVisibility(View.GONE);
                img_loading.setVisibility(View.GONE);
                tv_info.setVisibility(View.VISIBLE);

                // Stops the spinner started in state 1. Hiding the view alone does not end its
                // animation.
                img_loading.clearAnimation();

                tv_submit.setBackgroundResource(R.drawable.bg_yuanjiao_purple_alpha_50);
            } else if (status == 3) {
                img_del.setVisibility(View.VISIBLE);
                img_mengban.setVisibility(View.GONE);
                img_loading.setVisibility(View.GONE);
                tv_info.setVisibility(View.GONE);

                img_loading.clearAnimation();

                tv_submit.setBackgroundResource(R.drawable.bg_yuanjiao_purple);
            }
        }
    }

    /***
     * 申请权限
     */
    private void checkAndRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Collects only the permissions not yet granted. For example, if read is granted and
            // write is not, the request array has length 1.
            List<String> lackedPermission = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // 权限都已经有了，那么直接打开相册

            if (lackedPermission.size() == 0) {
                choisePicture();
            } else {
                // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就打开相册。
                String[] requestPermissions = new String[lackedPermission.size()];
                lackedPermission.toArray(requestPermissions);
                requestPermissions(requestPermissions, REQUEST_CODE_ASK_PERMISSIONS_PHOTO);
            }

        } else {
            // 低于23 不需要动态权限
            choisePicture();
        }
    }

    /***
     * 打开相册选择照片
     */
    private void choisePicture() {
        // maxSelectNum(1) means the result normally carries a single image, which is the one
        // setView displays from index 0.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine()) //设置自定义的GlideEngine 展示框架
                .maxSelectNum(1) //最多选择几张
                .imageSpanCount(4) //每行几列
                .isCamera(true) //显示相机
                .forResult(REQUEST_LIST_CODE);
    }

    /***
     * 上传图片到服务器
     */
    private void UpdatePhotos() {
        // Clears the slots first so values from an earlier upload are not sent again when the list
        // is now shorter.
        photo_1 = "";
        photo_2 = "";
        photo_3 = "";
        photo_4 = "";
        photo_5 = "";
        photo_6 = "";
        // The Base64 encoding of local files runs on this worker thread; the request is then
        // queued from here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: a list of [local file, server photo with id 17] gives photo_1 as the
                // Base64 text and photo_2 as "17", and the other four stay empty. Indices above 5
                // are skipped.
                for (int i = 0; i < photoList.size(); i++) {
                    PhotoInfo model = photoList.get(i);
                    if (i == 0) {
                        if (model.type == 1) {
                            photo_1 = MarketUtils.imageToBase64(model.path);
                        } else {
                            photo_1 = String.valueOf(model.id);
                        }
                    } else if (i == 1) {
                        if (model.type == 1) {
                            photo_2 = MarketUtils.imageToBase64(model.path);
                        } else {
                            photo_2 = String.valueOf(model.id);
                        }
                    } else if (i == 2) {
                        if (model.type == 1) {
                            photo_3 = MarketUtils.imageToBase64(model.path);
                        } else {
                            photo_3 = String.valueOf(model.id);
                        }
                    } else if (i == 3) {
                        if (model.type == 1) {
                            photo_4 = MarketUtils.imageToBase64(model.path);
                        } else {
                            photo_4 = String.valueOf(model.id);
                        }
                    } else if (i == 4) {
                        if (model.type == 1) {
                            photo_5 = MarketUtils.imageToBase64(model.path);
                        } else {
                            photo_5 = String.valueOf(model.id);
                        }
                    } else if (i == 5) {
                        if (model.type == 1) {
                             photo_6 = MarketUtils.imageToBase64(model.path);
                        } else {
                            photo_6 = String.valueOf(model.id);
                        }
                    }
                }

                ApiClient_100.getApiService().UpDatePhotos(token, photo_1, photo_2, photo_3, photo_4, photo_5, photo_6).enqueue(new BaseCallback<UserInfo>() {
                    @Override
                    protected void onSuccess(Call<Result<UserInfo>> call, UserInfo userInfo) {
                        // Status becomes 3 even when userInfo is null. The view is refreshed either
                        // way, but photoList is only reloaded when the server returns a user.
                        status = 3;

                        if (userInfo != null) {
                            MarketUtils.SaveUserInfo(sp, userInfo);

                            String temp = sp.getString("photos", "");
                            photoList = MarketUtils.GetPhotoListByJson(temp);
                        }

                        setView();
                    }

                    @Override
                    protected void onFail(Call<Result<UserInfo>> call, Throwable e, Response<Result<UserInfo>> response) {
                        // State 2 shows the delete button and the info text. Submit stays blocked
                        // until the photo is deleted, or replaced by tapping it to pick another.
                        status = 2;

                        setView();

                        super.onFail(call, e, response);
                    }
                });
            }
        }).start();
    }

    /***
     * 删除图片
     */
    private void DeletePhoto(int id) {
        // The loading dialog opened here is stopped in both callbacks, whatever the outcome.
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }

        ApiClient.getApiService().DeletePhotos(token, String.valueOf(id)).enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo userInfo) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }

                // On success the list is rebuilt from the preferences that SaveUserInfo just
                // wrote, and the state returns to 0 so the add placeholder shows. A null user
                // closes the dialog but leaves the view unchanged.
                if (userInfo != null) {
                    MarketUtils.SaveUserInfo(sp, userInfo);

                    String temp = sp.getString("photos", "");
                    photoList = MarketUtils.GetPhotoListByJson(temp);

                    status = 0;

                    setView();
                }
            }

            @Override
            protected void onFail(Call<Result<UserInfo>> call, Throwable e, Response<Result<UserInfo>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }

                super.onFail(call, e, response);
            }
        });
    }

    /***
     * 同意条约接口
     */
    private void AgreetosRequest() {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }

        // On success the loading dialog stays open. GetUserInfo's callbacks close it, so the two
        // calls share one dialog.
        ApiClient.getApiService().AgreetosRequest(token).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void aVoid) {
                GetUserInfo();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable e, Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }

                super.onFail(call, e, response);
            }
        });
    }

    /***
     * 获取个人信息
     */
    private void GetUserInfo() {
        ApiClient.getApiService().GetUserInfo(token).enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo userInfo) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }

                if (userInfo == null) {
                    return;
                }

                // A user with plus.is_vpn set to 1 is sent to ActivityVPN with the name. The user
                // info is not saved and this screen is not finished, so it stays below. Any other
                // user is saved before ActivityMain opens and this screen closes.
                if (userInfo.plus != null && userInfo.plus.is_vpn == 1) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ActivityVPN.class);
                    intent.putExtra("nickname", userInfo.name);
                    startActivity(intent);
                } else {
                    MarketUtils.SaveUserInfo(sp, userInfo);

                    Intent intent = new Intent(mContext, ActivityMain.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            protected void onFail(Call<Result<UserInfo>> call, Throwable e, Response<Result<UserInfo>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }

                super.onFail(call, e, response);
            }
        });
    }

    /***
     * 记录日志
     */
    private void RecodeLog() {
        // The request is sent and its result is not used. A failure goes to BaseCallback's own
        // onFail, since this callback does not override it.
        ApiClient.getApiService().RecodeLog(token, "ActivityAddPhoto_New").enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void aVoid) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == tv_submit) {
            // Submit does nothing with no photo, or in states 1 and 2. After these checks it only
            // runs in states 0 and 3.
            if (photoList == null || photoList.size() == 0) {
                return;
            }

            if (status == 1 || status == 2) {
                return;
            }

            if (sp.getInt("is_agreed", 0) == 0) {
                //点击同意条约
                AgreetosRequest();
            } else {
                // In the agreed branch, navigation is decided from the stored is_vpn and nickname
                // preferences alone, without a network call.
                if (sp.getInt("is_vpn", 0) == 1) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ActivityVPN.class);
                    intent.putExtra("nickname", sp.getString("nickname", ""));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ActivityMain.class);
                    startActivity(intent);
                    finish();
                }
            }
        } else if (v == img_del) {
            if (photoList != null && photoList.size() > 0) {
                // Deletion always targets the first entry's id, matching the single photo shown.
                DeletePhoto(photoList.get(0).id);
            }
        } else if (v == img_add || v == img_photo) {
            // Tapping either the placeholder or an existing photo reopens the picker. A new pick
            // replaces the whole list.
            checkAndRequestPermission();
        }
    }

    //禁止返回按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_PHOTO) {
            // An empty grantResults array does nothing. A single denied permission counts as
            // refusal for the whole request.
            if (grantResults != null && grantResults.length > 0) {
                boolean allowed = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
                if (allowed) {
                    choisePicture();
                } else {
                    // The first refusal is only recorded in permission_reject_photo. Each later
                    // refusal shows a dialog whose Setting button opens this app's details page in
                    // system settings.
                    if (sp.getInt("permission_reject_photo", 0) == 0) {
                        editor = sp.edit();
                        editor.putInt("permission_reject_photo", 1);
                        editor.apply();
                    } else {
                        Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                        builder.setCannel(true);
                        builder.setTitle("Allow " + "\"ZalreVo\"" + " to access photos on your device?");
                        builder.setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        builder.setPositiveButton("Setting",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent packageURI = new Intent();
                                        packageURI.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        packageURI.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(packageURI);

                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the list and state as they were.
        if (requestCode == REQUEST_LIST_CODE && resultCode == RESULT_OK && data != null) {
            // The list is replaced before checking sizes, so rejected picks leave it empty rather
            // than keeping the previous photo.
            photoList = new ArrayList<PhotoInfo>();

            List<LocalMedia> temp = PictureSelector.obtainMultipleResult(data);

            boolean isTooSmall = false;

            for (int i = 0; i < temp.size(); i ++) {
                PhotoInfo model = new PhotoInfo();
                model.type = 1;
                model.path = temp.get(i).getRealPath();

                // A true result rejects the photo as too small, going by the dialog text below,
                // and the photo is not added.
                if (MarketUtils.CheckPhotoWidthAndHeight(model.path)) {
                    isTooSmall = true;
                } else {
                    photoList.add(model);
                }
            }
            
            // Example: the single picked photo is too small, so photoList ends up empty and the
            // dialog shows. The state and view are unchanged, and submit then returns early
            // because the list is empty.
            if (isTooSmall) {
                Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                builder.setCannel(false);
                builder.setTitle("Too Small");
                builder.setMessage("Photos must be larger than 300 x 300 pixels");
                builder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else {
                // State 1 is set and drawn before UpdatePhotos starts, so the spinner and the
                // faded button show while the image is being encoded.
                status = 1;
                setView();

                UpdatePhotos();
            }
        }
    }
}
