/*
 * Lets the user pick one default avatar from a grid sent by the server, saves it as the profile
 * photo and moves on to the main screen. The avatars are fetched for the gender stored in
 * preferences; tapping a cell stores its position in index and redraws the grid, and Continue
 * sends that avatar's id through UpdatePhoto. After the profile is saved, if the is_agreed
 * preference is not 1, AgreetosRequest and then GetUserInfo run in turn before ActivityMain opens;
 * otherwise it opens at once. The loading dialog is stopped by the last callback of that chain or
 * by any failure along it.
 */
package com.zalrevo.app.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.R;
import com.zalrevo.app.model.AvatarInfo;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.utils.DoubleUtils;
import com.zalrevo.app.utils.GlideRoundTransform;
import com.zalrevo.app.utils.MarketUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityChooseAvatar extends ActivityBase implements View.OnClickListener
{

	private GridView gridview;
	private int ScreenWidth;
	private List<AvatarInfo> photoInfoList;
	private TextView tv_continue;
	/**
	 * -1 means no avatar has been chosen; Continue does nothing until a cell is tapped.
	 */
	private int index=-1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chooseavatar);

		SetContentLayout((RelativeLayout) findViewById(R.id.layout));
		super.showTopLayout(true);
		super.SetNavTitle("Choose an Avatar");
		super.SetIsShowLeftButton(true);
		super.SetLeftButtonBG(R.mipmap.top_back);
		super.onCreate(savedInstanceState);

		Display display = getWindowManager().getDefaultDisplay();
		Point outPoint = new Point();
		display.getSize(outPoint);
		// The screen width in pixels, which the adapter uses to size each cell.
		ScreenWidth = outPoint.x;

		initView();

		// The same is_agreed flag later decides whether the agreement request runs after saving.
		int is_agreed=sp.getInt("is_agreed",0);
		if(is_agreed==1)
		{
			tv_continue.setText("Continue");
		}
		else
		{
			tv_continue.setText("Get Started");
		}

		QueryDefaultProfilePhotos();
	}

	private void initView()
	{
		gridview = (GridView) findViewById(R.id.gridview);
		tv_continue = (TextView) findViewById(R.id.tv_continue);
		tv_continue.setOnClickListener(this);
	}

	private void QueryDefaultProfilePhotos()
	{
		// Defaults to 1 when no gender is stored, and is sent as the sex parameter.
		int sex = sp.getInt("gender", 1);
		if(dialog_loading!=null) dialog_loading.create().show();
		ApiClient.getApiService().QueryDefaultProfilePhotos(token,sex).enqueue(new BaseCallback<List<AvatarInfo>>()
		{
			@Override
			protected void onSuccess(Call<Result<List<AvatarInfo>>> call, List<AvatarInfo> result)
			{
				if(dialog_loading!=null) dialog_loading.DialogStop();
				if (result != null)
				{
					photoInfoList=result;
					// With an empty list no adapter is set, the grid stays blank, and index stays
					// -1, so Continue stays inert.
					if (photoInfoList != null && photoInfoList.size() > 0)
					{
						UserAvatarAdapter mCalendarAdapter = new UserAvatarAdapter();
						gridview.setAdapter(mCalendarAdapter);
					}
				}
			}
			@Override
			protected void onFail(Call<Result<List<AvatarInfo>>> call, Throwable t, Response<Result<List<AvatarInfo>>> response)
			{
				if(dialog_loading!=null) dialog_loading.DialogStop();
				super.onFail(call, t, response);
			}
		});
	}

	//更新头像
	private void UpdatePhoto(String photo_id)
	{
		if(dialog_loading!=null) dialog_loading.create().show();
		ApiClient.getApiService().UploadPhotos(token,photo_id,1).enqueue(new BaseCallback<UserInfo>()
		{
			@Override
			protected void onSuccess(Call<Result<UserInfo>> call, UserInfo result)
			{
				if(dialog_loading!=null) dialog_loading.DialogStop();
				if (result != null)
				{
					// is_agreed is read again only after the returned profile has been saved to
					// preferences.
					MarketUtils.SaveUserInfo(sp, result);
					int is_agreed=sp.getInt("is_agreed",0);
					if(is_agreed==1)
					{
						Intent intent = new Intent(mContext, ActivityMain.class);
						startActivity(intent);
						finish();
					}
					else
					{
						AgreetosRequest();
					}
				}
			}
			@Override
			protected void onFail(Call<Result<UserInfo>> call, Throwable t, Response<Result<UserInfo>> response)
			{
				if(dialog_loading!=null) dialog_loading.DialogStop();
				super.onFail(call, t, response);
			}
		});
	}

	private void AgreetosRequest()
	{
		if(dialog_loading!=null) dialog_loading.create().show();
		ApiClient.getApiService().AgreetosRequest(token).enqueue(new BaseCallback<Void>()
		{
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void result)
			{
				// The dialog is left running on success; GetUserInfo's callback stops it.
				GetUserInfo();
			}
			@Override
			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response)
			{
				if(dialog_loading!=null) dialog_loading.DialogStop();
				super.onFail(call, t, response);
			}
		});
	}


	private void GetUserInfo()
	{
		ApiClient.getApiService().GetUserInfo(token).enqueue(new BaseCallback<UserInfo>()
		{
			@Override
			protected void onSuccess(Call<Result<UserInfo>> call, UserInfo result)
			{
				if(dialog_loading!=null) dialog_loading.DialogStop();
				MarketUtils.SaveUserInfo(sp, result);
					Intent intent = new Intent(mContext, ActivityMain.class);
					startActivity(intent);
					// finish() removes this screen, so back from the main screen does not return
					// here.
					finish();
			}
			@Override
			protected void onFail(Call<Result<UserInfo>> call, Throwable t, Response<Result<UserInfo>> response)
			{
				if(dialog_loading!=null) dialog_loading.DialogStop();
				super.onFail(call, t, response);
			}
		});
	}

	@Override
	public void TopLeftButtonClick()
	{
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view)
	{
		if(view==tv_continue)
		{
			if(index!=-1)
			{
				// index is a position in photoInfoList, set by the grid's click listener.
				UpdatePhoto(photoInfoList.get(index).id);
			}
		}
	}

	public class UserAvatarAdapter extends BaseAdapter
	{
		private myHolder holder;
		/**
		 * Cell width is the screen width minus 64dp, split three ways; height keeps a 1.327 ratio.
		 * For example, at 1080 px wide and density 3, (1080 - 192) / 3 = 296 and 296 × 1.327 =
		 * 392.79, which truncates to 392.
		 */
		private int tmpWidth = (int) DoubleUtils.div((ScreenWidth - MarketUtils.dip2px(mContext, 64)), 3);
		private int tmpHeight = (int) ((int) (tmpWidth * 1.327));
		private LayoutInflater mInflater = LayoutInflater.from(mContext);

		@Override
		public int getCount()
		{
			return photoInfoList.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself rather than the AvatarInfo.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Recycled views carry their holder in the tag, so lookups run only when a cell is
			// first inflated.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.item_user_avatar, null);
				holder = new myHolder();
				holder.layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
				holder.img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
				holder.img_check = (ImageView) convertView.findViewById(R.id.img_check);
				holder.img_bk = (ImageView) convertView.findViewById(R.id.img_bk);

				convertView.setTag(holder);
			} else
			{
				holder = (myHolder) convertView.getTag();
			}

			// Size is set again on every bind, so recycled cells keep the computed dimensions.
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(tmpWidth, tmpHeight);
			holder.layout_item.setLayoutParams(linearParams);

			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(tmpWidth, tmpHeight);
			holder.img_photo.setLayoutParams(relativeParams);

			AvatarInfo item=photoInfoList.get(position);
			if (!TextUtils.isEmpty(item.url))
			{
				RequestOptions options = new RequestOptions()
						.transform(new GlideRoundTransform(4));
				Glide.with(ZalreVoApplication.getGlobalContext()).load(item.url).apply(options).into(holder.img_photo);
			}
			else
			{
				// Clears any pending Glide load, so a recycled cell does not show the previous
				// avatar.
				Glide.with(ZalreVoApplication.getGlobalContext()).clear(holder.img_photo);
				holder.img_photo.setImageDrawable(null);
			}

			// Because cells are recycled, both branches must set the frame and the check icon;
			// only the selected position shows them on.
			if(position==index)
			{
				holder.img_bk.setBackgroundResource(R.drawable.bg_bk_purple_tc_touming);
				holder.img_check.setImageResource(R.mipmap.ic_check_on);
			}
			else
			{
				holder.img_bk.setBackgroundDrawable(null);
				holder.img_check.setImageResource(R.mipmap.ic_check_off);
			}
			holder.layout_item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Records the tapped position and redraws every cell, so exactly one shows as
					// checked.
					index=position;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		public class myHolder
		{
			public RelativeLayout layout_item;
			public ImageView img_photo;
			public ImageView img_check;
			public ImageView img_bk;

		}
	}

}
