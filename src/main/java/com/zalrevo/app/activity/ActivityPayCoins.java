/*
 * Shows the coin store: three coin packages, the user's coin balance and a tip line with links to
 * the terms and privacy pages, then sells the chosen package through Google Play billing. On
 * create, the activity fetches the package list from the server, fills the titles and savings
 * labels, and only then connects the BillingConnector with those product ids as consumables. When
 * the store returns exactly three products, prices and tags are set and the views become
 * clickable. Each consumed purchase is sent to the server for verification. A verified purchase
 * sets is_buy, refreshes user info by broadcast and closes the screen.
 */
package com.zalrevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevo.app.R;
import com.zalrevo.app.model.DefaultModel;
import com.zalrevo.app.model.PayInfo;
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
import games.moisoni.google_iab.models.PurchaseInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 充值金币
 * 
 */
public class ActivityPayCoins extends ActivityBaseFullScreen implements View.OnClickListener{
	private RelativeLayout layout_1;
	private ImageView img_top_close;
	private TextView tv_mycoins;
	private LinearLayout layout_coin_1;
	private TextView tv_coin_title_1;
	private TextView tv_coin_price_1;
	private RelativeLayout layout_coin_2;
	private TextView tv_coin_title_2;
	private TextView tv_coin_price_2;
	private TextView tv_save_2;
	private RelativeLayout layout_coin_3;
	private TextView  tv_coin_title_3;
	private TextView tv_coin_price_3;
	private TextView tv_save_3;
	private TextView tv_coin_tip;
	private TextView tv_purchase;

	private BillingConnector billingConnector;
	/**
	 * Store ids taken from the server's product list, in server order; passed to the connector as
	 * consumable ids.
	 */
	private List<String> productIds;
	/**
	 * Product id of the package most recently sent to purchase, read from the chosen layout's tag.
	 */
	private String product_id;
	/**
	 * Server flag; 1 keeps the purchase button unclickable and shows a pending message instead.
	 */
	private int is_suspicious;
	/**
	 * Server package list; entries 0, 1 and 2 back layout_coin_1, layout_coin_2 and layout_coin_3.
	 */
	private List<PayInfo> productInfoList;

	private String mLicenseKey = "YOUR_LICENSE_KEY";

