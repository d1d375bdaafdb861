/*
 * A clickable text span for a user nickname inside a comment reply, drawn in purple with no
 * underline, that opens ActivityUserHomePage for that user when tapped unless the user is the one
 * stored as logged in.
 */
package com.zalrevo.app.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zalrevo.app.R;
import com.zalrevo.app.activity.ActivityUserHomePage;

/**
 * 用户评论回复内容点击昵称跳转页面
 */
public class CommentReplyUserNameClick extends ClickableSpan {

	private Context mContext;
	private int user_id;
	private SharedPreferences sp;
	
	public CommentReplyUserNameClick(Context mContext, int user_id) {
		this.mContext = mContext;
		this.user_id = user_id;
		// Preferences are fetched once at construction, but the stored "user_id" is read at tap
		// time, so a later login change is still seen.
		sp = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false); 
		ds.setColor(mContext.getResources().getColor(R.color.textcolor_purple));
	}
	
	@Override
	public void onClick(View widget) {
		
		// A missing "user_id" preference reads as 0; for example, with 42 stored, tapping user 42
		// does nothing, while tapping user 7 opens the home page.
		if (user_id != sp.getInt("user_id", 0)) {
			Intent intent = new Intent();
	    	intent.setClass(mContext, ActivityUserHomePage.class);															
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("user_id", user_id);
			mContext.startActivity(intent);
		}
		
	}

}
