/*
 * Drives a RecyclerView that shows one moment and its comments, choosing a row layout from each
 * CommentInfo's type and filling it from the nested commentInfo or momentInfo. Type 2 rows show
 * the moment itself (author, text, photos, location, likes); type 1 and type 4 rows show a comment
 * with its author, time, text and reply area. The last adapter position is reserved for a footer
 * or an empty placeholder row. Taps either start an activity or send broadcasts (reply, chat,
 * like) for other components to handle. Rows share the moment_id field, which is only filled when
 * the type 2 row is bound.
 */
package com.zalrevo.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.R;
import com.zalrevo.app.activity.ActivityCommentDetail;
import com.zalrevo.app.activity.ActivityUserHomePage;
import com.zalrevo.app.common.CommentReplyUserNameClick;
import com.zalrevo.app.model.CommentInfo;
import com.zalrevo.app.model.MomentInfo;
import com.zalrevo.app.model.PhotoInfo;
import com.zalrevo.app.recyclerview.SwipeRecyclerViewAdapter;
import com.zalrevo.app.utils.DoubleUtils;
import com.zalrevo.app.utils.GlideRoundTransform;
import com.zalrevo.app.utils.MarketUtils;
import com.zalrevo.app.viewholder.ItemViewHolder_Comment_1;
import com.zalrevo.app.viewholder.ItemViewHolder_Comment_2;
import com.zalrevo.app.viewholder.ItemViewHolder_Comment_3;
import com.zalrevo.app.viewholder.ItemViewHolder_Comment_4;

import java.util.List;

/**
 * Binding fills the child views of the ItemViewHolder_Comment_* holders by casting per row; footer
 * handling and the isFullScreen/isComplete flags come from SwipeRecyclerViewAdapter.
 */
public class CommentAdapter extends SwipeRecyclerViewAdapter {

    /**
     * Row view types returned by getItemViewType for CommentInfo.type 1 to 4 in that order; each
     * maps to one item_comment_N layout in onCreateItemViewHolder.
     */
    protected static final int TYPE_ITEM = 10;
    protected static final int TYPE_ITEM_1 = 11;
    protected static final int TYPE_ITEM_2 = 12;
    protected static final int TYPE_ITEM_3 = 13;
    /**
     * Used for the last position when isFullScreen is set; the row holds the loading spinner.
     */
    private static final int TYPE_FOOTER   = 1;
    /**
     * Used for the last position when isFullScreen is not set; the row is a bare TextView with
     * nothing bound to it.
     */
    private static final int TYPE_NULL = -1;
    /**
     * The "setting" preferences; their "user_id" entry (0 when absent) identifies the signed-in
     * user for the own-profile and own-moment checks.
     */
    private SharedPreferences sp;
    private List<CommentInfo> dataList;
    /**
     * total is the full count the server reports; it decides when the footer spinner hides and
     * which row shows the end marker. user_id stays 0 unless the five-argument constructor set it.
     */
    private int total,user_id;
    /**
     * tempWidth is the screen width less 24dp and becomes the pixel width of every moment photo.
     */
    private int ScreenWidth,tempWidth;
    private Context mContext;
    /**
     * Copied from the moment each time a type 2 row is bound; until then it keeps its default of
     * 0, which type 1 rows would pass on.
     */
    private int moment_id;

