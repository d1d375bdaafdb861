/*
 * Sells VIP subscriptions: it loads the plan list from the app's API, shows a swipeable pager of
 * VIP benefits, and lets the user choose one of three plans and buy it through Google Play.
 * Control starts in onCreate, which builds the static views and calls GetVIPLevel; only when that
 * request succeeds are the pager, the savings labels and the billing connection set up. The plan
 * buttons and the purchase button stay disabled until BillingConnector reports exactly three
 * products. Each plan button's tag then holds its product id. When Google Play acknowledges a
 * purchase, the purchase JSON and signature go to the server for verification, and success marks
 * the user as VIP locally and closes the screen.
 */
package com.zalrevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrevo.app.R;
import com.zalrevo.app.model.DefaultModel;
import com.zalrevo.app.model.GiftInfo;
import com.zalrevo.app.model.PayInfo;
import com.zalrevo.app.model.PurchaseInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.utils.DoubleUtils;
import com.zalrevo.app.utils.MarketUtils;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.BillingEventListener;
import games.moisoni.google_iab.enums.ProductType;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.ProductInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity is its own click listener for the close icon, the three plan cards and the purchase
 * button; the fields below are shared state between the network callbacks, the billing callbacks
 * and the click handler.
 */
public class ActivityPayVIP extends ActivityBaseFullScreen implements View.OnClickListener{
    /**
     * Stays null until initializeBillingClient runs after a successful product query, so any path
     * that calls subscribe must wait until the purchase button has been re-enabled.
     */
    private BillingConnector billingConnector;
    /**
     * Passed unchanged to the BillingConnector constructor together with the subscription ids.
     */
    private String mLicenseKey="YOUR_GOOGLE_PLAY_LICENSE_KEY";

    private RelativeLayout layout_top_1,layout_1;
    private ImageView img_top_close;
    private ViewPager viewpager;
    private LinearLayout layout_dian;

    private LinearLayout layout_vip_1,layout_vip_2,layout_vip_3;
    private TextView tv_vip_title_1,tv_vip_price_1,tv_vip_title_2,tv_vip_price_2,tv_vip_title_3,tv_vip_price_3,tv_save_2,tv_save_3,tv_vip_tip,tv_purchase;

    /**
     * Selected plan card, 1 to 3; the default of 2 makes the middle plan highlighted and chosen
     * when the screen opens, and any other value leaves all three cards grey.
     */
    private int index=2;

    /**
     * Filled from the selected card's tag at the moment the purchase button is pressed.
     */
    private String product_id;

    /**
     * Play subscription ids collected from the server's product items, in server order, and handed
     * to BillingConnector.setSubscriptionIds.
     */
    private List<String> googleids;

    /**
     * Pager content; entry i always matches view i in mListViews, and the adapter, the dot
     * indicator and setView all index both lists with the same position.
     */
    private List<PurchaseInfo> topList;
    private MyViewPagerAdapter myAdapter;
    private List<View> mListViews;
    /**
     * Currently shown pager page; it starts from the "topindex" intent extra and is updated on
     * every page change.
     */
    private int currentIndex=0;

    /**
     * Server plans; positions 0, 1 and 2 map to plan cards 1, 2 and 3 for both the savings math
     * and the price labels.
     */
    private List<PayInfo> productInfoList;
    private List<GiftInfo> gifts;
    private List<Integer> giftList_boost,giftList_superlike,giftList_lucky;

