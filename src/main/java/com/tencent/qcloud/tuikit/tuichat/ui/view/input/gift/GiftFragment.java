/*
 * Displays a paged grid of gifts in a chat input panel, together with the user's coin balance.
 * initViews splits the constructor's gift list into pages of eight, each wrapped in a GiftInfo
 * whose groupDataList holds that page. GiftAdapter turns each page into a MyGridView filled by
 * GiftSubAdapter, and the page dots are rebuilt whenever the selected page changes. Taps on a gift
 * or on the get-coins text send app broadcasts, and the balance is read from the "setting"
 * preferences under "coins".
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.gift;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.util.ClickUtils;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.BaseInputFragment;
import com.zalrevo.app.utils.DoubleUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends BaseInputFragment implements View.OnClickListener{

    private ViewPager viewpager;
    private LinearLayout layout_dian;
    private TextView tv_coins;
    private TextView tv_get_coins;
    private List<GiftInfo> giftInfoList;
    /**
     * Width of the default display in pixels, read once in the constructor and used to size the
     * pager height and the grid cells as quarters of it.
     */
    private int ScreenWidth;
    private SharedPreferences sp;
    private Context mContext;

    /**
     * The app context, the preferences and the screen width are captured here, before any view
     * exists, so that initViews can use them later.
     */
    public GiftFragment(List<GiftInfo> giftInfoList) {
        super();
        this.giftInfoList = giftInfoList;
        mContext = TUILogin.getAppContext();
        sp = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        ScreenWidth = display.getWidth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift, container, false);
        viewpager = view.findViewById(R.id.viewpager);
        layout_dian = view.findViewById(R.id.layout_dian);
        tv_coins = view.findViewById(R.id.tv_coins);
        tv_get_coins = view.findViewById(R.id.tv_get_coins);
        tv_get_coins.setOnClickListener(this);

        initViews();

        return view;
    }

    private void initViews() {
        // With no gifts, the pager gets no adapter and only the coin balance is shown.
        if (giftInfoList == null || giftInfoList.size() <= 0) {
            tv_coins.setText(""+sp.getInt("coins", 0));
            return;
        }

        // Eight gifts per page
        int count;
        // Ceiling division: 16 gifts give 2 pages, and 17 give 17/8+1 = 3.
        if(giftInfoList.size()%8==0) {
            count = giftInfoList.size()/8;
        } else {
            count = giftInfoList.size()/8+1;
        }

        List<GiftInfo> groups = new ArrayList<>();

        // Each page uses GiftInfo only as a container. For 10 gifts, page 0 takes indices 0 to 7
        // and page 1 takes 8 and 9, with the inner loop breaking at index 10.
        for (int i=0; i<count; i++) {
            GiftInfo model = new GiftInfo();
            List<GiftInfo> group = new ArrayList<>();

            for (int k=0; k<8; k++) {
                int index = i * 8 + k;
                if (index > giftInfoList.size()-1) {
                    break;
                }
                group.add(giftInfoList.get(index));
            }
            model.groupDataList = group;

            groups.add(model);
        }
        // Pager height is one cell, a quarter of the screen width, or two cells when there are
        // more than four gifts; at 1080 px wide that is 270 or 540 px.
        int  w_item = (int)DoubleUtils.div(ScreenWidth, 4.0);
        int w = w_item;
        if(giftInfoList.size()>4){
            w = w_item*2;
        }

        LinearLayout.LayoutParams params_gv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, w);
        viewpager.setLayoutParams(params_gv);

        viewpager.setAdapter(new GiftAdapter(groups));
        // Dots appear only with two or more pages; dataSize is final so the listener can capture
        // it.
        if (groups.size() > 1) {
            final int dataSize = groups.size();
            layout_dian.setVisibility(View.VISIBLE);
            setView_gift_dian(0, dataSize);
            viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int pos, float perOffset, int offset) {

                }

                @Override
                public void onPageSelected(int pos) {
                    setView_gift_dian(pos, dataSize);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            layout_dian.setVisibility(View.GONE);
        }

        tv_coins.setText(""+sp.getInt("coins", 0));
    }

    /**
     * Rebuilds the whole dot row on each call: one ImageView per page, each with a 10 dp left
     * margin. The dot at pos gets the on drawable and the rest get the off drawable.
     */
    private void setView_gift_dian(int pos, int dataSize){
        layout_dian.removeAllViewsInLayout();
        for(int i=0;i<dataSize;i++){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(dip2px(mContext, 10), 0, 0, 0);
            ImageView iv_dian = new ImageView(mContext);
            iv_dian.setLayoutParams(params);
            if(i==pos){
                iv_dian.setBackgroundResource(R.drawable.gift_dian_on);
            }else{
                iv_dian.setBackgroundResource(R.drawable.gift_dian_off);
            }
            layout_dian.addView(iv_dian);
        }
    }

    /**
     * Re-reads the stored balance into the header. tv_coins is assigned only in onCreateView, so
     * this must not run before that.
     */
    public void setView_coins() {
        tv_coins.setText(""+sp.getInt("coins", 0));
    }

    /**
     * Supplies one page per GiftInfo group. Each page view is both added to the pager and returned
     * as its key, which isViewFromObject matches by identity and destroyItem removes.
     */
    public class GiftAdapter extends PagerAdapter {
        private LayoutInflater mInflater = LayoutInflater.from(TUILogin.getAppContext());
        private List<GiftInfo> dataList;

        public GiftAdapter(List<GiftInfo> dataList) {
            this.dataList = dataList;
        }

        public int getCount() {
            return dataList.size();
        }

        /**
         * An empty override, so any saved pager state is ignored.
         */
        public void restoreState(Parcelable arg0, ClassLoader arg1)
        {
        }

        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = mInflater.inflate(R.layout.item_gift, null);
            MyGridView gv_gift = view.findViewById(R.id.gridview_gift);

            GiftInfo model = dataList.get(position);
            gv_gift.setAdapter(new GiftSubAdapter(model.groupDataList));

            ViewPager pViewPager = (ViewPager) container;
            pViewPager.addView(view);
            return view;
        }

        public void destroyItem(View container, int position, Object object)
        {
            ViewPager pViewPager = ((ViewPager) container);
            pViewPager.removeView((View) object);
        }

        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }
    }

    /**
     * Fills one page's grid with gift cells, each a quarter of the screen wide, with a square
     * picture 40 dp narrower than the cell.
     */
    public class GiftSubAdapter extends BaseAdapter {
        private LayoutInflater mInflater = LayoutInflater.from(TUILogin.getAppContext());
        private List<GiftInfo> dataList;

        private int tempWidth;
        private int tempWidth1;

        public GiftSubAdapter(List<GiftInfo> dataList) {
            this.dataList = dataList;

            // At 1080 px and density 3, tempWidth is 270 and tempWidth1 is 270 - 120 = 150 px.
            tempWidth = (int)DoubleUtils.div(ScreenWidth, 4.0);
            tempWidth1 = tempWidth - dip2px(mContext, 40);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        /**
         * Returns the position itself, not the GiftInfo.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            // A fresh cell is inflated on every call, so the passed-in view v is not reused.
            View convertView = mInflater.inflate(R.layout.item_gift_sub, null);
            LinearLayout layout_item = convertView.findViewById(R.id.layout_item);
            ImageView img_pic = convertView.findViewById(R.id.img_pic);
            TextView tv_coins = convertView.findViewById(R.id.tv_coins);

            LinearLayout.LayoutParams params_item = new LinearLayout.LayoutParams(tempWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout_item.setLayoutParams(params_item);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tempWidth1, tempWidth1);
            img_pic.setLayoutParams(params);

            final GiftInfo model = dataList.get(i);
            // Without an image name nothing is loaded. Otherwise Glide loads the name appended to
            // a fixed base address and shows gift_default until the image arrives.
            if (!TextUtils.isEmpty(model.image)) {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.gift_default)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                Glide.with(TUILogin.getAppContext()).load("https://static.example/image_gift/" + model.image).apply(options).into(img_pic);
            }

            tv_coins.setText(model.coins + " Coins");

            // A click broadcasts the gift's id and image under the send_gift action, but only when
            // ClickUtils.isFastClick returns true.
            layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(ClickUtils.isFastClick()){
                        Intent it = new Intent();
                        it.setAction("com.zalrevo.app.send_gift");
                        it.putExtra("id", model.id);
                        it.putExtra("image", model.image);

                        mContext.sendBroadcast(it);
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * Converts dp to px with rounding: 10 dp at density 2.75 is 27.5 + 0.5, truncated to 28 px.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Only tv_get_coins registers this listener; its click broadcasts the goto_buycoins action
     * with no extras.
     */
    public void onClick(View v) {
        if(v==tv_get_coins) {
            Intent it = new Intent();
            it.setAction("com.zalrevo.app.goto_buycoins");
            mContext.sendBroadcast(it);
        }
    }
}
