/*
 * Loads the label list from the server, groups it by each name's first character, and lets the
 * user either pick one label as a filter (intent "type" 1) or toggle up to four labels as profile
 * tags (type 2). When the fetch or the search text changes, SeclectListByKey rebuilds
 * labelInfoList_show, updateSuspensionBar refreshes the floating header, and a new
 * LabelInfoAdapter is attached. In mode 1 a row click broadcasts the chosen id and closes the
 * screen, or asks the user to set tags first when none are stored. In mode 2 the apply button
 * sends the ids, reloads the user info, broadcasts, and then closes.
 */
package com.zalrevo.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.zalrevo.app.R;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.common.Dialog_SetTags;
import com.zalrevo.app.common.PopWindow_Label_Tip;
import com.zalrevo.app.model.LabelInfo;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.recyclerview.SwipeRecyclerView;
import com.zalrevo.app.recyclerview.SwipeRecyclerViewAdapter;
import com.zalrevo.app.utils.MarketUtils;
import com.zalrevo.app.viewholder.ItemViewHolder_Label;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 选择标签
 */
public class ActivitySelectLabel extends ActivityBase implements View.OnClickListener, SwipeRecyclerView.OnRefreshAndLoadListener
{
	private EditText et_search;
	private SwipeRecyclerView listview;
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private WrapContentLinearLayoutManager mLayoutManager;
	private LabelInfoAdapter labelInfoAdapter;

	/**
	 * While true, the list's touch listener consumes every touch event, so the list can't be
	 * scrolled or tapped.
	 */
	private boolean mIsRefreshing = false;

	/**
	 * Empty means no filter; otherwise rows are kept whose name contains this text, ignoring case.
	 */
	private String serachKey = "";

	/**
	 * Full server list, with initials filled in; in mode 1 it is also reordered and gets a leading
	 * "All tags" row.
	 */
	private List<LabelInfo> labelInfoList;
	/**
	 * The rows the adapter reads, rebuilt on every search; it holds the same LabelInfo objects as
	 * labelInfoList, so isTag is rewritten on each rebuild.
	 */
	private List<LabelInfo> labelInfoList_show;

	/**
	 * Floating section header over the list; its Y offset is shifted while the next group's header
	 * scrolls up under it.
	 */
	private LinearLayout layout_tag;
	private TextView tv_tag;
	/**
	 * Header height, captured on each scroll state change, so it stays 0 until the first one.
	 */
	private int mSuspensionHeight;
	/**
	 * First visible adapter position; picks the initial that the floating header shows.
	 */
	private int currentIndex = 0;

 
	private LinearLayout layout_1;
	private TextView tv_apply;
	private RelativeLayout layout_search;