    /**
     * Server flag; a value of 1 makes setView_confirm restyle the purchase button and replace its
     * text.
     */
    private int is_suspicious;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payvip);

        SetContentLayout((RelativeLayout)findViewById(R.id.layout));
        super.showTopLayout(false);
        super.onCreate(savedInstanceState);

        MarketUtils.setAndroidNativeLightStatusBar(this,false);

        // Reads the starting page first, because setView_viewpager later uses currentIndex to pick
        // the initial page and dot.
        initParam();
        initView();
        setView();
        // setView runs here before topList exists; its null check on topList means only the card
        // highlight is applied at this point.
        setView_viptip();

        // Everything that depends on server data is deferred to this request's success callback.
        GetVIPLevel();
    }


    private void initParam(){
        Intent intent=getIntent();
        // Defaults to 0, the first page, when the caller passes no index.
        currentIndex=intent.getIntExtra("topindex",0);
    }

    private void initView(){
        layout_top_1=(RelativeLayout)findViewById(R.id.layout_top_1);
        layout_1=(RelativeLayout)findViewById(R.id.layout_1);
        // The 44dp toolbar row is pushed down by the status bar height so it sits below the status
        // bar on this full-screen layout.
        RelativeLayout.LayoutParams layoutParams_layout1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                MarketUtils.dip2px(mContext, 44));
        layoutParams_layout1.setMargins(0,MarketUtils.getStatusBarHeight(mContext),0,0);
        layout_1.setLayoutParams(layoutParams_layout1);

        // The header is 220dp plus the status bar height, so the pager area keeps its 220dp height
        // on devices with different status bar sizes.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                MarketUtils.dip2px(mContext, 220)+MarketUtils.getStatusBarHeight(mContext));
        layout_top_1.setLayoutParams(layoutParams);
        img_top_close=(ImageView)findViewById(R.id.img_top_close);
        viewpager=(ViewPager) findViewById(R.id.viewpager);
        layout_dian=(LinearLayout)findViewById(R.id.layout_dian);
        layout_vip_1=(LinearLayout)findViewById(R.id.layout_vip_1);
        tv_vip_title_1=(TextView)findViewById(R.id.tv_vip_title_1);
        tv_vip_price_1=(TextView)findViewById(R.id.tv_vip_price_1);
        layout_vip_2=(LinearLayout)findViewById(R.id.layout_vip_2);
        tv_vip_title_2=(TextView)findViewById(R.id.tv_vip_title_2);
        tv_vip_price_2=(TextView)findViewById(R.id.tv_vip_price_2);
        tv_save_2=(TextView)findViewById(R.id.tv_save_2);
        layout_vip_3=(LinearLayout)findViewById(R.id.layout_vip_3);
        tv_vip_title_3=(TextView)findViewById(R.id.tv_vip_title_3);
        tv_vip_price_3=(TextView)findViewById(R.id.tv_vip_price_3);
        tv_save_3=(TextView)findViewById(R.id.tv_save_3);
        tv_vip_tip=(TextView)findViewById(R.id.tv_vip_tip);
        tv_purchase=(TextView)findViewById(R.id.tv_purchase);

        img_top_close.setOnClickListener(this);
        layout_vip_1.setOnClickListener(this);
        layout_vip_2.setOnClickListener(this);
        layout_vip_3.setOnClickListener(this);
        tv_purchase.setOnClickListener(this);

        // These calls must stay after setOnClickListener, because setting a click listener makes a
        // view clickable again; this keeps the cards and the purchase button inert until
        // onProductsFetched enables them.
        layout_vip_1.setClickable(false);
        layout_vip_2.setClickable(false);
        layout_vip_3.setClickable(false);
        tv_purchase.setClickable(false);
    }

    private void setView_confirm(){
        // Only the look and the text of the purchase button change here; its click listener and
        // clickable state are left as they are.
        if (is_suspicious==1) {
            this.tv_purchase.setBackgroundResource(R.drawable.bg_yuanjiao_gray_1);
            this.tv_purchase.setText("Account is pending, come back later.");
        }
    }

    private void setView_viptip(){
        String vip_tip=getResources().getString(R.string.vip_tip);

        String privacy_policy=getResources().getString(R.string.privacy_policy);
        String terms_of_sevice=getResources().getString(R.string.terms_of_sevice);

        // Builds one sentence such as "<tip> Terms of Service and Privacy Policy." so the two link
        // texts appear inside it.
        String all_tip = vip_tip+" "+terms_of_sevice+" and "+privacy_policy+".";

        // indexOf finds the first occurrence; if the tip text itself contained the terms or
        // privacy wording, the link span would land on that earlier copy instead of the trailing
        // one.
        final int termsClickStart = all_tip.indexOf(terms_of_sevice);
        final int termsClickEnd = all_tip.indexOf(terms_of_sevice)+ terms_of_sevice.length();

        final int privacyClickStart = all_tip.indexOf(privacy_policy);
        final int privacyClickEnd = all_tip.indexOf(privacy_policy)+ privacy_policy.length();

        SpannableString spannableString = new SpannableString(all_tip);
        // Each span wraps its own listener, so tapping the terms text and tapping the privacy text
        // open different pages.
        spannableString.setSpan(new ActivityPayVIP.Clickable(clickListener_1), termsClickStart, termsClickEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ActivityPayVIP.Clickable(clickListener_2), privacyClickStart, privacyClickEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_vip_tip.setText(spannableString);
        // Without LinkMovementMethod the TextView would not deliver touches to the ClickableSpan
        // objects, and the links would draw but not respond.
        tv_vip_tip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Adapts a View.OnClickListener into a ClickableSpan, so span taps can reuse the ordinary
     * listeners below, and gives the link text its own paint settings.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        // 构造方法，参数是我们想要的点击事件
        public Clickable(View.OnClickListener l) {
            mListener = l;
        }
        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }
        /**
         * 重写父类updateDrawState方法，设置下划线和文字颜色
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true); // 设置文字下划线
            // Overrides the link color that super.updateDrawState applied, so the links keep the
            // underline but use this grey color instead of the theme link color.
            ds.setColor(getResources().getColor(R.color.black_45)); // 设置画笔颜色

        }
    }

    /**
     * Opens the in-app web screen with the terms title and URL taken from string resources.
     */
    private View.OnClickListener clickListener_1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 点击之后的处理
            Intent intent=new Intent();
            intent.setClass(ActivityPayVIP.this,ActivityDefaultWeb.class);
            intent.putExtra("title",getResources().getString(R.string.terms_of_sevice));
            intent.putExtra("url",getResources().getString(R.string.terms_url));
            startActivity(intent);
        }
    };

    /**
     * Same as the terms listener, but passes the privacy policy title and URL.
     */
    private View.OnClickListener clickListener_2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 点击之后的处理
            Intent intent=new Intent();
            intent.setClass(ActivityPayVIP.this,ActivityDefaultWeb.class);
            intent.putExtra("title",getResources().getString(R.string.privacy_policy));
            intent.putExtra("url",getResources().getString(R.string.privacy_url));
            startActivity(intent);
        }
    };

    private void setView_viewpager(){
        topList=new ArrayList<>();


        // VIP state comes from the shared preferences the base activity provides; VerifyGooglePay
        // writes the same "is_vip" key after a purchase.
        int is_vip=sp.getInt("is_vip",0);
        if (is_vip==1) {
            long vip_expire=sp.getLong("vip_expire", 0);
            // The stored expiry is multiplied by 1000 before it becomes a Date, so it is read as
            // seconds since the epoch; for example 1000000000 would display as a date in 2001.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            PurchaseInfo purchaseInfo_vip_expire=new PurchaseInfo();
            purchaseInfo_vip_expire.type="normal";
            purchaseInfo_vip_expire.title="Expiration Date";
            purchaseInfo_vip_expire.desc=formatter.format(new Date(vip_expire*1000));
            topList.add(purchaseInfo_vip_expire);
        }

        // The seven benefit pages always follow, so topList holds 7 entries for non-VIP users and
        // 8 when the expiry page is prepended.
        PurchaseInfo purchaseInfo=new PurchaseInfo();
        purchaseInfo.type="normal";
        purchaseInfo.title=getString(R.string.vip_title_1);
        purchaseInfo.desc=getString(R.string.vip_desc_1);
        topList.add(purchaseInfo);

        PurchaseInfo purchaseInfo_11=new PurchaseInfo();
        purchaseInfo_11.type="normal";
        purchaseInfo_11.title=getString(R.string.vip_title_11);
        purchaseInfo_11.desc=getString(R.string.vip_desc_11);
        topList.add(purchaseInfo_11);

        PurchaseInfo purchaseInfo_1=new PurchaseInfo();
        purchaseInfo_1.type="normal";
        purchaseInfo_1.title=getString(R.string.vip_title_2);
        purchaseInfo_1.desc=getString(R.string.vip_desc_2);
        topList.add(purchaseInfo_1);

        PurchaseInfo purchaseInfo_2=new PurchaseInfo();
        purchaseInfo_2.type="normal";
        purchaseInfo_2.title=getString(R.string.vip_title_3);
        purchaseInfo_2.desc=getString(R.string.vip_desc_3);
        topList.add(purchaseInfo_2);

        PurchaseInfo purchaseInfo_3=new PurchaseInfo();
        purchaseInfo_3.type="normal";
        purchaseInfo_3.title=getString(R.string.vip_title_4);
        purchaseInfo_3.desc=getString(R.string.vip_desc_4);
        topList.add(purchaseInfo_3);

        PurchaseInfo purchaseInfo_4=new PurchaseInfo();
        purchaseInfo_4.type="normal";
        purchaseInfo_4.title=getString(R.string.vip_title_5);
        purchaseInfo_4.desc=getString(R.string.vip_desc_5);
        topList.add(purchaseInfo_4);

        PurchaseInfo purchaseInfo_5=new PurchaseInfo();
        purchaseInfo_5.type="normal";
        purchaseInfo_5.title=getString(R.string.vip_title_6);
        purchaseInfo_5.desc=getString(R.string.vip_desc_6);
        topList.add(purchaseInfo_5);

        PurchaseInfo purchaseInfo_6=new PurchaseInfo();
        purchaseInfo_6.type="normal";
        purchaseInfo_6.title=getString(R.string.vip_title_7);
        purchaseInfo_6.desc=getString(R.string.vip_desc_7);
        topList.add(purchaseInfo_6);

        LayoutInflater mInflater=LayoutInflater.from(mContext);
        mListViews = new ArrayList<View>();
        // Each topList entry inflates its own page view, so mListViews ends up with the same size
        // and order as topList.
        for(int i=0;i<topList.size();i++){
            PurchaseInfo purchaseInfo_i=topList.get(i);
            View myView = mInflater.inflate(R.layout.item_vip_desc, null);
            ImageView img_icon = (ImageView)myView.findViewById(R.id.img_icon);
            TextView tv_title = (TextView)myView.findViewById(R.id.tv_title);
            TextView tv_desc = (TextView)myView.findViewById(R.id.tv_desc);
            tv_title.setText(purchaseInfo_i.title);
            tv_desc.setText(purchaseInfo_i.desc);

            // For VIP users the expiry card sits at position 0, so every benefit icon moves one
            // position later; pages 0 and 1 both get vip_logo_1, and vip_title_11 at page 2 gets
            // vip_logo_9.
            if (is_vip==1){
                if(purchaseInfo_i.type.equals("normal")){
                    if(i==0||i==1){
                        img_icon.setImageResource(R.mipmap.vip_logo_1);
                    }else if(i==2){
                        img_icon.setImageResource(R.mipmap.vip_logo_9);
                    }else if(i==3){
                        img_icon.setImageResource(R.mipmap.vip_logo_2);
                    }else if(i==4){
                        img_icon.setImageResource(R.mipmap.vip_logo_3);
                    }else if(i==5){
                        img_icon.setImageResource(R.mipmap.vip_logo_4);
                    }else if(i==6){
                        img_icon.setImageResource(R.mipmap.vip_logo_5);
                    }else if(i==7){
                        img_icon.setImageResource(R.mipmap.vip_logo_5);
                    }else if(i==8){
                        img_icon.setImageResource(R.mipmap.vip_logo_5);
                    }
                }
            }else{
                // Without the expiry card, vip_title_11 is page 1 and gets vip_logo_9, and the
                // last three benefit pages share vip_logo_5.
                if(purchaseInfo_i.type.equals("normal")){
                    if(i==0){
                        img_icon.setImageResource(R.mipmap.vip_logo_1);
                    }else if(i==1){
                        img_icon.setImageResource(R.mipmap.vip_logo_9);
                    }else if(i==2){
                        img_icon.setImageResource(R.mipmap.vip_logo_2);
                    }else if(i==3){
                        img_icon.setImageResource(R.mipmap.vip_logo_3);
                    }else if(i==4){
                        img_icon.setImageResource(R.mipmap.vip_logo_4);
                    }else if(i==5){
                        img_icon.setImageResource(R.mipmap.vip_logo_5);
                    }else if(i==6){
                        img_icon.setImageResource(R.mipmap.vip_logo_5);
                    }else if(i==7){
                        img_icon.setImageResource(R.mipmap.vip_logo_5);
                    }
                }
            }

            mListViews.add(myView);
        }

        // The adapter reads mListViews directly, so that list must be filled before the adapter is
        // attached.
        myAdapter=new ActivityPayVIP.MyViewPagerAdapter();
        viewpager.setAdapter(myAdapter);
        // With the limit equal to the page count, every page stays attached, so setView can always
        // look up and update the current page's view.
        viewpager.setOffscreenPageLimit(topList.size());
        setView_dian(topList.size());

        // Each page change stores the new position, redraws the dots and reruns setView so the
        // current page's title is refreshed.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex=position;
                setView_dian(topList.size());
                setView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A non-zero start page is selected and the dots are redrawn so the highlighted dot
        // matches it; page 0 already matches the first setView_dian call.
        if(currentIndex!=0){
            viewpager.setCurrentItem(currentIndex);
            setView_dian(topList.size());
        }
    }

    /**
     * Serves the prebuilt views in mListViews instead of inflating pages on demand; each view is
     * its own page key.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        //销毁position位置的界面
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }
        @Override
        public int getCount() {
            return mListViews.size();
        }
        //判断是否由对象生成界面
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // page object.
            return (view == object);
        }
        //返回一个对象
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view for this position to the pager and returns it as the key that
            // isViewFromObject checks.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }
        /**
         * Left empty, so any saved pager state passed here is ignored rather than handed to the
         * base adapter.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Rebuilds the page indicator from scratch: one dot per page, with only the dot at
     * currentIndex shown as active.
     */
    private void setView_dian(int count){
        // Old dots are cleared first; without this every page change would append another full row
        // of dots.
        layout_dian.removeAllViewsInLayout();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // All dots share one LayoutParams object with a 4dp right margin, which spaces them
        // evenly.
        layoutParams.setMargins(0,0,MarketUtils.dip2px(mContext,4),0);
        for(int i=0;i<count;i++){
            ImageView img_dian = new ImageView(mContext);
            if(i==currentIndex){
                img_dian.setImageResource(R.mipmap.vip_dian_on);
            }else{
                img_dian.setImageResource(R.mipmap.vip_dian_off);
            }
            img_dian.setLayoutParams(layoutParams);
            layout_dian.addView(img_dian);
        }
    }

    private void setView(){
        // Gives the selected card the purple border and resets the other two to grey; only index
        // 1, 2 or 3 highlights a card.
        if(index==1){
            layout_vip_1.setBackgroundResource(R.drawable.bg_bk_purple_tc_white);
            layout_vip_2.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
            layout_vip_3.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
        }else if(index==2){
            layout_vip_1.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
            layout_vip_2.setBackgroundResource(R.drawable.bg_bk_purple_tc_white);
            layout_vip_3.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
        }else if(index==3){
            layout_vip_1.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
            layout_vip_2.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
            layout_vip_3.setBackgroundResource(R.drawable.bg_bk_purple_tc_white);
        }else{
            layout_vip_1.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
            layout_vip_2.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
            layout_vip_3.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
        }

        // Skipped until setView_viewpager has filled topList, as happens on the call from
        // onCreate.
        if (topList!=null&&topList.size()>0){
            PurchaseInfo purchaseInfoX=topList.get(currentIndex);
            // Entries of type boost, superlike or lucky get their title rebuilt from a format
            // string and the first value of the matching gift list; "normal" entries keep their
            // title as built.
            if(purchaseInfoX.type.equals("boost")){
                purchaseInfoX.title=String.format(getString(R.string.vip_title_8),giftList_boost.get(0));
            }else if(purchaseInfoX.type.equals("superlike")){
                purchaseInfoX.title=String.format(getString(R.string.vip_title_9),giftList_superlike.get(0));
            }else if(purchaseInfoX.type.equals("lucky")){
                purchaseInfoX.title=String.format(getString(R.string.vip_title_10),giftList_lucky.get(0));
            }
            // The title is written straight into the retained page view, and the adapter is then
            // told its data changed so the pager refreshes.
            View view = mListViews.get(currentIndex);
            TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
            tv_title.setText(purchaseInfoX.title);
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Computes how much plans 2 and 3 save against the per-day price of plan 1 and shows the
     * result as whole percentages.
     */
    private void setView_save(){
        try {
            PayInfo payInfo_1=productInfoList.get(0);
            PayInfo payInfo_2=productInfoList.get(1);
            PayInfo payInfo_3=productInfoList.get(2);

            int days_1=payInfo_1.days;
            int days_2=payInfo_2.days;
            int days_3=payInfo_3.days;

            double price_1=payInfo_1.price;
            double price_2=payInfo_2.price;
            double price_3=payInfo_3.price;

            // Saving = (plan-1 per-day price × days − price) ÷ (plan-1 per-day price × days) ×
            // 100, cut to an int; for example 10 for 30 days and 24 for 90 days gives 30 as the
            // full cost, (30 − 24) / 30 = 0.2, shown as "SAVE 20%".
            int save_2=(int) (DoubleUtils.div((DoubleUtils.div(price_1,days_1)*days_2 - price_2),(DoubleUtils.div(price_1,days_1)*days_2))*100);
            int save_3=(int) (DoubleUtils.div((DoubleUtils.div(price_1,days_1)*days_3 - price_3),(DoubleUtils.div(price_1,days_1)*days_3))*100);

            tv_save_2.setText("SAVE "+save_2+"%");
            tv_save_3.setText("SAVE "+save_3+"%");
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the loading dialog, fetches the "vip" products with the session token, and on success
     * drives the rest of the screen setup.
     */
    private void GetVIPLevel(){
        if(dialog_loading!=null){
            dialog_loading.create().show();
        }
        ApiClient.getApiService().QueryProductInfo(token,"vip").enqueue(new BaseCallback<DefaultModel>() {
            @Override
            protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel model) {
                if(dialog_loading!=null){
                    dialog_loading.DialogStop();
                }
                if (model!=null){
                    // The Play id list is rebuilt from each product's item so that it always
                    // matches productInfoList.
                    googleids=new ArrayList<>();
                    is_suspicious=model.is_suspicious;
                    productInfoList=model.products;
                    gifts=model.gifts;
                    for (int i=0;i<model.products.size();i++){
                        googleids.add(model.products.get(i).item);
                    }

                    // The order matters: the pager needs nothing from billing, setView_save needs
                    // productInfoList, and initializeBillingClient needs googleids and later
                    // productInfoList in its callbacks.
                    setView_confirm();
                    setView_viewpager();
                    setView_save();
                    initializeBillingClient();
                }
            }
            @Override
            protected void onFail(Call<Result<DefaultModel>> call, Throwable t, Response<Result<DefaultModel>> response) {
                if(dialog_loading!=null){
                    dialog_loading.DialogStop();
                }
                // The dialog is stopped before the base callback handles the failure; on failure
                // nothing below the header is set up and the purchase controls stay disabled.
                super.onFail(call, t, response);
            }
        });
    }


    /**
     * Sends the Play purchase JSON and signature to the server; only a successful response marks
     * the user as VIP here.
     */
    private void VerifyGooglePay(String purchases,String signature){
        if(dialog_loading!=null){
            dialog_loading.create().show();
        }
        ApiClient.getApiService().VerifyGooglePay(token,purchases,signature).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void model) {
                if(dialog_loading!=null){
                    dialog_loading.DialogStop();
                }
                Toast.makeText(mContext,getResources().getString(R.string.success),Toast.LENGTH_SHORT).show();
                // Only the "is_vip" flag is stored; the expiry shown by the pager is not written
                // here.
                editor=sp.edit();
                editor.putInt("is_vip",1);
                editor.apply();
                Intent intent=new Intent();
                // Two broadcasts tell other screens to reload user info and the photo count before
                // this screen closes.
                intent.setAction("com.zalrevo.app.refreshuserinfo_1");
                sendBroadcast(intent);
                Intent intent1=new Intent();
                intent1.setAction("com.zalrevo.app.refresh_photo_num");
                sendBroadcast(intent1);
                finish();
            }
            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if(dialog_loading!=null){
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen directly and returns true so the key is marked as handled.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Plan cards only rerun setView when the selection actually changes; the purchase button
        // reads the selected card's tag, set in onProductsFetched, and starts a subscription flow
        // for it.
        if(view==img_top_close){
            finish();
        }else if(view==layout_vip_1){
            if(index!=1){
                index=1;
                setView();
            }
        }else if(view==layout_vip_2){
            if(index!=2){
                index=2;
                setView();
            }
        }else if(view==layout_vip_3){
            if(index!=3){
                index=3;
                setView();
            }
        }else if(view==tv_purchase){
            if(index==1){
                product_id=layout_vip_1.getTag().toString();
                billingConnector.subscribe(this, product_id);
            }else if(index==2){
                product_id=layout_vip_2.getTag().toString();
                billingConnector.subscribe(this, product_id);
            }else if(index==3){
                product_id=layout_vip_3.getTag().toString();
                billingConnector.subscribe(this, product_id);
            }
        }
    }

    /**
     * Connects to Google Play Billing with the server's subscription ids; purchases are
     * acknowledged and consumed automatically, and acknowledgement is what triggers server
     * verification.
     */
    private void initializeBillingClient() {
        billingConnector=new BillingConnector(this, this.mLicenseKey)
                .setSubscriptionIds(googleids)
                .autoAcknowledge()
                .autoConsume()
                .enableLogging()
                .connect();
        billingConnector.setBillingEventListener(new BillingEventListener() {
            @Override
            public void onProductsFetched(List<ProductInfo> productDetails) {
                // Prices and tags are applied only when exactly three product details come back;
                // otherwise the cards and the purchase button stay disabled.
                if (productDetails!=null&&productDetails.size()==3){
                    for (int i=0;i<productDetails.size();i++){
                        ProductInfo productInfo=productDetails.get(i);
                        // Each Play product is matched by id to a server plan position; the label
                        // shows the server's price with a "$" prefix, not a price taken from Play.
                        if (productInfo.getProduct().equals(productInfoList.get(0).item)){
                            tv_vip_price_1.setText("$"+productInfoList.get(0).price);
                            layout_vip_1.setTag(productInfo.getProduct());
                        }else if(productInfo.getProduct().equals(productInfoList.get(1).item)){
                            tv_vip_price_2.setText("$"+productInfoList.get(1).price);
                            layout_vip_2.setTag(productInfo.getProduct());
                        }else if(productInfo.getProduct().equals(productInfoList.get(2).item)){
                            tv_vip_price_3.setText("$"+productInfoList.get(2).price);
                            layout_vip_3.setTag(productInfo.getProduct());
                        }
                    }

                    // Enabling happens after the tags are set, so a click on the purchase button
                    // can read the selected card's product id.
                    layout_vip_1.setClickable(true);
                    layout_vip_2.setClickable(true);
                    layout_vip_3.setClickable(true);
                    tv_purchase.setClickable(true);
                }
            }

            @Override
            public void onPurchasedProductsFetched(ProductType productType, List<games.moisoni.google_iab.models.PurchaseInfo> purchases) {
            }

            @Override
            public void onProductsPurchased(List<games.moisoni.google_iab.models.PurchaseInfo> purchases) {
            }

            @Override
            public void onPurchaseAcknowledged(games.moisoni.google_iab.models.PurchaseInfo purchase) {
                // An acknowledged purchase is forwarded for server verification; the other billing
                // callbacks here are left empty.
                if (purchase!=null){
                    VerifyGooglePay(purchase.getOriginalJson().toString(),purchase.getSignature());
                }
            }

            @Override
            public void onPurchaseConsumed(games.moisoni.google_iab.models.PurchaseInfo purchase) {
            }

            @Override
            public void onBillingError(BillingConnector billingConnector, BillingResponse response) {
            }
        });
    }
}