	/**
	 * Selected package, 1 to 3; starts at 2 so the middle package is highlighted on open. Any
	 * other value leaves all three unhighlighted.
	 */
	private int index = 2;
	/**
	 * Set to 1 only after the server verifies a purchase; onDestroy reads it.
	 */
	private int is_buy = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		// 　设置无标题栏
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_paycoins);
		SetContentLayout((RelativeLayout) findViewById(R.id.layout));
		super.showTopLayout(false);
		super.onCreate(savedInstanceState);

		MarketUtils.setAndroidNativeLightStatusBar(this, false);
        initView();
        setView();
        setView_coins();
        setView_cointip();
		// Starts the async chain (server product list, then billing connection); until it finishes
		// the packages and the purchase button stay unclickable.
		GetCoinsLevel();
	}
	
    @Override
    protected void onDestroy() {
        // The rating-check broadcast is sent only when the user leaves without a verified
        // purchase.
        if(is_buy == 0) {
		    Intent intent = new Intent();
		    intent.setAction("com.zalrevo.app.check_pop_rating");
		    mContext.sendBroadcast(intent);
		}
        super.onDestroy();
    }
	
	private void initView() {
		layout_1 = (RelativeLayout) findViewById(R.id.layout_1);
		// Gives the top bar a fixed 44dp height and pushes it down by the status bar height,
		// because this screen draws under the status bar.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, MarketUtils.dip2px(mContext, 44.0F));
		params.setMargins(0, MarketUtils.getStatusBarHeight(mContext), 0, 0);
		layout_1.setLayoutParams(params);
		img_top_close = (ImageView) findViewById(R.id.img_top_close);
        tv_mycoins = (TextView) findViewById(R.id.tv_mycoins);
        layout_coin_1 = (LinearLayout) findViewById(R.id.layout_coin_1);
        tv_coin_title_1 = (TextView) findViewById(R.id.tv_coin_title_1);
        tv_coin_price_1 = (TextView) findViewById(R.id.tv_coin_price_1);
        layout_coin_2 = (RelativeLayout) findViewById(R.id.layout_coin_2);
        tv_coin_title_2 = (TextView) findViewById(R.id.tv_coin_title_2);
        tv_coin_price_2 = (TextView) findViewById(R.id.tv_coin_price_2);
        tv_save_2 = (TextView) findViewById(R.id.tv_save_2);
        layout_coin_3 = (RelativeLayout) findViewById(R.id.layout_coin_3);
        tv_coin_title_3 = (TextView) findViewById(R.id.tv_coin_title_3);
        tv_coin_price_3 = (TextView) findViewById(R.id.tv_coin_price_3);
        tv_save_3 = (TextView) findViewById(R.id.tv_save_3);
        tv_coin_tip = (TextView) findViewById(R.id.tv_coin_tip);
        tv_purchase = (TextView) findViewById(R.id.tv_purchase);
        
        img_top_close.setOnClickListener(this);
        layout_coin_1.setOnClickListener(this);
        layout_coin_2.setOnClickListener(this);
        layout_coin_3.setOnClickListener(this);
        tv_purchase.setOnClickListener(this);

        // setOnClickListener makes a view clickable, so these calls must come after it to keep the
        // packages and the button disabled until store products arrive.
        layout_coin_1.setClickable(false);
        layout_coin_2.setClickable(false);
        layout_coin_3.setClickable(false);
        tv_purchase.setClickable(false);
	}

	private void setView(){
		// Gives the selected package the purple background and the other two the gray one.
		if(index == 1){
			layout_coin_1.setBackgroundResource(R.drawable.bg_bk_purple_tc_white);
			layout_coin_2.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
			layout_coin_3.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
		}else if(index == 2){
			layout_coin_1.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
			layout_coin_2.setBackgroundResource(R.drawable.bg_bk_purple_tc_white);
			layout_coin_3.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
		}else if(index == 3){
			layout_coin_1.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
			layout_coin_2.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
			layout_coin_3.setBackgroundResource(R.drawable.bg_bk_purple_tc_white);
		}else{
			layout_coin_1.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
			layout_coin_2.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
			layout_coin_3.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
		}
	}
	
	private void setView_coins(){
		// Balance comes from shared preferences with 0 when the key is absent; it is read once at
		// creation.
		int coins = sp.getInt("coins", 0);
		tv_mycoins.setText("My Coins: "+coins);
	}

	private void setView_cointip(){
		String coin_tip = getResources().getString(R.string.coin_tip);
		String privacy_url = getResources().getString(R.string.privacy_policy);
		String terms_url = getResources().getString(R.string.terms_of_sevice);
		// Builds "tip terms and privacy." so that both link texts appear verbatim and their spans
		// can be located.
		String str = coin_tip+" "+terms_url + " and " + privacy_url + ".";
		// indexOf returns the first match, so if coin_tip itself contains the terms or privacy
		// text, the link span lands on that earlier copy.
		int activity_url = str.indexOf(terms_url);
		int activity_url_length = str.indexOf(terms_url) + terms_url.length();
		int xieyi = str.indexOf(privacy_url);
		int xieyi_length = str.indexOf(privacy_url) + privacy_url.length();
		SpannableString ss = new SpannableString(str);
		ss.setSpan(new Clickable(clickListener_1), activity_url, activity_url_length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new Clickable(clickListener_2), xieyi, xieyi_length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_coin_tip.setText(ss);
        tv_coin_tip.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private void setView_save(){
		try{
			PayInfo p1 = productInfoList.get(0);
			PayInfo p2 = productInfoList.get(1);
			PayInfo p3 = productInfoList.get(2);

			// Each desc must start with the coin count followed by a space, e.g. "500 coins" gives
			// 500. A missing entry or a non-numeric first token throws, and the labels then keep
			// their layout text.
			int cc1 = Integer.parseInt(p1.desc.split(" ")[0]);
			int cc2 = Integer.parseInt(p2.desc.split(" ")[0]);
			int cc3 = Integer.parseInt(p3.desc.split(" ")[0]);

			tv_coin_title_1.setText(String.valueOf(cc1));
			tv_coin_title_2.setText(String.valueOf(cc2));
			tv_coin_title_3.setText(String.valueOf(cc3));

			double mPrice1 = p1.price;
			double mPrice2 = p2.price;
			double mPrice3 = p3.price;

			// Savings relative to the per-coin price of the first package
			int save2 = (int) (DoubleUtils.div(DoubleUtils.div((double) cc2, (double) cc1) * mPrice1 - mPrice2, DoubleUtils.div((double) cc2, (double) cc1) * mPrice1) * 100.0);
			int save3 = (int) (DoubleUtils.div(DoubleUtils.div((double) cc3, (double) cc1) * mPrice1 - mPrice3, DoubleUtils.div((double) cc3, (double) cc1) * mPrice1) * 100.0);

			tv_save_2.setText("SAVE "+save2+"%");
			tv_save_3.setText("SAVE "+save3+"%");
		}catch (Exception e){

		}

	}

	/**
	 * Link span used by the tip text; it forwards clicks to the given listener and draws the link
	 * underlined in black_45.
	 */
	class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
 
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
         * 重写父类updateDrawState方法  我们可以给TextView设置字体颜色,背景颜色等等...
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // The parent call applies the default link styling first, so the colour and underline
            // set here override it.
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
        	ds.setColor(getResources().getColor(R.color.black_45));
        }
    }
	
	private void GetCoinsLevel(){
		// The loading dialog is shown here and stopped in both the success and the failure
		// callback.
		if(dialog_loading != null){
			dialog_loading.create().show();
		}
		ApiClient.getApiService().QueryProductInfo(token,"coins").enqueue(new BaseCallback<DefaultModel>() {
			@Override
			protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel rb) {
				if(dialog_loading != null){
					dialog_loading.DialogStop();
				}
				if(rb != null){
			        // The ids list is rebuilt on each successful response, so it matches the
			        // current server list.
			        productIds = new ArrayList<>();
					is_suspicious = rb.is_suspicious;
					productInfoList = rb.products;
					// A response with null products would throw here; a null response body skips
					// this whole block.
					for(int i=0; i<rb.products.size(); i++){
						productIds.add(rb.products.get(i).item);
					}
					setView_save();
					// The button text and background change here, and onProductsFetched later
					// leaves it unclickable while the flag is 1.
					if(is_suspicious == 1){
						tv_purchase.setBackgroundResource(R.drawable.bg_yuanjiao_gray_1);
						tv_purchase.setText("Account is pending, come back later.");
					}
			        // Billing connects only after productIds is filled, because the connector is
			        // built with those ids.
			        initializeBillingClient();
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
	
	private void VerifyGooglePay(String data, String sign){
		if(dialog_loading != null){
			dialog_loading.create().show();
		}
		// Sends the purchase JSON and its signature for server-side verification; coins are
		// credited by the server, not locally.
		ApiClient.getApiService().VerifyGooglePay(token, data, sign).enqueue(new BaseCallback<Void>() {
			@Override
			protected void onSuccess(Call<Result<Void>> call, Void rb) {
				if(dialog_loading != null){
					dialog_loading.DialogStop();
				}
				Toast.makeText(mContext, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
				// Marks the purchase so onDestroy skips the rating-check broadcast.
				is_buy = 1;
				Intent intent = new Intent();
				intent.setAction("com.zalrevo.app.refreshuserinfo_1");
				sendBroadcast(intent);
				Handler handler = new Handler();
				Runnable runnable_intent = new Runnable() {
					@Override
					public void run() {
						finish();
					}
				};
				// The 800 ms delay lets the success toast appear before the screen closes.
				handler.postDelayed(runnable_intent, 800);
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
	
	/**
	 * 当点击返回键时,重写该Activity父类防范
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Opens the terms page in ActivityDefaultWeb; clickListener_2 does the same for the privacy
	 * page.
	 */
	private View.OnClickListener clickListener_1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
    		intent.setClass(mContext, ActivityDefaultWeb.class);
    		intent.putExtra("title", getResources().getString(R.string.terms_of_sevice));
    		intent.putExtra("url", getResources().getString(R.string.terms_url));
    		startActivity(intent);
        }
    };
    
    private View.OnClickListener clickListener_2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
    		intent.setClass(mContext, ActivityDefaultWeb.class);
    		intent.putExtra("title", getResources().getString(R.string.privacy_policy));
    		intent.putExtra("url", getResources().getString(R.string.privacy_url));
    		startActivity(intent);
        }
    };
    
	@Override
	public void onClick(View v) {
		// Tapping a package only changes the highlight; the purchase starts from tv_purchase using
		// the current index.
		if (v == img_top_close) {
			this.finish();
		}else if(v == layout_coin_1){
			if(index != 1){
				index = 1;
				setView();
			}
		}else if(v == layout_coin_2){
			if(index != 2){
				index = 2;
				setView();
			}
		}else if(v == layout_coin_3){
			if(index != 3){
				index = 3;
				setView();
			}
		}else if(v == tv_purchase){
			if(index == 1){
				// The tag holds the store product id set in onProductsFetched; the button is
				// clickable only after those tags are set.
				product_id = layout_coin_1.getTag().toString();
				billingConnector.purchase( this, product_id); // 购买
			}else if(index == 2){
				product_id = layout_coin_2.getTag().toString();
				billingConnector.purchase( this, product_id); // 购买
			}else if(index == 3){
				product_id = layout_coin_3.getTag().toString();
				billingConnector.purchase( this, product_id); // 购买
			}
		}
	}
	private void initializeBillingClient() {

        // Purchases are acknowledged and consumed automatically, so the same package can be bought
        // again; onPurchaseConsumed then triggers server verification.
        billingConnector = new BillingConnector(this, mLicenseKey)
                .setConsumableIds(productIds)
                .autoAcknowledge()
                .autoConsume()
                .enableLogging()
                .connect();

        this.billingConnector.setBillingEventListener(new BillingEventListener() {

            @Override
            public void onProductsFetched(List<ProductInfo> productDetails) {
                // Prices and tags are applied only when the store returns exactly three products;
                // any other count leaves every package and the button unclickable.
                if (productDetails != null && productDetails.size() == 3) {
					for(int i=0; i<productDetails.size(); i++){
						ProductInfo p = productDetails.get(i);
						// Products are matched to server entries by id because the store may
						// return them in a different order. The displayed price comes from the
						// server list, not from the store.
						if(p.getProduct().equals(productInfoList.get(0).item)){
							tv_coin_price_1.setText("$"+productInfoList.get(0).price);
							layout_coin_1.setTag(p.getProduct());
						}else if(p.getProduct().equals(productInfoList.get(1).item)){
							tv_coin_price_2.setText("$"+productInfoList.get(1).price);
							layout_coin_2.setTag(p.getProduct());
						}else if(p.getProduct().equals(productInfoList.get(2).item)){
							tv_coin_price_3.setText("$"+productInfoList.get(2).price);
							layout_coin_3.setTag(p.getProduct());
						}
					}

					layout_coin_1.setClickable(true);
					layout_coin_2.setClickable(true);
					layout_coin_3.setClickable(true);
					// The packages become selectable either way, but purchasing is enabled only
					// for accounts the server did not flag.
					if(is_suspicious == 0) {
						tv_purchase.setClickable(true);
					}
                }
            }

            @Override
            public void onPurchasedProductsFetched(ProductType productType, List<PurchaseInfo> purchases) {

            }

            @Override
            public void onProductsPurchased(List<PurchaseInfo> purchases) {

            }

            @Override
            public void onPurchaseAcknowledged(PurchaseInfo purchase) {

            }

            @Override
            public void onPurchaseConsumed(PurchaseInfo purchase) {
                // Verification runs only after consumption, and it sends the raw purchase JSON
                // with its signature.
                if (purchase != null) {
					VerifyGooglePay(purchase.getOriginalJson().toString(), purchase.getSignature());
                }
            }

            @Override
            public void onBillingError(BillingConnector billingConnector, BillingResponse response) {

            }
        });
    }
}
