/*
 * Edits the signed-in user's profile: up to six photos in a draggable grid, a bio, labels, a
 * signup location, a travel location and the verification status. Initial values are read from the
 * shared preferences `sp`. The photo list `photoList_new` is parsed from the stored "photos" JSON
 * and shared by the adapter, the drag callback, the picker result and the upload code. Photo
 * changes are sent at once through UpdatePhotos. Bio, labels and locations are sent only when
 * tv_apply is tapped; after that call succeeds, GetUserInfo stores the fresh user and closes the
 * screen. Location picks and label changes arrive as broadcasts, and is_update_now locks photo
 * editing while an upload runs.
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
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.R;
import com.zalrevo.app.common.Dialog_ChangeLocation;
import com.zalrevo.app.common.Dialog_ChoiseLocation;
import com.zalrevo.app.common.Dialog_ChoiseLocation_Filter;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.common.Dialog_Travel_Tip;
import com.zalrevo.app.model.CityInfo;
import com.zalrevo.app.model.CountryInfo;
import com.zalrevo.app.model.LabelInfo;
import com.zalrevo.app.model.LocationInfo;
import com.zalrevo.app.model.PhotoInfo;
import com.zalrevo.app.model.StateInfo;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.ApiClient_100;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.utils.DoubleUtils;
import com.zalrevo.app.utils.GlideEngine;
import com.zalrevo.app.utils.GlideRoundTransform;
import com.zalrevo.app.utils.MarketUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One onClick serves the label, apply, signup-location, verification and travel rows registered in
 * initView, telling them apart by comparing the clicked view with each field.
 */
public class ActivityMyProfile extends ActivityBase implements View.OnClickListener{
    /**
     * Registered in onCreate and unregistered in onDestroy. It handles the label, signup-location,
     * verification-refresh and travel-location actions.
     */
    private ActivityMyProfile.MyBroadcastReciver myReceiver;
    private RecyclerView recyclerview_photo;

    private RelativeLayout layout_verify_no;
    private RelativeLayout layout_verify_yes;
    private ImageView img_verify_status;
    private TextView tv_verify_status;
    private ImageView img_verify_arrow;

    private EditText et_about_me;
    private RelativeLayout layout_my_label;
    private TextView tv_my_label;
    private RelativeLayout layout_location_signup;
    private TextView tv_location_signup;

    /**
     * Always reports six cells. Cells past the end of photoList_new are drawn as empty "add photo"
     * placeholders.
     */
    private PhotoAdapter photoAdapter;

    private String bio;//简介
    private ArrayList<String> label_ids;//标签ID数组
    /**
     * Label ids joined with commas and no spaces, e.g. "3,7". They are passed to
     * ActivitySelectLabel as the "label_id" extra.
     */
    private String label_ids_str;
    /**
     * The same labels' names joined with ", ", e.g. "A, B", shown in tv_my_label.
     */
    private String label_names_str;
    /**
     * Current photo order: index i is sent as photo_(i+1). Type 1 entries are local files read
     * from path; type 2 entries are server photos shown from url and identified by id. Status 1
     * means an upload is running and 2 means it failed. The list is replaced whenever an upload or
     * delete succeeds.
     */
    private List<PhotoInfo> photoList_new;

    /**
     * Screen size in pixels, read once in onCreate and passed to both location pickers.
     */
    private int ScreenWidth;
    private int ScreenHeight;

    /**
     * Signup location handed to the signup picker. Levels whose stored id is empty stay null, and
     * the object is replaced by the picker's result after a pick.
     */
    private LocationInfo locationInfo;
    private String signup_country_iso;
    private String signup_country_name;
    private String signup_country_id;
    private String signup_state_name;
    private String signup_state_id;
    private String signup_city_name;
    private String signup_city_id;
    /**
     * City id as loaded from preferences. It is compared with a new pick to decide whether the
     * apply bar appears.
     */
    private String signup_city_id_old;

    /**
     * Travel location handed to the travel picker; a reset replaces it with an empty LocationInfo.
     */
    private LocationInfo locationInfo_travel;
    private String country_iso;
    private String country_name;
    private String country_id;
    private String state_name;
    private String state_id;
    private String city_name;
    private String city_id;
    /**
     * Stored travel city id, compared after a pick or reset to decide whether the apply bar
     * appears.
     */
    private String city_id_old;

    /**
     * Country list shared by both pickers; it stays null until GetCountryInfoList succeeds.
     */
    private List<CountryInfo> countryInfoList;
    /**
     * State and city lists for the signup picker, filled by requests tagged "signup" and later
     * replaced by the lists the picker returns.
     */
    private List<StateInfo> stateInfoList;
    private List<CityInfo> cityInfoList;
    /**
     * State and city lists for the travel picker, filled by requests tagged "travel".
     */
    private List<StateInfo> stateInfoList_travel;
    private List<CityInfo> cityInfoList_travel;

    private RelativeLayout layout_travel_location;
    private TextView tv_travel_location;

    private TextView tv_apply;

    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private String delete_photo_ids = "";

    /**
     * Slot payloads built on a background thread by UpdatePhotos: Base64 text for a local photo,
     * the id as text for a server photo, or empty when the slot has no photo.
     */
    private String photo_1 = "";
    private String photo_2 = "";
    private String photo_3 = "";
    private String photo_4 = "";
    private String photo_5 = "";
    private String photo_6 = "";

    /**
     * 1 while a photo update sent by UpdatePhotos is running, 0 otherwise.
     */
    private int is_update_now = 0;

    /**
     * Bar holding the apply button. It becomes visible the first time a bio, label or location
     * change is detected.
     */
    private LinearLayout layout_1;

    /**
     * Signup location picked in the dialog but not yet sent. UpdateProfile compares these values
     * with the stored ids, and they stay empty until a pick is made.
     */
    private String signup_country_iso_temp = "";
    private String signup_country_id_temp = "";
    private String signup_country_name_temp = "";
    private String signup_state_name_temp = "";
    private String signup_state_id_temp = "";
    private String signup_city_name_temp = "";
    private String signup_city_id_temp = "";

