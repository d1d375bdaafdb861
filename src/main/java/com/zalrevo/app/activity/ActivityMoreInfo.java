/*
 * Collects a new user's basic profile (nickname, gender, birth date or dates, location and who
 * they look for), saves it, then moves on to the photo step. Picker dialogs report each choice
 * back through broadcasts, and the inner receiver writes them into the activity's fields and
 * labels. Location comes either from the device's last known fix, reverse-geocoded and resolved to
 * IDs by the server, or from a manual country/state/city picker fed by a country list loaded at
 * creation. Continue sends the profile, refetches and stores the user, then starts
 * ActivityAddPhoto_New and finishes; the back key is consumed so it never leaves this screen.
 */
package com.zalrevo.app.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalrevo.app.R;
import com.zalrevo.app.common.Dialog_ChoiseBirth;
import com.zalrevo.app.common.Dialog_ChoiseGender;
import com.zalrevo.app.common.Dialog_ChoiseLocation;
import com.zalrevo.app.model.CityInfo;
import com.zalrevo.app.model.CountryInfo;
import com.zalrevo.app.model.LocationInfo;
import com.zalrevo.app.model.StateInfo;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.utils.MarketUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityMoreInfo extends ActivityBase implements View.OnClickListener{

	/**
	 * Matched in onRequestPermissionsResult so only the location request started by
	 * checkAndRequestPermission leads back to GetLocationInfo.
	 */
	private int REQUEST_CODE_ASK_PERMISSIONS = 123;
	
	private EditText et_nickname;
	private RelativeLayout layout_gender;
	private TextView tv_gender;
	private RelativeLayout layout_birth;
	private TextView tv_birth;
	private RelativeLayout layout_birth_male;
	private TextView tv_birth_male;
	private RelativeLayout layout_birth_female;
	private TextView tv_birth_female;
	private RelativeLayout layout_location;
	private TextView tv_location;
	private RelativeLayout layout_lookfor;
	private TextView tv_lookfor;
	private TextView tv_continue;
	
	private MyBroadcastReciver myReceiver;
	/**
	 * 0 means nothing chosen yet; setView_gender changes neither the label nor the birth rows for
	 * 0 or any value outside 1 to 3.
	 */
	private int gender = 0;//1=man,2=woman,3=couple
    private int look_for = 0;//1=man,2=woman,3=couple
	private String name;
	/**
	 * Holds the last value from the birth picker whatever its type; only birth_male and
	 * birth_female are sent by UpdateProfile, so for gender 1 or 2 Continue copies birth into one
	 * of them and blanks the other.
	 */
	private String birth;
	private String birth_male;
	private String birth_female;
	/**
	 * IDs are what UpdateProfile sends; names and country_iso only build the location label. All
	 * are set either by a complete LocationLookup result or by confirming the picker.
	 */
	private String city_id;
	private String city_name;
	private String country_iso;
	private String country_id;
	private String country_name;
	private String state_name;
	private String state_id;
	
	/**
	 * Text forms of the last known fix, sent by UpdateGPS; they stay null when no fix was found.
	 */
	private String longitude;
	private String latitude;
	
	/**
	 * The picker opens only while countryInfoList is non-empty. The state and city lists are taken
	 * from the last confirmed pick, so reopening the picker starts from them; both are null until
	 * then.
	 */
	private List<CountryInfo> countryInfoList;
	private List<StateInfo> stateInfoList;
	private List<CityInfo> cityInfoList;
	
	/**
	 * Filled from reverse geocoding on a background thread (country code, admin area, locality)
	 * and passed to both the country list request and the server lookup.
	 */
	private String currCountry;
	private String currState;
	private String currCity;
	
	/**
	 * Null means no location is resolved yet, which makes a tap on the location row try the device
	 * location before the picker.
	 */
	private LocationInfo locationInfo;
	/**
	 * When 1, a tap on the location row goes straight to the manual picker.
	 */
	private int get_location_fail = 0;
	/**
	 * Display size in pixels, handed to the location picker dialog.
	 */
	private int ScreenWidth;
	private int ScreenHeight;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Android requires window features to be requested before any content is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_moreinfo);
    	SetContentLayout((LinearLayout) findViewById(R.id.layout));
    	showTopLayout(true);
    	SetNavTitle("Basic Info");   	
    	super.onCreate(savedInstanceState);
    	
    	
    	myReceiver = new MyBroadcastReciver();
	    IntentFilter i = new IntentFilter();
	    i.addAction("com.zalrevo.app.choisegender");
	    i.addAction("com.zalrevo.app.choisebirth");
	    i.addAction("com.zalrevo.app.getlocation");
	    // Receives results from the gender and birth dialogs and from the geocoding thread;
	    // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. It must stay registered
	    // until onDestroy, or dialog results are lost.
	    ContextCompat.registerReceiver(this, myReceiver, i, ContextCompat.RECEIVER_NOT_EXPORTED);
	    
	    WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		ScreenWidth = point.x;
		ScreenHeight = point.y;
		
	    initView();
	    
	    // First load runs with currCountry still null, so a country list is ready before the user
	    // opens the picker; geocoding calls it again once a country code is known.
	    GetCountryInfoList();
	    
	    // Reports this screen's name to the server with the token; the reply is ignored.
	    RecodeLog();
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registration in onCreate; unregistering is needed to avoid leaking the
		// receiver.
		unregisterReceiver(myReceiver);
	}
	
    
    private void initView(){
    	
    	et_nickname = (EditText)findViewById(R.id.et_nickname);
    	layout_gender = (RelativeLayout)findViewById(R.id.layout_gender);
    	tv_gender = (TextView)findViewById(R.id.tv_gender);
    	layout_birth = (RelativeLayout)findViewById(R.id.layout_birth);
    	tv_birth = (TextView)findViewById(R.id.tv_birth);
    	layout_birth_male = (RelativeLayout)findViewById(R.id.layout_birth_male);
    	tv_birth_male = (TextView)findViewById(R.id.tv_birth_male);
    	layout_birth_female = (RelativeLayout)findViewById(R.id.layout_birth_female);
    	tv_birth_female = (TextView)findViewById(R.id.tv_birth_female);
    	layout_location = (RelativeLayout)findViewById(R.id.layout_location);
    	tv_location = (TextView)findViewById(R.id.tv_location);
    	layout_lookfor = (RelativeLayout)findViewById(R.id.layout_lookfor);
    	tv_lookfor = (TextView)findViewById(R.id.tv_lookfor);
    	tv_continue = (TextView)findViewById(R.id.tv_continue);
    	
    	layout_gender.setOnClickListener(this);
    	layout_birth.setOnClickListener(this);
    	layout_birth_male.setOnClickListener(this);
    	layout_birth_female.setOnClickListener(this);
    	layout_location.setOnClickListener(this);
    	layout_lookfor.setOnClickListener(this);
    	tv_continue.setOnClickListener(this);
    	
    	// Opens the keyboard and puts focus on the nickname field, the first thing to fill in.
    	MarketUtils.showInput(mContext, this);
    	et_nickname.setFocusable(true);
		et_nickname.setFocusableInTouchMode(true);
		et_nickname.requestFocus();

    }
    
    /**
     * Sets the gender label and picks the birth rows: one row for a single person (1 or 2),
     * separate male and female rows for a couple (3).
     */
    private void setView_gender(){
    	
		if(gender == 1){
			tv_gender.setText(getString(R.string.male));
		}
		else if(gender == 2){
			tv_gender.setText(getString(R.string.female));		
		}
		else if(gender == 3){
			tv_gender.setText(getString(R.string.couple));		
		}
		
		// Only the visible rows can be tapped, which decides which birth field the receiver fills.
		if(gender == 1 || gender == 2){
			layout_birth.setVisibility(View.VISIBLE);
			layout_birth_male.setVisibility(View.GONE);
			layout_birth_female.setVisibility(View.GONE);
		}
		else if(gender == 3){
			layout_birth.setVisibility(View.GONE);
			layout_birth_male.setVisibility(View.VISIBLE);
			layout_birth_female.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Same label mapping as setView_gender, but no rows change, since who the user looks for has
     * no birth date.
     */
    private void setView_lookfor(){
    	
		if(look_for == 1){
			tv_lookfor.setText(getString(R.string.male));
		}
		else if(look_for == 2){
			tv_lookfor.setText(getString(R.string.female));		
		}
		else if(look_for == 3){
			tv_lookfor.setText(getString(R.string.couple));		
		}
		
		
	}
    
    /**
     * Location permission became a runtime request on API 23; below that it is granted at install,
     * so GetLocationInfo runs at once.
     */
    private void checkAndRequestPermission() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> PermissionList = new ArrayList<String>();

			// Only missing permissions are requested; with one already granted the dialog asks for
			// just the other.
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				PermissionList
						.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				PermissionList
						.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			

			if (PermissionList.size() == 0) {
				// All permission granted.
				GetLocationInfo();

			} else {

				String[] pms = new String[PermissionList.size()];
				PermissionList.toArray(pms);

				// Request Permission
				requestPermissions(pms, REQUEST_CODE_ASK_PERMISSIONS);
			}
		} else {
			GetLocationInfo();
		}
	}
    
    /**
     * Uses the provider's last known fix rather than waiting for a new one. With no permission or
     * no fix the manual picker opens; with a fix the coordinates are stored and an address is
     * looked up on a background thread, whose broadcast starts UpdateGPS and LocationLookup on the
     * main thread.
     */
    private void GetLocationInfo(){
    	
    	// Get LocationManager object from System Service
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Pick the first enabled provider: GPS, then network, then passive
		List<String> providers = locationManager.getProviders(true);

		String str_provider = "";
		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			str_provider = LocationManager.GPS_PROVIDER;
		} else if (providers
				.contains(LocationManager.NETWORK_PROVIDER)) {
			str_provider = LocationManager.NETWORK_PROVIDER;
		} else if (providers
				.contains(LocationManager.PASSIVE_PROVIDER)) {
			str_provider = LocationManager.PASSIVE_PROVIDER;
		}
		
		// Either permission is enough; only when both are denied does it fall back to the picker.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			openChoiseAreaPop();
		} else {

			// Returns a cached fix, which is null when the provider has none.
			Location location = locationManager
					.getLastKnownLocation(str_provider);
			if(location != null){
				latitude = String.valueOf(location.getLatitude());
				longitude = String.valueOf(location.getLongitude());
				
				// Get Location
				final Geocoder geocoder = new Geocoder(mContext);
				// The lookup may go to the network, so it runs off the main thread. When it fails,
				// the user picks by hand.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							List<Address> listAddresses = geocoder.getFromLocation(
									location.getLatitude(), location.getLongitude(),1);
				
					
							// With no address the thread ends without broadcasting, so the
							// location row keeps its current text.
							if (null != listAddresses && listAddresses.size() > 0){  
							    Address address = listAddresses.get(0);
							    currCountry = address.getCountryCode();  
							    currState = address.getAdminArea();
							    currCity = address.getLocality();
							    // Refetches the country list with the detected country code, so
							    // the picker reflects it.
							    if ( !TextUtils.isEmpty(currCountry) )  			
				    			{
							    	GetCountryInfoList(); 
				    			}
					    
							    // Moves the result back to the main thread: a receiver registered
							    // without a handler runs onReceive there.
							    Intent carrieraction = new Intent();
								carrieraction.setAction("com.zalrevo.app.getlocation");
								sendBroadcast(carrieraction);
							}
						} 
						catch (Exception e) {
							// Dialogs must be shown on the UI thread, and this catch runs on the
							// worker.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									openChoiseAreaPop();
								}
							});
						}
					}
				}).start();
			}
			else{
				openChoiseAreaPop();
			}
			
		}
    }

	/**
	 * A null result keeps the previous list; a failure is left to BaseCallback's default handling,
	 * and the next openChoiseAreaPop call asks again.
	 */
	private void GetCountryInfoList(){
    	
    	ApiClient.getApiService().GetCountryInfoList(currCountry).enqueue(new BaseCallback<List<CountryInfo>>(){

    		@Override
			protected void onSuccess(Call<Result<List<CountryInfo>>> call,
					List<CountryInfo> countryInfoList) {
    			if(countryInfoList != null ){
    				ActivityMoreInfo.this.countryInfoList = countryInfoList;	
    			}       			 			
			}

			@Override
			protected void onFail(Call<Result<List<CountryInfo>>> call,
					Throwable t, Response<Result<List<CountryInfo>>> response) {
				super.onFail(call, t, response);
			}
    	
		});
    	
    }
    
    private void UpdateProfile(){
    	
    	// The loading dialog is stopped on both success and failure, so it never stays up after
    	// the request ends.
    	if(dialog_loading != null){
    		dialog_loading.create().show();
    	}
    	
    	// Fields go to the server as stored; nothing here checks that the nickname, gender or
    	// location were filled.
    	ApiClient.getApiService().UpdateProfile(token, name, gender, look_for, birth_male, birth_female, country_id, state_id, city_id).enqueue(new BaseCallback<UserInfo>(){

    		@Override
			protected void onSuccess(Call<Result<UserInfo>> call,
					UserInfo userInfo) {
    			
    			if(dialog_loading != null){
    	    		dialog_loading.DialogStop();
    	    	}
    			
    			// Saving the profile is followed by a fresh fetch so the stored copy holds the
    			// server's full view of the user.
    			GetUserInfo();
    			
    		}

			@Override
			protected void onFail(Call<Result<UserInfo>> call, Throwable t,
					Response<Result<UserInfo>> response) {
				if(dialog_loading != null){
    	    		dialog_loading.DialogStop();
    	    	}
				super.onFail(call, t, response);
				
			}
    		
		});
    	
    }
    
    /**
     * Stores the user through MarketUtils.SaveUserInfo before starting the photo step; finish
     * removes this screen so back does not return to it. A null user leaves the screen open with
     * no message.
     */
    private void GetUserInfo(){
    
    	ApiClient.getApiService().GetUserInfo(token).enqueue(new BaseCallback<UserInfo>(){

			@Override
			protected void onSuccess(Call<Result<UserInfo>> call, UserInfo userInfo) {
				
				if(userInfo != null ){
	    			
					MarketUtils.SaveUserInfo(sp, userInfo);
					
					Intent intent = new Intent(mContext,
							ActivityAddPhoto_New.class);
					startActivity(intent);
					finish();	
	    			
	    		}
				
			}

			@Override
			protected void onFail(Call<Result<UserInfo>> call, Throwable t,
					Response<Result<UserInfo>> response) {
				super.onFail(call, t, response);
			}
    		
		});
    	
    	
    }
    
    /**
     * Asks the server to turn the geocoded names into its own country, state and city records. If
     * any part is missing the user picks by hand, since UpdateProfile needs all three IDs.
     */
    private void LocationLookup(){
		
		ApiClient.getApiService().locationLookup(token, currCountry, currState, currCity).enqueue(new BaseCallback<LocationInfo>(){

    		@Override
			protected void onSuccess(Call<Result<LocationInfo>> call,
					LocationInfo locationInfo) {
    			
    			ActivityMoreInfo.this.locationInfo = locationInfo;
    			
    			if(ActivityMoreInfo.this.locationInfo == null 
    					|| ActivityMoreInfo.this.locationInfo.country == null
    					|| ActivityMoreInfo.this.locationInfo.state == null
    					|| ActivityMoreInfo.this.locationInfo.city == null				
    					)
    			{
    				openChoiseAreaPop();
    			}
    			else{
    				
    				country_iso = ActivityMoreInfo.this.locationInfo.country.iso;
    				country_id = ActivityMoreInfo.this.locationInfo.country.id;
    				
    				state_name = ActivityMoreInfo.this.locationInfo.state.name;
    				state_id = ActivityMoreInfo.this.locationInfo.state.id;
    				
    				
    				city_name = ActivityMoreInfo.this.locationInfo.city.name;			
    				city_id = ActivityMoreInfo.this.locationInfo.city.id;
    				
    				// Label is city, state and country ISO, for example a city, its state and a
    				// two-letter code joined with commas.
    				tv_location.setText(city_name+ ", "+ state_name+ ", "+ country_iso);
    			}
    			
    		}

			@Override
			protected void onFail(Call<Result<LocationInfo>> call,
					Throwable t, Response<Result<LocationInfo>> response) {
				// Clearing the result makes the next tap on the location row retry the device
				// location first.
				locationInfo = null;
				
				openChoiseAreaPop();
			}
    		
		});
      	
    	
    }
    
    /**
     * Sends the coordinates with no handling of the reply; it is not needed for the profile save.
     */
    private void UpdateGPS(){
		
		ApiClient.getApiService().UpdateGPS(token, longitude, latitude).enqueue(new BaseCallback<Void>(){

			@Override
			protected void onSuccess(Call<Result<Void>> call, Void data) {
			}
    		
		});
    	
    	
    }
    
    private void RecodeLog(){
		
    	ApiClient.getApiService().RecodeLog(token, "ActivityMoreInfo").enqueue(new BaseCallback<Void>(){

			@Override
			protected void onSuccess(Call<Result<Void>> call, Void data) {
			}
    		
		});
    	
    	
    }
    
    
    /**
     * While the country list is null or empty (GetCountryInfoList has not returned yet, or
     * failed), asks for it again instead of opening the picker.
     */
    private void openChoiseAreaPop(){
    	
    	
    	if(countryInfoList != null && countryInfoList.size() > 0){
    		
    		
			// The picker starts from the current locationInfo and the cached lists, so it shows
			// the last selection.
			Dialog_ChoiseLocation.Builder builder = new Dialog_ChoiseLocation.Builder(mContext, locationInfo, ScreenWidth, ScreenHeight, countryInfoList, stateInfoList, cityInfoList 
					);
	        builder.setCannel(true);
	        builder.setPositiveButton(new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	  	        	
	            	
	            	// The picker's lists are kept so the next open does not start from an empty
	            	// state and city list.
	            	locationInfo = builder.getLocation();            	
	            	stateInfoList = locationInfo.stateInfoList;
	            	cityInfoList = locationInfo.cityInfoList;
	            	
	   		        country_iso = locationInfo.countryInfo.iso;
	   		        country_id = locationInfo.countryInfo.id;
	   		        
	   		        state_name = locationInfo.stateInfo.name;
	   		        state_id= locationInfo.stateInfo.id;
	   		        
	   		        city_name = locationInfo.cityInfo.name;
	   		        city_id = locationInfo.cityInfo.id;
	   		        
	   		        tv_location.setText(city_name+ ", "+ state_name+ ", "+ country_iso);
					
					
					
	   		        dialog.dismiss();
	            }
	        });
	
	
	        builder.create().show();
	         	
    	}else {
    		GetCountryInfoList();
    	}
    	
    	
    }
    
    

	/**
	 * Each dialog gets the current value and a type; the type comes back in the broadcast and
	 * tells the receiver which field to set.
	 */
	@Override
	public void onClick(View v) {
		
		
		if(v == layout_gender){
			
			Dialog_ChoiseGender.Builder builder = new Dialog_ChoiseGender.Builder(mContext, gender, 1);
			builder.setCannel(true);        
	        builder.create().show();
			
		}
		else if(v == layout_lookfor){
			
			Dialog_ChoiseGender.Builder builder = new Dialog_ChoiseGender.Builder(mContext, look_for, 2);
			builder.setCannel(true);        
	        builder.create().show();
			
		}
		else if(v == layout_birth){
			
			Dialog_ChoiseBirth.Builder builder = new Dialog_ChoiseBirth.Builder(mContext, 1, birth);
			builder.setCannel(true);        
	        builder.create().show();
			
		}
		else if(v == layout_birth_male){
			
			Dialog_ChoiseBirth.Builder builder = new Dialog_ChoiseBirth.Builder(mContext, 2, birth_male);
			builder.setCannel(true);        
	        builder.create().show();
			
		}
		else if(v == layout_birth_female){
			
			Dialog_ChoiseBirth.Builder builder = new Dialog_ChoiseBirth.Builder(mContext, 3, birth_female);
			builder.setCannel(true);        
	        builder.create().show();
			
		}
		else if(v == layout_location){
			
			// Device location is tried only while nothing is resolved; once locationInfo is set,
			// taps go straight to the picker to change it.
			if(get_location_fail == 1)
			{
				openChoiseAreaPop();
			}
			else{
				if(locationInfo == null )
				{
					checkAndRequestPermission();			
				}
				else{
					openChoiseAreaPop();	
				}	
			}
	        
		}
		else if(v == tv_continue){
			
			// Trimmed so spaces alone are sent as an empty name.
			name = et_nickname.getEditableText().toString().trim();
			
			// For a couple (gender 3) both birth fields were already set by the receiver from
			// types 2 and 3, so they are sent unchanged.
			if(gender==1)
			{
				birth_male=birth;
				birth_female="";				
			}
			else if(gender==2)
			{
				birth_female=birth;
				birth_male="";				
			}
			
			UpdateProfile();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Consuming back keeps the user on this screen until the profile is saved.
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * Writes dialog choices into the activity's fields and views, and starts the server calls once
	 * geocoding finishes.
	 */
	public class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.zalrevo.app.choisegender")){
				
				// Type 1 sets the user's own gender, which also changes the birth rows; type 2
				// sets who they look for. The extra falls back to 1 when missing.
				int select_type = intent.getIntExtra("type", 1);
				
				if(select_type == 1){
					
					gender = intent.getIntExtra("gender", 0);
					setView_gender();
					
				}
				else if(select_type == 2){
					
					look_for = intent.getIntExtra("gender", 0);
					setView_lookfor();
				}
				
				
			}
			else if(action.equals("com.zalrevo.app.choisebirth")){
				
				
				int select_type = intent.getIntExtra("type", 1);
				// birth is overwritten for every type, so after a couple's picks it holds the last
				// date chosen; Continue ignores it for gender 3.
				birth = intent.getStringExtra("birth");
				String birth_show = intent.getStringExtra("birth_show");
				if(select_type == 1){
					tv_birth.setText(birth_show);
				}
				else if(select_type == 2){
					birth_male = birth;
					tv_birth_male.setText(birth_show);
				}
				else if(select_type == 3){
					birth_female = birth;
					tv_birth_female.setText(birth_show);
				}
				
				
			}
			else if(action.equals("com.zalrevo.app.getlocation")){
				
				
				// Both requests use the coordinates and names stored by GetLocationInfo before the
				// broadcast.
				UpdateGPS();
				LocationLookup();
				
			}
		}
	   
	}
    
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Runs GetLocationInfo after any answer, granted or not, because it checks the permissions
		// again itself and opens the picker when both are denied.
		if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
			
			if (grantResults != null && grantResults.length > 0) {

				// Either permission is enough to read the location; with neither, GetLocationInfo
				// opens the manual picker.
				GetLocationInfo();
			}
		}
	}

}
