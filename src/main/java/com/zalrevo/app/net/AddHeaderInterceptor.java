/*
 * Adds fixed client headers to each request before passing it down the OkHttp chain. The version,
 * model, OS release, stored device token and device identifier are read fresh on every call, not
 * cached.
 */
package com.zalrevo.app.net;

import android.content.Context;
import android.os.Build;

import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.utils.MarketUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class AddHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any earlier value with the same name. X-APP-VERSION drops the dots, so
        // "1.2.3" becomes "123". X-DEVICE-ID stays empty until "device_token" is saved in the
        // "setting" preferences.
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", "Android "+ MarketUtils.GetClientVersion(ZalreVoApplication.getGlobalContext())+"/"+Build.MODEL+"/"+String.valueOf(Build.VERSION.RELEASE))
                .header("X-APP-TYPE", "2")
                .header("X-APP-VERSION", MarketUtils.GetClientVersion(ZalreVoApplication.getGlobalContext()).replace(".", ""))
                .header("X-DEVICE-ID", ZalreVoApplication.getGlobalContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("device_token", ""))
                .header("X-APP-DEVICE",MarketUtils.getTelImei(ZalreVoApplication.getGlobalContext())).build());
    }
}
