/*
 * Shows the user's five notification switches (matches, likes, views, comments, system reminder
 * emails) and toggles them on the server. On create, the activity fetches the current values into
 * five int fields and draws each as an on or off image. A tap sends the opposite value for that
 * switch. The local field changes and the images are redrawn only after the server confirms, so a
 * failed request leaves the screen as it was.
 */
package com.zalrevo.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrevo.app.R;
import com.zalrevo.app.model.DefaultModel;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 推送通知屏蔽管理
 * 
 */
public class ActivityPushNotification  extends ActivityBase implements View.OnClickListener{
	private ImageView img_match;
	private ImageView img_likes;
    private ImageView img_views;
	private ImageView img_comment;
	private ImageView img_system_reminder;
	
	/**
	 * Each switch holds 1 for on; any other value is shown as off. All start at 0 until the server
	 * responds.
	 */
	private int push_match;
	private int push_like;
	private int push_view_you;
	private int push_comment;
	private int email_system_reminder;
	
	public void onCreate(Bundle savedInstanceState) {
		// 　设置无标题栏
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pushnotification);
		SetContentLayout((LinearLayout) findViewById(R.id.layout));
		super.showTopLayout(true);
		super.SetNavTitle(getResources().getString(R.string.push_notification));
		super.SetIsShowLeftButton(true);
		super.SetLeftButtonBG(R.mipmap.top_back);
		super.onCreate(savedInstanceState);
		
        initView();
        GetUserPushSwitch();
	}
	
	private void initView() {
		img_match = (ImageView) findViewById(R.id.img_match);
        img_likes = (ImageView) findViewById(R.id.img_likes);
        img_views = (ImageView) findViewById(R.id.img_views);
        img_comment = (ImageView) findViewById(R.id.img_comment);
        img_system_reminder = (ImageView) findViewById(R.id.img_system_reminder);
        
        img_match.setOnClickListener(this);
        img_likes.setOnClickListener(this);
        img_views.setOnClickListener(this);
        img_comment.setOnClickListener(this);
        img_system_reminder.setOnClickListener(this);
	}
	
	private void setView(){
		// Redraws all five images from the fields, so it can be called after any single change.
		if(push_match == 1){
			img_match.setImageResource(R.mipmap.switch_on);
		}else{
			img_match.setImageResource(R.mipmap.switch_off);
		}
		if(push_like == 1){
			img_likes.setImageResource(R.mipmap.switch_on);
		}else{
			img_likes.setImageResource(R.mipmap.switch_off);
		}
		if(push_view_you == 1){
			img_views.setImageResource(R.mipmap.switch_on);
		}else{
			img_views.setImageResource(R.mipmap.switch_off);
		}
		if(push_comment == 1){
			img_comment.setImageResource(R.mipmap.switch_on);
		}else{
			img_comment.setImageResource(R.mipmap.switch_off);
		}
		if(email_system_reminder == 1){
			img_system_reminder.setImageResource(R.mipmap.switch_on);
		}else{
			img_system_reminder.setImageResource(R.mipmap.switch_off);
		}
	}
    
    private void GetUserPushSwitch(){
    	if(dialog_loading != null){
			dialog_loading.create().show();
		}
    	ApiClient.getApiService().GetUserPushSwitch(token).enqueue(new BaseCallback<DefaultModel>() {
			@Override
			protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel rb) {
				if(dialog_loading != null){
					dialog_loading.DialogStop();
				}
				// A null body leaves the fields at their previous values and the images undrawn.
				if(rb != null){
					push_like = rb.push_like;
					push_match = rb.push_match;
					push_view_you = rb.push_view_you;
					push_comment = rb.push_comment;
					email_system_reminder = rb.email_system_reminder;
					
					setView();
				}
			}
			@Override
			protected void onFail(Call<Result<DefaultModel>> call, Throwable ex, Response<Result<DefaultModel>> response) {
				if(dialog_loading != null){
					dialog_loading.DialogStop();
				}
				super.onFail(call, ex, response);
			}
		});
    }
    
    /**
     * type is both the server key and the selector of which field to update, so it must be one of
     * the five names below.
     */
    private void SetUserPushSwitch(final String type, final int value){
    	if(dialog_loading != null){
			dialog_loading.create().show();
		}
    	ApiClient.getApiService().SetUserPushSwitch(token, type, value).enqueue(new BaseCallback<Void>() {
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void rb) {
				if(dialog_loading != null){
					dialog_loading.DialogStop();
				}
				
				// An unknown type still reaches setView, but no field changes.
				if(type.equals("push_match")){
					push_match = value;
				}else if(type.equals("push_like")){
					push_like = value;
				}else if(type.equals("push_view_you")){
					push_view_you = value;
				}else if(type.equals("push_comment")){
					push_comment = value;
				}else if(type.equals("email_system_reminder")){
					email_system_reminder = value;
				}
				
				setView();
			}
			@Override
			protected void onFail(Call<Result<Void>> call, Throwable ex, Response<Result<Void>> response) {
				if(dialog_loading != null){
					dialog_loading.DialogStop();
				}
				super.onFail(call, ex, response);
			}
		});
    }

    @Override
	public void TopLeftButtonClick() {
		this.finish();
	}
	
	/**
	 * 当点击返回键时,重写该Activity父类防范
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	@Override
	public void onClick(View v) {
		if (v == img_match) {
			// The value sent is the inverse of the local state: 0 sends 1, and any other value
			// sends 0. Tapping before the first fetch completes therefore always requests on.
			if(push_match == 0){
				SetUserPushSwitch("push_match", 1);
			}else{
				SetUserPushSwitch("push_match", 0);
			}
		}else if(v == img_likes){
			if(push_like == 0){
				SetUserPushSwitch("push_like", 1);
			}else{
				SetUserPushSwitch("push_like", 0);
			}
		}else if(v == img_views){
			if(push_view_you == 0){
				SetUserPushSwitch("push_view_you", 1);
			}else{
				SetUserPushSwitch("push_view_you", 0);
			}
		}else if(v == img_comment){
			if(push_comment == 0){
				SetUserPushSwitch("push_comment", 1);
			}else{
				SetUserPushSwitch("push_comment", 0);
			}
		}else if(v == img_system_reminder){
			if(email_system_reminder == 0){
				SetUserPushSwitch("email_system_reminder", 1);
			}else{
				SetUserPushSwitch("email_system_reminder", 0);
			}
		}
	}
}
