/*
 * Adapts a mixed list of DefaultModel rows into a feed that can show the signed-in user's own
 * header card, moment posts, a profile card with a swipeable photo pager, and empty-state rows,
 * plus a trailing footer or blank row. getItemViewType maps each row's type string to a view type,
 * onCreateItemViewHolder inflates the matching holder, and onBindItemViewHolder fills it. Data for
 * the header card is read from the "setting" SharedPreferences on every bind, while moment and
 * profile rows read their own model objects. Clicks either start activities directly or send
 * broadcasts, whose receivers do the actual like or chat work. The photo pager's selected page is
 * shared across binds in top_index.
 */
package com.zalrevo.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.R;
import com.zalrevo.app.activity.ActivityAddMoment;
import com.zalrevo.app.activity.ActivityExchangeByCoins;
import com.zalrevo.app.activity.ActivityMomentDetail;
import com.zalrevo.app.activity.ActivityMyProfile;
import com.zalrevo.app.activity.ActivityPayCoins;
import com.zalrevo.app.activity.ActivityPayVIP;
import com.zalrevo.app.activity.ActivityUserHomePage;
import com.zalrevo.app.activity.ActivityVerify;
import com.zalrevo.app.common.Dialog_MomentMore;
import com.zalrevo.app.model.DefaultModel;
import com.zalrevo.app.model.MomentInfo;
import com.zalrevo.app.model.PhotoInfo;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.recyclerview.SwipeRecyclerViewAdapter;
import com.zalrevo.app.utils.CircleTransform;
import com.zalrevo.app.utils.DoubleUtils;
import com.zalrevo.app.utils.GlideRoundTransform;
import com.zalrevo.app.utils.MarketUtils;
import com.zalrevo.app.viewholder.ItemViewHolder_Contact_NoData;
import com.zalrevo.app.viewholder.ItemViewHolder_Contact_NoData_Me;
import com.zalrevo.app.viewholder.ItemViewHolder_Me;
import com.zalrevo.app.viewholder.ItemViewHolder_Moment;
import com.zalrevo.app.viewholder.ItemViewHolder_Moment_UserInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class MomentInfoAdapter extends SwipeRecyclerViewAdapter
{

    /**
     * Used to inflate views, start activities, send broadcasts and convert sizes; every click
     * handler launches through it.
     */
    private Context mContext;
    /**
     * Rows to display; its size drives GetItemCount and its type strings drive getItemViewType. It
     * is replaced, not copied, by UpdateData.
     */
    private List<DefaultModel> dataList;
    /**
     * Count compared against dataList.size() when binding the footer: once the list holds at least
     * this many rows, the loading spinner is hidden.
     */
    private int total;
    /**
     * Width passed on to the moment photo layout helper and used to size the profile photo pager.
     */
    private int ScreenWidth;

    /**
     * The "setting" preferences file, read afresh on each bind, so a changed value shows up the
     * next time a row is bound.
     */
    private SharedPreferences sp;

    //头部编辑用户相关参数
    private int top_index;
    /**
     * Width of the profile photo pager and of each photo page, equal to the screen width.
     */
    private int tempW;
    /**
     * Height of the profile photo pager and each page, computed in the constructors from the
     * screen width.
     */
    private int tempH;

    //用于看点的浏览类型
    private int is_preview;


    /**
     * Leaves is_preview at Java's default of 0, so every click handler guarded by is_preview==0
     * stays active with this constructor.
     */
    public MomentInfoAdapter(Context mContext, List<DefaultModel> dataList,int total,int ScreenWidth)
    {
        this.mContext = mContext;
        this.dataList = dataList;
        this.total = total;
        this.ScreenWidth = ScreenWidth;
        tempW = ScreenWidth;
        // ScreenWidth*4 is passed with 3.0 to DoubleUtils.div and the result is truncated to int;
        // if div divides, a 1080 px width gives 1440.
        tempH = (int) DoubleUtils.div(ScreenWidth * 4, 3.0);


        // Opened once here; the bind code reads photo_url, nickname, gender, birth dates,
        // verified, is_vip, user_id, photo_num and signup_city_name from it.
        sp = mContext.getSharedPreferences("setting",Context.MODE_PRIVATE);

        // Starts the photo pager on its first page; only onPageSelected changes it afterwards.
        top_index = 0;
    }

    /**
     * Same as the first constructor, but stores is_preview; any non-zero value makes the
     * more-menu, like, match and chat handlers do nothing.
     */
    public MomentInfoAdapter(Context mContext, List<DefaultModel> dataList,int total,int ScreenWidth,int is_preview)
    {
        this.mContext = mContext;
        this.dataList = dataList;
        this.total = total;
        this.ScreenWidth = ScreenWidth;
        this.is_preview = is_preview;
        tempW = ScreenWidth;
        tempH = (int) DoubleUtils.div(ScreenWidth * 4, 3.0);


        sp = mContext.getSharedPreferences("setting",Context.MODE_PRIVATE);

        top_index = 0;
    }

    /**
     * Swaps in a new list and redraws every row; total is kept, so the footer still compares the
     * new size against the old total.
     */
    public void UpdateData(List<DefaultModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Swaps both the list and the footer threshold, then redraws every row.
     */
    public void UpdateData(List<DefaultModel> dataList,int total) {
        this.dataList = dataList;
        this.total = total;
        notifyDataSetChanged();
    }

    /**
     * Counts only the data rows in dataList.
     */
    @Override
    public int GetItemCount() {
        return dataList.size();
    }

    /**
     * Rebuilds the page indicator from scratch: one dot per page, with the dot at top_index drawn
     * as "on". For example size 3 and top_index 1 gives off, on, off.
     */
    private void setView_viewpager_dian(LinearLayout layout_dian, int size) {
        // A single page or none gets no indicator at all.
        if (size > 1) {
            layout_dian.setVisibility(View.VISIBLE);
            // Clears dots from any earlier call, since this runs again on every page change and on
            // every bind.
            layout_dian.removeAllViewsInLayout();
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // One shared params object adds a right margin of dip2px(10) after each dot to space
            // them out.
            params1.setMargins(0, 0, MarketUtils.dip2px(mContext, 10), 0);
            for (int i = 0; i < size; i++) {
                ImageView dian = new ImageView(mContext);
                if (i == top_index) {
                    dian.setImageResource(R.mipmap.profile_dian_on);
                } else {
                    dian.setImageResource(R.mipmap.profile_dian_off);
                }
                dian.setLayoutParams(params1);
                layout_dian.addView(dian);
            }
        } else {
            // Hides the dot row when there is at most one page.
            layout_dian.setVisibility(View.GONE);
        }
    }

    /**
     * View types for the data rows: "me" header, "moment", "userinfo" profile card, "no_data" and
     * "no_data_me" empty states.
     */
    protected static final int TYPE_ITEM = 10;
    protected static final int TYPE_ITEM_1 = 11;
    protected static final int TYPE_ITEM_2 = 12;
    protected static final int TYPE_ITEM_3 = 13;
    protected static final int TYPE_ITEM_4 = 14;

    /**
     * View type of the trailing row when isFullScreen is true; it holds the loading spinner.
     */
    private static final int TYPE_FOOTER = 1;
    /**
     * View type of the trailing row when isFullScreen is false; it is bound to an empty TextView.
     */
    private final static int TYPE_NULL = -1;

    /**
     * Every value this returns is matched by a branch in onCreateItemViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        // The last position reported by getItemCount() is answered by one of these two checks, so
        // it never reaches the dataList lookup below.
        if(!isFullScreen){
            if (position + 1 == getItemCount()) {
                return TYPE_NULL;
            }
        }
        if(isFullScreen){
            if (position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            }
        }
        // Type strings are compared exactly and case-sensitively.
        DefaultModel defaultModel = dataList.get(position);
        String type = defaultModel.type;
        if(type.equals("me")){
            return TYPE_ITEM;
        }
        else if(type.equals("moment")){
            return TYPE_ITEM_1;
        }
        else if(type.equals("userinfo")){
            return TYPE_ITEM_2;
        }
        else if (type.equals("no_data")){
            return TYPE_ITEM_3;
        }
        else if (type.equals("no_data_me")){
            return TYPE_ITEM_4;
        }

        // Any type string not listed above is shown as the "me" header card.
        return TYPE_ITEM;
    }

    /**
     * Each layout is inflated without a parent, so its root gets MATCH_PARENT by WRAP_CONTENT
     * params set here by hand.
     */
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The footer holder is also stored in footerHolder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh_footer, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footerHolder = new FooterViewHolder(view);
            return footerHolder;
        }
        else if (viewType == TYPE_NULL) {
            // A bare TextView fills the trailing slot when not in full-screen mode.
            return new NullViewHolder(new TextView(parent.getContext()));
        }
        else if(viewType ==TYPE_ITEM){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_me, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemViewHolder_Me(view);
        }
        else if(viewType ==TYPE_ITEM_1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemViewHolder_Moment(view);
        }
        else if(viewType ==TYPE_ITEM_2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment_userinfo, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemViewHolder_Moment_UserInfo(view);
        }
        else if(viewType ==TYPE_ITEM_3){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment_noinfo, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemViewHolder_Contact_NoData(view);
        }
        else if(viewType ==TYPE_ITEM_4){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment_noinfo_me, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemViewHolder_Contact_NoData_Me(view);
        }
        // Not reached for the view types getItemViewType returns.
        return null;
    }

    /**
     * Suppresses the deprecation warning raised by the single-argument Html.fromHtml call used for
     * the bio.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //添加底部刷新布局
        if (holder instanceof FooterViewHolder) {
            // The footer shows the spinner while more rows are expected and hides it once they
            // have all loaded.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // For example, with total 40 and 40 rows loaded, the spinner is hidden for good on
            // this bind.
            if (dataList.size() >= total){
                footerViewHolder.footerRiv.setVisibility(View.GONE);
            } else {
                // Rotation starts only if the spinner is still visible and isComplete is false.
                if(footerViewHolder.footerRiv.getVisibility()==View.VISIBLE && !isComplete){
                    footerViewHolder.footerRiv.startRotate();
                }
            }
        }
        else if (holder instanceof ItemViewHolder_Me) {

            //顶部区域高度
            int nav_top =  MarketUtils.dip2px(mContext,194) + MarketUtils.getStatusBarHeight(mContext);

            // The top area height is dip2px(194) plus the status bar height, so the card extends
            // under the status bar.
            RelativeLayout.LayoutParams navParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, nav_top);

            ((ItemViewHolder_Me) holder).layout_top.setLayoutParams(navParams);

            // The user block sits 24 dp in from each side; its top margin of 66 dp plus the status
            // bar keeps it below the status bar.
            RelativeLayout.LayoutParams layout_user_params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layout_user_params.setMargins(MarketUtils.dip2px(mContext,24), MarketUtils.dip2px(mContext,66) + MarketUtils.getStatusBarHeight(mContext),
                    MarketUtils.dip2px(mContext,24),0);
            ((ItemViewHolder_Me) holder).layout_user_info.setLayoutParams(layout_user_params);


            //用户头像
            String photo_url = sp.getString("photo_url","");
            // With no stored photo URL, no load is started and the avatar view keeps whatever
            // image it already has.
            if(!TextUtils.isEmpty(photo_url)){
                // The avatar URL gets a square size suffix built from this pixel value; if dip2px
                // returned 240 the request ends in "?imageMogr2/scrop/240x240".
                int thumbnail_pixel = MarketUtils.dip2px(mContext,80);
                Picasso.with(mContext)
                        .load(photo_url + "?imageMogr2/scrop/" + thumbnail_pixel + "x" + thumbnail_pixel)
                        .placeholder(R.mipmap.head_default_1)
                        .transform(new CircleTransform())
                        .into(((ItemViewHolder_Me) holder).img_head);
            }

            //名字
            String nickname = sp.getString("nickname","");
            ((ItemViewHolder_Me) holder).tv_name.setText(nickname);

            //性别
            int gender = sp.getInt("gender",1);
            // Both birth dates are read up front; which one is used depends on the stored gender.
            String birth_male = sp.getString("birth_male","");
            String birth_female = sp.getString("birth_female","");
            // Gender 1 and 2 show a single age, and 3 shows "male/female" ages such as "28/26".
            // Any other value leaves the badge views as they were.
            if (gender == 1) {
                //男
                ((ItemViewHolder_Me) holder).layout_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_male);
                ((ItemViewHolder_Me) holder).img_gender.setImageResource(R.mipmap.profile_male);
                ((ItemViewHolder_Me) holder).tv_age.setText(String.valueOf(MarketUtils.GetUserAgeByCondition(mContext,birth_male)));
            } else if(gender == 2) {
                //女
                ((ItemViewHolder_Me) holder).layout_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_female);
                ((ItemViewHolder_Me) holder).img_gender.setImageResource(R.mipmap.profile_female);
                ((ItemViewHolder_Me) holder).tv_age.setText(String.valueOf(MarketUtils.GetUserAgeByCondition(mContext,birth_female)));
            } else if(gender == 3){
                //情侣
                ((ItemViewHolder_Me) holder).layout_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_couple);
                ((ItemViewHolder_Me) holder).img_gender.setImageResource(R.mipmap.profile_couple);
                ((ItemViewHolder_Me) holder).tv_age.setText(MarketUtils.GetUserAgeByCondition(mContext,birth_male) + "/" + MarketUtils.GetUserAgeByCondition(mContext,birth_female));
            }

            //验证
            int verified = sp.getInt("verified",0);
            // The verified flag read here is also captured by the verify click handler below, so a
            // later preference change is seen only after a rebind.
            if(verified == 1){
                ((ItemViewHolder_Me) holder).img_verified.setVisibility(View.VISIBLE);
                ((ItemViewHolder_Me) holder).tv_me_verify.setText(mContext.getResources().getString(R.string.verified));
            }
            else{
                ((ItemViewHolder_Me) holder).img_verified.setVisibility(View.GONE);
                ((ItemViewHolder_Me) holder).tv_me_verify.setText("Verify");
            }

            //VIP
            int is_vip = sp.getInt("is_vip",0);
            // The VIP badge is shown only when is_vip is exactly 1.
            if(is_vip == 1) {
                ((ItemViewHolder_Me) holder).img_vip.setVisibility(View.VISIBLE);

            }
            else{
                ((ItemViewHolder_Me) holder).img_vip.setVisibility(View.GONE);
            }



            // An incomplete profile shows the completion prompt in place of the location line.
            if (!MarketUtils.CheckUserCompleteProfile(sp)) {
                ((ItemViewHolder_Me) holder).img_complete_profile.setVisibility(View.VISIBLE);
                ((ItemViewHolder_Me) holder).layout_location.setVisibility(View.GONE);
            } else {
                ((ItemViewHolder_Me) holder).img_complete_profile.setVisibility(View.GONE);
                ((ItemViewHolder_Me) holder).layout_location.setVisibility(View.VISIBLE);
                // The city shown is the one stored at sign-up.
                String signup_city_name = sp.getString("signup_city_name", "");
                ((ItemViewHolder_Me) holder).tv_location.setText(signup_city_name);
            }

            ((ItemViewHolder_Me) holder).layout_user_info.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Tapping the user block opens the user's own profile screen.
                    Intent intent = new Intent();
                    intent.setClass(mContext, ActivityMyProfile.class);
                    mContext.startActivity(intent);

                }
            });

            ((ItemViewHolder_Me) holder).layout_me_vip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The VIP entry opens the VIP purchase screen.
                    Intent intent = new Intent();
                    intent.setClass(mContext, ActivityPayVIP.class);
                    mContext.startActivity(intent);


                }
            });

            ((ItemViewHolder_Me) holder).layout_me_coins.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {


                    // The coins entry opens the coin purchase screen.
                    Intent intent = new Intent();
                    intent.setClass(mContext, ActivityPayCoins.class);
                    mContext.startActivity(intent);

                }
            });

            ((ItemViewHolder_Me) holder).layout_me_boost.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The boost entry opens the coin exchange screen with type 2.
                    Intent intent = new Intent();
                    intent.setClass(mContext, ActivityExchangeByCoins.class);
                    // The exchange screen reads this extra to decide what the coins are spent on.
                    intent.putExtra("type",2);
                    mContext.startActivity(intent);



                }
            });

            ((ItemViewHolder_Me) holder).layout_me_verify.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Does nothing for an already verified user; otherwise opens verification.
                    if (verified!=1) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ActivityVerify.class);
                        mContext.startActivity(intent);
                    }
                }
            });

        }
        else if (holder instanceof ItemViewHolder_Moment) {
            // Captured as final so the click handlers below read this row's moment, not the one
            // from a later rebind of the same holder.
            final MomentInfo mModel = dataList.get(position).momentInfo;
            // An anonymous post hides the author entirely: a fixed avatar and the anonymous label,
            // with no verify or gender badge.
            if (mModel.anonymous == 1) {
                // Clearing any Glide request on the recycled view first stops a pending avatar
                // load from a previous row replacing this fixed image.
                Glide.with(ZalreVoApplication.getGlobalContext()).clear(((ItemViewHolder_Moment) holder).img_head);
                ((ItemViewHolder_Moment) holder).img_head.setImageResource(R.mipmap.moment_head);
                ((ItemViewHolder_Moment) holder).tv_name.setText(mContext.getString(R.string.anonymous));
                ((ItemViewHolder_Moment) holder).img_verify.setVisibility(View.GONE);
                ((ItemViewHolder_Moment) holder).img_gender.setVisibility(View.GONE);
            } else if (mModel.user != null) {
                // With user null and anonymous not 1, neither branch runs and the header views
                // keep their previous contents.
                String photo_url = mModel.user.photo_url;
                if (!TextUtils.isEmpty(photo_url)) {
                    // Placeholder while loading, and Glide's automatic disk caching for the
                    // thumbnail.
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.head_default)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    // Rounded corners with a radius argument of 4 are applied to the avatar.
                    options = options.transform(new GlideRoundTransform(4));
                    // Requests a square thumbnail by URL suffix and also overrides Glide's target
                    // size to the same pixel value, dip2px(40).
                    int thumbnail_pixel = MarketUtils.dip2px(mContext,40);
                    Glide.with(ZalreVoApplication.getGlobalContext())
                            .load(photo_url + "?imageMogr2/scrop/" + thumbnail_pixel + "x" + thumbnail_pixel)
                            .apply(options)
                            .override(MarketUtils.dip2px(mContext,40), MarketUtils.dip2px(mContext,40))
                            .into(((ItemViewHolder_Moment) holder).img_head);
                } else {
                    // An empty URL clears any pending load before showing the default head, for
                    // the same reason as in the anonymous case.
                    Glide.with(ZalreVoApplication.getGlobalContext()).clear(((ItemViewHolder_Moment) holder).img_head);
                    ((ItemViewHolder_Moment) holder).img_head.setImageResource(R.mipmap.head_default);
                }

                //如果是自己分享的
                if(mModel.user.user_id == sp.getInt("user_id",0)){
                    ((ItemViewHolder_Moment) holder).tv_name.setText("Me");
                }
                else{
                    ((ItemViewHolder_Moment) holder).tv_name.setText(mModel.user.name);
                }

                // The verify badge is shown only when verified is exactly 1.
                if (mModel.user.verified == 1) {
                    ((ItemViewHolder_Moment) holder).img_verify.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder_Moment) holder).img_verify.setVisibility(View.GONE);
                }

                ((ItemViewHolder_Moment) holder).img_gender.setVisibility(View.VISIBLE);
                // The gender icon is made visible first; for gender values other than 1, 2 or 3 it
                // keeps the image from an earlier bind.
                if (mModel.user.gender == 1) {
                    ((ItemViewHolder_Moment) holder).img_gender.setImageResource(R.mipmap.list_male);
                } else if (mModel.user.gender == 2) {
                    ((ItemViewHolder_Moment) holder).img_gender.setImageResource(R.mipmap.list_female);
                } else if (mModel.user.gender == 3) {
                    ((ItemViewHolder_Moment) holder).img_gender.setImageResource(R.mipmap.list_couple);
                }
            }

            ((ItemViewHolder_Moment) holder).img_head.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only non-anonymous posts by someone other than the signed-in user lead to a
                    // home page; tapping your own or an anonymous avatar does nothing.
                    if (mModel.anonymous != 1) {
                        int user_id = sp.getInt("user_id", 0);
                        // The signed-in user is identified by "user_id" in preferences, default 0.
                        if (user_id != mModel.user.user_id) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, ActivityUserHomePage.class);
                            intent.putExtra("user_id", mModel.user.user_id);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });

            // An empty or null moment text hides the text view instead of showing a blank line.
            if (TextUtils.isEmpty(mModel.moment)) {
                ((ItemViewHolder_Moment) holder).tv_content.setVisibility(View.GONE);
            } else {
                ((ItemViewHolder_Moment) holder).tv_content.setVisibility(View.VISIBLE);
                ((ItemViewHolder_Moment) holder).tv_content.setContent(mModel.moment);
            }

            // Both null and empty photo lists hide the photo area.
            if (mModel.photos != null && mModel.photos.size()!=0) {
                ((ItemViewHolder_Moment) holder).layout_photo.setVisibility(View.VISIBLE);
                // Lays out the moment's photo grid inside layout_photo, sized from ScreenWidth.
                MarketUtils.SetView_MomentPicture(mContext, ((ItemViewHolder_Moment) holder).layout_photo, mModel.photos,ScreenWidth);
            } else {
                ((ItemViewHolder_Moment) holder).layout_photo.setVisibility(View.GONE);
            }

            // Built as "state, ISO" plus three spaces plus the display time when location is
            // shown, otherwise just the time.
            String location_time = "";
            if (mModel.display_location == 1) {
                ((ItemViewHolder_Moment) holder).img_location.setVisibility(View.VISIBLE);
                String i_location = "";
                // Both country and state must be present; if either is null the text starts with
                // just the three spaces before the time.
                if (mModel.country != null && mModel.state != null) {
                    i_location = mModel.state.name + ", " + mModel.country.iso;
                }
                // For example state "Texas" and country ISO "US" give "Texas, US   " followed by
                // the formatted creation time.
                location_time = i_location + "   " + MarketUtils.GetMommentShowTime(mContext, mModel.created_at);
            }
            else {
                ((ItemViewHolder_Moment) holder).img_location.setVisibility(View.GONE);
                // location_time is still "" here, so this is just the formatted time.
                location_time = location_time+MarketUtils.GetMommentShowTime(mContext, mModel.created_at);
            }
            ((ItemViewHolder_Moment) holder).tv_location_time.setText(location_time);

            // Only is_liked == 1 counts as liked; the icon and the counts come from the model as
            // bound.
            if (mModel.is_liked == 1) {
                ((ItemViewHolder_Moment) holder).img_like.setImageResource(R.mipmap.moment_like_on);
            } else {
                ((ItemViewHolder_Moment) holder).img_like.setImageResource(R.mipmap.moment_like_off);
            }

            ((ItemViewHolder_Moment) holder).tv_like.setText(String.valueOf(mModel.like_num));
            ((ItemViewHolder_Moment) holder).tv_comment.setText(String.valueOf(mModel.comment_num));

            ((ItemViewHolder_Moment) holder).img_more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Not shown in preview mode, when is_preview is non-zero.
                    if(is_preview==0 && mModel.user != null) {
                        // This reads mModel.user.user_id, so the menu opens only when user is
                        // set. In preview mode the menu never opens.
                        Dialog_MomentMore.Builder builder = new Dialog_MomentMore.Builder(mContext, mModel.user.user_id, mModel.id);
                        builder.setCannel(true);
                        builder.create().show();
                    }

                }
            });

            ((ItemViewHolder_Moment) holder).layout_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Does not change the like state itself; it broadcasts the moment id and its
                    // current is_liked so a receiver can toggle it and refresh the list.
                    Intent intent = new Intent();
                    intent.setAction("com.zalrevo.app.moment_like");
                    intent.putExtra("moment_id", mModel.id);
                    // The value sent is the one captured at bind time.
                    intent.putExtra("is_liked", mModel.is_liked);
                    mContext.sendBroadcast(intent);
                }
            });

            ((ItemViewHolder_Moment) holder).layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Tapping anywhere on the row opens the moment's detail screen by id.
                    Intent intent = new Intent();
                    intent.setClass(mContext, ActivityMomentDetail.class);
                    intent.putExtra("moment_id", mModel.id);
                    mContext.startActivity(intent);
                }
            });


        }

        else if (holder instanceof ItemViewHolder_Moment_UserInfo) {

            // The profile card shows this user's data, but VIP status and photo_num below come
            // from the signed-in user's preferences.
            final UserInfo userInfo = dataList.get(position).userInfo;

            // The signed-in user's own photo count; it controls how many of the profile's photos a
            // non-VIP viewer sees unblurred.
            int photo_num = sp.getInt("photo_num", 0);

            // Pages are rebuilt on every bind, one per photo, and handed to a new pager adapter
            // below.
            final List<View> listview = new ArrayList<View>();
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            //根据屏幕宽度来定viewpager的宽和高
            LinearLayout.LayoutParams paramsViewpage = new LinearLayout.LayoutParams(
                    tempW, tempH);
            ((ItemViewHolder_Moment_UserInfo) holder).layout_picture.setLayoutParams(paramsViewpage);

            // The container, pager and each photo page are all sized tempW by tempH.
            RelativeLayout.LayoutParams paramsPosi = new RelativeLayout.LayoutParams(tempW,tempH);

            ((ItemViewHolder_Moment_UserInfo) holder).viewpager.setLayoutParams(paramsPosi);


            //显示用户照片
            RelativeLayout.LayoutParams paramsView = new RelativeLayout.LayoutParams(tempW,tempH);
            // With no photos the pager gets zero pages and the dot row is hidden.
            if (userInfo.photos != null && userInfo.photos.size() > 0) {
                for (int i = 0; i < userInfo.photos.size(); i++) {
                    PhotoInfo photo = userInfo.photos.get(i);
                    // A page is inflated for every photo; one with an empty URL is still added,
                    // but nothing is loaded into it and its tip keeps the layout's visibility.
                    View view = mInflater.inflate(R.layout.item_match_sub, null);
                    ImageView iv_avatar = view.findViewById(R.id.imageView);

                    iv_avatar.setLayoutParams(paramsView);
                    LinearLayout layout_photo_num_tip = view.findViewById(R.id.layout_photo_num_tip);
                    TextView tv_tip = view.findViewById(R.id.tv_tip);
                    TextView tv_upgrade_vip = view.findViewById(R.id.tv_upgrade_vip);
                    TextView tv_upload_photos = view.findViewById(R.id.tv_upload_photos);
                    // Loading rule: a VIP viewer sees every photo sharp; a non-VIP viewer sees
                    // indices 0 to 2 sharp, later indices sharp only while i < photo_num, and the
                    // rest blurred with a tip.
                    if (!TextUtils.isEmpty(photo.url)) {

                        // For example a non-VIP with photo_num 4 viewing 6 photos sees indices 0
                        // to 3 sharp and 4 and 5 blurred.
                        if(sp.getInt("is_vip",0)==1){

                            RequestOptions options = new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .placeholder(R.mipmap.pic_default);
                            Glide.with(ZalreVoApplication.getGlobalContext())
                                    .load(photo.url)
                                    .apply(options)
                                    .into(iv_avatar);
                            layout_photo_num_tip.setVisibility(View.GONE);

                        }else{


                            // The first three photos are always sharp for everyone.
                            if(i<3) {

                                RequestOptions options = new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .placeholder(R.mipmap.pic_default);
                                Glide.with(ZalreVoApplication.getGlobalContext())
                                        .load(photo.url)
                                        .apply(options)
                                        .into(iv_avatar);
                                layout_photo_num_tip.setVisibility(View.GONE);

                            }
                            else{

                                // Viewers who have uploaded more photos unlock more of this
                                // profile's photos, one per uploaded photo beyond the first three.
                                if (i < photo_num) {
                                    RequestOptions options = new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                            .placeholder(R.mipmap.pic_default);
                                    // On failure the same URL is requested once more as the error
                                    // fallback.
                                    Glide.with(ZalreVoApplication.getGlobalContext())
                                            .load(photo.url)
                                            .error(Glide.with(ZalreVoApplication.getGlobalContext()).load(photo.url))
                                            .apply(options)
                                            .into(iv_avatar);
                                    layout_photo_num_tip.setVisibility(View.GONE);
                                }
                                else {

                                    // Blurred with the wasabeef BlurTransformation, radius 20 and
                                    // sampling 8, over the same disk cache and placeholder
                                    // settings.
                                    RequestOptions options = RequestOptions
                                            .bitmapTransform(new BlurTransformation(20, 8))
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                            .placeholder(R.mipmap.pic_default);
                                    Glide.with(ZalreVoApplication.getGlobalContext())
                                            .load(photo.url)
                                            .apply(options)
                                            .into(iv_avatar);

                                    // The overlay over the blurred photo explains the lock and
                                    // offers VIP or uploading more photos.
                                    layout_photo_num_tip.setVisibility(View.VISIBLE);


                                    // Passes the count and "photos" or "photo" into the tip format
                                    // string; a count of 0 or 1 uses the singular word.
                                    if(photo_num>1){
                                        tv_tip.setText(String.format(mContext.getResources().getString(R.string.match_photo_num_tip), photo_num, "photos"));
                                    }
                                    else{
                                        tv_tip.setText(String.format(mContext.getResources().getString(R.string.match_photo_num_tip), photo_num, "photo"));
                                    }

                                    // Upgrading opens the VIP purchase screen.
                                    tv_upgrade_vip.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {

                                            Intent intent = new Intent();
                                            intent.setClass(mContext, ActivityPayVIP.class);
                                            mContext.startActivity(intent);

                                        }
                                    });

                                    // Uploading opens the user's own profile screen, where photos
                                    // are managed.
                                    tv_upload_photos.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {

                                            Intent intent = new Intent();
                                            intent.setClass(mContext, ActivityMyProfile.class);
                                            mContext.startActivity(intent);

                                        }
                                    });
                                }
                            }
                        }
                    }
                    // Adds the page whatever branch ran, so page index i always matches photo
                    // index i.
                    listview.add(view);
                }
            }


            //顶部指示点布局
            RelativeLayout.LayoutParams params_nav_view = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, MarketUtils.dip2px(mContext, 44));
            // The indicator is pushed below the status bar, 44 dp tall and centred.
            params_nav_view.setMargins(0,MarketUtils.getStatusBarHeight(mContext),0,0);
            params_nav_view.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ((ItemViewHolder_Moment_UserInfo) holder).layout_dian.setLayoutParams(params_nav_view);



            // top_index is applied to the new pager, so the page chosen before a rebind is shown
            // again. If it is beyond the new page count, ViewPager clamps it.
            MyViewPagerAdapter mAdapter = new MyViewPagerAdapter(listview);
            ((ItemViewHolder_Moment_UserInfo) holder).viewpager.setAdapter(mAdapter);
            ((ItemViewHolder_Moment_UserInfo) holder).viewpager.setCurrentItem(top_index);
            // Draws the dots for the current top_index after the pager is set up.
            setView_viewpager_dian(((ItemViewHolder_Moment_UserInfo) holder).layout_dian, listview.size());



            ((ItemViewHolder_Moment_UserInfo) holder).viewpager.clearOnPageChangeListeners();
            ((ItemViewHolder_Moment_UserInfo) holder).viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {

                // Removing old listeners first stops listeners from earlier binds of this recycled
                // holder piling up and all firing at once.
                @Override
                public void onPageSelected(int position) {
                    // Stores the page in the shared field so the dots and any later rebind use it.
                    top_index = position;
                    setView_viewpager_dian(((ItemViewHolder_Moment_UserInfo) holder).layout_dian, listview.size());
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });




            ((ItemViewHolder_Moment_UserInfo) holder).tv_name.setText(userInfo.name);


            //性别
            if (userInfo.gender == 1) {
                //男
                ((ItemViewHolder_Moment_UserInfo) holder).layout_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_male);
                ((ItemViewHolder_Moment_UserInfo) holder).img_gender.setImageResource(R.mipmap.profile_male);
                ((ItemViewHolder_Moment_UserInfo) holder).tv_age.setText(String.valueOf(MarketUtils.GetUserAgeByCondition(mContext,userInfo.birth_male)));
            } else if(userInfo.gender == 2) {
                //女
                ((ItemViewHolder_Moment_UserInfo) holder).layout_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_female);
                ((ItemViewHolder_Moment_UserInfo) holder).img_gender.setImageResource(R.mipmap.profile_female);
                ((ItemViewHolder_Moment_UserInfo) holder).tv_age.setText(String.valueOf(MarketUtils.GetUserAgeByCondition(mContext,userInfo.birth_female)));
            } else if(userInfo.gender == 3){
                //情侣
                ((ItemViewHolder_Moment_UserInfo) holder).layout_age_gender.setBackgroundResource(R.drawable.bg_profile_gender_couple);
                ((ItemViewHolder_Moment_UserInfo) holder).img_gender.setImageResource(R.mipmap.profile_couple);
                ((ItemViewHolder_Moment_UserInfo) holder).tv_age.setText(MarketUtils.GetUserAgeByCondition(mContext,userInfo.birth_male) + "/" + MarketUtils.GetUserAgeByCondition(mContext,userInfo.birth_female));
            }

            // The online marker is shown only for is_online == 1.
            if (userInfo.is_online == 1) {
                ((ItemViewHolder_Moment_UserInfo) holder).img_online.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder_Moment_UserInfo) holder).img_online.setVisibility(View.GONE);
            }

            if (userInfo.verified == 1) {
                ((ItemViewHolder_Moment_UserInfo) holder).img_verified.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder_Moment_UserInfo) holder).img_verified.setVisibility(View.GONE);
            }


            // Missing country, state or city parts become empty strings before GetLocation joins
            // them.
            String country_iso = "";
            if (userInfo.country != null) {
                country_iso = userInfo.country.iso;
            }
            String state = "";
            if (userInfo.state != null) {
                state = userInfo.state.name;
            }
            String city = "";
            if (userInfo.city != null) {
                city = userInfo.city.name;
            }
            ((ItemViewHolder_Moment_UserInfo) holder).tv_location.setText(MarketUtils.GetLocation(country_iso, state, city));


            // The bio is rendered as HTML, and the line is hidden when plus is null or the bio is
            // empty.
            if (userInfo.plus != null && !TextUtils.isEmpty(userInfo.plus.bio)) {
                ((ItemViewHolder_Moment_UserInfo) holder).tv_intro.setVisibility(View.VISIBLE);
                ((ItemViewHolder_Moment_UserInfo) holder).tv_intro.setText(Html.fromHtml(userInfo.plus.bio));
            } else {
                ((ItemViewHolder_Moment_UserInfo) holder).tv_intro.setVisibility(View.GONE);
            }


            // Tags are laid out as labels with dip2px(4) horizontal spacing; with no tags the
            // label area is hidden.
            if(userInfo.tags != null && userInfo.tags.size() != 0){
                ((ItemViewHolder_Moment_UserInfo) holder).layout_label.setVisibility(View.VISIBLE);
                ((ItemViewHolder_Moment_UserInfo) holder).layout_label.setHorizontalSpacing(MarketUtils.dip2px(mContext,4));
                MarketUtils.SetView_UserLabel(mContext,((ItemViewHolder_Moment_UserInfo) holder).layout_label,userInfo.tags);
            }
            else{
                ((ItemViewHolder_Moment_UserInfo) holder).layout_label.setVisibility(View.GONE);
            }

            // A matched user shows the match button in place of the like button.
            if (userInfo.is_match == 1) {
                ((ItemViewHolder_Moment_UserInfo) holder).layout_match.setVisibility(View.VISIBLE);
                ((ItemViewHolder_Moment_UserInfo) holder).layout_like.setVisibility(View.GONE);
            } else {
                ((ItemViewHolder_Moment_UserInfo) holder).layout_match.setVisibility(View.GONE);
                ((ItemViewHolder_Moment_UserInfo) holder).layout_like.setVisibility(View.VISIBLE);
            }

            // Like styling reflects is_like even when the like button is hidden by a match.
            if (userInfo.is_like == 1) {
                ((ItemViewHolder_Moment_UserInfo) holder).layout_like.setBackgroundResource(R.drawable.bg_yuanjiao_purple_alpha_50);
                ((ItemViewHolder_Moment_UserInfo) holder).tv_like.setText("Liked");
            } else {
                ((ItemViewHolder_Moment_UserInfo) holder).layout_like.setBackgroundResource(R.drawable.bg_yuanjiao_purple);
                ((ItemViewHolder_Moment_UserInfo) holder).tv_like.setText("Like");
            }

            ((ItemViewHolder_Moment_UserInfo) holder).layout_chat.setVisibility(View.VISIBLE);

            ((ItemViewHolder_Moment_UserInfo) holder).layout_like.setOnClickListener(new View.OnClickListener() {

                // Like sends a broadcast with no extras, so the receiver must already know which
                // user this card shows.
                @Override
                public void onClick(View view) {

                    // Ignored in preview mode.
                    if(is_preview==0) {
                        Intent intent = new Intent();
                        intent.setAction("com.zalrevo.app.user_like_homepage");
                        mContext.sendBroadcast(intent);
                    }

                }
            });

            ((ItemViewHolder_Moment_UserInfo) holder).layout_match.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Match sends the same broadcast as like.
                    if(is_preview==0) {
                        Intent intent = new Intent();
                        intent.setAction("com.zalrevo.app.user_like_homepage");
                        mContext.sendBroadcast(intent);
                    }
                }
            });

            ((ItemViewHolder_Moment_UserInfo) holder).layout_chat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Chat is always visible, but outside preview mode it only sends a chat
                    // broadcast for the receiver to handle.
                    if(is_preview==0) {
                        Intent intent = new Intent();
                        intent.setAction("com.zalrevo.app.user_chat_homepage");
                        mContext.sendBroadcast(intent);
                    }
                }
            });

        }
        else if (holder instanceof ItemViewHolder_Contact_NoData) {
            // The empty-state text comes from the row's message field.
            DefaultModel defaultModel = dataList.get(position);
            ((ItemViewHolder_Contact_NoData) holder).tv_message.setText(defaultModel.message);
        }
        else if (holder instanceof ItemViewHolder_Contact_NoData_Me) {
            ((ItemViewHolder_Contact_NoData_Me) holder).img_post_now.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // The "post now" button on the own-feed empty state opens the screen for
                    // adding a moment.
                    Intent intent = new Intent();
                    intent.setClass(mContext, ActivityAddMoment.class);
                    mContext.startActivity(intent);
                }
            });
        }
    }

}