    /**
     * Leaves user_id at 0, so in type 4 rows only replies whose target user_id is 0 skip the
     * "Reply to" prefix.
     */
    public CommentAdapter(Context mContext, List<CommentInfo> dataList, int total,int ScreenWidth) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.total = total;
        this.ScreenWidth = ScreenWidth;
        // Example: on a 1080 px screen with dip2px(24) giving 72, photos are 1008 px wide.
        this.tempWidth = ScreenWidth - MarketUtils.dip2px(mContext,24);
        sp = this.mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /**
     * Same as the other constructor but also stores the user_id that type 4 rows compare reply
     * targets against.
     */
    public CommentAdapter(Context mContext, List<CommentInfo> dataList, int total,int ScreenWidth,int user_id) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.total = total;
        this.ScreenWidth = ScreenWidth;
        this.user_id = user_id;
        this.tempWidth = ScreenWidth - MarketUtils.dip2px(mContext,24);
        sp = this.mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }
    
    /**
     * Replaces the list reference and total, then redraws every row; the adapter keeps the
     * caller's list rather than a copy.
     */
    public void UpdateData(List<CommentInfo> dataList, int total) {
    	 this.dataList = dataList;
         this.total = total;
         notifyDataSetChanged();
    }

    /**
     * Reports the data rows only; the footer or placeholder position is whatever the superclass's
     * getItemCount adds on top of this.
     */
    @Override
    public int GetItemCount() {
        return dataList.size();
    }

    /**
     * Maps a position to a view type: the final position becomes a footer or placeholder, every
     * other position follows the item's type field.
     */
    @Override
    public int getItemViewType(int position) {
        // With 5 data rows and getItemCount returning 6, position 5 gets one of these two special
        // types and never reads dataList.
        if (!isFullScreen && position + 1 == getItemCount()) {
            return TYPE_NULL;
        }
        if (isFullScreen && position + 1 == getItemCount()) {   //最后一个应该加載Footer
            return TYPE_FOOTER;
        }
        // Any type other than 1 to 4 falls through to TYPE_ITEM below.
        CommentInfo temp = dataList.get(position);
        if (temp.type == 1 ) {
            return TYPE_ITEM;
        }else if (temp.type == 2 ) {
            return TYPE_ITEM_1;
        }else if (temp.type == 3 ) {
            return TYPE_ITEM_2;
        }else if (temp.type == 4 ) {
            return TYPE_ITEM_3;
        }
        return TYPE_ITEM;
    }

    /**
     * Inflates the layout for the view type; an unknown type yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The footer holder is also kept in the superclass's footerHolder field before it is
            // returned.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh_footer, null);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footerHolder = new FooterViewHolder(v);
            return footerHolder;
        }
        if (viewType == TYPE_NULL) {
            return new NullViewHolder(new TextView(parent.getContext()));
        }

        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_1, null);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemViewHolder_Comment_1(v);
        }
        
        if (viewType == TYPE_ITEM_1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_2, null);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemViewHolder_Comment_2(v);
        }

        if (viewType == TYPE_ITEM_2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_3, null);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemViewHolder_Comment_3(v);
        }

        if (viewType == TYPE_ITEM_3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_4, null);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemViewHolder_Comment_4(v);
        }
        return null;
    }

    /**
     * Binds by holder class rather than view type, so each branch reads the part of CommentInfo
     * its layout needs: commentInfo for comment rows, momentInfo for the moment row.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Once all total items are loaded the spinner is hidden; otherwise a visible spinner
            // keeps rotating until isComplete is set.
            if (dataList.size() >= total) {
                footerHolder.footerRiv.setVisibility(View.GONE);
            } else {
                if (footerHolder.footerRiv.getVisibility() == View.VISIBLE && !isComplete) {
                    footerHolder.footerRiv.startRotate(); //启动动画
                }
            }
        }else if (holder instanceof ItemViewHolder_Comment_1) {
            // Type 1 rows read the nested commentInfo, not the list item itself.
            final CommentInfo model = dataList.get(position).commentInfo;
            if(model.user != null){
            	String url = model.user.photo_url;
            	// The query asks the image server for a temp×temp crop, e.g.
            	// "?imageMogr2/scrop/108x108" when dip2px(36) gives 108, and Glide also sizes its
            	// target to the same pixel size.
            	if(!TextUtils.isEmpty(url)){
            		int temp = MarketUtils.dip2px(mContext,36);
            		RequestOptions options = new RequestOptions().placeholder(R.mipmap.head_default).transform(new GlideRoundTransform( 4));
					Glide.with(ZalreVoApplication.getGlobalContext()).load(url+"?imageMogr2/scrop/"+temp+"x"+temp).apply(options).override(MarketUtils.dip2px(mContext,36), MarketUtils.dip2px(mContext,36)).into(((ItemViewHolder_Comment_1) holder).img_head);
            	}else{
            		// Clearing first cancels any Glide load still pending for this recycled
            		// ImageView, so an earlier request cannot replace the default avatar
            		// afterwards.
            		Glide.with(ZalreVoApplication.getGlobalContext()).clear(((ItemViewHolder_Comment_1) holder).img_head);
            		((ItemViewHolder_Comment_1) holder).img_head.setImageResource(R.mipmap.head_default); 
            	}
            	
            	((ItemViewHolder_Comment_1) holder).tv_name.setText(model.user.name);
            	
            	// Gender values other than 1, 2 or 3 set no icon, so the view keeps whatever icon
            	// the recycled row last showed.
            	if(model.user.gender == 1){
            		((ItemViewHolder_Comment_1) holder).img_gender.setImageResource(R.mipmap.list_male);
            	}else if(model.user.gender == 2){
            		((ItemViewHolder_Comment_1) holder).img_gender.setImageResource(R.mipmap.list_female);
            	}else if(model.user.gender == 3){
            		((ItemViewHolder_Comment_1) holder).img_gender.setImageResource(R.mipmap.list_couple);
            	}
            	
            	// verified must be exactly 1 for the badge; any other value hides it.
            	if(model.user.verified == 1){
            		((ItemViewHolder_Comment_1) holder).img_verified.setVisibility(View.VISIBLE);
            	}else{
            		((ItemViewHolder_Comment_1) holder).img_verified.setVisibility(View.GONE);
            	}
            	
            	((ItemViewHolder_Comment_1) holder).img_head.setOnClickListener(new View.OnClickListener() {
 					
 					@Override
 					public void onClick(View arg0) {
 						// Tapping your own avatar does nothing; other users open
 						// ActivityUserHomePage with their id.
 						if(sp.getInt("user_id", 0) != model.user.user_id){
 							Intent intent = new Intent();
	            			intent.setClass(mContext, ActivityUserHomePage.class);
	            			intent.putExtra("user_id",model.user.user_id);
	            			mContext.startActivity(intent);
 						}
 					}
            	});
            }
            ((ItemViewHolder_Comment_1) holder).tv_time.setText(MarketUtils.GetMommentShowTime(mContext,model.created_at));
            ((ItemViewHolder_Comment_1) holder).tv_content.setText(Html.fromHtml(model.comment));
            
            // Without replies the reply box is hidden; otherwise MarketUtils fills its rows and
            // the total line using this comment and the shared moment_id.
            if(model.replies == null){
            	((ItemViewHolder_Comment_1) holder).layout_reply.setVisibility(View.GONE);
            }else{
            	((ItemViewHolder_Comment_1) holder).layout_reply.setVisibility(View.VISIBLE);
            	MarketUtils.SetView_Moment_Comment_Reply( ((ItemViewHolder_Comment_1) holder).layout_reply_info, ((ItemViewHolder_Comment_1) holder).layout_reply_total,((ItemViewHolder_Comment_1) holder).tv_reply_total,model,moment_id);
            }
            
            // The end marker shows only on the row at position total - 1, e.g. position 9 when
            // total is 10.
            if((position) == (total-1)){
            	((ItemViewHolder_Comment_1) holder).tv_end.setVisibility(View.VISIBLE);
            }else{
            	((ItemViewHolder_Comment_1) holder).tv_end.setVisibility(View.GONE);
            }

            ((ItemViewHolder_Comment_1) holder).layout_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Broadcasts a reply request naming the comment id and its author; the screen
					// that registered for this action opens the reply input.
					Intent intent = new Intent();
	            	intent.setAction("com.zalrevo.app.moment_comment_reply");
	            	intent.putExtra("reply_to",model.id);
	            	intent.putExtra("to_user_id",model.user.user_id);
	            	intent.putExtra("to_user_name",model.user.name);
	            	mContext.sendBroadcast(intent);
				}
			});
            
            ((ItemViewHolder_Comment_1) holder).layout_reply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Opening the reply box shows ActivityCommentDetail with the whole comment
					// object and the moment id stored when the moment row was bound.
					Intent intent = new Intent();
	            	intent.setClass(mContext, ActivityCommentDetail.class);
	            	intent.putExtra("moment_id",moment_id);
	            	intent.putExtra("comment",model);
	            	mContext.startActivity(intent);
				}
			});
        }else if (holder instanceof ItemViewHolder_Comment_2) {
        	// Storing the id here is what gives comment rows a moment_id, so this row must be
        	// bound before their reply links are used.
        	final MomentInfo model = dataList.get(position).momentInfo;
        	moment_id = model.id;
        	// Anonymous moments show the generic head and name and hide the badge, chat and gender
        	// icons; none of the user fields are read.
        	if(model.anonymous == 1){
        		((ItemViewHolder_Comment_2) holder).img_head.setImageResource(R.mipmap.moment_head); 
        		((ItemViewHolder_Comment_2) holder).tv_name.setText(mContext.getString(R.string.anonymous));
        		
        		((ItemViewHolder_Comment_2) holder).img_verified.setVisibility(View.GONE);
        		((ItemViewHolder_Comment_2) holder).img_chat.setVisibility(View.GONE);
        		((ItemViewHolder_Comment_2) holder).img_gender.setVisibility(View.GONE);
        	}else{
        		if(model.user != null){
        			String url = model.user.photo_url;
        			if(!TextUtils.isEmpty(url)){
                		int temp = MarketUtils.dip2px(mContext,45);
                		RequestOptions options = new RequestOptions().placeholder(R.mipmap.head_default).transform(new GlideRoundTransform( 4));
    					Glide.with(ZalreVoApplication.getGlobalContext()).load(url+"?imageMogr2/scrop/"+temp+"x"+temp).apply(options).override(MarketUtils.dip2px(mContext,45), MarketUtils.dip2px(mContext,45)).into(((ItemViewHolder_Comment_2) holder).img_head);
                	}else{
                		((ItemViewHolder_Comment_2) holder).img_head.setImageResource(R.mipmap.head_default); 
                	}
        			
        			((ItemViewHolder_Comment_2) holder).tv_name.setText(model.user.name);
        			
        			((ItemViewHolder_Comment_2) holder).img_gender.setVisibility(View.VISIBLE);
        			
        			if(model.user.gender == 1){
                		((ItemViewHolder_Comment_2) holder).img_gender.setImageResource(R.mipmap.list_male);
                	}else if(model.user.gender == 2){
                		((ItemViewHolder_Comment_2) holder).img_gender.setImageResource(R.mipmap.list_female);
                	}else if(model.user.gender == 3){
                		((ItemViewHolder_Comment_2) holder).img_gender.setImageResource(R.mipmap.list_couple);
                	}
                	
                	if(model.user.verified == 1){
                		((ItemViewHolder_Comment_2) holder).img_verified.setVisibility(View.VISIBLE);
                	}else{
                		((ItemViewHolder_Comment_2) holder).img_verified.setVisibility(View.GONE);
                	}
                	
                	// The chat icon is hidden on the signed-in user's own moment.
                	if(model.user.user_id==sp.getInt("user_id", 0)){
        				((ItemViewHolder_Comment_2) holder).img_chat.setVisibility(View.GONE);
        			}else{
        				((ItemViewHolder_Comment_2) holder).img_chat.setVisibility(View.VISIBLE);
        			}
                	
                	((ItemViewHolder_Comment_2) holder).img_head.setOnClickListener(new View.OnClickListener() {

         					@Override
         					public void onClick(View arg0) {
         						if(sp.getInt("user_id", 0) != model.user.user_id){
         							Intent intent = new Intent();
        	            			intent.setClass(mContext, ActivityUserHomePage.class);
        	            			intent.putExtra("user_id",model.user.user_id);
        	            			mContext.startActivity(intent);
         						}
         					}
                	});
        		}
        	}
        	
        	if(TextUtils.isEmpty(model.moment)){
        		((ItemViewHolder_Comment_2) holder).tv_content.setVisibility(View.GONE);
        	}else{
        		((ItemViewHolder_Comment_2) holder).tv_content.setVisibility(View.VISIBLE);
        		((ItemViewHolder_Comment_2) holder).tv_content.setText(Html.fromHtml(model.moment));
        	}
        	
        	// Old photo views are removed before one item_moment_pic_1 view per photo is added,
        	// since a recycled row still holds the previous moment's pictures.
        	if(!(model.photos == null || model.photos.size() == 0)){
        		((ItemViewHolder_Comment_2) holder).layout_pic.setVisibility(View.VISIBLE);
            	((ItemViewHolder_Comment_2) holder).layout_pic.removeAllViewsInLayout();
            	
            	LayoutInflater adFlater = LayoutInflater.from(mContext);
    			View adView = null;
            	
            	for(int i=0;i<model.photos.size();i++){
    				adView = adFlater.inflate(R.layout.item_moment_pic_1, null);
    	          	ImageView img_pic = ((ImageView) adView.findViewById(R.id.img_pic));
    	          	
    	          	PhotoInfo temp = model.photos.get(i);
    	          	
    	          	int width = tempWidth;
    	    		// The height follows the photo's aspect ratio if DoubleUtils.div returns
    	    		// tempWidth / w; for a 500×300 photo with tempWidth 1000 that is 300 × 2.0 =
    	    		// 600.
    	    		int height = (int) ((temp.h)*(DoubleUtils.div(tempWidth,temp.w)));
    	          	
    	          	// Each photo gets an 8dp bottom margin; without a url only the layout size is
    	          	// set and no image is loaded.
    	          	LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(width,height);
    	          	layout.setMargins(0,0,0,MarketUtils.dip2px(mContext,8));
    	          	img_pic.setLayoutParams(layout);
    	          	
    	          	if(!TextUtils.isEmpty(temp.url)){
    	                RequestOptions options = new RequestOptions().placeholder(R.drawable.bg_moment_pic_default).transform(new GlideRoundTransform( 4));
    	            	Glide.with(ZalreVoApplication.getGlobalContext()).load(temp.url).apply(options).into(img_pic);
    	            }
    	    		
    	          	((ItemViewHolder_Comment_2) holder).layout_pic.addView(adView);
    			}
            }else{
            	((ItemViewHolder_Comment_2) holder).layout_pic.setVisibility(View.GONE);
            }
        	
        	// With display_location 1 and both state and country present the text is "State, ISO
        	// time"; if either is null it becomes three spaces then the time, and with
        	// display_location not 1 it is just the time.
        	String location = "";
        	if(model.display_location == 1){
        		if (null != model.country && null != model.state) {
                    location = model.state.name+", "+model.country.iso;
                }
        		location = location+ "   "+MarketUtils.GetMommentShowTime(mContext,model.created_at);
            }else{
            	location = location + MarketUtils.GetMommentShowTime(mContext,model.created_at);
            }
        	
        	((ItemViewHolder_Comment_2) holder).tv_location_time.setText(location);
        	
        	((ItemViewHolder_Comment_2) holder).tv_total.setText(Html.fromHtml("Comments <font color='#59000000'>"+(total - 1)+"</font>"));
        	
        	((ItemViewHolder_Comment_2) holder).img_chat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The broadcast carries the author's id and name so the listening screen can
					// open a chat with them.
					Intent intent = new Intent();
	            	intent.setAction("com.zalrevo.app.user_chat_momentdetail");
	            	intent.putExtra("user_id",model.user.user_id);
	            	intent.putExtra("name",model.user.name);
	            	mContext.sendBroadcast(intent);
				}
			});
        	
        	if(model.is_liked == 1){
        		((ItemViewHolder_Comment_2) holder).img_moment_like.setImageResource(R.mipmap.moment_like_on);
        	}else{
        		((ItemViewHolder_Comment_2) holder).img_moment_like.setImageResource(R.mipmap.moment_like_off);
        	}
        	((ItemViewHolder_Comment_2) holder).tv_moment_like_num.setText(String.valueOf(model.like_num));
        	
        	((ItemViewHolder_Comment_2) holder).img_moment_like.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Sends the current is_liked value along with the moment id; the row itself
					// does not change the icon or count.
					Intent intent = new Intent();
	            	intent.setAction("com.zalrevo.app.moment_like");
	            	intent.putExtra("moment_id",model.id);
	            	intent.putExtra("is_liked",model.is_liked);
	            	mContext.sendBroadcast(intent);
				}
			});
        } else if (holder instanceof ItemViewHolder_Comment_4) {
            final CommentInfo model = dataList.get(position).commentInfo;
            // Position 0 carries the header with the comment count total - 1 and hides the divider
            // line; later positions show the divider instead.
            if(position == 0){
            	((ItemViewHolder_Comment_4) holder).view_line.setVisibility(View.GONE);
            	((ItemViewHolder_Comment_4) holder).layout_total.setVisibility(View.VISIBLE);
            	((ItemViewHolder_Comment_4) holder).tv_total.setText(Html.fromHtml("Comments <font color='#59000000'>"+(total - 1)+"</font>"));
            }else{
            	((ItemViewHolder_Comment_4) holder).view_line.setVisibility(View.VISIBLE);
            	((ItemViewHolder_Comment_4) holder).layout_total.setVisibility(View.GONE);
            }
            
            if(model.user != null){
            	String url = model.user.photo_url;
            	if(!TextUtils.isEmpty(url)){
            		int temp = MarketUtils.dip2px(mContext,36);
            		RequestOptions options = new RequestOptions().placeholder(R.mipmap.head_default).transform(new GlideRoundTransform( 4));
					Glide.with(ZalreVoApplication.getGlobalContext()).load(url+"?imageMogr2/scrop/"+temp+"x"+temp).apply(options).override(MarketUtils.dip2px(mContext,36), MarketUtils.dip2px(mContext,36)).into(((ItemViewHolder_Comment_4) holder).img_head);
            	}else{
            		// Cancels any pending Glide load on the recycled avatar before setting the
            		// default image.
            		Glide.with(ZalreVoApplication.getGlobalContext()).clear(((ItemViewHolder_Comment_4) holder).img_head);
            		((ItemViewHolder_Comment_4) holder).img_head.setImageResource(R.mipmap.head_default); 
            	}
            	
            	((ItemViewHolder_Comment_4) holder).tv_name.setText(model.user.name);
            	
            	if(model.user.gender == 1){
            		((ItemViewHolder_Comment_4) holder).img_gender.setImageResource(R.mipmap.list_male);
            	}else if(model.user.gender == 2){
            		((ItemViewHolder_Comment_4) holder).img_gender.setImageResource(R.mipmap.list_female);
            	}else if(model.user.gender == 3){
            		((ItemViewHolder_Comment_4) holder).img_gender.setImageResource(R.mipmap.list_couple);
            	}
            	
	            if(model.user.verified == 1){
	            	((ItemViewHolder_Comment_4) holder).img_verified.setVisibility(View.VISIBLE);
	            }else{
	            	((ItemViewHolder_Comment_4) holder).img_verified.setVisibility(View.GONE);
	            }
            }
            ((ItemViewHolder_Comment_4) holder).tv_time.setText(MarketUtils.GetMommentShowTime(mContext,model.created_at));
            
            // Without a to_user, or when its id equals this adapter's user_id, the comment text is
            // shown as plain HTML with no prefix.
            if(model.to_user == null){
            	((ItemViewHolder_Comment_4) holder).tv_content.setText(Html.fromHtml(model.comment));
            }else if(model.to_user.user_id == this.user_id){
            	((ItemViewHolder_Comment_4) holder).tv_content.setText(Html.fromHtml(model.comment));
            }else{
            	// For target name "Ann" the text becomes "Reply to @Ann: hi"; the clickable span
            	// covers "@Ann:", indices 9 to 14.
            	String temp_name = "@"+model.to_user.name+":";
            	String reply = "Reply to "+temp_name+" "+model.comment;
            	final int user_id = model.to_user.user_id;
				// "Reply to " contains no "@", so the first match of temp_name always starts at
				// index 9.
				int start = reply.indexOf(temp_name);
    			int end = reply.indexOf(temp_name)+ temp_name.length();
    			SpannableString mSpanVal = new SpannableString(reply);
    			// The span handles taps on the name only because LinkMovementMethod is set next;
    			// without it the TextView ignores clickable spans.
    			mSpanVal.setSpan(new CommentReplyUserNameClick(mContext, user_id), start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            	((ItemViewHolder_Comment_4) holder).tv_content.setText(mSpanVal);
            	((ItemViewHolder_Comment_4) holder).tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // Same end-of-list marker rule as type 1 rows: only the row at position total - 1.
            if((position) == (total-1)){
            	((ItemViewHolder_Comment_4) holder).tv_end.setVisibility(View.VISIBLE);
            }else{
            	((ItemViewHolder_Comment_4) holder).tv_end.setVisibility(View.GONE);
            }
            
            ((ItemViewHolder_Comment_4) holder).layout_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
		            // The row at position 0 sends nothing when tapped; other rows broadcast a
		            // reply to that comment and its author.
		            if(position != 0){
		            	Intent intent = new Intent();
		            	intent.setAction("com.zalrevo.app.comment_detail_reply");
		            	intent.putExtra("comment_id",model.id);
		            	intent.putExtra("to_user_id",model.user.user_id);
		            	intent.putExtra("to_user_name",model.user.name);
		            	mContext.sendBroadcast(intent);
		            }
		               
				}
			});
        }
    }
}
