package com.zalrevo.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrevo.app.R;
import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.common.CommentReplyToDetailClick;
import com.zalrevo.app.common.CommentReplyUserNameClick;
import com.zalrevo.app.common.FlowLayout;
import com.zalrevo.app.dbutils.DbSearchFilter;
import com.zalrevo.app.model.CommentInfo;
import com.zalrevo.app.model.LabelInfo;
import com.zalrevo.app.model.PhotoInfo;
import com.zalrevo.app.model.SearchFilterInfo;
import com.zalrevo.app.model.TokenInfo;
import com.zalrevo.app.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * App-wide static helpers: the signed-in user in the "setting" preferences, dates and ages,
 * pictures, screen and keyboard, and a few views built in code.
 */
public class MarketUtils {

    /**
     * Preference keys written from the user object (SaveUserInfo / SaveUserInfo_Login /
     * saveTokenInfo); ClearUserInfo removes exactly these.
     */
    private static final String[] USER_KEYS = {
            "token", "secret",
            "user_id", "nickname", "gender", "look_for", "birth_male", "birth_female",
            "email", "email_verified", "verified", "photo_url", "photos", "photo_num", "labels", "bio",
            "is_vip", "vip_expire", "coins", "boost_end_time", "package_mins_available", "package_mins_used",
            "country_id", "country_iso", "country_name", "state_id", "state_name", "city_id", "city_name",
            "signup_country_id", "signup_country_iso", "signup_country_name", "signup_state_id",
            "signup_state_name", "signup_city_id", "signup_city_name",
            "is_agreed", "can_send_gf", "app_rating_can_grade", "lucky_max_show_count",
            "signup_location_modified_at", "is_vpn"
    };

    /* ---------------------------------------------------------------------------------------
     * The signed-in user
     * ------------------------------------------------------------------------------------- */

    /**
     * Stores the user returned by the server in the preferences, under the keys and types the
     * screens read them with. Parts the server did not send (null country, flags, plus ...) leave
     * their keys as they were.
     */
    public static void SaveUserInfo(SharedPreferences sp, UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("user_id", userInfo.user_id);
        editor.putString("nickname", nullToEmpty(userInfo.name));
        editor.putInt("gender", userInfo.gender);
        editor.putInt("look_for", userInfo.look_for);
        editor.putString("birth_male", nullToEmpty(userInfo.birth_male));
        editor.putString("birth_female", nullToEmpty(userInfo.birth_female));
        editor.putString("email", nullToEmpty(userInfo.email));
        editor.putInt("email_verified", userInfo.email_verified);
        editor.putInt("verified", userInfo.verified);
        editor.putString("photo_url", nullToEmpty(userInfo.photo_url));

        List<PhotoInfo> photos = userInfo.photos != null ? userInfo.photos : new ArrayList<PhotoInfo>();
        editor.putString("photos", new Gson().toJson(photos));
        // The user's own photo count: a non-VIP sees that many of another user's photos unblurred.
        editor.putInt("photo_num", photos.size());
        List<LabelInfo> tags = userInfo.tags != null ? userInfo.tags : new ArrayList<LabelInfo>();
        editor.putString("labels", new Gson().toJson(tags));

        editor.putInt("is_vip", userInfo.is_vip);
        editor.putLong("vip_expire", userInfo.vip_expire);
        editor.putInt("coins", userInfo.coins);
        editor.putLong("boost_end_time", userInfo.boost_end_time);
        editor.putInt("package_mins_available", userInfo.package_mins_available);
        editor.putInt("package_mins_used", userInfo.package_mins_used);

        if (userInfo.country != null) {
            editor.putString("country_id", nullToEmpty(userInfo.country.id));
            editor.putString("country_iso", nullToEmpty(userInfo.country.iso));
            editor.putString("country_name", nullToEmpty(userInfo.country.name));
        }
        if (userInfo.state != null) {
            editor.putString("state_id", nullToEmpty(userInfo.state.id));
            editor.putString("state_name", nullToEmpty(userInfo.state.name));
        }
        if (userInfo.city != null) {
            editor.putString("city_id", nullToEmpty(userInfo.city.id));
            editor.putString("city_name", nullToEmpty(userInfo.city.name));
        }
        if (userInfo.signup_country != null) {
            editor.putString("signup_country_id", nullToEmpty(userInfo.signup_country.id));
            editor.putString("signup_country_iso", nullToEmpty(userInfo.signup_country.iso));
            editor.putString("signup_country_name", nullToEmpty(userInfo.signup_country.name));
        }
        if (userInfo.signup_state != null) {
            editor.putString("signup_state_id", nullToEmpty(userInfo.signup_state.id));
            editor.putString("signup_state_name", nullToEmpty(userInfo.signup_state.name));
        }
        if (userInfo.signup_city != null) {
            editor.putString("signup_city_id", nullToEmpty(userInfo.signup_city.id));
            editor.putString("signup_city_name", nullToEmpty(userInfo.signup_city.name));
        }
        if (userInfo.flags != null) {
            editor.putInt("is_agreed", userInfo.flags.is_agreed);
            editor.putInt("can_send_gf", userInfo.flags.can_send_gf);
            editor.putInt("app_rating_can_grade", userInfo.flags.app_rating_can_grade);
            editor.putInt("lucky_max_show_count", userInfo.flags.lucky_max_show_count);
            editor.putLong("signup_location_modified_at", userInfo.flags.signup_location_modified_at);
        }
        if (userInfo.plus != null) {
            editor.putString("bio", nullToEmpty(userInfo.plus.bio));
            editor.putInt("is_vpn", userInfo.plus.is_vpn);
        }
        editor.commit();
    }

