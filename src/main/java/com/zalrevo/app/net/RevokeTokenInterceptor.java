/*
 * Inspects each response passing through and, when the body reports status 401, obtains a new
 * token, stores it, and reissues the same request once with it. The token is swapped in the query
 * string for non-POST calls and in the form fields for POST calls. A data.error of INVALID_TOKEN
 * sends a user-block broadcast while the original response is passed on. The body is read from a
 * buffered copy, so callers further along can still read it.
 */
package com.zalrevo.app.net;

import android.content.Intent;

import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.model.TokenInfo;
import com.zalrevo.app.utils.AndroidUtils;
import com.zalrevo.app.utils.MarketUtils;
import com.zalrevo.app.utils.VLog;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class RevokeTokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // 日志中不输出token参数
        VLog.v("url: %s, response code: %d",
                request.url().newBuilder().removeAllQueryParameters("token").build(), response.code());

        // Classifying reads the body, so a body that is not JSON or that lacks status fails the
        // whole call with IOException.
        int abnormalTokenType = isTokenExpired(response);
        if (abnormalTokenType == 1) {  // token过期
            VLog.i("token expired, try revoke token...");
            // 重新获取新的token
            TokenInfo newTokenInfo = ApiClient.revokeToken();
            VLog.i("new token obtained: %s", newTokenInfo != null);
            // Without a new token, the original 401 response is returned unchanged.
            if (newTokenInfo == null) {
                return response;
            }

            MarketUtils.saveTokenInfo(newTokenInfo);

            // 重建request, 即加上最新的Token
            Request newRequest;
            if ("POST".equals(request.method())) {
                RequestBody requestBody = processFormDataRequestBody(request.body(), newTokenInfo.token);
                newRequest = request.newBuilder()
                        .post(requestBody)
                        .build();
            } else {
                // Any existing token parameters are removed first, so the URL carries exactly one;
                // for example, ?token=old&a=1 becomes ?a=1&token=new.
                HttpUrl.Builder urlBuilder = request.url().newBuilder()
                        .removeAllQueryParameters("token")
                        .addQueryParameter("token", newTokenInfo.token); //重置token
                newRequest = request.newBuilder().url(urlBuilder.build()).build();
            }

            // 重新执行请求
            return chain.proceed(newRequest);
        } else if (abnormalTokenType == 2) {  // token无效
            // When the token is rejected, the app is told by broadcast, but the response still
            // flows on to the caller.
            Intent intent = new Intent();
            intent.setAction("com.zalrevo.app.userblock");
            ZalreVoApplication.getGlobalContext().sendBroadcast(intent);
        }

        return response;
    }

    // 0-正常，1-过期，2-无效Token
    private int isTokenExpired(Response response) throws IOException {
        // Status 401 is checked first, so it wins over INVALID_TOKEN. A missing body counts as
        // normal.
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return 0;
        }

        BufferedSource source = responseBody.source();
        // Buffer the entire body.
        source.request(Long.MAX_VALUE);
        // The whole body is pulled into the source's buffer and only a clone is read, so the
        // response body stays unconsumed for the next reader.
        Buffer buffer = source.buffer();

        //获取响应的字符集
        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            // Uses the charset from Content-Type when one is given, otherwise UTF-8.
            charset = contentType.charset(charset);
        }

        //克隆buffer，然后读取结果
        String bodyString = buffer.clone().readString(charset);
        boolean userBlocked = false;
        try {
            JSONObject jsonObject = new JSONObject(bodyString);
            int status = jsonObject.getInt("status");
            if (status == 401) { // token过期
                return 1;
            }

            JSONObject dataJson = AndroidUtils.getJsonObject(jsonObject, "data");
            // Only an exact, case-sensitive INVALID_TOKEN match sets the flag.
            String error = AndroidUtils.getJsonString(dataJson, "error", "");
            // token无效
            if (error.equals("INVALID_TOKEN")) {
                userBlocked = true;
            }
        } catch (JSONException e) {
            VLog.w("error parse bodyString to json, %s", bodyString);
            throw new IOException(e);
        }

        if (userBlocked) {
            return 2;
        }

        return 0;
    }

    private RequestBody processFormDataRequestBody(RequestBody requestBody, String newToken) {
        FormBody.Builder newBuilder = new FormBody.Builder();
        // Field order is kept. An existing token field is replaced in place, and none is added if
        // absent. A body that is not a form is sent again as it was.
        if (requestBody instanceof FormBody) {
            FormBody formBody = (FormBody) requestBody;
            for (int index = 0; index < formBody.size(); index++) {
                String key = formBody.name(index);
                String value = formBody.value(index);
                if ("token".equals(key)) {
                    newBuilder.add(key, newToken);
                } else {
                    newBuilder.add(key, value);
                }
            }
        }
        return requestBody instanceof FormBody ? newBuilder.build() : requestBody;
    }
}
