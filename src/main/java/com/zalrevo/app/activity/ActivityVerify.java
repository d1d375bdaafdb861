/*
 * Lets the user submit a camera photo for profile verification. On create it fetches the
 * verification status and the stored photo URL, and setView chooses the message, button text and
 * image for status 0, 2 or 3. Tapping the photo in status 0 or 3 checks the camera permission and
 * then opens PictureSelector's camera; the result is displayed and Base64-encoded into photo.
 * Tapping Verify with a non-empty photo posts it through ApiClient_100, saves verified = 2 in
 * preferences, broadcasts a profile refresh and closes the screen.
 */
package com.zalrevo.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.R;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.model.DefaultModel;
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

public class ActivityVerify extends ActivityBase implements View.OnClickListener{
    private ImageView img_photo, img_del;
    private TextView tv_message,tv_verify;
    /**
     * Server status; 0 and 3 allow taking a photo, 2 shows the pending state, and a successful
     * submit records 2 locally.
     */
    private int verified;
    private String verify_photo;
    /**
     * Request code given to PictureSelector and matched in onActivityResult.
     */
    private static final int REQUEST_CAMERA_CODE = 0;
    /**
     * Request code for the runtime camera permission prompt, matched in
     * onRequestPermissionsResult.
     */
    private int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Base64 of the captured image; while empty, both Verify and delete do nothing.
     */
    private String photo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_verify);
        LinearLayout layout = (LinearLayout)this.findViewById(R.id.layout);
        this.SetContentLayout(layout);
        super.showTopLayout(true);
        super.SetNavTitle("Verify Your Profile");
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.top_back);
        super.onCreate(savedInstanceState);
        this.initView();
        this.GetProfileVerifyStatus();
    }

    private void initView() {
        this.img_photo = (ImageView) this.findViewById(R.id.img_photo);
        this.img_del = (ImageView) this.findViewById(R.id.img_del);
        this.tv_message = (TextView) this.findViewById(R.id.tv_message);
        this.tv_verify = (TextView) this.findViewById(R.id.tv_verify);

        this.img_photo.setOnClickListener(this);
        this.img_del.setOnClickListener(this);
        this.tv_verify.setOnClickListener(this);
    }

    private void GetProfileVerifyStatus() {
        if (dialog_loading != null) {
            this.dialog_loading.create().show();
        }
        // Status is loaded only here, at creation; a null response closes the dialog without
        // calling setView, so the layout keeps its initial look.
        Call<Result<DefaultModel>> call = ApiClient.getApiService().GetProfileVerifyStatus(token);
        call.enqueue(new BaseCallback<DefaultModel>() {
            @Override
            protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                if (response != null) {
                    verified = response.verified;
                    verify_photo = response.verify_photo;
                    setView();
                }
            }

            @Override
            protected void onFail(Call<Result<DefaultModel>> call, Throwable t, Response<Result<DefaultModel>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // The dialog is stopped first, then the base callback's own failure handling runs.
                super.onFail(call, t, response);
            }
        });
    }

    private void ProfileVerify() {
        if (dialog_loading != null) {
            this.dialog_loading.create().show();
        }
        // The whole Base64 image is sent as a request parameter together with the token.
        Call<Result<Void>> call = ApiClient_100.getApiService().ProfileVerifyRequest(token,photo);
        call.enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                Toast.makeText(mContext, getString(R.string.success), Toast.LENGTH_SHORT).show();
                // Storing 2 matches the pending state setView shows for status 2, without another
                // status request.
                editor = sp.edit();
                editor.putInt("verified", 2);
                editor.apply();
                Intent intent = new Intent();
                // The refresh broadcast goes out before finish so listeners for this action can
                // reload the profile.
                intent.setAction("com.zalrevo.app.refreshmyprofile");
                sendBroadcast(intent);

                finish();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    private void setView() {
        // Only statuses 0, 2 and 3 change the views; any other value leaves them as laid out.
        // Statuses 0 and 3 show the take-a-photo placeholder, and 2 shows the uploaded photo.
        int default_img_res_id = R.mipmap.verify_take_a_photo;

        if (this.verified == 0) {
            this.tv_message.setText(getString(R.string.verify_msg_1));
            this.tv_message.setTextColor(getResources().getColor(R.color.black));
            this.tv_verify.setText(getString(R.string.verify));
            this.tv_verify.setBackgroundResource(R.drawable.bg_yuanjiao_gray_1);

            // GlideRoundTransform(4) rounds the corners; loading with the application context
            // keeps the request independent of this activity's lifecycle.
            RequestOptions options = new RequestOptions().transform(new GlideRoundTransform(4));
            Glide.with(ZalreVoApplication.getGlobalContext())
                    .load(default_img_res_id)
                    .apply(options)
                    .into(this.img_photo);
            this.img_del.setVisibility(View.GONE);
        } else if (this.verified == 2) {
            this.tv_message.setText(getString(R.string.verify_msg_1));
            this.tv_message.setTextColor(getResources().getColor(R.color.black));
            this.tv_verify.setText("Verification Pending");
            this.tv_verify.setBackgroundResource(R.drawable.bg_yuanjiao_gray_1);
            this.img_del.setVisibility(View.GONE);
            // With an empty URL the image view keeps whatever it already shows; the placeholder
            // covers the wait while the URL loads.
            if (!TextUtils.isEmpty(this.verify_photo)) {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.bg_yuanjiao_gray)
                        .transform(new GlideRoundTransform(4));
                Glide.with(ZalreVoApplication.getGlobalContext())
                        .load(this.verify_photo)
                        .apply(options)
                        .into(this.img_photo);
            }
        } else if (this.verified == 3) {
            this.tv_message.setText(getString(R.string.verify_msg_2));
            this.tv_message.setTextColor(getResources().getColor(R.color.textcolor_red_1));
            this.tv_verify.setText("Verify Again");
            this.tv_verify.setBackgroundResource(R.drawable.bg_yuanjiao_gray_1);

            RequestOptions options = new RequestOptions().transform(new GlideRoundTransform(4));
            Glide.with(ZalreVoApplication.getGlobalContext())
                    .load(default_img_res_id)
                    .apply(options)
                    .into(this.img_photo);
            this.img_del.setVisibility(View.GONE);
        }
    }

    @Override
    public void TopLeftButtonClick() {
        this.finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    private void checkAndRequestPermission() {
        // Before API 23 permissions are granted at install time, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> lacksPermissions = new ArrayList<>();

            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                lacksPermissions.add(Manifest.permission.CAMERA);
            }
            // 判断缺少的权限，有的话，请求系统弹框进行请求
            if (lacksPermissions.size() == 0) {// 权限都已经有了
                choisePicture();
            } else {
                // The list becomes the array requestPermissions needs; the answer arrives in
                // onRequestPermissionsResult with the same code.
                String[] requestPermissions = new String[lacksPermissions.size()];
                lacksPermissions.toArray(requestPermissions);
                requestPermissions(requestPermissions, REQUEST_CODE_ASK_PERMISSIONS);
            }
        } else {
            choisePicture();
        }
    }

    private void choisePicture() {
        // Opens the camera for images only; the captured file comes back in onActivityResult under
        // REQUEST_CAMERA_CODE.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(REQUEST_CAMERA_CODE);
    }

    @Override
    public void onClick(View v) {
        if (v == this.img_photo) {    //拍照
            // In status 2 tapping the photo does nothing, so a pending photo cannot be replaced
            // from here.
            if (this.verified == 0 || this.verified == 3) {
                this.checkAndRequestPermission();
            }
        } else if (v == this.img_del) { //删除图片
            // Emptying photo also stops Verify from submitting, since Verify checks photo is
            // non-empty.
            if (!TextUtils.isEmpty(this.photo)) {
                this.photo = "";
                this.img_del.setVisibility(View.GONE);
                this.img_photo.setImageResource(R.mipmap.verify_take_a_photo);
            }
        } else if (v == this.tv_verify) {   //verify
            if (!TextUtils.isEmpty(this.photo)) {  //verify 请求
                this.ProfileVerify();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // 有权限没有通过，需要用户打开配置
        if (requestCode == this.REQUEST_CODE_ASK_PERMISSIONS) {
            boolean flag = true;
            // An empty grantResults array leads to no action; one denied entry is enough to treat
            // the request as refused.
            if (grantResults != null && grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {//只需要有一个被拒绝，就算未通过
                        flag = false;
                        break;
                    }
                }
                //如果都通过了，接着就可以拍照了
                if (flag) {
                    this.choisePicture();
                } else {
                    // The first refusal only records permission_reject_camera = 1; from the second
                    // refusal on, a dialog offers to open the system settings page for this app.
                    int is_reject_first = sp.getInt("permission_reject_camera", 0);
                    if (is_reject_first == 0) {
                        editor = sp.edit();
                        editor.putInt("permission_reject_camera", 1);
                        editor.apply();
                    } else {
                        Dialog_Model.Builder builder =
                                new Dialog_Model.Builder(mContext);
                        builder.setCannel(true);
                        builder.setTitle("Allow \"ZalreVo\" to access camera on your device?");
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A package: URI with this app's package name points the settings
                                // screen at this app.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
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
        // Only a successful camera result is handled; a cancel leaves the current image and photo
        // unchanged.
        if (requestCode == REQUEST_CAMERA_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0) {
                    // Only the first selected item is used, even if several are returned.
                    String realPath = selectList.get(0).getRealPath();
                    RequestOptions options = new RequestOptions().transform(new GlideRoundTransform(4));
                    Glide.with(ZalreVoApplication.getGlobalContext())
                            .load(realPath)
                            .apply(options)
                            .into(this.img_photo);
                    this.img_del.setVisibility(View.VISIBLE);
                    this.img_del.setImageResource(R.mipmap.ic_cancel);

                    // The purple background marks Verify as usable now that a photo exists.
                    this.tv_verify.setBackgroundResource(R.drawable.bg_yuanjiao_purple);

                    // photo is the Base64 text that ProfileVerify later submits; it is encoded
                    // here on the UI thread when the result arrives.
                    this.photo = MarketUtils.imageToBase64(realPath);
                }
            }
        }
    }
}