    /**
     * The user's match filter (ActivityDateFilter, ActivityMain); the first read writes the default
     * one: every age, outside the user's area too, all tags.
     */
    public static SearchFilterInfo GetSearchFilter(DbSearchFilter db, int user_id) {
        SearchFilterInfo filter = db.selectInfoByUserId(user_id);
        if (filter == null) {
            filter = new SearchFilterInfo();
            filter.user_id = user_id;
            filter.label_id = "0";
            filter.extend_area = 1;
            filter.filter_min_age = 18;
            filter.filter_max_age = 80;
            db.insertSearchFilter(filter);
        }
        return filter;
    }

    /**
     * After log-in or sign-up: also keeps the access token and secret the response carries.
     */
    public static void SaveUserInfo_Login(SharedPreferences sp, UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (userInfo.access != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("token", nullToEmpty(userInfo.access.token));
            editor.putString("secret", nullToEmpty(userInfo.access.secret));
            editor.commit();
        }
        SaveUserInfo(sp, userInfo);
    }

    /**
     * Log-out: removes the token and everything SaveUserInfo wrote. Device settings (login e-mail,
     * permission answers, rating prompts ...) stay.
     */
    public static void ClearUserInfo(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * Keeps a refreshed token (RevokeTokenInterceptor / ApiClient.revokeToken).
     */
    public static void saveTokenInfo(TokenInfo tokenInfo) {
        if (tokenInfo == null) {
            return;
        }
        SharedPreferences sp = ZalreVoApplication.getGlobalContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", nullToEmpty(tokenInfo.token));
        editor.putString("secret", nullToEmpty(tokenInfo.secret));
        editor.commit();
    }

    /**
     * The password as sent to the server on sign-up and password changes: MD5 hex of the SHA-1 hex
     * of the password. Log-in sends MD5(encrypt(pw) + nonce) instead.
     */
    public static String encrypt(String password) {
        return MD5.getMD5(MD5.encryptToSHA(password));
    }

    /**
     * The stored photo list ("photos", as written by SaveUserInfo). Stored photos are on the
     * server, so each comes back as type 2 (remote url) with status 0. Never null.
     */
    public static List<PhotoInfo> GetPhotoListByJson(String json) {
        List<PhotoInfo> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<ArrayList<PhotoInfo>>() {}.getType());
            } catch (Exception e) {
                list = null;
            }
        }
        if (list == null) {
            list = new ArrayList<PhotoInfo>();
        }
        for (PhotoInfo photoInfo : list) {
            photoInfo.type = 2;
            photoInfo.status = 0;
        }
        return list;
    }

    /**
     * The stored tag list ("labels"). Never null.
     */
    public static List<LabelInfo> GetLabelListByJson(String json) {
        List<LabelInfo> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<ArrayList<LabelInfo>>() {}.getType());
            } catch (Exception e) {
                list = null;
            }
        }
        if (list == null) {
            list = new ArrayList<LabelInfo>();
        }
        return list;
    }

    /**
     * The "Me" card asks for completion while the profile has no photo, no bio or no tags.
     */
    public static boolean CheckUserCompleteProfile(SharedPreferences sp) {
        return GetPhotoListByJson(sp.getString("photos", "")).size() > 0
                && !TextUtils.isEmpty(sp.getString("bio", ""))
                && GetLabelListByJson(sp.getString("labels", "")).size() > 0;
    }

    /**
     * True while a boost ending at endTime (epoch seconds) is running.
     */
    public static boolean CheckBoostStatus(long endTime) {
        return endTime * 1000 > System.currentTimeMillis();
    }

    /**
     * The rating prompt may show again when it never showed ("showratepoptime" empty) or showed
     * at least a day ago.
     */
    public static boolean CheckShowRatePopTime(SharedPreferences sp) {
        String time = sp.getString("showratepoptime", "");
        if (TextUtils.isEmpty(time)) {
            return true;
        }
        try {
            Date last = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time);
            return System.currentTimeMillis() - last.getTime() >= 24L * 60 * 60 * 1000;
        } catch (ParseException e) {
            return true;
        }
    }

    /* ---------------------------------------------------------------------------------------
     * Dates, ages, places
     * ------------------------------------------------------------------------------------- */

    /**
     * Age in whole years today of a birth date "yyyy-MM-dd"; 0 when empty or unreadable.
     */
    public static int GetUserAgeByCondition(Context context, String birth) {
        if (TextUtils.isEmpty(birth)) {
            return 0;
        }
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(birth);
        } catch (ParseException e) {
            return 0;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(date);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /** A message's time (seconds) as the chat rows show it. */
    public static String CompareDate(long time) {
        return DateTimeUtil.getTimeFormatText_1(new Date(time * 1000));
    }

    /**
     * "yyyy-MM-dd" shown as "MM/dd/yyyy" (as the birth picker shows it); unreadable text comes
     * back unchanged.
     */
    public static String FormatDateString(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            return new SimpleDateFormat("MM/dd/yyyy").format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * from → to in whole units: "dd" days, "hh" hours, "mi" minutes, "ss" seconds.
     */
    public static long dateDiff(String unit, Calendar from, Calendar to) {
        long diff = to.getTimeInMillis() - from.getTimeInMillis();
        if ("dd".equals(unit)) {
            return diff / (24L * 60 * 60 * 1000);
        } else if ("hh".equals(unit)) {
            return diff / (60L * 60 * 1000);
        } else if ("mi".equals(unit)) {
            return diff / (60L * 1000);
        }
        return diff / 1000;
    }

    /**
     * When a post or comment was made (epoch seconds): "Just now", "5 mins ago", "3 hours ago",
     * "2 days ago", then the date "MM/dd/yyyy" from a week on.
     */
    public static String GetMommentShowTime(Context context, long createdAt) {
        long diff = System.currentTimeMillis() / 1000 - createdAt;
        if (diff < 60) {
            return "Just now";
        }
        long mins = diff / 60;
        if (mins < 60) {
            return mins + (mins == 1 ? " min ago" : " mins ago");
        }
        long hours = mins / 60;
        if (hours < 24) {
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        }
        long days = hours / 24;
        if (days < 7) {
            return days + (days == 1 ? " day ago" : " days ago");
        }
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(createdAt * 1000));
    }

    /**
     * "City, State, ISO", leaving out the empty parts.
     */
    public static String GetLocation(String countryIso, String state, String city) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{city, state, countryIso}) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /* ---------------------------------------------------------------------------------------
     * Pictures
     * ------------------------------------------------------------------------------------- */

    /**
     * The file's bytes as Base64 (no line breaks), as the upload calls send pictures; null when
     * the file cannot be read.
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        try {
            File file = new File(path);
            is = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            while (offset < data.length) {
                int read = is.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            return Base64.encodeToString(data, 0, offset, Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * True when the picture is too small for a profile photo (under 300 x 300 pixels).
     */
    public static boolean CheckPhotoWidthAndHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth < 300 || options.outHeight < 300;
    }

    /**
     * Rotation the camera recorded in the file's EXIF data: 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap openImage(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The bitmap turned clockwise by degree (the same bitmap for 0).
     */
    public static Bitmap rotateToDegrees(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /* ---------------------------------------------------------------------------------------
     * Screen, status bar, keyboard
     * ------------------------------------------------------------------------------------- */

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Content drawn under a transparent status bar.
     */
    public static void FullScreen(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setStatusBarColor(Activity activity, int colorId) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
    }

    /**
     * dark = true: dark status bar icons (for a light bar); false: light icons.
     */
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Asks for the keyboard to open with the screen (on the field that takes focus).
     */
    public static void showInput(Context context, Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public static void hideInput(Context context, Activity activity) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setTextBold(TextView textView, boolean isBold) {
        textView.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /* ---------------------------------------------------------------------------------------
     * Device and network
     * ------------------------------------------------------------------------------------- */

    /**
     * versionName of the app, e.g. "1.2.3"; "" if unknown.
     */
    public static String GetClientVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Id of this device for the X-APP-DEVICE header. Apps may no longer read the IMEI, so this is
     * the Android id; "" if there is none.
     */
    public static String getTelImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static boolean isNetConnect() {
        ConnectivityManager cm = (ConnectivityManager) ZalreVoApplication.getGlobalContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True while the active network goes through a VPN.
     */
    public static boolean isVpnUsed() {
        ConnectivityManager cm = (ConnectivityManager) ZalreVoApplication.getGlobalContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /**
     * Opens the app's page in the Play Store app, or in the browser when there is no store.
     */
    public static void launchAppDetail(Context context, String appPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPkg));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }

    /* ---------------------------------------------------------------------------------------
     * Views built in code
     * ------------------------------------------------------------------------------------- */

    /**
     * One purple-outlined chip per tag in the flow layout (replacing what it held).
     */
    public static void SetView_UserLabel(Context context, FlowLayout layout, List<LabelInfo> labels) {
        layout.removeAllViews();
        if (labels == null) {
            return;
        }
        int purple = ContextCompat.getColor(context, R.color.textcolor_purple);
        for (LabelInfo label : labels) {
            TextView tv = new TextView(context);
            tv.setText(label.name);
            tv.setTextColor(purple);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setPadding(dip2px(context, 10), dip2px(context, 4), dip2px(context, 10), dip2px(context, 4));
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dip2px(context, 12));
            bg.setStroke(dip2px(context, 1), purple);
            bg.setColor(Color.WHITE);
            tv.setBackground(bg);
            layout.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The pictures of a post in the feed (replacing what the layout held). The width is the
     * screen less 12dp margins on each side: one picture fills it keeping its aspect ratio; more
     * go three to a row in square cells with 4dp gaps.
     */
    public static void SetView_MomentPicture(Context context, LinearLayout layout, List<PhotoInfo> photos, int screenWidth) {
        layout.removeAllViews();
        layout.setOrientation(LinearLayout.VERTICAL);
        if (photos == null || photos.size() == 0) {
            return;
        }
        int width = screenWidth - dip2px(context, 24);
        int gap = dip2px(context, 4);
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.pic_default)
                .transform(new GlideRoundTransform(4));

        if (photos.size() == 1) {
            PhotoInfo photo = photos.get(0);
            int height = width;
            if (photo.w > 0 && photo.h > 0) {
                height = (int) (photo.h * DoubleUtils.div(width, photo.w));
            }
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(iv, new LinearLayout.LayoutParams(width, height));
            Glide.with(ZalreVoApplication.getGlobalContext()).load(photo.url).apply(options).into(iv);
            return;
        }

        int cell = (width - 2 * gap) / 3;
        LinearLayout row = null;
        for (int i = 0; i < photos.size(); i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(width, cell);
                if (i > 0) {
                    rowParams.topMargin = gap;
                }
                layout.addView(row, rowParams);
            }
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cell, cell);
            if (i % 3 != 0) {
                params.leftMargin = gap;
            }
            row.addView(iv, params);
            Glide.with(ZalreVoApplication.getGlobalContext()).load(photos.get(i).url).apply(options).into(iv);
        }
    }

    /**
     * The replies shown under a comment in the post's comment list: one line per reply the server
     * sent, "Name: text" or "Name Reply to @Other: text". Names open that user's page, the rest
     * opens the comment's thread. When the comment has more replies than sent, the total row says
     * "View all N replies".
     */
    public static void SetView_Moment_Comment_Reply(LinearLayout layout_reply_info, LinearLayout layout_reply_total,
                                                    TextView tv_reply_total, CommentInfo commentInfo, int moment_id) {
        Context context = layout_reply_info.getContext();
        layout_reply_info.removeAllViews();
        List<CommentInfo> replies = commentInfo.replies != null ? commentInfo.replies.comments : null;
        int shown = 0;
        if (replies != null) {
            for (CommentInfo reply : replies) {
                if (reply.user == null) {
                    continue;
                }
                // Name spans and thread spans do not overlap, so a tap on a name opens only the
                // user's page.
                SpannableStringBuilder span = new SpannableStringBuilder();
                appendSpan(span, reply.user.name, new CommentReplyUserNameClick(context, reply.user.user_id));
                if (reply.to_user != null && commentInfo.user != null && reply.to_user.user_id != commentInfo.user.user_id) {
                    appendSpan(span, " Reply to ", new CommentReplyToDetailClick(context, commentInfo, moment_id));
                    appendSpan(span, "@" + reply.to_user.name, new CommentReplyUserNameClick(context, reply.to_user.user_id));
                }
                appendSpan(span, ": " + reply.comment, new CommentReplyToDetailClick(context, commentInfo, moment_id));

                TextView tv = new TextView(context);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tv.setText(span);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setHighlightColor(Color.TRANSPARENT);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (shown > 0) {
                    params.topMargin = dip2px(context, 4);
                }
                layout_reply_info.addView(tv, params);
                shown++;
            }
        }
        layout_reply_info.setVisibility(shown > 0 ? View.VISIBLE : View.GONE);

        int total = commentInfo.replies != null ? commentInfo.replies.total : 0;
        if (total > shown) {
            layout_reply_total.setVisibility(View.VISIBLE);
            tv_reply_total.setText("View all " + total + (total == 1 ? " reply" : " replies"));
        } else {
            layout_reply_total.setVisibility(View.GONE);
        }
    }

    private static void appendSpan(SpannableStringBuilder builder, String text, Object what) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(what, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
