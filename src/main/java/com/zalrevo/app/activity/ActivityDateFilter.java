/*
 * Screen for editing the search filter: the looked-for gender, an 18–80 age range, a travel
 * destination, the extend-area and verified switches, and the user's own signup location. onCreate
 * registers a receiver, loads the stored filter plus a clone of it, then fills the views, which
 * also starts the country, state and city list requests that both location dialogs depend on. Each
 * edit updates a field and calls checkDataChange, which shows layout_1 once something differs from
 * the loaded values. Apply saves the filter and travel location, then either finishes at once or
 * first sends the new signup location to the server and reloads the user info.
 */
package com.zalrevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.zalrevo.app.R;
import com.zalrevo.app.common.Dialog_ChangeLocation;
import com.zalrevo.app.common.Dialog_ChoiseGender;
import com.zalrevo.app.common.Dialog_ChoiseLocation;
import com.zalrevo.app.common.Dialog_ChoiseLocation_Filter;
import com.zalrevo.app.common.Dialog_FilterVerified;
import com.zalrevo.app.common.Dialog_Travel_Tip;
import com.zalrevo.app.common.SeekBarPressure;
import com.zalrevo.app.dbutils.DbSearchFilter;
import com.zalrevo.app.model.CityInfo;
import com.zalrevo.app.model.CountryInfo;
import com.zalrevo.app.model.LocationInfo;
import com.zalrevo.app.model.SearchFilterInfo;
import com.zalrevo.app.model.StateInfo;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.utils.DoubleUtils;
import com.zalrevo.app.utils.MarketUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityDateFilter extends ActivityBase implements View.OnClickListener {

	private DbSearchFilter dbSearchFilter;
	/**
	 * searchFilterInfo is the working copy that every edit changes; searchFilterInfo_old is the
	 * clone made at load and is read only as the baseline in checkDataChange.
	 */
	private SearchFilterInfo searchFilterInfo,searchFilterInfo_old;
	private MyBroadcastReciver myReceiver;
	private int ScreenWidth;
	private int ScreenHeight;
	//判断用户是否更改了选项
	private boolean is_change=false;
	/**
	 * Set only when a confirmed signup city differs from the one loaded; on Apply it decides
	 * between calling UpdateProfile and finishing at once.
	 */
	private boolean is_change_signup=false;//设置的目的地
	
	//filter_min_age和filter_max_age从搜索条件里获取
	//extend_area从搜索条件里获取
	//verified从搜索条件里获取
	private int filter_lookfor;
	/**
	 * Look-for value at load time, kept as the baseline for checkDataChange; values 1, 2 and 3 are
	 * shown as male, female and couple.
	 */
	private int filter_lookfor_old;
	/**
	 * Hidden in initView and only ever made visible, once an edit or a signup location change has
	 * been detected.
	 */
	private LinearLayout layout_1;
	//设置里的目的地
	private String signup_country_iso,signup_country_id,signup_country_name;
	private String signup_state_name,signup_state_id;
	/**
	 * signup_city_id_old keeps the loaded signup city id so a later dialog choice can be compared
	 * against it.
	 */
	private String signup_city_name,signup_city_id,signup_city_id_old;
	/**
	 * The _temp fields start empty and are filled only when the change_location dialog is
	 * confirmed; UpdateProfile compares them with the loaded ids to decide what to send.
	 */
	private String signup_country_iso_temp="",signup_country_id_temp="",signup_country_name_temp="";
	private String signup_state_name_temp="",signup_state_id_temp="";
	private String signup_city_name_temp="",signup_city_id_temp="";
	
	//旅游目的地
	private String country_iso,country_id,country_name;
	private String state_name,state_id;
	/**
	 * Travel destination fields; these are what Apply writes back, and city_id_old is the baseline
	 * for detecting a destination change.
	 */
	private String city_name,city_id,city_id_old;
	
	private TextView tv_filter_age;
	private SeekBarPressure seekbar;
	private TextView tv_lookfor,tv_location,tv_travel_location;
    private RelativeLayout layout_lookfor,layout_location;
    private RelativeLayout layout_travel_location;
    private ImageView img_switch,img_verified;
    private ImageView img_arrow_location;
    private TextView tv_apply;
    /**
     * All lists start null and are filled by the network callbacks; the location dialogs receive
     * them as they stand when opened.
     */
    private List<CountryInfo> countryInfoList;
	private List<StateInfo> stateInfoList ,stateInfoList_signup;
	private List<CityInfo> cityInfoList,cityInfoList_signup;
	/**
	 * Current selections handed to the travel and signup location dialogs; empty levels stay null.
	 */
	private LocationInfo locationInfo,locationInfo_signup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView adds content, so this call
		// has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_datefilter);
		RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.layout);
		SetContentLayout(layout);
		super.showTopLayout(true);
		super.SetNavTitle("Data Filter");
		super.SetIsShowLeftButton(true);
		super.SetLeftButtonBG(R.mipmap.top_back);
		super.onCreate(savedInstanceState);
		
		dbSearchFilter = new DbSearchFilter(mContext);
	    myReceiver = new MyBroadcastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalrevo.app.goto_travellocation");
		filter.addAction("com.zalrevo.app.choisegender");
		filter.addAction("com.zalrevo.app.change_location");
		// With RECEIVER_NOT_EXPORTED the receiver takes no broadcasts from other apps; the three
		// actions added above are the ones MyBroadcastReciver handles.
		ContextCompat.registerReceiver(this, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
	    // The screen size is stored so it can be passed to both location dialog builders.
	    Display display = this.getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		ScreenWidth = outSize.x;
		ScreenHeight = outSize.y;
		// Order matters: setView reads searchFilterInfo, so initFilterData must run before it, and
		// initView must first find the views that setView fills.
		initView();
		initFilterData();
		setView();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver lives only as long as this
		// screen.
		unregisterReceiver(myReceiver);
	}


	private void initView() {
		layout_lookfor = (RelativeLayout) this.findViewById(R.id.layout_lookfor);
		tv_lookfor = (TextView) this.findViewById(R.id.tv_lookfor);
		layout_lookfor.setOnClickListener(this);
		
		tv_filter_age = (TextView) this.findViewById(R.id.tv_filter_age);
		seekbar = (SeekBarPressure) this.findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBarPressure seekbar, double minvalue, double maxvalue)
			{
				// Maps the bar's 0–100 positions onto ages 18–80: a low of 10 gives 10/100*62 =
				// 6.2, floored to 6, age 24; a high of 10 gives ceil(6.2) = 7, age 25. Floor and
				// ceil keep the shown range covering both thumb positions.
				searchFilterInfo.filter_min_age = 		(int) (18+Math.floor(DoubleUtils.div(minvalue,100.0)*62));
				searchFilterInfo.filter_max_age = 		(int) (18+Math.ceil(DoubleUtils.div(maxvalue,100.0)*62));
				tv_filter_age.setText(String.format(getResources().getString(R.string.filter_age), searchFilterInfo.filter_min_age,searchFilterInfo.filter_max_age));
                
				// Dragging the bar counts as an edit, so the apply area may appear while the user
				// is still moving it.
				checkDataChange();
			}

			@Override
			public void onProgressBefore()
			{
			}

			@Override
			public void onProgressAfter()
			{
			}
		});
		
		layout_location = (RelativeLayout) this.findViewById(R.id.layout_location);
		tv_location = (TextView) this.findViewById(R.id.tv_location);
		img_arrow_location = (ImageView) this.findViewById(R.id.img_arrow_location);
		
		layout_travel_location = (RelativeLayout) this.findViewById(R.id.layout_travel_location);
		tv_travel_location = (TextView) this.findViewById(R.id.tv_travel_location);

		img_switch = (ImageView) this.findViewById(R.id.img_switch);
		img_verified = (ImageView) this.findViewById(R.id.img_verified);
		layout_1 = (LinearLayout) this.findViewById(R.id.layout_1);
		tv_apply = (TextView) this.findViewById(R.id.tv_apply);
		
		
		layout_travel_location.setOnClickListener(this);
		tv_apply.setOnClickListener(this);
		img_switch.setOnClickListener(this);
		img_verified.setOnClickListener(this);
		layout_location.setOnClickListener(this);
		
		layout_1.setVisibility(View.GONE);
	}
	
	private void initFilterData() {
		// With nothing stored, look_for defaults to 1 and user_id to 0.
		filter_lookfor = sp.getInt("look_for", 1);
		int user_id = sp.getInt("user_id", 0);
		searchFilterInfo = MarketUtils.GetSearchFilter(dbSearchFilter, user_id);
		filter_lookfor_old = filter_lookfor;
		if(searchFilterInfo!=null){
			 // The clone is made only when a filter was returned; it becomes the comparison
			 // baseline for checkDataChange.
			 searchFilterInfo_old = searchFilterInfo.clone();
		}
	}

	private void setView() {
		
		setView_lookfor();
		setView_age();
		setView_location();
		setView_extend_area();
		setView_verified();
		
	}
	
	/**
	 * Any value other than 1, 2 or 3 leaves the label text unchanged.
	 */
	private void setView_lookfor() {
		if(filter_lookfor==1){
			tv_lookfor.setText(ActivityDateFilter.this.getString(R.string.male));
		}else if(filter_lookfor==2){
			tv_lookfor.setText(ActivityDateFilter.this.getString(R.string.female));
		}else if(filter_lookfor==3){
			tv_lookfor.setText(ActivityDateFilter.this.getString(R.string.couple));
		}
	}
	
	private void setView_age() {
		tv_filter_age.setText(String.format(getResources().getString(R.string.filter_age), searchFilterInfo.filter_min_age,searchFilterInfo.filter_max_age));
		//min-18是数字在18--80岁之间组成的步数(0--62),除以62的到0-1,在乘以总的百分比就是当前的位置progressLow的值
		double progressLow = DoubleUtils.div((searchFilterInfo.filter_min_age-18),62.0)*100;
		// Reverse of the slider mapping: a minimum age of 24 gives (24-18)/62*100 ≈ 9.68, and a
		// maximum of 80 gives 100.
		double progressHigh = DoubleUtils.div((searchFilterInfo.filter_max_age-18),62.0)*100;
		seekbar.setProgressLow(progressLow);
		seekbar.setProgressHigh(progressHigh);
	}
	
	/**
	 * Builds two LocationInfo objects from stored keys, one for the signup location and one for
	 * the travel destination; a level whose id is empty stays null, and state and city lists are
	 * requested for each level that is set.
	 */
	private void setView_location() {
		//获取设置里的旅游目的地信息
		signup_country_iso = sp.getString("signup_country_iso", "");
		signup_country_id = sp.getString("signup_country_id", "");
		signup_country_name = sp.getString("signup_country_name", "");
		signup_state_name = sp.getString("signup_state_name", "");
		signup_state_id = sp.getString("signup_state_id", "");
		signup_city_name = sp.getString("signup_city_name", "");
		signup_city_id = sp.getString("signup_city_id", "");
		signup_city_id_old =signup_city_id;
		locationInfo_signup = new LocationInfo();
		if(!TextUtils.isEmpty(signup_country_id)){
			CountryInfo countryInfo = new CountryInfo();
			countryInfo.id = signup_country_id;
			countryInfo.iso = signup_country_iso;
			countryInfo.name = signup_country_name;
			locationInfo_signup.countryInfo =countryInfo;
		}
		if(!TextUtils.isEmpty(signup_state_id)){
			StateInfo stateInfo = new StateInfo();
			stateInfo.id = signup_state_id;
			stateInfo.name = signup_state_name;
			stateInfo.country_id = signup_country_id;
			locationInfo_signup.stateInfo = stateInfo;
		}
		if(!TextUtils.isEmpty(signup_city_id)){
			CityInfo cityInfo = new CityInfo();
			cityInfo.id = signup_city_id;
			cityInfo.name = signup_city_name;
			cityInfo.state_id = signup_state_id;
			locationInfo_signup.cityInfo = cityInfo;
		}
		// The type tag routes these replies into stateInfoList_signup and cityInfoList_signup,
		// which the change_location dialog receives.
		if(!TextUtils.isEmpty(signup_country_id)){
			GetStateInfoList(signup_country_id,"signup");
        }
        if(!TextUtils.isEmpty(signup_state_id)){
        	GetCityInfoList(signup_state_id,"signup");
        }
		// The signup label is built by MarketUtils.GetLocation from the ISO code, state name and
		// city name.
		tv_location.setText(MarketUtils.GetLocation(signup_country_iso, signup_state_name, signup_city_name));
		
		
		//获取搜索条件里的旅游目的地
		country_iso = sp.getString("country_iso", "");
		country_name = sp.getString("country_name", "");
		country_id = sp.getString("country_id", "");
		state_name = sp.getString("state_name", "");
		state_id = sp.getString("state_id", "");
		city_name = sp.getString("city_name", "");
		city_id = sp.getString("city_id", "");
		city_id_old =city_id;
		locationInfo = new LocationInfo();
		if(!TextUtils.isEmpty(country_id)){
			CountryInfo countryInfo = new CountryInfo();
			countryInfo.id = country_id;
			countryInfo.iso = country_iso;
			countryInfo.name = country_name;
			locationInfo.countryInfo =countryInfo;
		}
		if(!TextUtils.isEmpty(state_id)){
			StateInfo stateInfo = new StateInfo();
			stateInfo.id = state_id;
			stateInfo.name = state_name;
			stateInfo.country_id = country_id;
			locationInfo.stateInfo = stateInfo;
		}
		if(!TextUtils.isEmpty(city_id)){
			CityInfo cityInfo = new CityInfo();
			cityInfo.id = city_id;
			cityInfo.name = city_name;
			cityInfo.state_id = state_id;
			locationInfo.cityInfo = cityInfo;
		}
		// The country list is first fetched here. Both location dialogs wait on it.
		GetCountryInfoList();
		if(!TextUtils.isEmpty(country_id)){
			GetStateInfoList(country_id,"travel");
        }
        if(!TextUtils.isEmpty(state_id)){
        	GetCityInfoList(state_id,"travel");
        }
        //当搜索条件里的旅游城市与设置的城市相同
        if(country_iso.equals(signup_country_iso)&&
        		state_name.equals(signup_state_name)&&
        		city_name.equals(signup_city_name)){
        	tv_travel_location.setText("");
        }else{
        	tv_travel_location.setText(MarketUtils.GetLocation(country_iso, state_name, city_name));
        }
	}
	
	private void setView_extend_area() {
		// Only 1 counts as on; any other value shows the off switch.
		if (searchFilterInfo.extend_area==1) {
			img_switch.setImageResource(R.mipmap.switch_on);
		}else {
			img_switch.setImageResource(R.mipmap.switch_off);
		}
		
	}
	
	private void setView_verified() {
		// Only 1 counts as on; any other value shows the off switch.
		if (searchFilterInfo.verified==1) {
			img_verified.setImageResource(R.mipmap.switch_on);
		}else {
			img_verified.setImageResource(R.mipmap.switch_off);
		}
	}
	
	/**
	 * Shows the arrow and makes the row clickable only when at least 90 days, as counted by
	 * MarketUtils.dateDiff, have passed since the stored modification time.
	 */
	private void setView_location_arrow() {
		long modified_at = sp.getLong("signup_location_modified_at", 0);
		try {
			// The stored time is in seconds and Date expects milliseconds, hence the factor of
			// 1000; the default 0 gives the 1970 epoch, which is far more than 90 days ago.
			Date dt1 = new Date(modified_at * 1000); 
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(dt1);
			
		    Date date = new Date();
		    Calendar cal2 = Calendar.getInstance();
		    cal2.setTime(date);
			if(MarketUtils.dateDiff("dd", cal1, cal2)>=90){
				img_arrow_location.setVisibility(View.VISIBLE);
				layout_location.setClickable(true);
			}else{
				img_arrow_location.setVisibility(View.GONE);
				layout_location.setClickable(false);
			}
        	
		} catch (Exception e) {
		}
	}
	
	/**
	 * is_change is sticky: once true the checks are skipped and layout_1 stays visible, even if
	 * the user later restores the original values. The travel destination is compared by city id
	 * alone.
	 */
	private void checkDataChange() {
		if (!is_change) {
			if (filter_lookfor!=filter_lookfor_old) {
				is_change = true;
			}
			if (searchFilterInfo_old.filter_min_age!=searchFilterInfo.filter_min_age) {
				is_change = true;
			}
			if (searchFilterInfo_old.filter_max_age!=searchFilterInfo.filter_max_age) {
				is_change = true;
			}
			if (searchFilterInfo_old.extend_area!=searchFilterInfo.extend_area) {
				is_change = true;
			}
			if (searchFilterInfo_old.verified!=searchFilterInfo.verified) {
				is_change = true;
			}
			// A reset sets city_id to the empty string, which counts as a change whenever a city
			// was loaded.
			if (!city_id_old.equals(city_id)) {
				is_change = true;
			}
			if(is_change){
				layout_1.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The list stays null until a reply arrives; the receiver calls this again when a dialog is
	 * requested while it is still null.
	 */
	private void GetCountryInfoList() {
		ApiClient.getApiService().GetCountryInfoList("").enqueue(new BaseCallback<List<CountryInfo>>() {
			@Override
			protected void onSuccess(Call<Result<List<CountryInfo>>> call, List<CountryInfo> data) {
				if(data!=null){
					countryInfoList = data;
				}
			}
			
			@Override
			protected void onFail(Call<Result<List<CountryInfo>>> call, Throwable t, Response<Result<List<CountryInfo>>> response) {
				super.onFail(call, t, response);
			}
		});
	}

	/**
	 * type picks the target list: signup or travel; any other tag, a null reply or a failure
	 * leaves both lists unchanged.
	 */
	private void GetStateInfoList(String country_id,final String type) {
		ApiClient.getApiService().GetStateInfoList(country_id).enqueue(new BaseCallback<List<StateInfo>>() {
			@Override
			protected void onSuccess(Call<Result<List<StateInfo>>> call, List<StateInfo> data) {
				if(data!=null){
					if(type.equals("signup")){
						stateInfoList_signup = data;
					}else if(type.equals("travel")){
						stateInfoList = data;
					}
				}
			}
			
			@Override
			protected void onFail(Call<Result<List<StateInfo>>> call, Throwable t, Response<Result<List<StateInfo>>> response) {
			}
		});
	}

	/**
	 * Same routing as GetStateInfoList, but for city lists keyed by state id.
	 */
	private void GetCityInfoList(String state_id,final String type) {
		ApiClient.getApiService().GetCityInfoList(state_id).enqueue(new BaseCallback<List<CityInfo>>() {
			@Override
			protected void onSuccess(Call<Result<List<CityInfo>>> call, List<CityInfo> data) {
				if(data!=null){
					if(type.equals("signup")){
						cityInfoList_signup = data;
					}else if(type.equals("travel")){
						cityInfoList = data;
					}
				}
				
			}
			
			@Override
			protected void onFail(Call<Result<List<CityInfo>>> call, Throwable t, Response<Result<List<CityInfo>>> response) {
			}
		});
	}

	/**
	 * Refreshes the user info before the verified switch may change. When the verified value in sp
	 * is 1 the filter flag is toggled and the view updated; otherwise a dialog offers to open
	 * ActivityVerify.
	 */
	private void GetUserInfo() {
		if(dialog_loading!=null){
			dialog_loading.create().show();
		}
		ApiClient.getApiService().GetUserInfo(token).enqueue(new BaseCallback<UserInfo>() {
			@Override
			protected void onSuccess(Call<Result<UserInfo>> call, UserInfo data) {
				if(dialog_loading!=null){
					dialog_loading.DialogStop();
				}
				if(data!=null){
					MarketUtils.SaveUserInfo(sp, data);
					// Read after MarketUtils.SaveUserInfo, so any verified value it stores is the
					// one checked.
					if(sp.getInt("verified", 0)==1){
						if (searchFilterInfo.verified==1) {
							searchFilterInfo.verified = 0;
						}else {
							searchFilterInfo.verified = 1;
						}
						setView_verified();
						checkDataChange();
					}else {
						Dialog_FilterVerified.Builder builder = new Dialog_FilterVerified.Builder(mContext,getResources().getString(R.string.filter_verified_tip));
						builder.setCannel(true);
						builder.setPositiveButton(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClass(mContext, ActivityVerify.class);
								startActivity(intent);
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			}
			
			@Override
			protected void onFail(Call<Result<UserInfo>> call, Throwable t, Response<Result<UserInfo>> response) {
				if(dialog_loading!=null){
					dialog_loading.DialogStop();
				}
				if(sp.getInt("verified", 0)==1){
					if (searchFilterInfo.verified==1) {
						searchFilterInfo.verified = 0;
					}else {
						searchFilterInfo.verified = 1;
					}
					setView_verified();
					checkDataChange();
				}else {
					Dialog_FilterVerified.Builder builder = new Dialog_FilterVerified.Builder(mContext,getResources().getString(R.string.filter_verified_tip));
					builder.setCannel(true);
					builder.setPositiveButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(mContext, ActivityVerify.class);
							startActivity(intent);
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		});
	}
	
	/**
	 * Sends the confirmed signup location to the server, then GetUserInfo1 reloads the user and
	 * closes the screen. The loading dialog is shown here and stopped by whichever callback ends
	 * the chain.
	 */
	private void UpdateProfile() {
		if(dialog_loading!=null){
			dialog_loading.create().show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String country_id = "",state_id= "",city_id= "";
		        // When the confirmed ids equal the loaded ones, all three ids are sent empty.
		        // Example: the user picks a new city, then picks the original again;
		        // is_change_signup stays true, but the temps match the loaded ids, so empty
		        // strings go out.
		        if(signup_country_id.equals(signup_country_id_temp)
		        		&&signup_state_id.equals(signup_state_id_temp)
		        		&&signup_city_id.equals(signup_city_id_temp)){
		        	//位置没有改变时传空值
		        }else{
		        	country_id = signup_country_id_temp;
		        	state_id = signup_state_id_temp;
		        	city_id = signup_city_id_temp;
		        }
		        ApiClient.getApiService().UpDateProfile(token,country_id,state_id,city_id).enqueue(new BaseCallback<Void>() {
					@Override
					protected void onSuccess(Call<Result<Void>> call, Void data) {
						GetUserInfo1();
					}
					
					@Override
					protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
						if(dialog_loading!=null){
							dialog_loading.DialogStop();
						}
						super.onFail(call, t, response);
					}

				});
			}
		}).start();
	}
	
	/**
	 * Runs only after a successful profile update; it saves the new user info, broadcasts
	 * refreshuserinfo and search_match, then closes the screen.
	 */
	private void GetUserInfo1() {
		ApiClient.getApiService().GetUserInfo(token).enqueue(new BaseCallback<UserInfo>() {
			@Override
			protected void onSuccess(Call<Result<UserInfo>> call, UserInfo data) {
				if(dialog_loading!=null){
					dialog_loading.DialogStop();
				}
				MarketUtils.SaveUserInfo(sp, data);
				Intent intent1 = new Intent();
			    intent1.setAction("com.zalrevo.app.refreshuserinfo");
			    sendBroadcast(intent1);
			    
			    Intent intent = new Intent();
			    intent.setAction("com.zalrevo.app.search_match");
			    sendBroadcast(intent);
			    // The screen closes only on success; on failure it stays open with the edits kept.
			    finish();
			}

			@Override
			protected void onFail(Call<Result<UserInfo>> call, Throwable t, Response<Result<UserInfo>> response) {
				if(dialog_loading!=null){
					dialog_loading.DialogStop();
				}
				super.onFail(call, t, response);
			}
		});
	}
	
	@Override
	public void TopLeftButtonClick() {
		// Leaves without saving: edits not yet applied are discarded.
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also finishes without saving, just like the top-left button.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Handles the three actions registered in onCreate: opening the travel destination picker, a
	 * gender choice, and opening the signup location picker.
	 */
	public class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.zalrevo.app.goto_travellocation")) {
				// Without VIP status, the travel destination picker is replaced by the
				// ActivityPayVIP screen.
				if(sp.getInt("is_vip", 0)==0){
					Intent intent1 = new Intent();
					intent1.setClass(mContext, ActivityPayVIP.class);
					intent1.putExtra("topindex", 4);
					mContext.startActivity(intent1);
				}else if(countryInfoList!=null&&countryInfoList.size()>0){
					Dialog_ChoiseLocation_Filter.Builder builder = new Dialog_ChoiseLocation_Filter.Builder(mContext,locationInfo,ScreenWidth,ScreenHeight,countryInfoList,stateInfoList,cityInfoList);
					builder.setCannel(true);
					builder.setPositiveButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							locationInfo = builder.getLocation();
							// The lists returned with the selection are kept so the next opening
							// of the dialog receives them.
							stateInfoList = locationInfo.stateInfoList;
							cityInfoList = locationInfo.cityInfoList;
							country_iso = locationInfo.countryInfo.iso;
							country_name = locationInfo.countryInfo.name;
							country_id = locationInfo.countryInfo.id;
							state_name = locationInfo.stateInfo.name;
							state_id = locationInfo.stateInfo.id;
							city_name = locationInfo.cityInfo.name;
							city_id = locationInfo.cityInfo.id;
						    
						    // Same blank-when-equal rule as in setView_location.
						    if(country_iso.equals(signup_country_iso)&&
				        		state_name.equals(signup_state_name)&&
				        		city_name.equals(signup_city_name)){
				        		tv_travel_location.setText("");
				        	}else{
				        		tv_travel_location.setText(MarketUtils.GetLocation(country_iso, state_name, city_name));
				        	}
						    
						    
							checkDataChange();
							dialog.dismiss();
						}
					});
					builder.setResetButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reset clears every travel field to empty strings and blanks the
							// label; Apply then stores those empty values.
							locationInfo = new LocationInfo();
							
							country_iso = "";
							country_name = "";
							country_id = "";
							state_name = "";
							state_id = "";
							city_name = "";
							city_id = "";
							
							tv_travel_location.setText("");
							
							checkDataChange();
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else if(countryInfoList==null){
					GetCountryInfoList();
				}
				
			}else if (action.equals("com.zalrevo.app.choisegender")) {
				int type = intent.getIntExtra("type", 0);
				// Only type 3 is acted on, the same type that onClick passes to
				// Dialog_ChoiseGender; a missing gender extra falls back to 1.
				if(type==3){
					filter_lookfor = intent.getIntExtra("gender", 1);
		            setView_lookfor();
		            checkDataChange();
				}
			}else if (action.equals("com.zalrevo.app.change_location")) {
				// Opens the signup location picker with the signup selection and lists, under the
				// same country-list condition as the travel picker.
				if(countryInfoList!=null&&countryInfoList.size()>0){
					Dialog_ChoiseLocation.Builder builder = new Dialog_ChoiseLocation.Builder(mContext,locationInfo_signup,ScreenWidth,ScreenHeight,countryInfoList,stateInfoList_signup,cityInfoList_signup);
					builder.setCannel(true);
					builder.setPositiveButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							locationInfo_signup = builder.getLocation();
							stateInfoList_signup = locationInfo_signup.stateInfoList;
							cityInfoList_signup = locationInfo_signup.cityInfoList;
							
							// Only the _temp fields change here; the loaded signup fields stay as
							// they were, so UpdateProfile can compare the two sets.
							signup_country_iso_temp = locationInfo_signup.countryInfo.iso;
							signup_country_id_temp = locationInfo_signup.countryInfo.id;
							signup_state_name_temp = locationInfo_signup.stateInfo.name;
							signup_state_id_temp = locationInfo_signup.stateInfo.id;
							signup_city_name_temp = locationInfo_signup.cityInfo.name;
							signup_city_id_temp = locationInfo_signup.cityInfo.id;
						    
						    // Builds the label directly as city, state, ISO code instead of
						    // calling MarketUtils.GetLocation.
						    tv_location.setText(signup_city_name_temp + ", " + signup_state_name_temp + ", " + signup_country_iso_temp);
						    if (!is_change_signup) {
						    	//判断城市有没有改变
								if(!signup_city_id_temp.equals(signup_city_id_old)){
									is_change_signup = true;
								}
								
								if(is_change_signup){
									layout_1.setVisibility(View.VISIBLE);
								}
							}
						    
						    
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else if(countryInfoList==null){
					GetCountryInfoList();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields stored in initView.
		if (v == layout_travel_location) {
			Dialog_Travel_Tip.Builder builder = new Dialog_Travel_Tip.Builder(mContext);
			builder.setCannel(true);
			builder.create().show();
		}else if (v == layout_location) {
			// Elapsed days since the stored modification time, in seconds; an exception means no
			// dialog is shown.
			long modified_at = sp.getLong("signup_location_modified_at", 0);
			try {
				Date dt1 = new Date(modified_at * 1000); 
				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(dt1);
				
			    Date date = new Date();
			    Calendar cal2 = Calendar.getInstance();
			    cal2.setTime(date);
				long diff_day = MarketUtils.dateDiff("dd", cal1, cal2);
				// Passes 90 minus the elapsed days: 30 elapsed days give 60, and 120 elapsed days
				// give -30.
				Dialog_ChangeLocation.Builder builder = new Dialog_ChangeLocation.Builder(mContext,(int) (90-diff_day));
				builder.setCannel(true);
				builder.create().show();
			} catch (Exception e) {
			}
			
		}else if (v == layout_lookfor) {
			// The current choice and type 3 are passed; the receiver ignores gender broadcasts of
			// any other type.
			Dialog_ChoiseGender.Builder builder = new Dialog_ChoiseGender.Builder(mContext,filter_lookfor,3);
			builder.setCannel(true);
			builder.create().show();
		}else if (v == img_switch) {
			// Toggles between 1 and 0; any value other than 1 becomes 1.
			if (searchFilterInfo.extend_area==1) {
				searchFilterInfo.extend_area = 0;
			}else {
				searchFilterInfo.extend_area = 1;
			}
			setView_extend_area();
			checkDataChange();
		}else if (v == img_verified) {
			// The verified switch changes only after GetUserInfo has checked the user's own
			// verified state.
			GetUserInfo();
		}else if (v == tv_apply) {
			// Apply stores the filter through dbSearchFilter and writes look_for and the travel
			// destination keys; editor.apply() queues the write instead of blocking.
			dbSearchFilter.updateInfoByUserId(searchFilterInfo);
			editor = sp.edit();
			editor.putInt("look_for", filter_lookfor);
			editor.putString("country_id", country_id);
			editor.putString("country_name", country_name);
			editor.putString("country_iso", country_iso);
			editor.putString("state_id", state_id);
			editor.putString("state_name", state_name);
			editor.putString("city_id", city_id);
			editor.putString("city_name", city_name);
			editor.apply();
			
			// A changed signup location must reach the server first; UpdateProfile's chain sends
			// search_match and finishes only on success.
			if(is_change_signup){
				UpdateProfile();
			}else{
				Intent intent = new Intent();
				intent.setAction("com.zalrevo.app.search_match");
				sendBroadcast(intent);
				finish();
			}
		}
	}	

}
