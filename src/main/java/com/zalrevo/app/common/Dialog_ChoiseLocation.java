/*
 * Shows a bottom dialog where the user picks a country, then a state, then a city, each in its own
 * list column. The nested Builder holds the three lists and the selected ids, and these are shared
 * by create(), the row click handlers and the network callbacks. create() lays out the columns at
 * thirds of the screen width and preselects rows that match the ids taken from the LocationInfo
 * passed in. Choosing a different country fetches its states and clears the state and city ids;
 * choosing a different state fetches its cities and clears the city id. The done button reaches
 * the positive listener only when all three ids are set, and getLocation() then packs the current
 * choices and lists into a new LocationInfo.
 */
package com.zalrevo.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevo.app.R;
import com.zalrevo.app.model.CityInfo;
import com.zalrevo.app.model.CountryInfo;
import com.zalrevo.app.model.LocationInfo;
import com.zalrevo.app.model.StateInfo;
import com.zalrevo.app.net.ApiClient;
import com.zalrevo.app.net.BaseCallback;
import com.zalrevo.app.net.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Dialog shell with no behaviour of its own; the nested Builder sets up its window, content view
 * and listeners.
 */
public class Dialog_ChoiseLocation extends Dialog {
    public Dialog_ChoiseLocation(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Keeps the selection state for one dialog, and that state outlives a dismiss, so
     * getLocation() still reports the last choices after the dialog closes.
     */
    public static class Builder {
        private Context mContext;
        /**
         * Read only inside create(), so setCannel must be called before create() to take effect.
         */
        private boolean isCannel = true;
        /**
         * Pixel sizes from the caller: the width places the state and city columns, and the height
         * sets the dialog to 70% of it.
         */
        private int ScreenWidth = 0;
        private int ScreenHeight = 0;
        private android.content.DialogInterface.OnClickListener positiveButtonClickListener;

        private TextView tv_country_title;
        private TextView tv_state_title;
        private TextView tv_city_title;
        private ListView listview_country;
        private ListView listview_state;
        private ListView listview_city;
        private List<CountryInfo> countryInfoList;
        private List<StateInfo> stateInfoList;
        private List<CityInfo> cityInfoList;
        private CountryInfo countryInfo;
        private StateInfo stateInfo;
        private CityInfo cityInfo;
        /**
         * Selection keys compared against each item's id, with null or "" meaning nothing is
         * chosen at that level; done requires all three to be non-empty.
         */
        private String country_id;
        private String state_id;
        private String city_id;
        /**
         * Built once with cancel turned off, then created and shown again for every state or city
         * request, and stopped in both the success and failure handlers.
         */
        private Dialog_Loading.Builder dialog_loading;


        /**
         * Any of the lists may be null: the state and city columns are hidden when their list is
         * null or empty, and with a null locationInfo all three ids stay null, so nothing starts
         * highlighted.
         */
        public Builder(Context context, LocationInfo locationInfo, int ScreenWidth, int ScreenHeight, List<CountryInfo> countryInfoList, List<StateInfo> stateInfoList, List<CityInfo> cityInfoList) {
            this.mContext = context;
            this.ScreenWidth = ScreenWidth;
            this.ScreenHeight = ScreenHeight;
            this.countryInfoList = countryInfoList;
            this.stateInfoList = stateInfoList;
            this.cityInfoList = cityInfoList;
            if(locationInfo!=null){
                this.countryInfo = locationInfo.countryInfo;
                this.stateInfo = locationInfo.stateInfo;
                this.cityInfo = locationInfo.cityInfo;
                if(countryInfo!=null){
                    this.country_id = countryInfo.id;
                }
                if(stateInfo!=null){
                    this.state_id = stateInfo.id;
                }
                if(cityInfo!=null){
                    this.city_id = cityInfo.id;
                }
            }
            // Created here rather than per request, so both fetch methods share the same loading
            // builder.
            dialog_loading = new Dialog_Loading.Builder(mContext);
            dialog_loading.setCannel(false);
        }

        /**
         * The listener gets the dialog and BUTTON_POSITIVE only after the done check passes;
         * returns this so the call can be chained before create().
         */
        public Builder setPositiveButton(android.content.DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public void setCannel(boolean isCannel) {
            this.isCannel = isCannel;
        }

        /**
         * Returns a fresh LocationInfo that refers to the builder's current objects and lists, so
         * the caller can pass it back into a new Builder to reopen the dialog with the same
         * choices.
         */
        public LocationInfo getLocation(){
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.countryInfo = this.countryInfo;
            locationInfo.stateInfo = this.stateInfo;
            locationInfo.cityInfo = this.cityInfo;
            locationInfo.countryInfoList = this.countryInfoList;
            locationInfo.stateInfoList = this.stateInfoList;
            locationInfo.cityInfoList = this.cityInfoList;
            return locationInfo;
        }

        public Dialog_ChoiseLocation create() {
            // Window gravity, animation and size are set on this instance below, and each create()
            // call builds a new dialog and rebinds all the view fields.
            final Dialog_ChoiseLocation dialog = new Dialog_ChoiseLocation(mContext, R.style.dialog_bottom_full);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(isCannel);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(com.zalrevo.app.R.style.share_animation);

            View view = View.inflate(mContext, R.layout.dialog_choiselocation, null);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            ImageView img_done = (ImageView) view.findViewById(R.id.img_done);
            listview_country = (ListView) view.findViewById(R.id.listview_country);
            listview_state = (ListView) view.findViewById(R.id.listview_state);
            listview_city = (ListView) view.findViewById(R.id.listview_city);
            tv_country_title = (TextView) view.findViewById(R.id.tv_country_title);
            tv_state_title = (TextView) view.findViewById(R.id.tv_state_title);
            tv_city_title = (TextView) view.findViewById(R.id.tv_city_title);
            RelativeLayout.LayoutParams param_listview_state = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The two lists fill the parent and differ only in left margin, giving three columns;
            // with ScreenWidth 1080 the state list starts at 359 px (1080 * 0.333 = 359.64,
            // truncated) and the city list at 720 px (1080 * 0.667 = 720.36).
            param_listview_state.setMargins((int) (ScreenWidth * 0.333), 0, 0, 0);
            listview_state.setLayoutParams(param_listview_state);
            RelativeLayout.LayoutParams param_listview_city = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            param_listview_city.setMargins((int) (ScreenWidth * 0.667), 0, 0, 0);
            listview_city.setLayoutParams(param_listview_city);

            //国家
            if (countryInfoList != null && countryInfoList.size() > 0) {
                // Type 1 makes the adapter read countryInfoList.
                LocationAdapter adapter = new LocationAdapter(1);
                listview_country.setAdapter(adapter);
                // m stays 0 when no country id matches (including a null country_id), so the list
                // then opens at its first row.
                int m = 0;
                for (int k = 0; k < countryInfoList.size(); k++) {
                    CountryInfo countryInfo = countryInfoList.get(k);
                    if (countryInfo.id.equals(country_id)) {
                        m = k;
                        break;
                    }
                }
                // This only scrolls the list to the row; the red highlight comes from the adapter
                // comparing each row id with country_id.
                listview_country.setSelection(m);
            }

            //州
            if (stateInfoList != null && stateInfoList.size() != 0) {
                listview_state.setVisibility(View.VISIBLE);
                tv_state_title.setVisibility(View.VISIBLE);
                LocationAdapter adapter = new LocationAdapter(2);
                listview_state.setAdapter(adapter);

                if (!TextUtils.isEmpty(state_id)) {
                    int m = 0;
                    for (int k = 0; k < stateInfoList.size(); k++) {
                        StateInfo stateInfo = stateInfoList.get(k);
                        if (stateInfo.id.equals(state_id)) {
                            m = k;
                            break;
                        }
                    }
                    listview_state.setSelection(m);
                }
            } else {
                // GONE removes the list from layout while INVISIBLE keeps the title's space, so
                // the headers stay in place.
                listview_state.setVisibility(View.GONE);
                tv_state_title.setVisibility(View.INVISIBLE);
            }

            //城市
            if (cityInfoList != null && cityInfoList.size() != 0) {
                listview_city.setVisibility(View.VISIBLE);
                tv_city_title.setVisibility(View.VISIBLE);
                LocationAdapter adapter = new LocationAdapter(3);
                listview_city.setAdapter(adapter);
                if (!TextUtils.isEmpty(city_id)) {
                    int m = 0;
                    for (int k = 0; k < cityInfoList.size(); k++) {
                        CityInfo cityInfo = cityInfoList.get(k);
                        if (cityInfo.id.equals(city_id)) {
                            m = k;
                            break;
                        }
                    }
                    listview_city.setSelection(m);
                }
            } else {
                listview_city.setVisibility(View.GONE);
                tv_city_title.setVisibility(View.INVISIBLE);
            }


            // Dismissing leaves the builder's ids and lists as they are, so getLocation() still
            // returns whatever was picked before cancelling.
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            img_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // After a new country is tapped, state_id and city_id are "", so this toast
                    // appears until a state and then a city are chosen again.
                    if(TextUtils.isEmpty(country_id) || TextUtils.isEmpty(state_id) || TextUtils.isEmpty(city_id)){
                        Toast.makeText(mContext,"City is required.",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The dialog is not dismissed here; the listener receives it and decides.
                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            // The size is set after the content view; with ScreenHeight 2000 the dialog is full
            // width and 1400 px tall.
            window.setContentView(view);
            /* 设置窗口宽度为充满全屏 */
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ScreenHeight * 0.7));

            return dialog;
        }

        /**
         * 获取州
         *
         * @param id
         */
        private void GetStateInfoList(String id) {
            // Loads the states for a country id: a non-null success replaces stateInfoList and
            // rebuilds the state column, and a failure hides the state and city columns.
            if (dialog_loading != null) {
                dialog_loading.create().show();
            }
            ApiClient.getApiService().GetStateInfoList(id).enqueue(new BaseCallback<List<StateInfo>>() {
                @Override
                protected void onSuccess(Call<Result<List<StateInfo>>> call, List<StateInfo> result) {
                    if (dialog_loading != null) {
                        dialog_loading.DialogStop();
                    }
                    // A null result changes nothing except stopping the loading dialog, so the
                    // columns keep their previous content and visibility.
                    if (result != null) {
                        stateInfoList = result;
                        // An empty result still replaces the list and hides the state and city
                        // columns before returning.
                        if (stateInfoList == null || stateInfoList.size() <= 0) {
                            listview_state.setVisibility(View.GONE);
                            tv_state_title.setVisibility(View.INVISIBLE);
                            listview_city.setVisibility(View.GONE);
                            tv_city_title.setVisibility(View.INVISIBLE);
                            return;
                        }
                        listview_state.setVisibility(View.VISIBLE);
                        tv_state_title.setVisibility(View.VISIBLE);
                        // A new adapter rebinds the list; every adapter reads the builder's list
                        // fields on each call, so it shows the replaced stateInfoList.
                        LocationAdapter adapter = new LocationAdapter(2);
                        listview_state.setAdapter(adapter);

                        // The city column is hidden because its old entries belong to the previous
                        // country and city_id has already been cleared.
                        listview_city.setVisibility(View.GONE);
                        tv_city_title.setVisibility(View.INVISIBLE);

                        // Slides the new state column in at a constant speed, using the linear
                        // interpolator set below.
                        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.layout_rightin);
                        LinearInterpolator lir = new LinearInterpolator();//设置动画匀速运动
                        animation.setInterpolator(lir);
                        listview_state.startAnimation(animation);
                    }
                }

                @Override
                protected void onFail(Call<Result<List<StateInfo>>> call, Throwable t, Response<Result<List<StateInfo>>> response) {
                    // Stop loading first so the spinner never stays up after an error.
                    if (dialog_loading != null) {
                        dialog_loading.DialogStop();
                    }
                    // The old lists stay in the fields but both dependent columns are hidden, so
                    // no stale state or city can be tapped.
                    listview_state.setVisibility(View.GONE);
                    tv_state_title.setVisibility(View.INVISIBLE);

                    listview_city.setVisibility(View.GONE);
                    tv_city_title.setVisibility(View.INVISIBLE);
                }

            });
        }

        /**
         * 获取城市
         *
         * @param id
         */
        private void GetCityInfoList(String id) {
            // Same flow as GetStateInfoList, but for cities of a state id, touching only the city
            // column, which a failure hides.
            if (dialog_loading != null) {
                dialog_loading.create().show();
            }
            ApiClient.getApiService().GetCityInfoList(id).enqueue(new BaseCallback<List<CityInfo>>() {
                @Override
                protected void onSuccess(Call<Result<List<CityInfo>>> call, List<CityInfo> result) {
                    if (dialog_loading != null) {
                        dialog_loading.DialogStop();
                    }
                    if (result != null) {
                        cityInfoList = result;
                        // An empty list still replaces cityInfoList and hides the city column, so
                        // city_id stays "" and done keeps showing the toast.
                        if (cityInfoList == null || cityInfoList.size() <= 0) {
                            listview_city.setVisibility(View.GONE);
                            tv_city_title.setVisibility(View.INVISIBLE);
                            return;
                        }
                        listview_city.setVisibility(View.VISIBLE);
                        tv_city_title.setVisibility(View.VISIBLE);
                        LocationAdapter adapter = new LocationAdapter(3);
                        listview_city.setAdapter(adapter);
                        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.layout_rightin);
                        LinearInterpolator lir = new LinearInterpolator();//设置动画匀速运动
                        animation.setInterpolator(lir);
                        listview_city.startAnimation(animation);
                    }
                }

                @Override
                protected void onFail(Call<Result<List<CityInfo>>> call, Throwable t, Response<Result<List<CityInfo>>> response) {
                    if (dialog_loading != null) {
                        dialog_loading.DialogStop();
                    }
                    listview_city.setVisibility(View.GONE);
                    tv_city_title.setVisibility(View.INVISIBLE);
                }
            });
        }

        /**
         * Serves one column: type 1, 2 or 3 picks the country, state or city list, read from the
         * builder's fields on every call rather than held here.
         */
        public class LocationAdapter extends BaseAdapter {
            LayoutInflater mInflater;
            private int type;

            public LocationAdapter(int type) {
                this.type = type;
                mInflater = LayoutInflater.from(mContext);
            }

            @Override
            public int getCount() {
                // Any other type gives 0 rows; for types 1 to 3 the matching list must be
                // non-null, and create() and the fetch handlers attach an adapter only when it is
                // non-empty.
                if (type == 1) {
                    return countryInfoList.size();
                } else if (type == 2) {
                    return stateInfoList.size();
                } else if (type == 3) {
                    return cityInfoList.size();
                } else {
                    return 0;
                }
            }

            @Override
            public Object getItem(int position) {
                // Returns the boxed position rather than the model; callers needing the item read
                // the list directly.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a new row on every call and ignores convertView, so each row's click
                // listener is bound to the model at this position.
                View convertView2 = mInflater.inflate(R.layout.item_location, null);
                TextView tv_name = (TextView) convertView2.findViewById(R.id.tv_name);
                View view_line = convertView2.findViewById(R.id.view_line);
                if (type == 1) {
                    final CountryInfo model = countryInfoList.get(position);
                    tv_name.setText(model.name);
                    // String.valueOf turns a null id into the text "null", so with no country
                    // chosen no row matches and all rows draw black.
                    if (model.id.equals(String.valueOf(country_id))) {
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_red_1));
                        view_line.setBackgroundColor(mContext.getResources().getColor(R.color.textcolor_purple));
                    } else {
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
                        view_line.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray));
                    }
                    tv_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the row that is already selected does nothing and triggers
                            // no request.
                            if (!model.id.equals(String.valueOf(country_id))) {
                                country_id = model.id;
                                countryInfo = model;
                                // Redraws every visible row so the highlight moves to the tapped
                                // country.
                                notifyDataSetChanged();
                                // The ids are cleared right after the request is sent; the
                                // response handler never touches them, so they are already ""
                                // whatever the result.
                                GetStateInfoList(model.id);
                                state_id = "";
                                city_id = "";
                            }
                        }
                    });
                }
                if (type == 2) {
                    final StateInfo model = stateInfoList.get(position);
                    tv_name.setText(model.name);
                    if (model.id.equals(String.valueOf(state_id))) {
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_red_1));
                        view_line.setBackgroundColor(mContext.getResources().getColor(R.color.textcolor_purple));
                    } else {
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
                        view_line.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray));
                    }
                    tv_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!model.id.equals(String.valueOf(state_id))) {
                                state_id = model.id;
                                stateInfo = model;
                                notifyDataSetChanged();
                                // The city choice is reset because cities depend on the state, and
                                // the old city column stays until the new list arrives.
                                GetCityInfoList(model.id);
                                city_id = "";
                            }
                        }
                    });
                }

                if (type == 3) {
                    final CityInfo model = cityInfoList.get(position);
                    tv_name.setText(model.name);
                    if (model.id.equals(String.valueOf(city_id))) {
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_red_1));
                        view_line.setBackgroundColor(mContext.getResources().getColor(R.color.textcolor_purple));
                    } else {
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
                        view_line.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray));
                    }
                    tv_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing a city only stores it and redraws, since it is the last
                            // level and fetches nothing.
                            if (!model.id.equals(String.valueOf(city_id))) {
                                city_id = model.id;
                                cityInfo = model;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }

                return convertView2;
            }

            @Override
            public long getItemId(int position) {
                // Row ids are just positions, so they change whenever a list is replaced.
                return position;
            }
        }
    }
}