    /**
     * Set once when any profile edit is seen; nothing on this screen sets it back to false.
     */
    private boolean is_change = false;
    private boolean is_change_travel = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myprofile);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
        // The top bar's left button finishes through TopLeftButtonClick; the right button opens
        // the preview in TopRightButtonClick.
        super.SetContentLayout(layout);
        super.showTopLayout(true);
        super.SetNavTitle("My profile");
        super.SetIsShowLeftButton(true);
        super.SetIsShowRightButton(true);
        super.SetLeftButtonBG(R.mipmap.top_back);
        super.SetRightButtonBG(R.mipmap.my_profile_top_preview);
        super.onCreate(savedInstanceState);

        // Parsed before setView creates the adapter, because onBindViewHolder and the drag
        // callback read photoList_new.
        String photos = sp.getString("photos", "");
        photoList_new = MarketUtils.GetPhotoListByJson(photos);

        myReceiver = new ActivityMyProfile.MyBroadcastReciver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.zalrevo.app.choose_labels");
        myIntentFilter.addAction("com.zalrevo.app.change_location");
        myIntentFilter.addAction("com.zalrevo.app.refreshmyprofile");
        myIntentFilter.addAction("com.zalrevo.app.goto_travellocation");
        // RECEIVER_NOT_EXPORTED means broadcasts sent by other apps are not delivered to this
        // receiver.
        ContextCompat.registerReceiver(mContext, myReceiver, myIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        ScreenWidth = outSize.x;
        ScreenHeight = outSize.y;

        // initView must run first, because setView writes into the views it looks up.
        initView();
        setView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(myReceiver);
    }

    /**
     * Looks up the views, routes their clicks to onClick, and attaches the bio watcher and the
     * one-time bio tip.
     */
    private void initView(){
        recyclerview_photo = (RecyclerView) findViewById(R.id.recyclerview_photo);

        layout_verify_no = (RelativeLayout)findViewById(R.id.layout_verify_no) ;
        layout_verify_yes = (RelativeLayout)findViewById(R.id.layout_verify_yes) ;

        et_about_me = (EditText)findViewById(R.id.et_about_me) ;
        layout_my_label = (RelativeLayout) findViewById(R.id.layout_my_label);
        tv_my_label = (TextView) findViewById(R.id.tv_my_label);

        layout_location_signup = (RelativeLayout) findViewById(R.id.layout_location_signup);
        tv_location_signup = (TextView) findViewById(R.id.tv_location_signup);

        tv_apply = (TextView)findViewById(R.id.tv_apply) ;

        img_verify_status = (ImageView)findViewById(R.id.img_verify_status) ;
        tv_verify_status = (TextView)findViewById(R.id.tv_verify_status) ;
        img_verify_arrow = (ImageView)findViewById(R.id.img_verify_arrow) ;

        layout_1 = (LinearLayout)findViewById(R.id.layout_1) ;

        layout_travel_location = (RelativeLayout)findViewById(R.id.layout_travel_location) ;
        tv_travel_location = (TextView)findViewById(R.id.tv_travel_location) ;

        layout_verify_no.setOnClickListener(this);
        layout_verify_yes.setOnClickListener(this);
        layout_my_label.setOnClickListener(this);
        layout_location_signup.setOnClickListener(this);
        tv_apply.setOnClickListener(this);
        layout_travel_location.setOnClickListener(this);

        et_about_me.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first difference from the stored bio counts. After that is_change stays
                // true even if the text is edited back to the stored value.
                if (!is_change){
                    if (!s.toString().equals(sp.getString("bio", ""))){
                        is_change = true;
                        layout_1.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        et_about_me.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    // The tip appears on every focus gain until its OK button stores
                    // is_show_bio_tip = 1.
                    int is_show_bio_tip = sp.getInt("is_show_bio_tip", 0);
                    if (is_show_bio_tip == 0){
                        Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                        builder.setCannel(false);
                        builder.setTitle(getResources().getString(R.string.bio_tip_title));
                        builder.setMessage(getResources().getString(R.string.bio_tip_content));
                        builder.setPositiveButton("OK, Got It", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editor = sp.edit();
                                editor.putInt("is_show_bio_tip", 1);
                                editor.apply();
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });
    }

    /**
     * Builds the three-column photo grid with drag reordering, then fills the verification, bio,
     * label and location views.
     */
    private void setView(){
        recyclerview_photo.setLayoutManager(new GridLayoutManager(mContext, 3));
        photoAdapter = new PhotoAdapter();
        recyclerview_photo.setAdapter(photoAdapter);
        // Swipe flags are 0, so only drags are handled and onSwiped is never given work.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder) {
                int dragFlags;
                // The layout manager set just above is a grid, so all four drag directions are
                // allowed.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
                } else {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
                return makeMovementFlags(dragFlags, 0);
            }
            @Override
            public boolean onMove(
                    RecyclerView recyclerView,
                    RecyclerView.ViewHolder viewHolder,
                    RecyclerView.ViewHolder target) {
                // While an upload runs, onMove still returns true but leaves the list and the grid
                // unchanged.
                if (is_update_now == 0){
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();

                    // Positions past the end of photoList_new are empty placeholder cells, so a
                    // drag from or onto one is ignored. Example: with 4 photos, a drop on position
                    // 5 changes nothing.
                    if (fromPosition > photoList_new.size()-1){
                        return true;
                    }

                    if (toPosition > photoList_new.size()-1){
                        return true;
                    }

                    int status = 0;
                    try {
                        PhotoInfo toPhotoInfo = photoList_new.get(toPosition);
                        status = toPhotoInfo.status;
                    }catch (Exception ex){
                        return true;
                    }

                    // A photo whose upload failed (status 2) cannot be a drop target.
                    if (status == 2){
                        return true;
                    }

                    // Adjacent swaps shift the photos in between by one place, matching what
                    // notifyItemMoved animates. Example: moving 0 to 2 swaps (0,1) and then (1,2),
                    // so [A,B,C] becomes [B,C,A].
                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(photoList_new,i, i + 1);
                        }
                    } else {
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(photoList_new,i, i - 1);
                        }
                    }

                    photoAdapter.notifyItemMoved(fromPosition, toPosition);
                }

                return true;
            }

            // This runs at the end of every drag, even one that moved nothing, so each drag sends
            // the full photo order to the server unless an update is already running.
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                //通知服务端更新图片
                if (is_update_now == 0){
                    UpdatePhotos();
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }
        });
        // Attaching the helper is what turns on long-press dragging in the grid.
        itemTouchHelper.attachToRecyclerView(recyclerview_photo);

        //认证
        setView_verify();

        // setText fires the watcher, but the text equals the stored bio, so is_change stays false.
        bio = sp.getString("bio", "");
        et_about_me.setText(bio);

        //设置标签
        setView_tag();

        //设置地点
        setView_location();
    }

    /**
     * Reads the signup and travel locations from preferences and builds a LocationInfo for each
     * picker, holding only the levels whose id is non-empty. It then starts the country, state and
     * city requests the pickers need; their results arrive later and fill the list fields.
     */
    private void setView_location(){
        signup_country_iso = sp.getString("signup_country_iso", "");
        signup_country_id = sp.getString("signup_country_id", "");
        signup_country_name = sp.getString("signup_country_name", "");
        signup_state_name = sp.getString("signup_state_name", "");
        signup_state_id = sp.getString("signup_state_id", "");
        signup_city_name = sp.getString("signup_city_name", "");
        signup_city_id = sp.getString("signup_city_id", "");
        // Kept so a later pick can be compared with the value shown when the screen opened.
        signup_city_id_old = signup_city_id;

        tv_location_signup.setText(MarketUtils.GetLocation(signup_country_iso,signup_state_name,signup_city_name));

        locationInfo = new LocationInfo();
        if (!TextUtils.isEmpty(signup_country_id)){
            CountryInfo countryInfo = new CountryInfo();
            countryInfo.id = signup_country_id;
            countryInfo.iso = signup_country_iso;
            countryInfo.name = signup_country_name;
            locationInfo.countryInfo = countryInfo;
        }

        if (!TextUtils.isEmpty(signup_state_id)){
            StateInfo stateInfo = new StateInfo();
            stateInfo.id = signup_state_id;
            stateInfo.name = signup_state_name;
            stateInfo.country_id = signup_country_id;
            locationInfo.stateInfo = stateInfo;
        }

        if (!TextUtils.isEmpty(signup_city_id)){
            CityInfo cityInfo = new CityInfo();
            cityInfo.id = signup_city_id;
            cityInfo.name = signup_city_name;
            cityInfo.state_id = signup_state_id;
            locationInfo.cityInfo = cityInfo;
        }

        // The request is asynchronous. Until it succeeds, the pickers ask for the list again
        // instead of opening.
        GetCountryInfoList();

        if (!TextUtils.isEmpty(signup_country_id)){
            // The "signup" tag routes the result into stateInfoList and cityInfoList rather than
            // the travel lists.
            GetStateInfoList(signup_country_id,"signup");
        }

        if (!TextUtils.isEmpty(signup_state_id)){
            GetCityInfoList(signup_state_id,"signup");
        }

        country_iso = sp.getString("country_iso", "");
        country_name = sp.getString("country_name", "");
        country_id = sp.getString("country_id", "");
        state_name = sp.getString("state_name", "");
        state_id = sp.getString("state_id", "");
        city_name = sp.getString("city_name", "");
        city_id = sp.getString("city_id", "");
        city_id_old = city_id;

        locationInfo_travel = new LocationInfo();
        if (!TextUtils.isEmpty(country_id)){
            CountryInfo countryInfo = new CountryInfo();
            countryInfo.id = country_id;
            countryInfo.iso = country_iso;
            countryInfo.name = country_name;
            locationInfo_travel.countryInfo = countryInfo;
        }

        if (!TextUtils.isEmpty(state_id)){
            StateInfo stateInfo = new StateInfo();
            stateInfo.id = state_id;
            stateInfo.name = state_name;
            stateInfo.country_id = country_id;
            locationInfo_travel.stateInfo = stateInfo;
        }

        if (!TextUtils.isEmpty(city_id)){
            CityInfo cityInfo = new CityInfo();
            cityInfo.id = city_id;
            cityInfo.name = city_name;
            cityInfo.state_id = state_id;
            locationInfo_travel.cityInfo = cityInfo;
        }

        // Only state and city lists are loaded per location; both pickers use the same country
        // list.
        if (!TextUtils.isEmpty(country_id)){
            GetStateInfoList(country_id,"travel");
        }

        if (!TextUtils.isEmpty(state_id)){
            GetCityInfoList(state_id,"travel");
        }

        // The travel row is blank when country iso, state name and city name all equal the signup
        // ones. If any of the three differs, the formatted travel location is shown.
        if (!country_iso.equals(signup_country_iso)
                || !state_name.equals(signup_state_name)
                || !city_name.equals(signup_city_name)){
            tv_travel_location.setText(MarketUtils.GetLocation(country_iso,state_name,city_name));
        }else {
            tv_travel_location.setText("");
        }

    }

    /**
     * verified 0 shows the unverified row. 1 shows the green verified text with no arrow, 2 shows
     * pending with an arrow, and 3 shows failed in red with an arrow. Any other non-zero value
     * shows the verified row without changing its contents.
     */
    private void setView_verify(){
        int verified = sp.getInt("verified", 0);
        if (verified == 0){
            layout_verify_no.setVisibility(View.VISIBLE);
            layout_verify_yes.setVisibility(View.GONE);
        }else {
            layout_verify_no.setVisibility(View.GONE);
            layout_verify_yes.setVisibility(View.VISIBLE);

            if (verified == 1 ){
                img_verify_status.setVisibility(View.VISIBLE);
                img_verify_status.setImageResource(R.mipmap.my_profile_icon_5);
                tv_verify_status.setText(getString(R.string.verified));
                tv_verify_status.setTextColor(getResources().getColor(R.color.textcolor_green));
                img_verify_arrow.setVisibility(View.GONE);
            }else if ( verified == 2){
                img_verify_status.setVisibility(View.GONE);
                tv_verify_status.setText(getString(R.string.pending));
                tv_verify_status.setTextColor(getResources().getColor(R.color.black_45));
                img_verify_arrow.setVisibility(View.VISIBLE);
            }else if ( verified == 3){
                img_verify_status.setVisibility(View.VISIBLE);
                img_verify_status.setImageResource(R.mipmap.my_profile_icon_6);
                tv_verify_status.setText(getString(R.string.failed));
                tv_verify_status.setTextColor(getResources().getColor(R.color.textcolor_red_1));
                img_verify_arrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds label_ids and the two joined strings from the stored "labels" JSON. Example: labels
     * (3,"A") and (7,"B") give ["3","7"], "3,7" and "A, B". A null or empty list leaves both
     * strings empty, and label_id_arr is only allocated here; the apply handler fills it.
     */
    private void setView_tag(){
        label_ids = new ArrayList<String>();

        List<LabelInfo> labelInfoList = MarketUtils.GetLabelListByJson(sp.getString("labels", ""));
        label_ids_str = "";
        label_names_str = "";
        if (labelInfoList != null && labelInfoList.size() > 0){
            label_id_arr = new int[labelInfoList.size()];
            for (int i=0;i<labelInfoList.size();i++){
                LabelInfo labelInfo = labelInfoList.get(i);
                label_ids.add(String.valueOf(labelInfo.id));

                if (i == labelInfoList.size() - 1){
                    label_names_str = label_names_str + labelInfo.name;
                    label_ids_str = label_ids_str + String.valueOf(labelInfo.id);
                }else {
                    label_names_str = label_names_str + labelInfo.name + ", ";
                    label_ids_str = label_ids_str + String.valueOf(labelInfo.id) + ",";
                }
            }
        }

        tv_my_label.setText(label_names_str);
    }

    /**
     * Integer label ids sent by UpdateProfile, filled from label_ids in the apply handler just
     * before UpdateProfile runs.
     */
    private int label_id_arr[];
    /**
     * Sends bio, labels, the new signup location and the travel location in a single request. On
     * success GetUserInfo runs, which closes the screen; on failure the screen stays open.
     */
    private void UpdateProfile(){
        if (dialog_loading != null){
            dialog_loading.create().show();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String new_country_id = "";
                String new_state_id = "";
                String new_city_id = "";

                // When the three stored ids all equal the picked values, all three are sent as
                // empty strings; otherwise the picked values are sent. If no pick was made, the
                // picked values are empty, so a non-empty stored id differs and empty strings are
                // sent either way.
                if (!signup_country_id.equals(signup_country_id_temp)
                    || !signup_state_id.equals(signup_state_id_temp)
                    || !signup_city_id.equals(signup_city_id_temp)){
                    new_country_id = signup_country_id_temp;
                    new_state_id = signup_state_id_temp;
                    new_city_id = signup_city_id_temp;
                }

                // Travel ids go as they stand; after a reset they are empty strings.
                Call<Result<Void>> call = ApiClient.getApiService()
                        .UpDateProfile(token,bio,label_id_arr,
                                new_country_id,new_state_id,new_city_id,
                                country_id,state_id,city_id);

                call.enqueue(new BaseCallback<Void>() {
                    @Override
                    protected void onSuccess(Call<Result<Void>> call, Void v) {
                        if (dialog_loading != null){
                            dialog_loading.DialogStop();
                        }

                        tv_apply.setClickable(true);

                        // The stored user is refreshed only after the profile call succeeds;
                        // GetUserInfo then finishes the activity.
                        GetUserInfo();
                    }

                    @Override
                    protected void onFail(Call<Result<Void>> call, Throwable throwable, Response<Result<Void>> response) {
                        if (dialog_loading != null){
                            dialog_loading.DialogStop();
                        }

                        tv_apply.setClickable(true);
                        super.onFail(call, throwable, response);
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches the current user, saves it to preferences, broadcasts refreshuserinfo so other
     * screens reload, then closes this screen. On failure the screen stays open.
     */
    private void GetUserInfo(){
        ApiClient.getApiService().GetUserInfo(token)
                .enqueue(new BaseCallback<UserInfo>() {
                    @Override
                    protected void onSuccess(Call<Result<UserInfo>> call, UserInfo user) {
                        MarketUtils.SaveUserInfo(sp, user);
                        Intent in3 = new Intent();
                        in3.setAction("com.zalrevo.app.refreshuserinfo");
                        sendBroadcast(in3);

                        finish();
                    }

                    @Override
                    protected void onFail(Call<Result<UserInfo>> call, Throwable throwable, Response<Result<UserInfo>> response) {
                        super.onFail(call, throwable, response);
                    }
                });
    }

    /**
     * Sets is_update_now first, which blocks drags, deletes and new picks. It clears the six
     * slots, then on a worker thread fills slot i+1 from photoList_new[i]. Only the first six
     * entries are read, and slots past the list's end stay empty. Example: [local file, server id
     * 42] gives photo_1 as Base64, photo_2 as "42", and photo_3 to photo_6 as "".
     */
    private void UpdatePhotos(){
        is_update_now = 1;
        photo_1 = "";
        photo_2 = "";
        photo_3 = "";
        photo_4 = "";
        photo_5 = "";
        photo_6 = "";

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Base64 encoding of local files happens here on the worker thread, before the
                // request is queued.
                for (int i=0;i<photoList_new.size();i++){
                    PhotoInfo photoInfo = photoList_new.get(i);

                    if (i == 0){
                        if (photoInfo.type == 1){
                            photo_1 = MarketUtils.imageToBase64(photoInfo.path);
                        }else {
                            photo_1 = String.valueOf(photoInfo.id);
                        }
                    }else if (i == 1){
                        if (photoInfo.type == 1){
                            photo_2 = MarketUtils.imageToBase64(photoInfo.path);
                        }else {
                            photo_2 = String.valueOf(photoInfo.id);
                        }
                    }else if (i == 2){
                        if (photoInfo.type == 1){
                            photo_3 = MarketUtils.imageToBase64(photoInfo.path);
                        }else {
                            photo_3 = String.valueOf(photoInfo.id);
                        }
                    }else if (i == 3){
                        if (photoInfo.type == 1){
                            photo_4 = MarketUtils.imageToBase64(photoInfo.path);
                        }else {
                            photo_4 = String.valueOf(photoInfo.id);
                        }
                    }else if (i == 4){
                        if (photoInfo.type == 1){
                            photo_5 = MarketUtils.imageToBase64(photoInfo.path);
                        }else {
                            photo_5 = String.valueOf(photoInfo.id);
                        }
                    }else if (i == 5){
                        if (photoInfo.type == 1){
                            photo_6 = MarketUtils.imageToBase64(photoInfo.path);
                        }else {
                            photo_6 = String.valueOf(photoInfo.id);
                        }
                    }
                }

                //提交服务端
                Call<Result<UserInfo>> call = ApiClient_100.getApiService()
                        .UpDatePhotos(token,photo_1,photo_2,photo_3,photo_4,photo_5,photo_6);
                call.enqueue(new BaseCallback<UserInfo>() {
                    @Override
                    protected void onSuccess(Call<Result<UserInfo>> call, UserInfo user) {
                        // On success the list is rebuilt from the returned user's stored photos,
                        // so uploaded local entries come back as server entries.
                        is_update_now = 0;

                        if (user != null){
                            MarketUtils.SaveUserInfo(sp,user);

                            String photos = sp.getString("photos", "");
                            photoList_new = MarketUtils.GetPhotoListByJson(photos);
                            photoAdapter.notifyDataSetChanged();

                            //通知其他界面刷新照片
                            Intent in2 = new Intent();
                            in2.setAction("com.zalrevo.app.refresh_me");
                            sendBroadcast(in2);

                            // refresh_photo_num is sent only when at least one photo remains;
                            // refresh_me is sent whenever a user came back.
                            if (photoList_new != null && photoList_new.size()>0){
                                Intent in3 = new Intent();
                                in3.setAction("com.zalrevo.app.refresh_photo_num");
                                sendBroadcast(in3);
                            }
                        }
                    }

                    @Override
                    protected void onFail(Call<Result<UserInfo>> call, Throwable throwable, Response<Result<UserInfo>> response) {
                        // Clears the busy flag and marks the last photo as failed (status 2) when
                        // it is a new local photo. This relies on a newly picked photo being
                        // appended at the end of the list. That cell then shows the failure
                        // overlay and can be tapped to pick again.
                        is_update_now = 0;

                        if (photoList_new.size() > 0){
                            PhotoInfo photoInfo = photoList_new.get(photoList_new.size()-1);
                            if (photoInfo.type == 1){
                                photoInfo.status = 2;
                            }
                        }
                        photoAdapter.notifyDataSetChanged();

                        super.onFail(call, throwable, response);
                    }
                });
            }
        }).start();
    }

    /**
     * Deletes one saved photo by id. When the response carries a user, the list is rebuilt from it
     * and the other screens are told to refresh. A null user leaves the grid as it was.
     */
    private void DeletePhoto(final int delePhotoId){
        if (dialog_loading != null){
            dialog_loading.create().show();
        }

        Call<Result<UserInfo>> call = ApiClient.getApiService()
                .DeletePhotos(token,String.valueOf(delePhotoId));
        call.enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo user) {
                if (dialog_loading != null){
                    dialog_loading.DialogStop();
                }

                if (user != null){
                    MarketUtils.SaveUserInfo(sp,user);

                    String photos = sp.getString("photos", "");
                    photoList_new = MarketUtils.GetPhotoListByJson(photos);
                    photoAdapter.notifyDataSetChanged();

                    //通知其他界面刷新照片
                    Intent in2 = new Intent();
                    in2.setAction("com.zalrevo.app.refresh_me");
                    sendBroadcast(in2);

                    if (photoList_new != null && photoList_new.size()>0){
                        Intent in3 = new Intent();
                        in3.setAction("com.zalrevo.app.refresh_photo_num");
                        sendBroadcast(in3);
                    }
                }
            }

            @Override
            protected void onFail(Call<Result<UserInfo>> call, Throwable throwable, Response<Result<UserInfo>> response) {
                if (dialog_loading != null){
                    dialog_loading.DialogStop();
                }

                super.onFail(call, throwable, response);
            }
        });
    }

    /**
     * Loads every country with an empty-string argument. A null result keeps whatever list was
     * already held.
     */
    private void GetCountryInfoList() {
        ApiClient.getApiService().GetCountryInfoList("")
                .enqueue(new BaseCallback<List<CountryInfo>>() {
                    @Override
                    protected void onSuccess(Call<Result<List<CountryInfo>>> call, List<CountryInfo> countryInfos) {
                        if (countryInfos != null){
                            countryInfoList = countryInfos;
                        }
                    }

                    @Override
                    protected void onFail(Call<Result<List<CountryInfo>>> call, Throwable throwable, Response<Result<List<CountryInfo>>> response) {
                        super.onFail(call, throwable, response);
                    }
                });
    }

    /**
     * type selects which field gets the result. Tags other than "signup" and "travel" are dropped,
     * and a failure is ignored, leaving the previous list (null if none was loaded).
     */
    private void GetStateInfoList(String country_id,String type) {
        ApiClient.getApiService().GetStateInfoList(country_id)
                .enqueue(new BaseCallback<List<StateInfo>>() {
                    @Override
                    protected void onSuccess(Call<Result<List<StateInfo>>> call, List<StateInfo> stateInfos) {
                        if (stateInfos != null){
                            if (type.equals("signup")){
                                stateInfoList = stateInfos;
                            }else if (type.equals("travel")){
                                stateInfoList_travel = stateInfos;
                            }
                        }
                    }

                    @Override
                    protected void onFail(Call<Result<List<StateInfo>>> call, Throwable throwable, Response<Result<List<StateInfo>>> response) {

                    }
                });
    }

    /**
     * Same routing as GetStateInfoList, for the cities of one state.
     */
    private void GetCityInfoList(String state_id,String type) {
        ApiClient.getApiService().GetCityInfoList(state_id)
                .enqueue(new BaseCallback<List<CityInfo>>() {
                    @Override
                    protected void onSuccess(Call<Result<List<CityInfo>>> call, List<CityInfo> cityInfos) {
                        if (cityInfos != null){
                            if (type.equals("signup")){
                                cityInfoList = cityInfos;
                            }else if (type.equals("travel")){
                                cityInfoList_travel = cityInfos;
                            }
                        }
                    }

                    @Override
                    protected void onFail(Call<Result<List<CityInfo>>> call, Throwable throwable, Response<Result<List<CityInfo>>> response) {

                    }
                });
    }

    /**
     * On API 23 and later, asks only for the storage permissions not yet granted, and
     * onRequestPermissionsResult continues from there. Below 23 these permissions are granted at
     * install, so the picker opens at once.
     */
    private void checkAndRequestPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if(permissionList.size() == 0){
                choisePicture();
            }else {
                String[] permissions = new String[permissionList.size()];
                permissionList.toArray(permissions);
                this.requestPermissions(permissions,REQUEST_CODE_ASK_PERMISSIONS);
            }
        }else {
            choisePicture();
        }
    }

    /**
     * Opens a single-image gallery with a camera option, four columns and preview. The result
     * comes back to onActivityResult with REQUEST_LIST_CODE.
     */
    private void choisePicture(){
        PictureSelector.create(ActivityMyProfile.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(false)
                .isPreviewImage(true)
                .imageSpanCount(4)
                .isCamera(true)
                .forResult(REQUEST_LIST_CODE);
    }

    private static final int REQUEST_LIST_CODE = 0;

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    /**
     * Opens the user's own home page in preview mode, using the stored user id (0 if none is
     * stored).
     */
    @Override
    public void TopRightButtonClick() {
        Intent in = new Intent();
        in.setClass(mContext, ActivityUserHomePage.class);
        in.putExtra("user_id", sp.getInt("user_id",0));
        in.putExtra("is_preview", 1);
        startActivity(in);
    }

    /**
     * Back closes the screen at once. Bio, label and location edits that were not sent with the
     * apply button are not sent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows six fixed cells: a photo cell for each entry of photoList_new and an add placeholder
     * for the rest. Delete and tap actions are gated on is_update_now.
     */
    public class PhotoAdapter extends RecyclerView.Adapter {
        private int tmpWidth;
        private int tmpHeight;
        private int tmpWidth_1;
        private int tmpHeight_1;

        /**
         * Cell width is the screen width minus 64dp, split three ways; the info layout is 8dp
         * wider, and both heights are their width times 1.327, truncated. Example: a 1080px screen
         * where 64dp is 192px leaves 888, giving width 296 and height 392, while the info layout
         * is 320 by 424 if 8dp is 24px.
         */
        public PhotoAdapter() {
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);

            int width = wm.getDefaultDisplay().getWidth()
                    - MarketUtils.dip2px(mContext, 64F);

            tmpWidth = (int) DoubleUtils.div(width,3);
            tmpWidth_1 = tmpWidth + MarketUtils.dip2px(mContext, 8F);

            tmpHeight = (int) (tmpWidth * 1.327);
            tmpHeight_1 = (int) (tmpWidth_1 * 1.327);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_photo_verify, null);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof ActivityMyProfile.PhotoAdapter.ViewHolder){
                ActivityMyProfile.PhotoAdapter.ViewHolder holder = (ActivityMyProfile.PhotoAdapter.ViewHolder)viewHolder;

                // Sizes are reapplied on every bind so recycled holders always match the computed
                // cell size.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        tmpWidth,tmpHeight);
                holder.layout_no.setLayoutParams(layoutParams);
                holder.layout_yes.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                        tmpWidth,tmpHeight);
                holder.img_photo.setLayoutParams(layoutParams1);
                holder.img_mengban.setLayoutParams(layoutParams1);

                LinearLayout.LayoutParams layoutParams2_1 = new LinearLayout.LayoutParams(
                        tmpWidth_1,tmpHeight_1);
                holder.layout_info.setLayoutParams(layoutParams2_1);

                // i is inside the list, so the cell shows a photo instead of the add placeholder.
                if (i <= photoList_new.size()-1){
                    holder.layout_yes.setVisibility(View.VISIBLE);
                    holder.layout_no.setVisibility(View.GONE);

                    final PhotoInfo model = photoList_new.get(i);

                    // Local photos load from their file path and server photos from their url,
                    // both with corners rounded by 4.
                    if (model.type == 1){
                        RequestOptions options =
                                new RequestOptions().transform(
                                        new GlideRoundTransform(4));
                        Glide.with(ZalreVoApplication.getGlobalContext()).load(model.path).apply(options).into(holder.img_photo);
                    }else if (model.type == 2){
                        RequestOptions options =
                                new RequestOptions().transform(
                                        new GlideRoundTransform(4));
                        Glide.with(ZalreVoApplication.getGlobalContext()).load(model.url).apply(options).into(holder.img_photo);
                    }

                    // Status 1 shows the spinning loader over the overlay, and status 2 shows
                    // tv_info over the overlay. Any other status shows the bare photo.
                    // clearAnimation stops a spin left on a recycled holder.
                    if (model.status == 1){
                        holder.img_loading.setVisibility(View.VISIBLE);
                        holder.tv_info.setVisibility(View.GONE);
                        holder.img_mengban.setVisibility(View.VISIBLE);

                        Animation animation= AnimationUtils.loadAnimation(mContext,
                                R.anim.turnaround);
                        LinearInterpolator lin = new LinearInterpolator();
                        animation.setInterpolator(lin);
                        holder.img_loading.startAnimation(animation);
                    }else if (model.status == 2){
                        holder.img_loading.setVisibility(View.GONE);
                        holder.tv_info.setVisibility(View.VISIBLE);
                        holder.img_mengban.setVisibility(View.VISIBLE);
                        holder.img_loading.clearAnimation();
                    }else {
                        holder.img_loading.setVisibility(View.GONE);
                        holder.tv_info.setVisibility(View.GONE);
                        holder.img_mengban.setVisibility(View.GONE);
                        holder.img_loading.clearAnimation();
                    }

                    // i and model are captured at bind time, and the size check guards against a
                    // list that shrank since. Local entries (status 1 or 2) are dropped without a
                    // server call. A saved photo is deleted on the server only when more than one
                    // type 2 photo exists; otherwise a dialog asks for another photo first.
                    holder.img_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (is_update_now == 0){
                                if (i <= photoList_new.size()-1){
                                    if (model.status == 2){
                                        photoList_new.remove(i);
                                        notifyDataSetChanged();
                                    }else {
                                        if (model.status == 1) {
                                            photoList_new.remove(i);
                                            notifyDataSetChanged();
                                        } else {
                                            // Counts saved photos only. Example: [saved,
                                            // uploading] gives 1, so deleting the saved one shows
                                            // the dialog.
                                            int pho_num = 0;
                                            for (int j = 0; j < photoList_new.size(); j++) {
                                                PhotoInfo photoInfo = photoList_new.get(j);
                                                if (photoInfo.type == 2){
                                                    pho_num ++;
                                                }
                                            }

                                            if (pho_num > 1){
                                                //删除数据
                                                int delePhotoId = model.id;
                                                DeletePhoto(delePhotoId);
                                            }else {
                                                Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                                                builder.setCannel(true);
                                                builder.setTitle("You only have one photo");
                                                builder.setMessage("Add another photo to remove this one.");
                                                builder.setPositiveButton("OK, Got It", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.create().show();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });

                    // Tapping a failed local photo reopens the picker; onActivityResult removes
                    // failed entries before adding the new pick.
                    holder.layout_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (model.type == 1){
                                if (model.status == 2){
                                    if (is_update_now == 0){
                                        checkAndRequestPermission();
                                    }
                                }
                            }
                        }
                    });
                }else {
                    holder.layout_yes.setVisibility(View.GONE);
                    holder.layout_no.setVisibility(View.VISIBLE);

                    // An empty cell opens the picker unless an upload is running.
                    holder.layout_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (is_update_now == 0){
                                checkAndRequestPermission();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at six, the number of photo slots UpdatePhotos sends.
            return 6;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout layout_no;
            public RelativeLayout layout_yes;
            public ImageView img_photo;
            public ImageView img_del;

            public ImageView img_loading;
            public TextView tv_info;
            public ImageView img_mengban;

            public LinearLayout layout_info;

            public ViewHolder(View view) {
                super(view);

                layout_info = (LinearLayout)view.findViewById(R.id.layout_info);

                layout_no = (LinearLayout)view.findViewById(R.id.layout_no);
                layout_yes = (RelativeLayout)view.findViewById(R.id.layout_yes);
                img_photo = (ImageView)view.findViewById(R.id.img_photo);
                img_del = (ImageView)view.findViewById(R.id.img_del);

                img_loading = (ImageView)view.findViewById(R.id.img_loading);
                tv_info = (TextView)view.findViewById(R.id.tv_info);
                img_mengban = (ImageView)view.findViewById(R.id.img_mengban);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The current ids go as "label_id" with type 2. When the choose_labels broadcast arrives,
        // setView_tag re-reads labels from preferences.
        if (v == layout_my_label){
            Intent in = new Intent();
            in.setClass(mContext, ActivitySelectLabel.class);
            in.putExtra("label_id", label_ids_str);
            in.putExtra("type", 2);
            startActivity(in);
        }else if (v == tv_apply){
            // Both requests start only when no upload is running. UpdatePhotos sets is_update_now
            // before returning, so a second tap is ignored until the upload ends.
            if (is_update_now == 0){
                UpdatePhotos();

                bio = et_about_me.getEditableText().toString().trim();

                // label_ids holds String.valueOf of int ids, so parseInt succeeds on each entry.
                // With no labels the array is empty.
                label_id_arr = new int[label_ids.size()];
                if (label_ids != null && label_ids.size()>0){
                    for (int i=0;i<label_ids.size();i++){
                        label_id_arr[i] = Integer.parseInt(label_ids.get(i));
                    }
                }

                UpdateProfile();
            }
        }else if (v == layout_location_signup){
            // The stored time is multiplied by 1000 to give Date the milliseconds it expects. The
            // dialog receives 90 minus the day difference: if dateDiff gives 30, it receives 60.
            // Any exception is swallowed, and then no dialog appears.
            long signup_location_modified_at = sp.getLong("signup_location_modified_at", 0);
            Date date = null;
            try {
                date = new Date(signup_location_modified_at * 1000);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                Date date_now = new Date();
                Calendar calendar_now = Calendar.getInstance();
                calendar_now.setTime(date_now);

                long days = (long) MarketUtils.dateDiff("dd", calendar, calendar_now);

                Dialog_ChangeLocation.Builder builder = new Dialog_ChangeLocation.Builder(mContext, (int) (90 - days));
                builder.setCannel(true);
                builder.create().show();
            }catch (Exception ex){

            }
        }else if (v == layout_verify_no || v == layout_verify_yes){
            // Only the unverified, pending and failed states (0, 2, 3) open ActivityVerify; a
            // verified user's tap does nothing.
            int verified = sp.getInt("verified", 0);
            if (verified == 0 || verified == 2 || verified == 3){
                Intent in = new Intent();
                in.setClass(mContext,ActivityVerify.class);
                startActivity(in);
            }
        }else if (v == layout_travel_location){
            // This row only shows a tip; the travel picker itself opens on the goto_travellocation
            // broadcast.
            Dialog_Travel_Tip.Builder builder = new Dialog_Travel_Tip.Builder(mContext);
            builder.setCannel(true);
            builder.create().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The loop accepts the result only when every requested permission was granted.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && grantResults != null
                && grantResults.length > 0){
            boolean is_ok = true;
            for (int result: grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED){
                    is_ok = false;
                    break;
                }
            }

            //判断是否全部授权，如果全部授权，继续操作
            if (is_ok){
                choisePicture();
            }else {
                // The first denial is only recorded, with no dialog. Later denials show a dialog
                // whose "Setting" button opens this app's details page in system settings.
                int permission_reject_photo = sp.getInt("permission_reject_photo",0);
                if (permission_reject_photo == 0){
                    editor = sp.edit();
                    editor.putInt("permission_reject_photo",1);
                    editor.apply();
                    return;
                }

                Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                builder.setCannel(true);
                builder.setTitle("Allow \"ZalreVo\" to access photos on your device?");
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package" scheme with the app's own package name targets this app's
                        // settings page.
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

    /**
     * Handles the gallery result. Failed local entries are removed, each picked image is appended
     * as a local photo with status 1, and an upload starts unless an image was too small.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (REQUEST_LIST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            if (intent != null) {

                for (int i=0;i<photoList_new.size();i++){
                    PhotoInfo photoInfo = photoList_new.get(i);
                    if (photoInfo.type == 1 && photoInfo.status == 2){
                        photoList_new.remove(photoInfo);
                    }
                }

                // Read as a list even though the picker is in single-selection mode.
                List<LocalMedia> imgList = PictureSelector.obtainMultipleResult(intent);

                boolean is_too_small = false;
                for (int i=0;i<imgList.size();i++){
                    PhotoInfo photoInfo = new PhotoInfo();
                    photoInfo.type = 1;

                    photoInfo.path = imgList.get(i).getRealPath();
                    photoInfo.status = 1;

                    // A true result counts the image as too small; it is skipped and not added.
                    // Accepted images go to the end of the list, which the upload failure handler
                    // relies on when it marks the last entry.
                    if (MarketUtils.CheckPhotoWidthAndHeight(photoInfo.path)){
                        is_too_small = true;
                    }else {
                        photoList_new.add(photoInfo);
                    }
                }

                // In single-selection mode this means the one picked image was skipped, so no
                // upload starts. The OK button only redraws the grid.
                if (is_too_small){
                    Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                    builder.setCannel(false);
                    builder.setTitle("Too Small");
                    builder.setMessage("Photos must be larger than 300 x 300 pixels");
                    builder.setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    photoAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }else {
                    // The flag is set before the grid redraws, so the new cell binds with its
                    // controls locked; UpdatePhotos sets it again.
                    is_update_now = 1;
                    photoAdapter.notifyDataSetChanged();

                    UpdatePhotos();
                }
            }
        }
    }

    public class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Re-reads the stored labels, then shows the apply bar the first time a change
            // arrives.
            if (action.equals("com.zalrevo.app.choose_labels")) {
                setView_tag();
                if (!is_change){
                    is_change = true;
                    layout_1.setVisibility(View.VISIBLE);
                }
            }else if (action.equals("com.zalrevo.app.change_location")) {
                // The picker opens only once the country list has loaded; until then this
                // broadcast asks for the list again.
                if (countryInfoList != null && countryInfoList.size()>0){
                    Dialog_ChoiseLocation.Builder builder = new Dialog_ChoiseLocation.Builder(
                            mContext,locationInfo,ScreenWidth,ScreenHeight,
                            countryInfoList,stateInfoList,cityInfoList);
                    builder.setCannel(true);
                    builder.setPositiveButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The picker's result replaces locationInfo and the signup lists, so
                            // reopening starts from this pick. It reads all three levels, so the
                            // result must carry a country, a state and a city.
                            locationInfo = builder.getLocation();
                            stateInfoList = locationInfo.stateInfoList;
                            cityInfoList = locationInfo.cityInfoList;

                            signup_country_iso_temp = locationInfo.countryInfo.iso;
                            signup_country_id_temp = locationInfo.countryInfo.id;

                            signup_state_name_temp = locationInfo.stateInfo.name;
                            signup_state_id_temp = locationInfo.stateInfo.id;

                            signup_city_name_temp = locationInfo.cityInfo.name;
                            signup_city_id_temp = locationInfo.cityInfo.id;

                            // Shows city, state and country iso joined by ", " until the profile
                            // is saved.
                            tv_location_signup.setText(signup_city_name_temp + ", "
                                    + signup_state_name_temp + ", " + signup_country_iso_temp);

                            // The apply bar shows only when the picked city id differs from the
                            // one loaded at start.
                            if (!is_change){
                                if (!signup_city_id_temp.equals(signup_city_id_old)){
                                    is_change = true;
                                }

                                if (is_change){
                                    layout_1.setVisibility(View.VISIBLE);
                                }
                            }

                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }else {
                    GetCountryInfoList();
                }
            }else if (action.equals("com.zalrevo.app.refreshmyprofile")) {
                //刷新认证
                setView_verify();
            }else if (action.equals("com.zalrevo.app.goto_travellocation")) {
                //检测是否开通会员
                int is_vip = sp.getInt("is_vip", 0);
                // Non-premium users get an upgrade dialog instead of the picker. Its positive
                // button opens ActivityPayVIP with "topindex" 4.
                if (is_vip == 0){
                    Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                    builder.setCannel(true);
                    builder.setTitle("Upgrade to Premium");
                    builder.setMessage("Upgrade to premium to use travel mode.");
                    builder.setRightTextBold(true);
                    builder.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent in = new Intent();
                            in.setClass(mContext, ActivityPayVIP.class);
                            in.putExtra("topindex", 4);
                            mContext.startActivity(in);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                }else {
                    // As with the signup picker, nothing opens until the countries have loaded;
                    // until then the list is asked for again.
                    if (countryInfoList != null && countryInfoList.size()>0){
                        Dialog_ChoiseLocation_Filter.Builder builder = new Dialog_ChoiseLocation_Filter.Builder(
                                mContext,locationInfo_travel,ScreenWidth,ScreenHeight,
                                countryInfoList,stateInfoList_travel,cityInfoList_travel);
                        builder.setCannel(true);
                        builder.setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The picked travel location replaces the travel fields and lists;
                                // nothing is sent until apply.
                                locationInfo_travel = builder.getLocation();
                                stateInfoList_travel = locationInfo_travel.stateInfoList;
                                cityInfoList_travel = locationInfo_travel.cityInfoList;

                                country_iso = locationInfo_travel.countryInfo.iso;
                                country_id = locationInfo_travel.countryInfo.id;

                                state_name = locationInfo_travel.stateInfo.name;
                                state_id = locationInfo_travel.stateInfo.id;

                                city_name = locationInfo_travel.cityInfo.name;
                                city_id = locationInfo_travel.cityInfo.id;

                                // Uses the same blank-if-equal rule as setView_location.
                                if (!country_iso.equals(signup_country_iso)
                                        || !state_name.equals(signup_state_name)
                                        || !city_name.equals(signup_city_name)){
                                    tv_travel_location.setText(MarketUtils.GetLocation(country_iso,state_name,city_name));
                                }else {
                                    tv_travel_location.setText("");
                                }

                                // Unlike the signup picker, this check runs even when is_change is
                                // already true.
                                if (!city_id.equals(city_id_old)){
                                    is_change = true;
                                    layout_1.setVisibility(View.VISIBLE);
                                }

                                dialog.dismiss();
                            }
                        });
                        builder.setResetButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reset clears every travel field to an empty string. The apply
                                // bar appears only when a travel city was stored at start, since
                                // "" then differs from city_id_old.
                                locationInfo_travel = new LocationInfo();
                                country_iso = "";
                                country_id = "";
                                state_name = "";
                                state_id = "";
                                city_name = "";
                                city_id = "";

                                tv_travel_location.setText("");

                                if (!city_id.equals(city_id_old)){
                                    is_change = true;
                                    layout_1.setVisibility(View.VISIBLE);
                                }

                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }else {
                        GetCountryInfoList();
                    }
                }
            }
        }
    }
}
