/*
 * Runs a full-screen store page that sells one of four coin-priced items (package, boost,
 * superlike or lucky), chosen by the "type" intent extra. onCreate reads the type, binds the views
 * and fills the static text, then QueryProductInfo fetches the offers. The three offer cards and
 * the purchase button stay disabled until the server returns exactly three products. The user
 * picks a card, which sets productInfo, and presses purchase, which sends the matching
 * Buy*Request. On success, GetUserInfo stores fresh user data in the shared preferences `sp`,
 * broadcasts a refresh and closes the screen; the coin balance shown at the top is reloaded on
 * every onResume.
 */
package com.zalrevo.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevo.app.R;
import com.zalrevo.app.common.Dialog_Model;
import com.zalrevo.app.model.DefaultModel;
import com.zalrevo.app.model.PayInfo;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;
import com.zalrevo.app.utils.DoubleUtils;
import com.zalrevo.app.utils.MarketUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The class is its own click listener for every tappable view, so onClick tells them apart by
 * comparing the view reference against the bound fields.
 */
public class ActivityExchangeByCoins extends ActivityBaseFullScreen implements View.OnClickListener {
    private RelativeLayout layout_1, container;
    private ImageView img_top_close, img_top_logo, img_goods_logo_1, img_goods_logo_2, img_goods_logo_3;
    private TextView tv_top_title, tv_desc, tv_left, tv_goods_title_1, tv_goods_title_2, tv_goods_title_3, tv_goods_price_1, tv_goods_price_2, tv_goods_price_3, tv_save_2, tv_save_3, tv_tip_1, tv_tip, tv_top_coin;
    private LinearLayout layout_goods_1, layout_top_coins, layout_purchase_1;
    private RelativeLayout layout_top_1, layout_goods_2, layout_goods_3;
    /**
     * Selects the product family: 1 package, 2 boost, 3 superlike, 4 lucky. Any other value leaves
     * the type-dependent text and images at their layout defaults and sends an empty product name
     * to QueryProductInfo.
     */
    private int type;
    private TextView tv_purchase_1;
    /**
     * Index (1 to 3) of the highlighted offer card. It starts at 2 so the middle card is
     * highlighted, matching setView_price, which preselects the second product.
     */
    private int index = 2;
    /**
     * Filled from the QueryProductInfo response; setView_price and JiSuanYouHui read positions 0
     * to 2, so they run only once the list has been checked to hold exactly three entries.
     */
    private List<PayInfo> productInfoList;
    /**
     * The offer that a purchase will buy; it stays null until the products load, and while it is
     * null the purchase tap does nothing.
     */
    private PayInfo productInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view lookups in initView depend on setContentView running first, so initParam and
        // initView come after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exchangebycoins);
        container = (RelativeLayout) findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(false);
        super.onCreate(savedInstanceState);
        MarketUtils.setAndroidNativeLightStatusBar(this, false);
        // initParam must run before the setView_* calls, because setView_content, setView_left and
        // setView_tip all branch on `type`.
        initParam();
        initView();
        setView_content();
        setView();
        setView_top_coins();
        setView_left();
        setView_tip();
        // The product request is started last, after all static views are filled, and its callback
        // enables the cards and the purchase button.
        QueryProductInfo();

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate and when returning from the coin purchase
        // screen, so the balance in the header is refreshed each time the page comes back into
        // view.
        GetUserInfo_1();
    }

    private void initParam() {
        // A missing extra defaults to 1, so the page opens as the package store.
        type = getIntent().getIntExtra("type",1);
    }

    private void initView() {
        layout_1 = (RelativeLayout) findViewById(R.id.layout_1);
        // The title bar gets a fixed 44dp height, and its top margin equals the status bar height,
        // so that on a full-screen window it sits just below the status bar rather than under it.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MarketUtils.dip2px(mContext, 44));
        layoutParams1.setMargins(0, MarketUtils.getStatusBarHeight(mContext), 0, 0);
        layout_1.setLayoutParams(layoutParams1);
        layout_top_1 = (RelativeLayout) findViewById(R.id.layout_top_1);
        img_top_close = (ImageView) findViewById(R.id.img_top_close);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        img_top_logo = (ImageView) findViewById(R.id.img_top_logo);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_left = (TextView) findViewById(R.id.tv_left);
        layout_goods_1 = (LinearLayout) findViewById(R.id.layout_goods_1);
        img_goods_logo_1 = (ImageView) findViewById(R.id.img_goods_logo_1);
        tv_goods_title_1 = (TextView) findViewById(R.id.tv_goods_title_1);
        tv_goods_price_1 = (TextView) findViewById(R.id.tv_goods_price_1);
        layout_goods_2 = (RelativeLayout) findViewById(R.id.layout_goods_2);
        img_goods_logo_2 = (ImageView) findViewById(R.id.img_goods_logo_2);
        tv_goods_title_2 = (TextView) findViewById(R.id.tv_goods_title_2);
        tv_goods_price_2 = (TextView) findViewById(R.id.tv_goods_price_2);
        tv_save_2 = (TextView) findViewById(R.id.tv_save_2);
        layout_goods_3 = (RelativeLayout) findViewById(R.id.layout_goods_3);
        img_goods_logo_3 = (ImageView) findViewById(R.id.img_goods_logo_3);
        tv_goods_title_3 = (TextView) findViewById(R.id.tv_goods_title_3);
        tv_goods_price_3 = (TextView) findViewById(R.id.tv_goods_price_3);
        tv_save_3 = (TextView) findViewById(R.id.tv_save_3);
        tv_tip_1 = (TextView) findViewById(R.id.tv_tip_1);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        layout_top_coins = (LinearLayout) findViewById(R.id.layout_top_coins);
        tv_top_coin = (TextView) findViewById(R.id.tv_top_coin);
        layout_purchase_1 = (LinearLayout) findViewById(R.id.layout_purchase_1);
        tv_purchase_1 = (TextView) findViewById(R.id.tv_purchase_1);
        // Android's setOnClickListener also makes a view clickable, which is why the four
        // setClickable(false) calls below must come after the listeners are attached, or the cards
        // and button would be tappable before the products load.
        img_top_close.setOnClickListener(this);
        layout_goods_1.setOnClickListener(this);
        layout_goods_2.setOnClickListener(this);
        layout_goods_3.setOnClickListener(this);
        layout_top_coins.setOnClickListener(this);
        tv_purchase_1.setOnClickListener(this);
        layout_goods_1.setClickable(false);
        layout_goods_2.setClickable(false);
        layout_goods_3.setClickable(false);
        tv_purchase_1.setClickable(false);
    }

    /**
     * Only the title, description and images depend on `type`; every branch uses the same top
     * background.
     */
    private void setView_content() {
        if (type == 1){//package
            layout_top_1.setBackgroundResource(R.mipmap.vip_top_bg);
            tv_top_title.setText(getString(R.string.package_title));
            img_top_logo.setImageResource(R.mipmap.package_logo);
            tv_desc.setText(getString(R.string.package_desc));
            img_goods_logo_1.setImageResource(R.mipmap.package_logo_1);
            img_goods_logo_2.setImageResource(R.mipmap.package_logo_1);
            img_goods_logo_3.setImageResource(R.mipmap.package_logo_1);
        }else if (type == 2){//boost
            layout_top_1.setBackgroundResource(R.mipmap.vip_top_bg);
            tv_top_title.setText(getString(R.string.boost_title));
            img_top_logo.setImageResource(R.mipmap.boost_logo);
            tv_desc.setText(getString(R.string.boost_desc));
            img_goods_logo_1.setImageResource(R.mipmap.boost_logo_1);
            img_goods_logo_2.setImageResource(R.mipmap.boost_logo_1);
            img_goods_logo_3.setImageResource(R.mipmap.boost_logo_1);
        }else if (type == 3){//superlike
            layout_top_1.setBackgroundResource(R.mipmap.vip_top_bg);
            tv_top_title.setText(getString(R.string.superlike_title));
            img_top_logo.setImageResource(R.mipmap.superlike_logo);
            tv_desc.setText(getString(R.string.superlike_desc));
            img_goods_logo_1.setImageResource(R.mipmap.superlike_logo_1);
            img_goods_logo_2.setImageResource(R.mipmap.superlike_logo_1);
            img_goods_logo_3.setImageResource(R.mipmap.superlike_logo_1);
        }else if (type == 4){//lucky
            layout_top_1.setBackgroundResource(R.mipmap.vip_top_bg);
            tv_top_title.setText(getString(R.string.lucky_title));
            img_top_logo.setImageResource(R.mipmap.lucky_logo);
            tv_desc.setText(getString(R.string.lucky_desc));
            img_goods_logo_1.setImageResource(R.mipmap.lucky_logo_1);
            img_goods_logo_2.setImageResource(R.mipmap.lucky_logo_1);
            img_goods_logo_3.setImageResource(R.mipmap.lucky_logo_1);
        }
    }

    /**
     * Marks the card at `index` with the purple-bordered background and the others with the gray
     * one; any index outside 1 to 3 leaves all three gray.
     */
    private void setView() {
        if (index == 1){
            layout_goods_1.setBackgroundResource(R.drawable.bg_bk_purple_tc_white);
            layout_goods_2.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
            layout_goods_3.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
        }else if (index == 2){
            layout_goods_1.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
            layout_goods_2.setBackgroundResource(R.drawable.bg_bk_purple_tc_white);
            layout_goods_3.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
        }else if (index == 3){
            layout_goods_1.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
            layout_goods_2.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
            layout_goods_3.setBackgroundResource(R.drawable.bg_bk_purple_tc_white);
        }else {
            layout_goods_1.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
            layout_goods_2.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
            layout_goods_3.setBackgroundResource(R.drawable.bg_bk_gray_tc_white_1);
        }
    }

    private void setView_top_coins() {
        // The balance is read from preferences, so it shows whatever the last SaveUserInfo stored
        // (0 if never stored) until GetUserInfo_1 updates it.
        tv_top_coin.setText(sp.getInt("coins",0) + "");
    }

    private void setView_left() {
        if (type == 1){//package
            int available = sp.getInt("package_mins_available",0);
            int used = sp.getInt("package_mins_used",0);
            // The remaining count is available minus used from preferences, for example 30
            // available and 12 used gives 18.
            int a = available - used;
            // Only values above 1 get the plural, so 1, 0 or a negative difference all print
            // "min".
            if (a > 1){
                tv_left.setText("Time remaining: " + a +" mins");
            }else {
                tv_left.setText("Time remaining: " + a +" min");
            }
        }else if (type == 2){//boost
            long boost_end_time = sp.getLong("boost_end_time", 0);
            // The boost end time is stored as a long; the date is shown only when CheckBoostStatus
            // reports an active boost, otherwise the label reads "Unboosted".
            boolean status = MarketUtils.CheckBoostStatus(boost_end_time);
            if (status){
                SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy HH:mm");
                // The stored end time is multiplied by 1000 because Date expects milliseconds, so
                // the preference holds seconds; for example, 1000 becomes 1,000,000 ms.
                String dateString = formatter.format(new Date(boost_end_time * 1000));
                tv_left.setText("Boosting: " + dateString);
            }else {
                tv_left.setText("Unboosted");
            }
        }else if (type == 3){//superlike
            int available = sp.getInt("superlike_times_available",0);
            int used = sp.getInt("superlike_times_used",0);
            // Unlike the package branch, superlike and lucky print the raw difference with no
            // singular or plural handling.
            int a = available - used;
            tv_left.setText("My Superlike: " + a);
        }else if (type == 4){//lucky
            int available = sp.getInt("lucky_times_available",0);
            int used = sp.getInt("lucky_times_used",0);
            int a = available - used;
            tv_left.setText("My Lucky Chat: " + a);
        }
    }

    private void setView_tip() {
        // Starts empty so that an unknown type still builds the legal line, just without a leading
        // sentence.
        String tip1 = "";
        if (type == 1){
            tip1 = getResources().getString(R.string.package_tip_2);
            tv_tip_1.setText(getResources().getString(R.string.package_tip_1));
        }else if (type == 2){
            tip1 = getResources().getString(R.string.boost_tip_2);
            tv_tip_1.setText(getResources().getString(R.string.boost_tip_1));
        }else if (type == 3){
            tip1 = getResources().getString(R.string.superlike_tip_2);
            tv_tip_1.setText(getResources().getString(R.string.superlike_tip_1));
        }else if (type == 4){
            tip1 = getResources().getString(R.string.lucky_tip_2);
            tv_tip_1.setText(getResources().getString(R.string.lucky_tip_1));
        }
        String oneText = getResources().getString(R.string.privacy_policy);
        String twoText = getResources().getString(R.string.terms_of_sevice);
        // The line reads "<tip> <terms> and <privacy>.", and the span offsets below are taken from
        // this exact string.
        String fulltext = tip1 + " " + twoText + " and " + oneText + ".";
        // indexOf finds the first occurrence, so if the tip text itself contained the terms or
        // privacy wording, the link would be placed on that earlier copy.
        int one_start = fulltext.indexOf(twoText);
        int one_end = fulltext.indexOf(twoText) + twoText.length();
        int two_start = fulltext.indexOf(oneText);
        int two_end = fulltext.indexOf(oneText) + oneText.length();
        SpannableString text = new SpannableString(fulltext);
        // The terms span uses clickListener_1 and the privacy span uses clickListener_2; the names
        // oneText and twoText are swapped relative to their positions in the sentence.
        text.setSpan(new Clickable(clickListener_1),one_start,one_end , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new Clickable(clickListener_2),two_start,two_end , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tip.setText(text);
        // LinkMovementMethod is what passes taps inside the TextView to the ClickableSpan objects;
        // without it the spans would draw but never fire.
        tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Both listeners open ActivityDefaultWeb, passing a title and a URL read from string
     * resources.
     */
    private View.OnClickListener clickListener_1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, ActivityDefaultWeb.class);
            intent.putExtra("title",getResources().getString(R.string.terms_of_sevice));
            intent.putExtra("url",getResources().getString(R.string.terms_url));
            startActivity(intent);
        }
    };

    private View.OnClickListener clickListener_2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, ActivityDefaultWeb.class);
            intent.putExtra("title",getResources().getString(R.string.privacy_policy));
            intent.putExtra("url",getResources().getString(R.string.privacy_url));
            startActivity(intent);
        }
    };

    /**
     * Adapts a plain View.OnClickListener to a ClickableSpan so that the same listener objects can
     * serve as text links.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Overrides the default link look: the text stays underlined but is drawn in the
            // black_45 color instead of the theme link color.
            ds.setUnderlineText(true);
            ds.setColor(getResources().getColor(R.color.black_45));
        }
    }


    private void setView_price() {
        // Each card shows the product's desc as its title and its price truncated to an int, so a
        // price of 4.99 displays as 4; the PayInfo is stored as the card's tag for onClick to read
        // back.
        PayInfo productInfo_1 = productInfoList.get(0);
        tv_goods_title_1.setText(productInfo_1.desc);
        tv_goods_price_1.setText((int)productInfo_1.price + "");
        layout_goods_1.setTag(productInfo_1);
        PayInfo productInfo_2 = productInfoList.get(1);
        tv_goods_title_2.setText(productInfo_2.desc);
        tv_goods_price_2.setText((int)productInfo_2.price + "");
        layout_goods_2.setTag(productInfo_2);
        PayInfo productInfo_3 = productInfoList.get(2);
        tv_goods_title_3.setText(productInfo_3.desc);
        tv_goods_price_3.setText((int)productInfo_3.price + "");
        layout_goods_3.setTag(productInfo_3);
        // The second product is preselected to match the initial index of 2, so purchase works
        // without the user tapping a card first.
        productInfo = productInfo_2;
        // The savings labels are computed only after all three cards are filled, from the same
        // list.
        JiSuanYouHui();

    }

    // Computes the "SAVE x%" discount of goods 2 and 3 relative to the unit price of goods 1
    private void JiSuanYouHui() {
        // Any exception here, such as a desc that does not start with an integer, is caught and
        // ignored, leaving the save labels with their layout text.
        try {
            PayInfo productInfo_1 = productInfoList.get(0);
            PayInfo productInfo_2 = productInfoList.get(1);
            PayInfo productInfo_3 = productInfoList.get(2);
            // The unit count is the first space-separated token of desc; for example, "30 mins"
            // gives 30.
            int number1 = Integer.parseInt(productInfo_1.desc.split(" ")[0]);
            int number2 = Integer.parseInt(productInfo_2.desc.split(" ")[0]);
            int number3 = Integer.parseInt(productInfo_3.desc.split(" ")[0]);
            double price1 = productInfo_1.price;
            double price2 = productInfo_2.price;
            double price3 = productInfo_3.price;
            // Scales product 1's price to product 2's quantity and reports the relative saving.
            // Taking DoubleUtils.div as division: desc counts 10 and 30 with prices 100 and 240
            // give an expected 3 × 100 = 300, then (300 − 240) / 300 = 0.2, which times 100 casts
            // to 20.
            int a = (int)(DoubleUtils.div(DoubleUtils.div(number2, number1) * price1 - price2 ,DoubleUtils.div(number2, number1) * price1 ) *100 );
            // The same formula for product 3; the int cast truncates toward zero, so 19.9 becomes
            // 19, and a higher unit price gives a negative percentage.
            int b = (int)(DoubleUtils.div(DoubleUtils.div(number3, number1) * price1 - price3 ,DoubleUtils.div(number3, number1) * price1 ) *100 );
            tv_save_2.setText("SAVE " + a + "%");
            tv_save_3.setText("SAVE " + b + "%");
        }catch (Exception e){
        }
    }

    private void QueryProductInfo() {
        // The product name sent to the server is derived only from `type`; an unknown type sends
        // the empty string.
        String product = "";
        if (type == 1){//package
            product = "package";
        }else if (type == 2){//boost
            product = "boost";
        }else if (type == 3){//superlike
            product = "superlike";
        }else if (type == 4){//lucky
            product = "lucky";
        }

        // The loading dialog is shown before the call and stopped in both callbacks, so that it
        // never stays on screen after the response arrives.
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        ApiClient.getApiService().QueryProductInfo(token,product).enqueue(new BaseCallback<DefaultModel>() {
            @Override
            protected void onSuccess(Call<Result<DefaultModel>> call, DefaultModel result) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                if (result != null) {
                    productInfoList = result.products;
                    // Any list size other than three is ignored silently: the cards keep their
                    // layout text and, together with the purchase button, stay unclickable.
                    if (productInfoList != null && productInfoList.size() == 3) {
                        setView_price();
                        layout_goods_1.setClickable(true);
                        layout_goods_2.setClickable(true);
                        layout_goods_3.setClickable(true);
                        tv_purchase_1.setClickable(true);
                    }
                }
            }

            @Override
            protected void onFail(Call<Result<DefaultModel>> call, Throwable t, Response<Result<DefaultModel>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // After hiding the loader, the base callback handles the failure; the cards stay
                // disabled, so the page cannot buy anything until it is reopened.
                super.onFail(call, t, response);
            }
        });

    }

    /**
     * Package, lucky, superlike and boost purchases share one shape: show the loader, call the API
     * with the selected item, refresh the user data on success, and on failure offer the coin
     * store when the server reports NOT_ENOUGH_COINS.
     */
    private void BuyPackageRequest(String item) {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        ApiClient.getApiService().BuyPackageRequest(token, item).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void result) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // Only the package purchase sends this extra broadcast, and it does so before
                // fetching user info.
                Intent intent = new Intent();
                intent.setAction("com.zalrevo.tuicalling_left_time_close");
                sendBroadcast(intent);
                // GetUserInfo finishes the activity, so the page closes only after the new user
                // data has been saved, not right when the purchase succeeds.
                GetUserInfo();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // With no HTTP response, only the loader is stopped, and neither the dialog nor
                // the base failure handling runs.
                if (response != null) {
                    String error = response.body().error;
                    // The error code in the response body decides the path: NOT_ENOUGH_COINS gets
                    // a custom dialog whose positive button opens ActivityPayCoins, and every
                    // other code goes to the base onFail.
                    if (error.equals("NOT_ENOUGH_COINS")){
                        Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                        builder.setCannel(true);
                        builder.setTitle("Not Enough Coins");
                        builder.setRightTextBold(true);
                        builder.setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setPositiveButton(getResources().getString(R.string.purchase),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, ActivityPayCoins.class);
                                        mContext.startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }else {
                        super.onFail(call, t, response);
                    }
                }
            }
        });
    }

    /**
     * Same flow as BuyPackageRequest, except that success goes straight to GetUserInfo with no
     * extra broadcast.
     */
    private void BuyLuckyRequest(String item) {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        ApiClient.getApiService().BuyLuckyRequest(token, item).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void result) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                // Coins and lucky counts change on the server, so they are re-read from the server
                // rather than adjusted locally.
                GetUserInfo();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                if (response != null) {
                    String error = response.body().error;
                    if (error.equals("NOT_ENOUGH_COINS")){
                        Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                        builder.setCannel(true);
                        builder.setTitle("Not Enough Coins");
                        builder.setRightTextBold(true);
                        builder.setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setPositiveButton(getResources().getString(R.string.purchase),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, ActivityPayCoins.class);
                                        mContext.startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }else {
                        super.onFail(call, t, response);
                    }
                }
            }
        });
    }

    /**
     * Same flow as BuyLuckyRequest, against the superlike purchase endpoint.
     */
    private void BuySuperLikeRequest(String item) {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        ApiClient.getApiService().BuySuperlikeRequest(token, item).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void result) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                GetUserInfo();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                if (response != null) {
                    String error = response.body().error;
                    if (error.equals("NOT_ENOUGH_COINS")){
                        Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                        builder.setCannel(true);
                        builder.setTitle("Not Enough Coins");
                        builder.setRightTextBold(true);
                        builder.setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setPositiveButton(getResources().getString(R.string.purchase),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, ActivityPayCoins.class);
                                        mContext.startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }else {
                        super.onFail(call, t, response);
                    }
                }
            }
        });
    }

    /**
     * Same flow as BuyLuckyRequest, against the boost purchase endpoint.
     */
    private void BuyBoostRequest(String item) {
        if (dialog_loading != null) {
            dialog_loading.create().show();
        }
        ApiClient.getApiService().BuyBoostRequest(token, item).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void result) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                GetUserInfo();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, Throwable t, Response<Result<Void>> response) {
                if (dialog_loading != null) {
                    dialog_loading.DialogStop();
                }
                if (response != null) {
                    String error = response.body().error;
                    if (error.equals("NOT_ENOUGH_COINS")){
                        Dialog_Model.Builder builder = new Dialog_Model.Builder(mContext);
                        builder.setCannel(true);
                        builder.setTitle("Not Enough Coins");
                        builder.setRightTextBold(true);
                        builder.setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setPositiveButton(getResources().getString(R.string.purchase),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(mContext, ActivityPayCoins.class);
                                        mContext.startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }else {
                        super.onFail(call, t, response);
                    }
                }
            }
        });
    }

    /**
     * Used after a purchase: it saves the returned user into `sp`, broadcasts a refresh so other
     * screens can reload, and then closes this one.
     */
    private void GetUserInfo() {
        ApiClient.getApiService().GetUserInfo(token).enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo result) {
                MarketUtils.SaveUserInfo(sp, result);
                Intent intent = new Intent();
                intent.setAction("com.zalrevo.app.refreshuserinfo");
                sendBroadcast(intent);
                // If this request fails, only BaseCallback's failure handling runs and the
                // activity stays open.
                finish();
            }
        });
    }

    /**
     * The variant used on resume: it saves the user data and updates only the coin label, without
     * broadcasting or closing.
     */
    private void GetUserInfo_1() {
        ApiClient.getApiService().GetUserInfo(token).enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo result) {
                MarketUtils.SaveUserInfo(sp, result);
                setView_top_coins();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Closing, like the back key, just finishes the activity; no result is returned to the
        // caller.
        if (v == img_top_close){
            finish();
        }else if (v == layout_goods_1){
            // Tapping the card that is already selected does nothing; otherwise the highlight
            // moves and productInfo follows it.
            if (index != 1){
                index = 1;
                setView();
                // The tag was set in setView_price; the cards only become clickable after that, so
                // the cast reads a loaded PayInfo.
                productInfo = (PayInfo) layout_goods_1.getTag();
            }
        }else if (v == layout_goods_2){
            if (index != 2){
                index = 2;
                setView();
                productInfo = (PayInfo) layout_goods_2.getTag();
            }
        }else if (v == layout_goods_3){
            if (index != 3){
                index = 3;
                setView();
                productInfo = (PayInfo) layout_goods_3.getTag();
            }
        }else if (v == tv_purchase_1){
            // The purchase is routed by `type` to one of the four request methods, each sending
            // the selected product's item string.
            if (productInfo != null){
                if (type == 1){//package
                    BuyPackageRequest(productInfo.item);
                }else if (type == 2){//boost
                    BuyBoostRequest(productInfo.item);
                }else if (type == 3){//superlike
                    BuySuperLikeRequest(productInfo.item);
                }else if (type == 4){//lucky
                    BuyLuckyRequest(productInfo.item);
                }
            }
        }else if (v == layout_top_coins){
            // The coin balance in the header opens the coin store, and the balance is refreshed in
            // onResume when the user returns.
            Intent intent = new Intent();
            intent.setClass(mContext,ActivityPayCoins.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and simply finishes the activity; every other key falls through to the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
