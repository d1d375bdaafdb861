/*
 * Collects a user's basic profile together with an email verification code and submits them. Saved
 * values from sp fill the form at start, and country, state and city lists are fetched in the
 * background for the location picker. Gender, look-for and birth choices arrive as broadcasts
 * handled by MyBroadcastReciver, which updates the shared fields and labels. The location choice
 * comes back through the location dialog's positive button. Sending a code starts a 60 second
 * resend countdown on a worker thread that reports through handler, and Continue checks every
 * field before ConfirmEmailRequest sends them.
 */
package com.zalrevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;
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

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityConfirmEmail extends ActivityBase implements View.OnClickListener {

	private String email;
	private String name;
	private String code;
	/**
	 * Coded 0 for unset, 1 male, 2 female, 3 couple, matching the labels set in setView_gender;
	 * Continue refuses 0.
	 */
	private int gender = 0;
	/**
	 * Uses the same codes as gender and is also refused by Continue while 0.
	 */
	private int look_for = 0;
	/**
	 * Single birth date used when gender is 1 or 2; Continue copies it into birth_male or
	 * birth_female before sending.
	 */
	private String birth;
	/**
	 * Used as-is when gender is 3; for gender 1 or 2 Continue overwrites both, so only one of them
	 * is non-empty in the request.
	 */
	private String birth_male;
	private String birth_female;
	private String country_name;
	private String country_iso;
	/**
	 * Continue requires country_id, state_id and city_id all to be non-empty.
	 */
	private String country_id;
	private String state_name;
	private String state_id;
	private String city_name;
	private String city_id;
	
	private EditText et_email;
	private EditText et_code;
	private TextView tv_send_code;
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
	
	private LocationInfo locationInfo;
	/**
	 * Filled asynchronously and null until GetCountryInfoList succeeds; while it is null or empty,
	 * tapping the location row only refetches it.
	 */
	private List<CountryInfo> countryInfoList;
	/**
	 * Handed to the location dialog as preloaded lists and may still be null; after a confirmed
	 * choice they are replaced by the dialog's own lists.
	 */
	private List<StateInfo> stateInfoList;
	private List<CityInfo> cityInfoList;
	
	/**
	 * Default display size in pixels, captured in onCreate and passed to the location dialog.
	 */
	private int ScreenWidth;
	private int ScreenHeight;
	
	/**
	 * Seconds left before another code can be sent; written by the countdown thread and read by
	 * handler on the main thread.
	 */
	private int backtime = 60;
	/**
	 * Kept so onDestroy can interrupt it.
	 */
	private Thread countdownThread;
	
	// 302: countdown tick, 301: countdown finished, resend allowed again
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that creates the activity, the
		// main thread, so these cases may touch views. With backtime at 42 the label reads "42s
		// Resend" in grey; only 301 restores clickability, the enabled state and the purple color.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 302:
				tv_send_code.setText(backtime+"s Resend");
				tv_send_code.setTextColor(mContext.getResources().getColor(R.color.black_45));
				break;
			case 301:
				tv_send_code.setClickable(true);
				tv_send_code.setText(ActivityConfirmEmail.this.getResources().getString(R.string.send_code));
				tv_send_code.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
				tv_send_code.setEnabled(true);
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_confirmemail);
		SetContentLayout((LinearLayout) findViewById(R.id.layout));
		super.showTopLayout(true);
		super.SetIsShowLeftButton(true);
		super.SetLeftButtonBG(R.mipmap.top_back);
		super.SetNavTitle("Confirm Basic Info");
		super.onCreate(savedInstanceState);
		myReceiver = new MyBroadcastReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalrevo.app.choisegender");
        filter.addAction("com.zalrevo.app.choisebirth");
        // Not exported, so broadcasts from other apps cannot reach it; onDestroy unregisters it.
        ContextCompat.registerReceiver(this, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ScreenWidth = size.x; 
        ScreenHeight = size.y; 
        
        // initView binds the widgets and initUserInfo loads the values that setView then writes
        // into them, so this order is required.
        initView();
        initUserInfo();
        setView();
	}
	
	@Override
	protected void onDestroy() {
		// Interrupting wakes the countdown's sleep, so its thread returns instead of posting more
		// ticks.
		if (countdownThread != null) {
			countdownThread.interrupt();
		}
		// Drops ticks already queued so none of them reach views after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}
	
	private void initView(){
		et_email = (EditText) findViewById(R.id.et_email);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_send_code = (TextView) findViewById(R.id.tv_send_code);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		layout_gender = (RelativeLayout) findViewById(R.id.layout_gender);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		layout_birth = (RelativeLayout) findViewById(R.id.layout_birth);
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		layout_birth_male = (RelativeLayout) findViewById(R.id.layout_birth_male);
		tv_birth_male = (TextView) findViewById(R.id.tv_birth_male);
		layout_birth_female = (RelativeLayout) findViewById(R.id.layout_birth_female);
		tv_birth_female = (TextView) findViewById(R.id.tv_birth_female);
		layout_location = (RelativeLayout) findViewById(R.id.layout_location);
		tv_location = (TextView) findViewById(R.id.tv_location);
		layout_lookfor = (RelativeLayout) findViewById(R.id.layout_lookfor);
		tv_lookfor = (TextView) findViewById(R.id.tv_lookfor);
		tv_continue = (TextView) findViewById(R.id.tv_continue);
		tv_send_code.setOnClickListener(this);
		layout_gender.setOnClickListener(this);
		layout_birth.setOnClickListener(this);
		layout_birth_male.setOnClickListener(this);
		layout_birth_female.setOnClickListener(this);
		layout_location.setOnClickListener(this);
		layout_lookfor.setOnClickListener(this);
		tv_continue.setOnClickListener(this);
	}
	
	/**
	 * Loads saved profile values from sp, where a missing key yields an empty string or 0. Gender
	 * 1 or 2 reads its one date from the matching key, while a couple keeps both dates; gender 0
	 * leaves all three dates null.
	 */
	private void initUserInfo(){
		email = sp.getString("email", "");
		name = sp.getString("nickname", "");
		gender = sp.getInt("gender", 0);
		if (gender == 1) {
			birth = sp.getString("birth_male", "");
		}else if (gender == 2) {
			birth = sp.getString("birth_female", "");
		}else if (gender == 3) {
			birth_male = sp.getString("birth_male", "");
			birth_female = sp.getString("birth_female", "");
		}
		country_name = sp.getString("country_name", "");
		country_iso = sp.getString("country_iso", "");
		country_id = sp.getString("country_id", "");
		state_id = sp.getString("state_id", "");
		state_name = sp.getString("state_name", "");
		city_id = sp.getString("city_id", "");
		city_name = sp.getString("city_name", "");
		look_for = sp.getInt("look_for", 0);
		
		// Only parts with a saved id are filled, so a user with nothing saved gets a LocationInfo
		// with no country, state or city.
		locationInfo = new LocationInfo();
		if (!TextUtils.isEmpty(country_id)) {
			CountryInfo countryInfo = new CountryInfo();
			countryInfo.id = country_id;
			countryInfo.iso = country_iso;
			countryInfo.name = country_name;
			locationInfo.countryInfo = countryInfo;
		}
		if (!TextUtils.isEmpty(state_id)) {
			StateInfo stateInfo = new StateInfo();
			stateInfo.id = state_id;
			stateInfo.name = state_name;
			stateInfo.country_id = country_id;
			locationInfo.stateInfo = stateInfo;
		}
		if (!TextUtils.isEmpty(city_id)) {
			CityInfo cityInfo = new CityInfo();
			cityInfo.id = city_id;
			cityInfo.name = city_name;
			cityInfo.state_id = state_id;
			locationInfo.cityInfo = cityInfo;
		}
		
		// The three lists load asynchronously in no fixed order; states are fetched only with a
		// saved country id and cities only with a saved state id.
		GetCountryInfoList();
		if (!TextUtils.isEmpty(country_id))
			GetStateInfoList(country_id);
		if (!TextUtils.isEmpty(state_id))
			GetCityInfoList(state_id);
	}
	
	private void setView(){
		et_email.setText(email);
		et_nickname.setText(name);
		setView_gender();
		setView_birth();
		setView_location();
		setView_lookfor();
	}
	
	/**
	 * Gender 1 or 2 shows the single birth row and hides the pair, and 3 does the reverse; 0
	 * leaves the label and the rows as the layout defines them.
	 */
	private void setView_gender(){
		if (gender == 1) {
			tv_gender.setText(getString(R.string.male));
		}else if (gender == 2) {
			tv_gender.setText(getString(R.string.female));
		}else if (gender == 3) {
			tv_gender.setText(getString(R.string.couple));
		}
		if (gender == 1 || gender == 2) {
			layout_birth.setVisibility(View.VISIBLE);
			layout_birth_male.setVisibility(View.GONE);
			layout_birth_female.setVisibility(View.GONE);
		}else if (gender == 3) {
			layout_birth.setVisibility(View.GONE);
			layout_birth_male.setVisibility(View.VISIBLE);
			layout_birth_female.setVisibility(View.VISIBLE);
		}
	}
	
	private void setView_birth(){
		if (gender == 1) {
			tv_birth.setText(MarketUtils.FormatDateString(birth));
		}else if (gender == 2) {
			tv_birth.setText(MarketUtils.FormatDateString(birth));
		}else if (gender == 3) {
			tv_birth_male.setText(MarketUtils.FormatDateString(birth_male));
			tv_birth_female.setText(MarketUtils.FormatDateString(birth_female));
		}
	}
	
	private void setView_location(){
		// With nothing saved this shows just the separators, ", , "; a city "Lyon", state "Rhone"
		// and iso "FR" give "Lyon, Rhone, FR".
		tv_location.setText(city_name+", "+state_name+", "+country_iso);
	}
	
	private void setView_lookfor(){
		if (look_for == 1) {
			tv_lookfor.setText(getString(R.string.male));
		}else if (look_for == 2) {
			tv_lookfor.setText(getString(R.string.female));
		}else if (look_for == 3) {
			tv_lookfor.setText(getString(R.string.couple));
		}
	}
	
	/**
	 * Requests a verification code for the email read in onClick. On success the label stops
	 * taking clicks until the countdown posts 301, so another code cannot be requested for 60
	 * seconds. On failure the loading dialog closes, BaseCallback's own failure handling runs, and
	 * the label stays clickable.
	 */
	private void SendCode(){
		if (dialog_loading != null){
			dialog_loading.create().show();
		}
		Call<Result<Void>> call = ApiClient.getApiService().ConfirmEmailSendCode(token, email, 1);
		call.enqueue(new BaseCallback<Void>() {
			
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void sendCode) {
				if (dialog_loading != null){
					dialog_loading.DialogStop();
				}
				Toast.makeText(mContext, getResources().getString(R.string.sendcode_tip), Toast.LENGTH_SHORT).show();
				tv_send_code.setClickable(false);
				Daojishi();
			}
			
			@Override
			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
				if (dialog_loading != null){
					dialog_loading.DialogStop();
				}
				super.onFail(call, t, response);
			}
		});
	}
	
	/**
	 * Submits every checked field; onClick has already set birth_male and birth_female according
	 * to gender. A non-null reply is saved through MarketUtils.SaveUserInfo and then leads to
	 * adding a photo when the user has none, otherwise to the main screen. finish removes this
	 * screen from the back stack. A null reply only closes the loading dialog.
	 */
	private void ConfirmEmailRequest(){
		if (dialog_loading != null){
			dialog_loading.create().show();
		}
		Call<Result<UserInfo>> call = ApiClient.getApiService().ConfirmEmailRequest(token, email, code, name, gender, look_for, birth_male, birth_female, country_id, state_id, city_id);
		call.enqueue(new BaseCallback<UserInfo>() {
			
			@Override
			protected void onSuccess(Call<Result<UserInfo>> call, UserInfo userInfo) {
				if (dialog_loading != null){
					dialog_loading.DialogStop();
				}
				if (userInfo != null) {
					MarketUtils.SaveUserInfo(sp, userInfo);
					
					if (userInfo.photos == null || userInfo.photos.size() == 0) {
						Intent intent = new Intent(mContext, ActivityAddPhoto_New.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(mContext, ActivityMain.class);
						startActivity(intent);
						finish();
					}
				}
			}
			
			@Override
			protected void onFail(Call<Result<UserInfo>> call, Throwable t,
					Response<Result<UserInfo>> response) {
				if (dialog_loading != null){
					dialog_loading.DialogStop();
				}
				super.onFail(call, t, response);
			}
		});
	}
	
	private void GetCountryInfoList(){
		Call<Result<List<CountryInfo>>> call = ApiClient.getApiService().GetCountryInfoList("");
		call.enqueue(new BaseCallback<List<CountryInfo>>() {
			
			@Override
			protected void onSuccess(Call<Result<List<CountryInfo>>> call, List<CountryInfo> countryInfoList) {
				// A null reply keeps whatever list was stored before.
				if (countryInfoList != null) {
					ActivityConfirmEmail.this.countryInfoList = countryInfoList;
				}
			}
			
			@Override
			protected void onFail(Call<Result<List<CountryInfo>>> call, Throwable t,
					Response<Result<List<CountryInfo>>> response) {
				super.onFail(call, t, response);
			}
		});
	}
	
	/**
	 * Failures here and in GetCityInfoList are ignored without any message, leaving the previous
	 * list, possibly null, in place.
	 */
	private void GetStateInfoList(String country_id){
		Call<Result<List<StateInfo>>> call = ApiClient.getApiService().GetStateInfoList(country_id);
		call.enqueue(new BaseCallback<List<StateInfo>>() {
			
			@Override
			protected void onSuccess(Call<Result<List<StateInfo>>> call, List<StateInfo> stateInfoList) {
				if (stateInfoList != null) {
					ActivityConfirmEmail.this.stateInfoList = stateInfoList;
				}
			}
			
			@Override
			protected void onFail(Call<Result<List<StateInfo>>> call, Throwable t,
					Response<Result<List<StateInfo>>> response) {
			}
		});
	}
	
	private void GetCityInfoList(String state_id){
		Call<Result<List<CityInfo>>> call = ApiClient.getApiService().GetCityInfoList(state_id);
		call.enqueue(new BaseCallback<List<CityInfo>>() {
			
			@Override
			protected void onSuccess(Call<Result<List<CityInfo>>> call, List<CityInfo> cityInfoList) {
				if (cityInfoList != null) {
					ActivityConfirmEmail.this.cityInfoList = cityInfoList;
				}
			}
			
			@Override
			protected void onFail(Call<Result<List<CityInfo>>> call, Throwable t,
					Response<Result<List<CityInfo>>> response) {
			}
		});
	}
	
	@Override
	public void TopLeftButtonClick() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		if (v == tv_send_code) {
			// The email is reread from the field here, so an address edited after loading is the
			// one the code goes to.
			email = et_email.getEditableText().toString().trim();
			if (TextUtils.isEmpty(email)) {
				Toast.makeText(mContext, getResources().getString(R.string.reg_email_empty_tip), Toast.LENGTH_SHORT).show();
			}else {
				SendCode();
			}
		}else if (v == layout_gender) {
			// Mode 1 chooses the user's own gender and mode 2 the look-for value, matching the
			// type values 1 and 2 that MyBroadcastReciver handles.
			Dialog_ChoiseGender.Builder builder = new Dialog_ChoiseGender.Builder(mContext, gender, 1);
			builder.setCannel(true);
			Dialog_ChoiseGender dialog_ChoiseGender = builder.create();
			dialog_ChoiseGender.show();
		}else if (v == layout_lookfor) {
			Dialog_ChoiseGender.Builder builder = new Dialog_ChoiseGender.Builder(mContext, look_for, 2);
			builder.setCannel(true);
			Dialog_ChoiseGender dialog_ChoiseGender = builder.create();
			dialog_ChoiseGender.show();
		}else if (v == layout_birth) {
			// Types 1, 2 and 3 pick the single, male or female date, matching the birth types
			// MyBroadcastReciver handles.
			Dialog_ChoiseBirth.Builder builder = new Dialog_ChoiseBirth.Builder(mContext, 1, birth);
			builder.setCannel(true);
			Dialog_ChoiseBirth dialog_ChoiseBirth = builder.create();
			dialog_ChoiseBirth.show();
		}else if (v == layout_birth_male) {
			Dialog_ChoiseBirth.Builder builder = new Dialog_ChoiseBirth.Builder(mContext, 2, birth_male);
			builder.setCannel(true);
			Dialog_ChoiseBirth dialog_ChoiseBirth = builder.create();
			dialog_ChoiseBirth.show();
		}else if (v == layout_birth_female) {
			Dialog_ChoiseBirth.Builder builder = new Dialog_ChoiseBirth.Builder(mContext, 3, birth_female);
			builder.setCannel(true);
			Dialog_ChoiseBirth dialog_ChoiseBirth = builder.create();
			dialog_ChoiseBirth.show();
		}else if (v == layout_location) {
			// Until the country list has loaded, no dialog is shown; a new fetch starts instead
			// and the user must tap again.
			if (countryInfoList != null && countryInfoList.size() > 0) {
				Dialog_ChoiseLocation.Builder builder = new Dialog_ChoiseLocation.Builder(mContext, locationInfo, ScreenWidth, ScreenHeight, countryInfoList, stateInfoList, cityInfoList);
				builder.setCannel(true);
				builder.setPositiveButton(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Copies the confirmed choice into the id and name fields that Continue
						// checks and sends, and keeps the dialog's state and city lists for the
						// next time it opens.
						ActivityConfirmEmail.this.locationInfo = builder.getLocation();
						ActivityConfirmEmail.this.stateInfoList = locationInfo.stateInfoList;
						ActivityConfirmEmail.this.cityInfoList = locationInfo.cityInfoList;
						ActivityConfirmEmail.this.country_iso = locationInfo.countryInfo.iso;
						ActivityConfirmEmail.this.country_id = locationInfo.countryInfo.id;
						ActivityConfirmEmail.this.state_name = locationInfo.stateInfo.name;
						ActivityConfirmEmail.this.state_id = locationInfo.stateInfo.id;
						ActivityConfirmEmail.this.city_name = locationInfo.cityInfo.name;
						ActivityConfirmEmail.this.city_id = locationInfo.cityInfo.id;
						tv_location.setText(city_name + ", " + state_name + ", " + country_iso);
						dialog.dismiss();
					}
				});
				Dialog_ChoiseLocation dialog_ChoiseLocation = builder.create();
				dialog_ChoiseLocation.show();
			}else {
				GetCountryInfoList();
			}
		}else if (v == tv_continue) {
			// Checks run in form order and stop at the first gap; only a missing code shows a
			// toast, and every other gap returns without a message.
			code = et_code.getEditableText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(mContext, getResources().getString(R.string.sendcode_empty_tip), Toast.LENGTH_SHORT).show();
				return;
			}
			name = et_nickname.getEditableText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				return;
			}
			if (gender == 0) {
				return;
			}else if (gender == 1) {
				if (TextUtils.isEmpty(birth)) {
					return;
				}else {
					birth_male = birth;
					birth_female = "";
				}
			}else if (gender == 2) {
				if (TextUtils.isEmpty(birth)) {
					return;
				}else {
					birth_female = birth;
					birth_male = "";
				}
			}else if (gender == 3) {
				if (TextUtils.isEmpty(birth_male) || TextUtils.isEmpty(birth_female)) {
					return;
				}
			}
			if (TextUtils.isEmpty(country_id) || TextUtils.isEmpty(state_id) || TextUtils.isEmpty(city_id)) {
				return;
			}
			if (look_for == 0) {
				return;
			}
			ConfirmEmailRequest();
		}
	}
	
	// Counts the resend delay down once per second
	private void Daojishi(){
		// Resets to 60 each time a code is sent. Each pass sleeps a second and then decrements, so
		// values 59 down to 1 post 302 ticks and 0 posts 301: 59 ticks and one finish message.
		backtime = 60;
		countdownThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (backtime > 0) {
					try {
						Thread.sleep(1000);
						backtime--;
						if (backtime == 0) {
							Message msg = new Message();
							msg.what = 301;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 302;
							handler.sendMessage(msg);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		});
		countdownThread.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the screen directly and consumes the key.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Applies chooser results that arrive as broadcasts. For gender actions, type 1 sets gender
	 * and type 2 sets look_for, each from the gender extra with a default of 0. For birth actions
	 * the birth extra goes into birth, and for types 2 and 3 also into birth_male or birth_female;
	 * birth_show is only displayed. A change of gender only re-lays out the rows and labels and
	 * does not clear dates already chosen.
	 */
	public class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.zalrevo.app.choisegender")) {
				// A missing type extra counts as 1.
				int type = intent.getIntExtra("type", 1);
				if (type == 1) {
					gender = intent.getIntExtra("gender", 0);
					setView_gender();
				}else if (type == 2) {
					look_for = intent.getIntExtra("gender", 0);
					setView_lookfor();
				}
			}else if (action.equals("com.zalrevo.app.choisebirth")) {
				int type = intent.getIntExtra("type", 1);
				birth = intent.getStringExtra("birth");
				String birth_show = intent.getStringExtra("birth_show");
				if (type == 1) {
					tv_birth.setText(birth_show);
				}else if (type == 2) {
					birth_male = birth;
					tv_birth_male.setText(birth_show);
				}else if (type == 3) {
					birth_female = birth;
					tv_birth_female.setText(birth_show);
				}
			}else if (action.equals("com.zalrevo.app.choiselocation")) {
			}
		}
		
	}
}