	/**
	 * Comma-separated ids from the intent; mode 1 compares the whole string against a single id.
	 */
	private String label_id;
	private int[] label_id_arr;
	/**
	 * Ids kept as strings so that contains() can match String.valueOf(model.id) directly.
	 */
	private ArrayList<String> label_ids_list;
	private int type;// 1：筛选 2：标签
	/**
	 * Set on the first toggle in mode 2, so layout_1 is revealed only once.
	 */
	private boolean is_change= false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Intent extras are read first because the title and right button below depend on type.
		initParam();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectcountry);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		this.SetContentLayout(layout);
		super.showTopLayout(true);
		if (type == 1)
		{
			super.SetNavTitle("Tag Filter");
		}
		else if (type == 2)
		{
			super.SetNavTitle("My tags");
			super.SetIsShowRightButton(true);
			super.SetRightButtonBG(R.mipmap.top_wenhao);
		}
		super.SetIsShowLeftButton(true);
		super.SetLeftButtonBG(R.mipmap.top_back);
		super.onCreate(savedInstanceState);
		initView();
		setView();
		QueryLabelInfo();
	}

	private void initParam()
	{
		// For example "3,7" gives label_ids_list ["3","7"]; a null or empty extra leaves the list
		// empty.
		label_id=getIntent().getStringExtra("label_id");
		type=getIntent().getIntExtra("type", 1);
		label_ids_list = new ArrayList<String>();
		if (!TextUtils.isEmpty(label_id))
		{
			 String []list= label_id.split(",");
			 for (int i = 0; i < list.length; i++)
			 {
				 label_ids_list.add(list[i]);
			 }
		}
	}

	private void initView()
	{
		this.layout_search= (RelativeLayout) findViewById(R.id.layout_search);
		this.layout_1= (LinearLayout) findViewById(R.id.layout_1);
		this.tv_apply= (TextView) findViewById(R.id.tv_apply);
		this.et_search = (EditText) findViewById(R.id.et_search);
		this.layout_tag = (LinearLayout) findViewById(R.id.layout_tag);
		this.tv_tag = (TextView) findViewById(R.id.tv_tag);

		tv_apply.setOnClickListener(this);
		this.mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		this.listview = (SwipeRecyclerView) findViewById(R.id.listview);

		mSwipeRefreshWidget.setColorSchemeResources(R.color.textcolor_purple);
		// The spinner starts 50 px above the top and stops 50 dp below it.
		mSwipeRefreshWidget.setProgressViewOffset(true, -50, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics()));
		mSwipeRefreshWidget.setSize(SwipeRefreshLayout.DEFAULT);
		listview.setOnRefreshAndLoadListener(mSwipeRefreshWidget, this);
		listview.setHasFixedSize(true);
		mLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
		listview.setLayoutManager(mLayoutManager);
		listview.setItemAnimator(new DefaultItemAnimator());
		// Pull-to-refresh is turned off; onRefresh and onUpLoad are empty.
		mSwipeRefreshWidget.setEnabled(false);

		listview.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (mIsRefreshing)
				{
					return true;
				}
				return false;
			}
		});

		et_search.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Both branches do the same work and differ only in the key; a fresh adapter is
				// attached in place of a notify call.
				if (TextUtils.isEmpty(s.toString()))
				{
					serachKey = "";
					SeclectListByKey();
					updateSuspensionBar();
					labelInfoAdapter = new LabelInfoAdapter();
					listview.setAdapter(labelInfoAdapter);
				}
				else
				{
					serachKey = s.toString();
					SeclectListByKey();
					updateSuspensionBar();
					labelInfoAdapter = new LabelInfoAdapter();
					listview.setAdapter(labelInfoAdapter);
				}
			}
		});
		listview.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
				mSuspensionHeight = layout_tag.getHeight();
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);

				// Gives the push-up effect: when the row after the first visible one starts a new
				// group, the header slides up by the overlap. With a 40 px header and that row's
				// top at 25, setY(-15).
				if (labelInfoList_show != null && labelInfoList_show.size() > 1)
				{
					try
					{
						// At the last row currentIndex + 1 is out of range; the exception is
						// swallowed and the header is left as it is.
						if (labelInfoList_show.get(currentIndex + 1).isTag)
						{
							View view = mLayoutManager.findViewByPosition(currentIndex + 1);
							if (view != null)
							{
								if (view.getTop() <= mSuspensionHeight)
								{
									layout_tag.setY(-(mSuspensionHeight - view.getTop()));
								}
								else
								{
									layout_tag.setY(0);
								}
							}
						}
					}
					catch (Exception e)
					{
					}
				}
				// Once a different row becomes first visible, the header snaps back to 0 and takes
				// that row's initial.
				if (currentIndex != mLayoutManager.findFirstVisibleItemPosition())
				{
					currentIndex = mLayoutManager.findFirstVisibleItemPosition();
					layout_tag.setY(0);
					updateSuspensionBar();
				}
			}
		});
		et_search.setHint("Search tag");
	}

	private void setView()
	{
		if (type == 1)
		{
			this.layout_search.setVisibility(View.VISIBLE);
			this.layout_1.setVisibility(View.GONE);
		}
		else if (type == 2)
		{
			this.layout_search.setVisibility(View.GONE);
			this.layout_1.setVisibility(View.GONE);
			tv_apply.setText(getString(R.string.done));
		}
	}

	private void SeclectListByKey()
	{
		// A new list on every call, so the adapter must be replaced or notified afterward.
		this.labelInfoList_show = new ArrayList<LabelInfo>();
		if (TextUtils.isEmpty(serachKey))
		{
			if (labelInfoList != null && labelInfoList.size() > 0)
			{
				// isTag compares only neighbouring rows, so there is one header per initial only
				// when rows sharing an initial are adjacent. A row with initial "" never gets a
				// header, because initial_pre starts as "".
				String initial_pre = "";
				for (int i = 0; i < labelInfoList.size(); i++)
				{
					LabelInfo labelInfo = labelInfoList.get(i);
					// For example "Apple", "Art", "Bee" give isTag true, false, true.
					if (labelInfo.initial.equals(initial_pre))
					{
						labelInfo.isTag = false;
					}
					else
					{
						labelInfo.isTag = true;
					}
					initial_pre = labelInfo.initial;
					labelInfoList_show.add(labelInfo);
				}
			}
		}
		else
		{
			if (labelInfoList != null && labelInfoList.size() > 0)
			{
				String initial_pre = "";
				for (int i = 0; i < labelInfoList.size(); i++)
				{
					LabelInfo labelInfo = labelInfoList.get(i);
					// Case-insensitive substring test: "RT" matches "Art". The header flag here
					// compares against the previous matched row, so filtered results still get
					// their own group headers.
					if (labelInfo.name.toLowerCase().indexOf(serachKey.toLowerCase()) >= 0)
					{
						if (labelInfo.initial.equals(initial_pre))
						{
							labelInfo.isTag = false;
						}
						else
						{
							labelInfo.isTag = true;
						}
						initial_pre = labelInfo.initial;
						labelInfoList_show.add(labelInfo);
					}
				}
			}
		}
	}

	private void updateSuspensionBar()
	{
		// An empty result, including no match for the search, hides the header.
		if (labelInfoList_show == null || labelInfoList_show.size() == 0)
		{
			layout_tag.setVisibility(View.GONE);
		}
		else
		{
			try
			{
				// Only real labels (row type 1) show the header; the "All tags" row (type 2) hides
				// it. A bad currentIndex is caught and ignored.
				if (labelInfoList_show.get(currentIndex).type == 1)
				{
					layout_tag.setVisibility(View.VISIBLE);
					tv_tag.setText(labelInfoList_show.get(currentIndex).initial);
				}
				else
				{
					layout_tag.setVisibility(View.GONE);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	private void QueryLabelInfo()
	{
		// The loading dialog is stopped in both callbacks.
		if (dialog_loading != null)
		{
			dialog_loading.create().show();
		}
		ApiClient.getApiService().QueryLabelInfoList().enqueue(new BaseCallback<List<LabelInfo>>()
		{
			protected void onSuccess(Call<Result<List<LabelInfo>>> call, List<LabelInfo> labelInfoList)
			{
				if (dialog_loading != null)
				{
					dialog_loading.DialogStop();
				}
				// A null body leaves the previous list and adapter unchanged.
				if (labelInfoList != null)
				{
					ActivitySelectLabel.this.labelInfoList = labelInfoList;
					if (ActivitySelectLabel.this.labelInfoList != null && ActivitySelectLabel.this.labelInfoList.size() > 0)
					{
						LabelInfo info=null;
						for (int i = 0; i < ActivitySelectLabel.this.labelInfoList.size(); i++)
						{
							LabelInfo labelInfo = ActivitySelectLabel.this.labelInfoList.get(i);
							// The initial is the first character of the name and drives grouping
							// and the header text.
							labelInfo.initial = labelInfo.name.substring(0, 1);
							labelInfo.type=1;
							
							// Mode 1 pulls the currently selected label out and blanks its
							// initial; i is decremented so the element that shifts into index i is
							// not skipped.
							if (type == 1&&String.valueOf(labelInfo.id).equals(label_id))
							{
								info=labelInfo;
								labelInfo.initial="";
                                ActivitySelectLabel.this.labelInfoList.remove(labelInfo);
                                i = i - 1;
							}
						}
						
                        // Final mode-1 order: "All tags" (id 0), then the selected label if found,
                        // then the rest. For example [A, B(selected), C] becomes [All tags, B, A,
                        // C].
                        if (type == 1)
                        {
                            if (null!=info)
                            {
                                ActivitySelectLabel.this.labelInfoList.add(0, info);
                            }
                            LabelInfo info1 = new LabelInfo();
				            info1.id=0;
				            info1.name="All tags";
				            // Row type 2 makes updateSuspensionBar hide the header while this row
				            // is at the top.
				            info1.type=2;
				            info1.initial="";
				            ActivitySelectLabel.this.labelInfoList.add(0, info1);
						}
						
						
						// Same rebuild order as the search watcher: filter, header, new adapter.
						SeclectListByKey();
						updateSuspensionBar();
						labelInfoAdapter = new LabelInfoAdapter();
						listview.setAdapter(labelInfoAdapter);
					}
				}
			};

			protected void onFail(Call<Result<List<LabelInfo>>> call, Throwable t, Response<Result<List<LabelInfo>>> rsp)
			{
				if (dialog_loading != null)
				{
					dialog_loading.DialogStop();
				}
				super.onFail(call, t, rsp);
			}
		});
	}

	private void UpdateTags()
	{
		if (dialog_loading != null)
		{
			dialog_loading.create().show();
		}
		// Sends label_id_arr, which onClick fills just before calling this.
		ApiClient.getApiService().UpDateProfileTags(token, label_id_arr).enqueue(new BaseCallback<Void>()
		{
			protected void onSuccess(Call<Result<Void>> call, Void model)
			{
				if (dialog_loading != null)
				{
					dialog_loading.DialogStop();
				}
				// The user info is reloaded after the update so the saved profile reflects the new
				// tags.
				GetUserInfo();
			};

			protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> rsp)
			{
				if (dialog_loading != null)
				{
					dialog_loading.DialogStop();
				}
				super.onFail(call, t, rsp);
			}
		});
	}
	
	private void GetUserInfo()
	{
		ApiClient.getApiService().GetUserInfo(token).enqueue(new BaseCallback<UserInfo>()
		{

			protected void onSuccess(Call<Result<UserInfo>> call, UserInfo userInfo)
			{
				// Saves the profile and broadcasts both actions; the screen closes only after the
				// update and the reload have both succeeded.
				MarketUtils.SaveUserInfo(sp, userInfo);
				Intent intent = new Intent();
				intent.setAction("com.zalrevo.app.refreshuserinfo");
				sendBroadcast(intent);

				Intent intent1 = new Intent();
				intent1.setAction("com.zalrevo.app.choose_labels");
				sendBroadcast(intent1);

				// If GetUserInfo fails, the error is reported and the screen stays open.
				finish();

			};

			protected void onFail(Call<Result<UserInfo>> call, Throwable t, Response<Result<UserInfo>> rsp)
			{
				super.onFail(call, t, rsp);
			};
		});
	}

	public class LabelInfoAdapter extends SwipeRecyclerViewAdapter
	{
		/**
		 * View type codes returned by getItemViewType and switched on in onCreateItemViewHolder.
		 */
		private static final int TYPE_FOOTER = 1;
		private static final int TYPE_NULL = -1;
		protected static final int TYPE_ITEM = 10;

		@Override
		public int GetItemCount()
		{
			// Row count taken from the current filtered list.
			return labelInfoList_show.size();
		}

		@Override
		public int getItemViewType(int position)
		{
			// The last position becomes the footer when isFullScreen is set and an empty TextView
			// holder otherwise; every other position is a label row.
			if (!isFullScreen && position + 1 == getItemCount())
				return TYPE_NULL;
			if (isFullScreen && position + 1 == getItemCount())
				return TYPE_FOOTER;
			else return TYPE_ITEM;
		}

		@Override
		public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType)
		{
			if (viewType == TYPE_FOOTER)
			{
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh_footer, null);
				v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				footerHolder = new SwipeRecyclerViewAdapter.FooterViewHolder(v);
				return footerHolder;
			}
			else if (viewType == TYPE_NULL)
			{
				TextView textView = new TextView(parent.getContext());
				return new SwipeRecyclerViewAdapter.NullViewHolder(textView);
			}
			else if (viewType == TYPE_ITEM)
			{
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label, null);
				v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				return new ItemViewHolder_Label(v);
			}
			return null;
		}

		@Override
		public void onBindItemViewHolder(final RecyclerView.ViewHolder viewHolder, final int position)
		{
			if (viewHolder instanceof SwipeRecyclerViewAdapter.FooterViewHolder)
			{
				// Binding the footer tells the list that loading is complete, with an empty
				// message.
				listview.completeAllLoad("");
			}
			else if (viewHolder instanceof ItemViewHolder_Label)
			{
				final LabelInfo model = labelInfoList_show.get(position);
				// The group header inside the row is shown only for the first row of each initial.
				if (model.isTag)
				{
					((ItemViewHolder_Label) viewHolder).layout_tag.setVisibility(View.VISIBLE);
					((ItemViewHolder_Label) viewHolder).tv_tag.setText(model.initial);
				}
				else
				{
					((ItemViewHolder_Label) viewHolder).layout_tag.setVisibility(View.GONE);
				}
				((ItemViewHolder_Label) viewHolder).tv_name.setText(model.name);
				// The info icon, and the popup opened from layout_info, appear only when the label
				// has intro text.
				if (TextUtils.isEmpty(model.intro)) 
				{
					((ItemViewHolder_Label) viewHolder).img_tishi.setVisibility(View.GONE);
				}
				else
				{
					((ItemViewHolder_Label) viewHolder).img_tishi.setVisibility(View.VISIBLE);
				}
				((ItemViewHolder_Label) viewHolder).layout_info.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (!TextUtils.isEmpty(model.intro)) 
						{
							PopWindow_Label_Tip popWindow_Label_Tip =new PopWindow_Label_Tip(mContext,model.intro);
							popWindow_Label_Tip.showPopupWindow(((ItemViewHolder_Label) viewHolder).img_tishi);
						}
					}
				});
				
				
				// Mode 1 marks the single row whose id equals label_id; mode 2 marks every id in
				// label_ids_list.
				if (type == 1)
				{
					if (String.valueOf(model.id).equals(label_id))
					{
						((ItemViewHolder_Label) viewHolder).img_check.setVisibility(View.VISIBLE);
						((ItemViewHolder_Label) viewHolder).img_check.setImageResource(R.mipmap.check_on);
					}
					else
					{
						((ItemViewHolder_Label) viewHolder).img_check.setVisibility(View.VISIBLE);
						((ItemViewHolder_Label) viewHolder).img_check.setImageResource(R.mipmap.check_off);
					}
				}
				else if (type == 2)
				{
					if (label_ids_list.contains(String.valueOf(model.id)))
					{
						((ItemViewHolder_Label) viewHolder).img_check.setVisibility(View.VISIBLE);
						((ItemViewHolder_Label) viewHolder).img_check.setImageResource(R.mipmap.check_on);
					}
					else
					{
						((ItemViewHolder_Label) viewHolder).img_check.setVisibility(View.VISIBLE);
						((ItemViewHolder_Label) viewHolder).img_check.setImageResource(R.mipmap.check_off);
					}
				}
				((ItemViewHolder_Label) viewHolder).layout_item.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (type==1)
						{
							// Id 0 is the "All tags" row; it is broadcast without checking for
							// stored tags.
							if (model.id==0)
							{
								Intent intent = new Intent();
								intent.setAction("com.zalrevo.app.select_label");
								intent.putExtra("label_id", model.id);
								sendBroadcast(intent);
								finish();
							}
							else
							{
								// Picking a real label needs the user's saved "labels" to be
								// non-empty; otherwise a dialog offers to open this screen in mode
								// 2 with no preselected ids, and this screen stays open
								// underneath.
								List<LabelInfo> list= MarketUtils.GetLabelListByJson(sp.getString("labels", ""));
								if (null!=list&&list.size()!=0)
								{
									Intent intent = new Intent();
									intent.setAction("com.zalrevo.app.select_label");
									intent.putExtra("label_id", model.id);
									sendBroadcast(intent);
									finish();
								}
								else
								{
									Dialog_SetTags.Builder builder = new Dialog_SetTags.Builder(mContext);
									builder.setCannel(true);
									builder.setPositiveButton(new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											Intent intent = new Intent();
											intent.setClass(mContext, ActivitySelectLabel.class);
											intent.putExtra("label_id", "");
											intent.putExtra("type", 2);
											startActivity(intent);
											dialog.dismiss();
										}
									});
									builder.create().show();
								}
							}
						}
						else if (type==2)
						{
							// The first toggle reveals layout_1.
							if (!is_change) 
							{
								is_change=true;
								layout_1.setVisibility(View.VISIBLE);
							}
							if (label_ids_list.contains(String.valueOf(model.id)))
							{
								label_ids_list.remove(String.valueOf(model.id));
							}
							else
							{
								// At four selected ids a further add only shows the limit dialog
								// and leaves the list unchanged; removing is always allowed.
								if (label_ids_list.size()==4) 
								{
									Dialog_Model.Builder builder=new Dialog_Model.Builder(mContext);
									builder.setCannel(true);
									builder.setTitle("Reach Limit");
									builder.setMessage("You can choose 4 tags maximum.");
									builder.setPositiveButton("OK, Got It", new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
										}
									});
									builder.create().show();
								}
								else
								{
									label_ids_list.add(String.valueOf(model.id));
								}
							}
							// Every row is rebound so the check icons match label_ids_list.
							notifyDataSetChanged();
						}
					}
				});
			}
		}

	}

	@Override
	public void onRefresh()
	{
	}

	@Override
	public void onUpLoad()
	{
	}

	@Override
	public void TopLeftButtonClick()
	{
		finish();
	}
	
	@Override
	public void TopRightButtonClick()
	{
		// The right button is shown only in mode 2, so this dialog is reachable only there.
		Dialog_Model.Builder builder=new Dialog_Model.Builder(mContext);
		builder.setCannel(true);
		builder.setTitle("New Tags");
		builder.setMessage("If you want to add any other new tags, please contact us at support@company.example");
		builder.setPositiveButton("OK, Got It", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen without sending any changes.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v)
	{
		if (v==tv_apply)
		{
			// An empty selection still sends an empty array, which clears the tags. For example
			// ["3","7"] becomes {3, 7}.
			if (label_ids_list==null||label_ids_list.size()==0) 
			{
				label_id_arr= new int [0];
			}
			else
			{
				label_id_arr= new int [label_ids_list.size()];
				for (int i = 0; i < label_ids_list.size(); i++)
				{
					label_id_arr[i]=Integer.parseInt(label_ids_list.get(i));
				}
			}
			UpdateTags();
		}
	}
}
