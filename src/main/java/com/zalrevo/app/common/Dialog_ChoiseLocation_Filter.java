/*
 * Builds a dialog anchored to the bottom of the screen with three side-by-side lists for choosing
 * a country, then a state, then a city, seeded from an earlier LocationInfo and its cached lists.
 * The Builder holds all state: the three lists, the chosen ids and model objects, and the views.
 * The inner LocationAdapter reads and writes these fields directly. Tapping a new country fetches
 * its states, and tapping a new state fetches its cities, through ApiClient; each fetch replaces
 * the matching list and shows a loading dialog until its callback runs. Done hands control to the
 * caller's listener only once all three ids are set, and getLocation reads the current choice back
 * out.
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
 * A thin Dialog subclass; all layout, list setup and click wiring happen in Builder.create().
 */
public class Dialog_ChoiseLocation_Filter extends Dialog {

    public Dialog_ChoiseLocation_Filter(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context mContext;
        /**
         * Screen size in pixels, supplied by the caller; create() derives the column offsets and
         * the dialog height from these values.
         */
        private int ScreenWidth, ScreenHeight;
        private ListView listview_country, listview_state, listview_city;
        private List<CountryInfo> countryInfoList;
        private List<StateInfo> stateInfoList;
        private List<CityInfo> cityInfoList;
        private TextView tv_country_title, tv_state_title, tv_city_title;
        private CountryInfo countryInfo;
        private StateInfo stateInfo;
        private CityInfo cityInfo;
        /**
         * Ids of the current choice; a null or empty value means that level is unset, which makes
         * Done show a toast instead of calling the listener. Adapters compare these ids with row
         * ids to decide which row to highlight.
         */
        private String country_id, state_id, city_id;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener resetButtonClickListener;
        /**
         * Loading indicator shown during each state or city fetch; the constructor makes it
         * non-cancellable so the user cannot close it while a request is pending.
         */
        private Dialog_Loading.Builder dialog_loading;

        /**
         * Read only inside create(), so it must be set before create() is called to have any
         * effect.
         */
        private boolean isCannel = true;

        /**
         * The lists are stored as given, not copied; later fetches replace the Builder's
         * references rather than changing the caller's lists. A null locationInfo leaves all three
         * ids null, so no row is highlighted and Done refuses until the user picks all three
         * levels.
         */
        public Builder(Context context, LocationInfo locationInfo, int screenWidth,
                       int screenHeight, List<CountryInfo> countryInfoList, List<StateInfo> stateInfoList,
                       List<CityInfo> cityInfoList) {
            this.mContext = context;
            this.ScreenWidth = screenWidth;
            this.ScreenHeight = screenHeight;
            this.countryInfoList = countryInfoList;
            this.stateInfoList = stateInfoList;
            this.cityInfoList = cityInfoList;
            if (locationInfo != null) {
                countryInfo = locationInfo.countryInfo;
                stateInfo = locationInfo.stateInfo;
                cityInfo = locationInfo.cityInfo;
                if (countryInfo != null) {
                    country_id = countryInfo.id;
                }
                if (stateInfo != null) {
                    state_id = stateInfo.id;
                }
                if (cityInfo != null) {
                    city_id = cityInfo.id;
                }
            }
            dialog_loading = new Dialog_Loading.Builder(mContext);
            dialog_loading.setCannel(false);
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener positiveButtonClickListener) {
            this.positiveButtonClickListener = positiveButtonClickListener;
            return this;
        }

        public Builder setResetButton(DialogInterface.OnClickListener resetButtonClickListener) {
            this.resetButtonClickListener = resetButtonClickListener;
            return this;
        }

        public void setCannel(boolean isCannel) {
            this.isCannel = isCannel;
        }

        /**
         * Returns a new LocationInfo holding the current model objects and the lists as they stand
         * now, which may be lists fetched during this session rather than the ones passed in.
         */
        public LocationInfo getLocation() {
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.countryInfo = countryInfo;
            locationInfo.stateInfo = stateInfo;
            locationInfo.cityInfo = cityInfo;
            locationInfo.countryInfoList = countryInfoList;
            locationInfo.stateInfoList = stateInfoList;
            locationInfo.cityInfoList = cityInfoList;
            return locationInfo;
        }

        /**
         * Done and reset call the listeners given to setPositiveButton and setResetButton, so set
         * both before the dialog can be tapped.
         */
        public Dialog_ChoiseLocation_Filter create() {

            final Dialog_ChoiseLocation_Filter dialog = new Dialog_ChoiseLocation_Filter(mContext, R.style.dialog_bottom_full);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(isCannel);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.share_animation);

            View view = View.inflate(mContext, R.layout.dialog_choiselocation_filter, null);

            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            ImageView img_done = (ImageView) view.findViewById(R.id.img_done);
            ImageView img_reset = (ImageView) view.findViewById(R.id.img_reset);

            listview_country = (ListView) view.findViewById(R.id.listview_country);
            listview_state = (ListView) view.findViewById(R.id.listview_state);
            listview_city = (ListView) view.findViewById(R.id.listview_city);

            tv_country_title = (TextView) view.findViewById(R.id.tv_country_title);
            tv_state_title = (TextView) view.findViewById(R.id.tv_state_title);
            tv_city_title = (TextView) view.findViewById(R.id.tv_city_title);

            RelativeLayout.LayoutParams mLayoutParams_1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // All three columns share one parent, and each list stretches to the right edge from
            // its left margin: state starts a third of the way across, city two thirds. With
            // ScreenWidth 1080, the margins are (int)359.64 = 359 and (int)720.36 = 720 pixels.
            mLayoutParams_1.setMargins((int) (ScreenWidth * 0.333), 0, 0, 0);
            listview_state.setLayoutParams(mLayoutParams_1);

            RelativeLayout.LayoutParams mLayoutParams_2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            mLayoutParams_2.setMargins((int) (ScreenWidth * 0.667), 0, 0, 0);
            listview_city.setLayoutParams(mLayoutParams_2);

            // 国家列表
            if (countryInfoList != null && countryInfoList.size() > 0) {
                // Finds the row whose id matches country_id; with no match or a null id the index
                // stays 0, so the list opens at the top.
                LocationAdapter adapter = new LocationAdapter(1);
                listview_country.setAdapter(adapter);
                int countryId = 0;
                for (int i = 0; i < countryInfoList.size(); i++) {
                    if (countryInfoList.get(i).id.equals(country_id)) {
                        countryId = i;
                        break;
                    }
                }
                listview_country.setSelection(countryId);
            }

            // 州列表
            if (stateInfoList != null && stateInfoList.size() != 0) {
                // The state column appears only with a non-empty list. Otherwise the list is
                // removed from the layout, while its title is made INVISIBLE and so still takes up
                // its space.
                listview_state.setVisibility(View.VISIBLE);
                tv_state_title.setVisibility(View.VISIBLE);
                LocationAdapter adapter = new LocationAdapter(2);
                listview_state.setAdapter(adapter);
                // Scrolls to the saved state only when one is set, whereas the country list above
                // scrolls even without a saved id.
                if (!TextUtils.isEmpty(state_id)) {
                    int stateId = 0;
                    for (int i = 0; i < stateInfoList.size(); i++) {
                        if (stateInfoList.get(i).id.equals(state_id)) {
                            stateId = i;
                            break;
                        }
                    }
                    listview_state.setSelection(stateId);
                }
            } else {
                listview_state.setVisibility(View.GONE);
                tv_state_title.setVisibility(View.INVISIBLE);
            }

            // 城市列表
            if (cityInfoList != null && cityInfoList.size() != 0) {
                // Same rules as the state column, applied to cities.
                listview_city.setVisibility(View.VISIBLE);
                tv_city_title.setVisibility(View.VISIBLE);
                LocationAdapter adapter = new LocationAdapter(3);
                listview_city.setAdapter(adapter);
                if (!TextUtils.isEmpty(city_id)) {
                    int cityId = 0;
                    for (int i = 0; i < cityInfoList.size(); i++) {
                        if (cityInfoList.get(i).id.equals(city_id)) {
                            cityId = i;
                            break;
                        }
                    }
                    listview_city.setSelection(cityId);
                }
            } else {
                listview_city.setVisibility(View.GONE);
                tv_city_title.setVisibility(View.INVISIBLE);
            }

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            img_done.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // All three levels must be chosen. Picking a new country clears state_id and
                    // city_id, so after a country change the user must choose a state and a city
                    // again.
                    if (TextUtils.isEmpty(country_id)
                            || TextUtils.isEmpty(state_id)
                            || TextUtils.isEmpty(city_id)) {
                        Toast.makeText(mContext, "City is required.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Done reports BUTTON_POSITIVE and does not dismiss the dialog; the
                        // listener has to.
                        positiveButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            img_reset.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Reset reports BUTTON_NEGATIVE and, like Done, leaves both dismissing the
                    // dialog and clearing the choice to the listener.
                    resetButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            });
            window.setContentView(view);
            // Full width and 70% of the supplied screen height; for example, 1920 gives
            // (int)1344.0 = 1344 pixels.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ScreenHeight * 0.7));
            return dialog;
        }

