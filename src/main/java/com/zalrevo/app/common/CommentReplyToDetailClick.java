/*
 * A clickable text span for a comment reply that draws without an underline in the black_65 color
 * and, when tapped, opens ActivityCommentDetail with the moment id and the comment object passed
 * as extras.
 */
package com.zalrevo.app.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zalrevo.app.R;
import com.zalrevo.app.activity.ActivityCommentDetail;
import com.zalrevo.app.model.CommentInfo;

/**
 * 评论回复内容点击跳转评论详情页面
 */
public class CommentReplyToDetailClick extends ClickableSpan {

	private Context mContext;
	private CommentInfo commentInfo;
	private int moment_id;
	
	
	public CommentReplyToDetailClick(Context mContext, CommentInfo commentInfo, int moment_id) {
		this.mContext = mContext;
		this.commentInfo = commentInfo;
		this.moment_id = moment_id;
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// super.updateDrawState applies the default link underline and color, so both are
		// overridden after it; reversing the order would bring the underline and link color back.
		ds.setUnderlineText(false); 
		ds.setColor(mContext.getResources().getColor(R.color.black_65));
	}
	
	@Override
	public void onClick(View widget) {
		
		Intent intent = new Intent();
    	intent.setClass(mContext, ActivityCommentDetail.class);															
    	// The stored Context need not be an Activity, and starting an activity from a non-Activity
    	// context requires FLAG_ACTIVITY_NEW_TASK.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("moment_id", moment_id);
		// Whole CommentInfo object goes into the extras under "comment", so CommentInfo must match
		// a Parcelable or Serializable putExtra overload.
		intent.putExtra("comment", commentInfo);
		mContext.startActivity(intent);
	}

}
