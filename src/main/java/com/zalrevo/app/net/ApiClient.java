/*
 * Builds one shared Retrofit ApiService and exposes it statically. The service runs over an OkHttp
 * client with 10-second connect and read timeouts, the header interceptor and then
 * RevokeTokenInterceptor, which OkHttp runs in that order. init() must run before getApiService()
 * or revokeToken(), because both read the static field. revokeToken() uses that same service to
 * refresh the stored token pair synchronously.
 */
package com.zalrevo.app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.R;
import com.zalrevo.app.model.TokenInfo;
import com.zalrevo.app.utils.MarketUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiClient {
    private static ApiService sApiService;
    /**
     * Read during class initialization, so the application context must already exist the first
     * time ApiClient is touched. Retrofit rejects a base URL that does not end in "/".
     */
    private static final String API_BASE_URL = ZalreVoApplication.getGlobalContext().getString(R.string.api_url);
    public static void init() {

        OkHttpClient.Builder okClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS) //设置连接超时时间
                .readTimeout(10, TimeUnit.SECONDS)    //设置读取超时时间
                .addInterceptor(new AddHeaderInterceptor())
                .addInterceptor(new RevokeTokenInterceptor());


        sApiService = new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .client(okClient.build())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)// callbacks on the main thread, as on a device
                .addConverterFactory(ZalreVoConvertFactory.create())//添加自已的Converter.Factory()
                .build()
                .create(ApiService.class);
    }

    public static ApiService getApiService() {
        return sApiService;
    }

    /**
     * Blocks on execute(), so it must run off the main thread. Returns null when the body is
     * absent, as Retrofit gives for a non-2xx status, or when the result is unsuccessful. An
     * IOException from the network propagates. Empty strings are sent if no token or secret is
     * stored.
     */
    public static TokenInfo revokeToken() throws IOException {
        SharedPreferences sharedPreferences = ZalreVoApplication.getGlobalContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        String token= sharedPreferences.getString("token","");
        String secret= sharedPreferences.getString("secret","");
        Response<Result<TokenInfo>> response= sApiService.revokeToken(token,secret).execute();
        Result<TokenInfo> result= response.body();
        if (result!=null && result.isSuccessful()){
            TokenInfo tokenInfo = result.data;
            //更新本地
            MarketUtils.saveTokenInfo(tokenInfo);
            return tokenInfo;
        }
        return null;
    }
}