        /**
         * One adapter class serves all three columns: type 1, 2 or 3 picks the country, state or
         * city list, and any other value yields no rows. It reads the Builder's fields each time
         * it is called, which is why the fetch callbacks set a new adapter whenever they replace a
         * list.
         */
        public class LocationAdapter extends BaseAdapter {

            private LayoutInflater mInflater;
            private int type;

            public LocationAdapter(int type) {
                this.type = type;
                mInflater = LayoutInflater.from(mContext);
            }

            public int getCount() {
                if (type == 1) {
                    return countryInfoList.size();
                }
                if (type == 2) {
                    return stateInfoList.size();
                }
                if (type == 3) {
                    return cityInfoList.size();
                }
                return 0;
            }

            /**
             * Returns the position itself rather than the model, so any caller that needs the
             * model must index into the list.
             */
            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a new row on every call instead of reusing convertView, then attaches a
                // new click listener that captures this row's model.
                convertView = mInflater.inflate(R.layout.item_location, null);
                final TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                final View view_line = (View) convertView.findViewById(R.id.view_line);
                if (type == 1) {
                    final CountryInfo model = countryInfoList.get(position);
                    tv_name.setText(model.name);
                    // String.valueOf turns a null id into the text "null", so a null selection is
                    // compared as text rather than throwing. The chosen row gets purple text and a
                    // purple underline; every other row gets black text and a gray line.
                    if (model.id.equals(String.valueOf(country_id))) {
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
                        view_line.setBackgroundColor(mContext.getResources().getColor(R.color.textcolor_purple));
                    } else {
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
                        view_line.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray));
                    }
                    tv_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the country that is already chosen does nothing. A new pick
                            // records the country, redraws the highlight, starts the state fetch
                            // for it, and clears the state and city ids.
                            if (!model.id.equals(String.valueOf(country_id))) {
                                country_id = model.id;
                                countryInfo = model;
                                notifyDataSetChanged();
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
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
                        view_line.setBackgroundColor(mContext.getResources().getColor(R.color.textcolor_purple));
                    } else {
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
                        view_line.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray));
                    }
                    tv_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new state redraws the highlight, fetches that state's cities, and
                            // clears city_id so that Done waits for a new city.
                            if (!model.id.equals(String.valueOf(state_id))) {
                                state_id = model.id;
                                stateInfo = model;
                                notifyDataSetChanged();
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
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.textcolor_purple));
                        view_line.setBackgroundColor(mContext.getResources().getColor(R.color.textcolor_purple));
                    } else {
                        tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
                        view_line.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray));
                    }
                    tv_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // City is the last level, so a pick only records it and redraws the
                            // highlight.
                            if (!model.id.equals(String.valueOf(city_id))) {
                                city_id = model.id;
                                cityInfo = model;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
                return convertView;
            }
        }

        // 获取州列表数据
        private void GetStateInfoList(final String countryId) {
            // Each call builds and shows a new loading dialog from the shared builder; both the
            // success and failure callbacks call DialogStop to close it.
            if (dialog_loading != null) {
                dialog_loading.create().show();
            }
            ApiClient.getApiService().GetStateInfoList(countryId).enqueue(new BaseCallback<List<StateInfo>>() {
                @Override
                protected void onSuccess(Call<Result<List<StateInfo>>> call, List<StateInfo> result) {
                    if (dialog_loading != null) {
                        dialog_loading.DialogStop();
                    }
                    // A null result leaves everything as it was. An empty list is stored, and the
                    // state and city columns are hidden.
                    if (result != null) {
                        stateInfoList = result;
                        if (stateInfoList != null && stateInfoList.size() > 0) {
                            listview_state.setVisibility(View.VISIBLE);
                            tv_state_title.setVisibility(View.VISIBLE);
                            LocationAdapter adapter = new LocationAdapter(2);
                            listview_state.setAdapter(adapter);
                            // The new states belong to a different country, so the city column,
                            // which still lists cities from the previous state, is hidden until a
                            // state is picked.
                            listview_city.setVisibility(View.GONE);
                            tv_city_title.setVisibility(View.INVISIBLE);
                            // Slides the refreshed column in using the layout_rightin animation at
                            // a constant rate.
                            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.layout_rightin);
                            LinearInterpolator lin = new LinearInterpolator();
                            anim.setInterpolator(lin);
                            listview_state.startAnimation(anim);
                        } else {
                            listview_state.setVisibility(View.GONE);
                            tv_state_title.setVisibility(View.INVISIBLE);
                            listview_city.setVisibility(View.GONE);
                            tv_city_title.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                protected void onFail(Call<Result<List<StateInfo>>> call, Throwable t, Response<Result<List<StateInfo>>> response) {
                    if (dialog_loading != null) {
                        dialog_loading.DialogStop();
                    }
                    // On failure, stateInfoList keeps its old contents but both lower columns are
                    // hidden; states show again only after another country is picked.
                    listview_state.setVisibility(View.GONE);
                    tv_state_title.setVisibility(View.INVISIBLE);
                    listview_city.setVisibility(View.GONE);
                    tv_city_title.setVisibility(View.INVISIBLE);
                }
            });
        }

        // 获取城市数据
        private void GetCityInfoList(final String stateId) {
            // Same flow as the state fetch, one level down: a non-empty result replaces
            // cityInfoList and slides the city column in.
            if (dialog_loading != null) {
                dialog_loading.create().show();
            }
            ApiClient.getApiService().GetCityInfoList(stateId).enqueue(new BaseCallback<List<CityInfo>>() {
                @Override
                protected void onSuccess(Call<Result<List<CityInfo>>> call, List<CityInfo> result) {
                    if (dialog_loading != null) {
                        dialog_loading.DialogStop();
                    }
                    if (result != null) {
                        cityInfoList = result;
                        if (cityInfoList != null && cityInfoList.size() > 0) {
                            listview_city.setVisibility(View.VISIBLE);
                            tv_city_title.setVisibility(View.VISIBLE);
                            LocationAdapter adapter = new LocationAdapter(3);
                            listview_city.setAdapter(adapter);
                            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.layout_rightin);
                            LinearInterpolator lin = new LinearInterpolator();
                            anim.setInterpolator(lin);
                            listview_city.startAnimation(anim);
                        } else {
                            listview_city.setVisibility(View.GONE);
                            tv_city_title.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                protected void onFail(Call<Result<List<CityInfo>>> call, Throwable t, Response<Result<List<CityInfo>>> response) {
                    if (dialog_loading != null) {
                        dialog_loading.DialogStop();
                    }
                    // A failed city fetch hides only the city column; the state column stays
                    // usable, so picking another state starts a new fetch.
                    listview_city.setVisibility(View.GONE);
                    tv_city_title.setVisibility(View.INVISIBLE);
                }
            });
        }
    }
}
