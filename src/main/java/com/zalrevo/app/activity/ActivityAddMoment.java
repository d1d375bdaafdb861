/*
 * Lets the user compose a moment (text plus up to four photos), with an anonymous switch and a
 * location line that can be removed, and then uploads it. The user's picks from PictureSelector
 * land in onActivityResult, which adds them to photoList; setView_pic rebuilds the thumbnail row
 * from that list and is called again after every add or delete. The post button is enabled only
 * when there is text or at least one photo. Posting encodes the photos to Base64 on a worker
 * thread and sends them with the text and the two flags in one API call. A successful post sends a
 * broadcast and closes the screen.
 */
package com.zalrevo.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.R;
import com.zalrevo.app.common.Dialog_AnonymousTip;
import com.zalrevo.app.common.Dialog_Model;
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

/**
 * Handles every tap itself through onClick, which compares the tapped view against the cached
 * image fields.
 */
public class ActivityAddMoment extends ActivityBase implements View.OnClickListener{
    private RelativeLayout container;
    private ImageView img_close,img_post,img_location_close,img_anonymous;
    private EditText et_content;
    private LinearLayout layout_picture,layout_location;
    /**
     * Local file paths of the chosen photos, in display and upload order. Adds go through a
     * contains check, so the list holds no duplicate paths, and choisePicture caps new picks so it
     * holds at most four.
     */
    private ArrayList<String> photoList;
    private TextView tv_location;

