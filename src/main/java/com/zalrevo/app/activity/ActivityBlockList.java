/*
 * Shows the user's blocked accounts in a pull-to-refresh list that loads in pages, and lets each
 * row switch between block and unblock. onCreate sets up the top bar and the list, then
 * QueryBlockList fetches page 1. onRefresh and onUpLoad set flash_type and page and then call the
 * same query, which either replaces blockUserList under a new adapter or appends to it. Block and
 * unblock requests change is_blocked on the matching entry only after the server succeeds, and the
 * adapter reads that flag to choose both the icon and the next action. mIsRefreshing is raised
 * during a pull or a load, and swallows touches on the list until a response arrives.
 */
package com.zalrevo.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.R;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.model.UserInfo_1;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.recyclerview.SwipeRecyclerView;
import com.zalrevo.app.recyclerview.SwipeRecyclerViewAdapter;
import com.zalrevo.app.utils.GlideRoundTransform;
import com.zalrevo.app.viewholder.ItemViewHolder_BlockList;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityBlockList extends ActivityBase implements SwipeRecyclerView.OnRefreshAndLoadListener
{

	private LinearLayout layout_info;
	private LinearLayout layout_noinfo;
	/**
	 * Page size and 1-based page number sent with every query; page is reset to 1 by onRefresh,
	 * raised by onUpLoad, and lowered again when a load-more fails, so the same page is asked for
	 * next time.
	 */
	private int per_page = 30;
	private int page = 1;
	/**
	 * Server-side count of blocked users; the footer compares blockUserList.size() against it to
	 * decide whether more pages remain.
	 */
	private int total;

	private WrapContentLinearLayoutManager mLayoutManager;
	private SwipeRecyclerView listview;
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private boolean mIsRefreshing = false;// 标识是否下拉刷新中

	/**
	 * QueryBlockList branches on this: 1 and 4 both replace the list (only 1 shows the loading
	 * dialog), 3 appends the next page.
	 */
	private int flash_type = 1;//1 first  4 refresh  3 upload

	/**
	 * Shared by the network callbacks and the adapter; it stays null until the first non-null
	 * response, is replaced on first load or refresh, and grows on each load-more.
	 */
	private List<UserInfo> blockUserList;
	private BlockListAdapter blocklistAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_blocklist);

		SetContentLayout((LinearLayout) findViewById(R.id.layout));
		super.showTopLayout(true);
		super.SetNavTitle(getString(R.string.block_list));
		super.SetIsShowLeftButton(true);
		super.SetLeftButtonBG(R.mipmap.top_back);
		super.onCreate(savedInstanceState);
		initView();


		// flash_type still holds its initial 1 here, so this first query shows the loading dialog
		// and builds the adapter.
		QueryBlockList();

	}

	private void initView()
	{
		layout_info = (LinearLayout) findViewById(R.id.layout_info);
		layout_noinfo = (LinearLayout) findViewById(R.id.layout_noinfo);
		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		listview = (SwipeRecyclerView) findViewById(R.id.listview);
		mSwipeRefreshWidget.setColorSchemeResources(R.color.textcolor_purple);
		mSwipeRefreshWidget.setProgressViewOffset(true, -50, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));//第三个参数为结束动画距顶端的距离
		mSwipeRefreshWidget.setSize(SwipeRefreshLayout.DEFAULT);
		// Registers the swipe widget and this activity, so the list's refresh and load events
		// reach onRefresh and onUpLoad below.
		listview.setOnRefreshAndLoadListener(mSwipeRefreshWidget, this);
		listview.setHasFixedSize(true);
		mLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
		listview.setLayoutManager(mLayoutManager);
		listview.setItemAnimator(new DefaultItemAnimator());
		listview.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				// Returning true consumes the touch, so rows cannot be scrolled or tapped while a
				// refresh or load is in flight.
				if (mIsRefreshing)
				{
					return true;
				}
				return false;
			}
		});
	}

	private void QueryBlockList()
	{
		if (flash_type == 1 || flash_type==4)
		{
			if(flash_type==1 && dialog_loading!=null) dialog_loading.create().show();
			ApiClient.getApiService().QueryBlockList(token,page, per_page).enqueue(new BaseCallback<UserInfo_1>()
			{
				@Override
				protected void onSuccess(Call<Result<UserInfo_1>> call, UserInfo_1 result)
				{
					if(dialog_loading!=null) dialog_loading.DialogStop();
					mIsRefreshing = false;
					mSwipeRefreshWidget.setRefreshing(false);
					// A null result leaves the rows as they were, but the dialog and the spinner
					// have already been stopped above.
					if (result == null) return;
					total = result.total;
					blockUserList = result.users;
					// An empty first page or refresh shows the no-info panel instead of the list.
					if (blockUserList==null || blockUserList.size() == 0)
					{
						layout_info.setVisibility(View.GONE);
						layout_noinfo.setVisibility(View.VISIBLE);
					} else
					{
						layout_info.setVisibility(View.VISIBLE);
						layout_noinfo.setVisibility(View.GONE);
						// Every user returned comes from the block list, so each is marked blocked
						// and its row starts with the unblock icon.
						for (int i = 0; i < blockUserList.size(); i++)
						{
							UserInfo item = blockUserList.get(i);
							item.is_blocked=1;
						}
						// A fresh adapter is attached on every first load or refresh rather than
						// notifying the old one, which resets the list to the new data.
						blocklistAdapter = new BlockListAdapter();
						listview.setAdapter(blocklistAdapter);
					}
				}

				@Override
				protected void onFail(Call<Result<UserInfo_1>> call, Throwable t, Response<Result<UserInfo_1>> response)
				{
					if(dialog_loading!=null) dialog_loading.DialogStop();
					super.onFail(call, t, response);
					mIsRefreshing = false;
					mSwipeRefreshWidget.setRefreshing(false);
					// Any failure of a first load or refresh switches to the empty panel, even if
					// rows were shown before.
					layout_info.setVisibility(View.GONE);
					layout_noinfo.setVisibility(View.VISIBLE);
				}
			});
		} else if (flash_type == 3)
		{
			ApiClient.getApiService().QueryBlockList(token,page, per_page).enqueue(new BaseCallback<UserInfo_1>()
			{
				@Override
				protected void onSuccess(Call<Result<UserInfo_1>> call, UserInfo_1 result)
				{
					mIsRefreshing = false;
					mSwipeRefreshWidget.setRefreshing(false);
					if (result == null) return;
					total = result.total;
					List<UserInfo> tmplist = result.users;
					if (tmplist == null || tmplist.size() == 0)
					{
						// An empty page means nothing more to load, so the list is told loading is
						// finished.
						listview.completeAllLoad("");
					} else
					{
						listview.completeLoad();
						for (int i = 0; i < tmplist.size(); i++)
						{
							UserInfo tmp_item = tmplist.get(i);
							tmp_item.is_blocked=1;
							// Appending needs blockUserList and blocklistAdapter, which only a
							// prior non-empty first load or refresh has set.
							blockUserList.add(tmp_item);
						}
						blocklistAdapter.notifyDataSetChanged();
					}
				}

				@Override
				protected void onFail(Call<Result<UserInfo_1>> call, Throwable t, Response<Result<UserInfo_1>> response)
				{
					super.onFail(call, t, response);
					mIsRefreshing = false;
					mSwipeRefreshWidget.setRefreshing(false);
					// Undoes the increment made in onUpLoad, so the next load asks for the same
					// page again.
					page--;
					listview.completeLoad();
				}
			});
		}
	}

	/**
	 * The local flag changes only after the server confirms, so the row's icon changes only on
	 * success.
	 */
	private void UserBlock(final int user_id)
	{
		if(dialog_loading!=null) dialog_loading.create().show();
		ApiClient.getApiService().UserBlockRequest(token,user_id).enqueue(new BaseCallback<Void>()
		{
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void result)
			{
				if(dialog_loading!=null) dialog_loading.DialogStop();
				// The dialog is already stopped before this early return, so an empty list still
				// clears it.
				if (blockUserList==null || blockUserList.size()<=0) return;
				for(int i=0;i<blockUserList.size();i++)
				{
					UserInfo info=blockUserList.get(i);
					// Only the first entry with this user_id is updated, then the loop stops.
					if(info.user_id==user_id)
					{
						info.is_blocked=1;
						break;
					}
				}
				blocklistAdapter.notifyDataSetChanged();
			}
			@Override
			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response)
			{
				if(dialog_loading!=null) dialog_loading.DialogStop();
				super.onFail(call, t, response);
			}
		});
	}

	/**
	 * Mirrors UserBlock but sets is_blocked to 0; the row stays in the list showing the block
	 * icon, so it can be blocked again.
	 */
	private void UserUnBlock(final int user_id)
	{
		if(dialog_loading!=null) dialog_loading.create().show();
		ApiClient.getApiService().UserUnBlockRequest(token, user_id).enqueue(new BaseCallback<Void>()
		{
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void result)
			{
				if(dialog_loading!=null) dialog_loading.DialogStop();
				if (blockUserList==null || blockUserList.size()<=0) return;
				for(int i=0;i<blockUserList.size();i++)
				{
					UserInfo info=blockUserList.get(i);
					if(info.user_id==user_id)
					{
						info.is_blocked=0;
						break;
					}
				}
				blocklistAdapter.notifyDataSetChanged();
			}
			@Override
			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response)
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

	/**
	 * Binds blockUserList into rows; the last position by getItemCount becomes a footer when the
	 * inherited isFullScreen is true, and a blank placeholder otherwise.
	 */
	public class BlockListAdapter extends SwipeRecyclerViewAdapter
	{
		private static final int TYPE_NULL = -1;
		private static final int TYPE_FOOTER = 1;
		protected static final int TYPE_ITEM = 10;

		@Override
		public int GetItemCount()
		{
			return blockUserList.size();
		}

		@Override
		public int getItemViewType(int position)
		{
			if (!isFullScreen && position + 1 == getItemCount())
				return TYPE_NULL;
			else if (isFullScreen && position + 1 == getItemCount())
				return TYPE_FOOTER;
			else
				return TYPE_ITEM;
		}

		@Override
		public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType)
		{
			if (viewType == TYPE_FOOTER)
			{
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh_footer, null);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// Kept in the inherited footerHolder field as well as returned.
				footerHolder = new FooterViewHolder(view);
				return footerHolder;
			} else if (viewType == TYPE_NULL)
			{
				// An empty TextView stands in for the last position when the footer is not used.
				return new NullViewHolder(new TextView(parent.getContext()));
			} else if (viewType == TYPE_ITEM)
			{
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blocklist, null);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				return new ItemViewHolder_BlockList(view);
			}
			return null;
		}

		@Override
		public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position)
		{
			if (holder instanceof FooterViewHolder)
			{
				FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
				// Once every row is loaded (size at least total) the spinner is hidden; otherwise
				// it starts rotating only if it is visible and the inherited isComplete is false.
				if (blockUserList.size() >= total)
				{
					footerViewHolder.footerRiv.setVisibility(View.GONE);
				} else
				{
					if (footerViewHolder.footerRiv.getVisibility() == View.VISIBLE)
					{
						if (!isComplete)
						{
							footerViewHolder.footerRiv.startRotate();
						}
					}
				}
			}else  if (holder instanceof ItemViewHolder_BlockList)
			{
				// The final item is captured by the click listener, which reads its is_blocked at
				// click time, so the action follows the latest block state.
				final UserInfo item=blockUserList.get(position);
				if (!TextUtils.isEmpty(item.photo_url))
				{
					RequestOptions options = new RequestOptions()
							.placeholder(R.mipmap.head_default)
							.transform(new GlideRoundTransform(4));
					// Loads through the application context with a placeholder and a
					// rounded-corner transform of 4.
					Glide.with(ZalreVoApplication.getGlobalContext()).load(item.photo_url).apply(options).into(((ItemViewHolder_BlockList) holder).img_head);
				} else
				{
					((ItemViewHolder_BlockList) holder).img_head.setImageResource(R.mipmap.head_default);
				}
				((ItemViewHolder_BlockList) holder).tv_name.setText(item.name);
				if(item.verified==1){
					((ItemViewHolder_BlockList) holder).img_verify.setVisibility(View.VISIBLE);
				}else{
					((ItemViewHolder_BlockList) holder).img_verify.setVisibility(View.GONE);
				}
				// The icon shows the action a tap will perform: blocked rows show unblock, and
				// unblocked rows show block.
				if(item.is_blocked==1)
				{
					((ItemViewHolder_BlockList) holder).img_block.setImageResource(R.mipmap.unblock);
				}
				else
				{
					((ItemViewHolder_BlockList) holder).img_block.setImageResource(R.mipmap.block);
				}

				((ItemViewHolder_BlockList) holder).img_block.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if(item.is_blocked==1)
						{
							UserUnBlock(item.user_id);
						}
						else
						{
							UserBlock(item.user_id);
						}
					}
				});

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back closes the screen directly and returns true so the key is consumed.
				finish();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onUpLoad()
	{
		// Raises page before the query; the failure path of branch 3 lowers it again.
		mIsRefreshing = true;
		flash_type = 3;
		page++;
		QueryBlockList();
	}

	@Override
	public void onRefresh()
	{
		mIsRefreshing = true;
		flash_type = 4;
		// Restarts from page 1 with type 4, which replaces the list without the loading dialog.
		page = 1;
		QueryBlockList();
	}

}