    /**
     * Measured once in onCreate and used only to size the thumbnail tiles.
     */
    private int ScreenWidth;
    /**
     * Must stay equal to the literal 124 matched in onRequestPermissionsResult.
     */
    private int REQUEST_CODE_ASK_PERMISSIONS_PHOTO = 124;
    private static final int REQUEST_LIST_CODE = 0;
    /**
     * Sent with the post: 1 for anonymous, 0 otherwise, toggled by img_anonymous.
     */
    private int anonymous = 0;
    /**
     * Sent with the post. Starts at 1 and becomes 0 once the location row is closed; nothing on
     * this screen sets it back.
     */
    private int display_location = 1;
    /**
     * Trimmed text captured when the post button is tapped, so edits made during the upload are
     * not sent.
     */
    private String moment;
    /**
     * photo_1 to photo_4 hold the Base64 form of each photo for the request; an unused slot stays
     * an empty string.
     */
    private String photo_1 = "";
    private String photo_2 = "";
    private String photo_3 = "";
    private String photo_4 = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView, so this call
        // cannot move below it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_addmoment);
        container = (RelativeLayout) findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(false);
        super.onCreate(savedInstanceState);
        // The list must exist before setView_pic runs, since that method reads its size.
        photoList = new ArrayList<>();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        ScreenWidth = wm.getDefaultDisplay().getWidth();
        initView();
        setView();
        // Builds the first thumbnail row: with an empty list this is a single add-photo tile, and
        // the post icon starts off.
        setView_pic();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returns true only if the soft keyboard was open and has been hidden; it then shows it
        // again at once. The result is not used here.
        isKeyboardVisbility(mContext,et_content );
    }

    private void initView(){
        img_close = (ImageView)findViewById(R.id.img_close);
        img_post = (ImageView)findViewById(R.id.img_post);
        et_content = (EditText)findViewById(R.id.et_content);
        layout_picture = (LinearLayout)findViewById(R.id.layout_picture);
        layout_location = (LinearLayout)findViewById(R.id.layout_location);
        tv_location = (TextView)findViewById(R.id.tv_location);
        img_location_close =(ImageView)findViewById(R.id.img_location_close) ;
        img_anonymous = (ImageView)findViewById(R.id.img_anonymous);

        img_close.setOnClickListener(this);
        img_post.setOnClickListener(this);
        img_location_close.setOnClickListener(this);
        img_anonymous.setOnClickListener(this);
        // Focus is taken at once so the text field is active when the screen opens.
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        et_content.requestFocus();

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the rule in setView_pic: the post icon is on when there is text or at
                // least one photo. This check uses the raw text without trimming, so text of only
                // spaces also turns it on.
                if (TextUtils.isEmpty(editable.toString())){
                    if (photoList == null ||photoList.size() == 0){
                        img_post.setImageResource(R.mipmap.moment_post_off);
                    }else {
                        img_post.setImageResource(R.mipmap.moment_post_on);
                    }
                }else {
                    img_post.setImageResource(R.mipmap.moment_post_on);
                }
            }
        });
    }

    private void setView(){
        // Location comes from saved preferences and is shown as "city, state"; it is only
        // displayed, and the post sends display_location, not these strings.
        String city_name  = sp.getString("city_name","");
        String state_name = sp.getString("state_name","");
        tv_location.setText(city_name+", "  +state_name);
    }

    /**
     * Rebuilds the whole thumbnail row from photoList. It is called from onCreate, from each
     * delete button and after picking, so the row always matches the list.
     */
    private void setView_pic(){
        if (photoList !=null && photoList.size()!=0){
            img_post.setImageResource(R.mipmap.moment_post_on);
        }else if (TextUtils.isEmpty(et_content.getEditableText().toString().trim())){
            img_post.setImageResource(R.mipmap.moment_post_off);
        }else {
            img_post.setImageResource(R.mipmap.moment_post_on);
        }
        // Old tiles are dropped first; without this, each rebuild would add its tiles after the
        // previous ones.
        layout_picture.removeAllViewsInLayout();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Four tiles share the screen width left after a margin of 44 is subtracted. For example,
        // if dip2px turns 44 into 132 pixels on a 1080-pixel screen, each tile is 237 pixels
        // square.
        int width = (int)DoubleUtils.div(ScreenWidth-MarketUtils.dip2px(mContext,44),4);
        if (photoList!=null && photoList.size()!=0){
            // With four photos the row is full, so only photo tiles are drawn and no add tile
            // appears.
            if (photoList.size()==4){
                for (int i=0;i<photoList.size();i++){
                    final View v = inflater.inflate(R.layout.item_moment_addpic,null);
                    RelativeLayout layout_item = (RelativeLayout)v.findViewById(R.id.layout_item);
                    ImageView img_pic = (ImageView) v.findViewById(R.id.img_pic);
                    ImageView img_del = (ImageView) v.findViewById(R.id.img_del);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            width,width);        // 控制图片的宽高
                    layoutParams.setMargins(0, 0, MarketUtils.dip2px(mContext,4), 0); // 控制图片之间的间距
                    layout_item.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, width);
                    img_pic.setLayoutParams(imageParams);

                    final String path = photoList.get(i);
                    Glide.with(ZalreVoApplication.getGlobalContext()).load(path).into(img_pic);//显示图片
                    img_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by path. Paths are unique in the list, so exactly this photo
                            // goes, and the rebuild then shows an add tile again.
                            photoList.remove(path);
                            setView_pic() ;
                        }
                    });
                    layout_picture.addView(v);
                }
            }else {
                // With one to three photos, one extra pass draws the add tile last. For example,
                // two photos give three passes: i = 0 and 1 are photos, and i = 2 is the add tile.
                for (int i=0;i<photoList.size()+1;i++){
                    final View v = inflater.inflate(R.layout.item_moment_addpic,null);
                    RelativeLayout layout_item = (RelativeLayout)v.findViewById(R.id.layout_item);
                    ImageView img_pic = (ImageView) v.findViewById(R.id.img_pic);
                    ImageView img_del = (ImageView) v.findViewById(R.id.img_del);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            width,width);        // 控制图片的宽高
                    layoutParams.setMargins(0, 0, MarketUtils.dip2px(mContext,4), 0); // 控制图片之间的间距
                    layout_item.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, width);
                    img_pic.setLayoutParams(imageParams);
                    // The index equal to the list size is the pass past the last photo, which is
                    // the add tile.
                    if (i==photoList.size()){
                        img_pic.setImageResource(R.mipmap.addpic_default);
                        // The add tile has nothing to delete, so its delete icon is hidden.
                        img_del.setVisibility(View.GONE);
                        img_pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkAndRequestPermission();
                            }
                        });
                    }else {
                        final String path = photoList.get(i);
                        Glide.with(ZalreVoApplication.getGlobalContext()).load(path).into(img_pic);//显示图片
                        img_del.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                photoList.remove(path);
                                setView_pic() ;
                            }
                        });
                    }
                    layout_picture.addView(v);
                }
            }
        }else {
            final View v = inflater.inflate(R.layout.item_moment_addpic,null);
            RelativeLayout layout_item = (RelativeLayout)v.findViewById(R.id.layout_item);
            ImageView img_pic = (ImageView) v.findViewById(R.id.img_pic);
            ImageView img_del = (ImageView) v.findViewById(R.id.img_del);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    width,width);        // 控制图片的宽高
            layoutParams.setMargins(0, 0, MarketUtils.dip2px(mContext,4), 0); // 控制图片之间的间距
            layout_item.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, width);
            img_pic.setLayoutParams(imageParams);
            img_pic.setImageResource(R.mipmap.addpic_default);
            img_del.setVisibility(View.GONE);
            img_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndRequestPermission();
                }
            });
            layout_picture.addView(v);
        }
    }

    /**
     * On Android 6.0 and later, storage and camera access must be granted at runtime. Only the
     * missing permissions are requested, and the gallery opens directly when none are missing.
     * Older versions grant them at install time, so the gallery opens at once.
     */
    private void checkAndRequestPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> lackedPermission = new ArrayList<String>();
            if (!(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.CAMERA);
            }

            if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (lackedPermission.size() == 0) {
                choisePicture();
            }else {
                String[] requestPermissions = new String[lackedPermission.size()];
                lackedPermission.toArray(requestPermissions);
                // The answer arrives in onRequestPermissionsResult under request code 124.
                requestPermissions(requestPermissions, REQUEST_CODE_ASK_PERMISSIONS_PHOTO);
            }
        }else {
            choisePicture();
        }
    }

    /**
     * The pick limit shrinks as photos are added. With one photo already chosen, at most three
     * more can be picked, so the total never passes four. isCamera adds a camera entry to the
     * gallery, and the result returns to onActivityResult under REQUEST_LIST_CODE.
     */
    private void choisePicture(){
        PictureSelector.create(ActivityAddMoment.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(4-photoList.size())
                .imageSpanCount(4)
                .isCamera(true)
                .forResult(REQUEST_LIST_CODE);
    }

    private void PostMoment(){
        if (dialog_loading !=null)
            dialog_loading.create().show();
        // Base64 encoding of the images runs off the main thread. Photos fill photo_1 to photo_4
        // in list order, and slots past the list size are left empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Slots are reset on each run, so a second attempt after a failure, or with fewer
                // photos, does not send images left over from an earlier attempt.
                photo_1 = "";
                photo_2 = "";
                photo_3 = "";
                photo_4 = "";
                for (int i = 0 ; i< photoList.size();i++){
                    String path = photoList.get(i);
                    if (i==0){
                        photo_1 = MarketUtils.imageToBase64(path);
                    }else if (i == 1){
                        photo_2 = MarketUtils.imageToBase64(path);
                    }else if (i == 2){
                        photo_3 = MarketUtils.imageToBase64(path);
                    }else if (i == 3){
                        photo_4 = MarketUtils.imageToBase64(path);
                    }
                }

                // The call is made from the worker thread after encoding finishes, so it always
                // carries the encoded photos.
                ApiClient_100.getApiService().PostMoment(token,moment,anonymous,display_location,photo_1,photo_2,photo_3,photo_4)
                        .enqueue(new BaseCallback<Void>() {
                            @Override
                            protected void onSuccess(Call<Result<Void>> call, Void data) {
                               if (dialog_loading!=null)
                                   dialog_loading.DialogStop();
                               // Re-enables the button disabled in onClick before finishing.
                               img_post.setClickable(true);
                                Intent intent  = new Intent();
                                // The broadcast action string is the signal to other registered
                                // receivers that a new moment was posted.
                                intent.setAction("com.zalrevo.app.post_moment");
                                sendBroadcast(intent);
                               finish();
                            }

                            @Override
                            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                                if (dialog_loading!=null)
                                    dialog_loading.DialogStop();
                                super.onFail(call, t, response);
                                // Re-enabling here lets the user retry; the text and photos are
                                // still in place.
                                img_post.setClickable(true);
                            }
                        });
            }
        }).start();

    }
    @Override
    public void onClick(View v) {
        // Closing the location row cannot be undone here; the next post is sent with
        // display_location 0.
        if (v==img_location_close){
            display_location = 0;
            layout_location.setVisibility(View.GONE);
        }else if (v==img_anonymous){
            // Turning anonymous off needs no confirmation; turning it on may first show a tip
            // dialog.
            if (anonymous == 1){
                anonymous = 0;
                img_anonymous.setImageResource(R.mipmap.moment_switch_off);
            }else {
                // The tip appears until the user confirms it with its check option set, which
                // stores anonymous_tip = 1 and skips the tip from then on.
                int anonummous_tip = sp.getInt("anonymous_tip",0);
                if (anonummous_tip==0){
                    final Dialog_AnonymousTip.Builder builder = new Dialog_AnonymousTip.Builder(mContext);
                    builder.setCannel(true);
                    builder.setPositiveButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // is_check is read when the positive button is pressed, so the stored
                            // choice reflects the dialog's state at confirm time.
                            if (builder.is_check){
                                editor = sp.edit();
                                editor.putInt("anonymous_tip",1);
                                editor.apply();
                            }
                            // Anonymous is switched on only through the positive button.
                            // Dismissing the dialog any other way leaves it off.
                            anonymous = 1;
                            img_anonymous.setImageResource(R.mipmap.moment_switch_on);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }else {
                    anonymous = 1;
                    img_anonymous.setImageResource(R.mipmap.moment_switch_on);
                }
            }
        }else if (v==img_post){
            moment = et_content.getEditableText().toString().trim();
            // A post needs text or at least one photo. Blank text with no photos returns here, and
            // the button stays clickable.
            if (TextUtils.isEmpty(moment)){
                if ( photoList==null ||photoList.size() == 0){
                    return;
                }
            }
            // Disabled before the upload starts, so more taps cannot start a second upload; it is
            // made clickable again on success or failure.
            img_post.setClickable(false);
            PostMoment();
        }else if (v==img_close){
            finish();
        }
    }

    /**
     * Uses the return value of hideSoftInputFromWindow to learn whether the keyboard was showing;
     * if so, it is shown again, leaving its visibility as it was.
     */
    public boolean isKeyboardVisbility(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (isOpen)
            imm.showSoftInput(view, 0);

        return isOpen;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen at once with no confirmation, so any draft text and photos are
        // lost. Returning true consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void  onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            // Matches REQUEST_CODE_ASK_PERMISSIONS_PHOTO. The gallery opens only if every
            // requested permission was granted.
            case 124:
                boolean is_allow = true;
                if (grantResults!=null && grantResults.length>0){
                    for (int i=0;i<grantResults.length;i++){
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED ){
                            is_allow = false;
                            break;
                        }
                    }
                }else {
                    // Empty results mean the request was interrupted, so nothing happens, and no
                    // denial is recorded.
                    break;
                }
                if (is_allow){
                    choisePicture();
                }else {
                    // The first denial is only recorded. From the second denial on, a dialog
                    // offers to open this app's system settings page.
                    int permission_reject_photo = sp.getInt("permission_reject_photo",0);
                    if (permission_reject_photo==0){
                        editor = sp.edit();
                        editor.putInt("permission_reject_photo",1);
                        editor.apply();
                    }else {
                        final Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                        builder.setCannel(true);
                        builder.setTitle("Allow \"ZalreVo\" to access photos on your device?");
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                // Opens the app's details page in system settings, where the user
                                // can grant the permissions by hand.
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LIST_CODE://选择图片
                // A cancelled picker returns without RESULT_OK, so the list and the thumbnail row
                // stay unchanged.
                if (resultCode == RESULT_OK && data != null) {
                    List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            // Uses each item's real path, and skips paths already in the list, so
                            // picking the same photo again does not add it twice.
                            String path = list.get(i).getRealPath();
                            if (!photoList.contains(path)) {
                                photoList.add(path);
                            }
                        }
                    }
                    // Rebuilds the row and updates the post icon for the new photos.
                    setView_pic();
                }
                break;
        }
    }
}
