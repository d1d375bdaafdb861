/*
 * Turns each Retrofit outcome for a Result-wrapped body into either onSuccess with the payload or
 * onFail with the throwable or the raw response. onResponse and onFailure are final, so subclasses
 * only supply onSuccess and may override onFail. The default onFail reacts app-wide: an HTTP 401
 * clears the saved user info and opens the login screen, body statuses 777 and 403 become
 * broadcasts, and other errors show a toast.
 */
package com.zalrevo.app.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zalrevo.app.ZalreVoApplication;
import com.zalrevo.app.R;
import com.zalrevo.app.activity.ActivityLogOrReg;
import com.zalrevo.app.utils.MarketUtils;
import com.zalrevo.app.utils.VLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback<T> implements Callback<Result<T>> {

    @Override
    public final void onResponse(Call<Result<T>> call, Response<Result<T>> response) {
        if (response.isSuccessful()) {
            Result<T> result = response.body();
            // An HTTP 200 whose body is empty or whose status is not 200 still counts as a
            // failure; for example, a body status of 777 goes to onFail with the response so that
            // it can be broadcast.
            if (result != null && result.isSuccessful()) {
                onSuccess(call, result.data);
            } else {
                onFail(call, null, response);
            }
        } else {
            onFail(call, null, response);
        }
    }

    @Override
    public final void onFailure(Call<Result<T>> call, Throwable t) {
        onFail(call, t, null);
    }

    protected abstract void onSuccess(Call<Result<T>> call, T data);

    /**
     * Uses the application context, so no activity is needed. From the callers above, t is set
     * only for transport failures and response only for completed calls. Subclasses that override
     * this lose the handling below unless they call super.
     */
    protected void onFail(Call<Result<T>> call, Throwable t, Response<Result<T>> response) {
        VLog.w("onFail, t: %s, response: %s", t, response);

        Context context = ZalreVoApplication.getInstance().getApplicationContext();
        if (t == null && response != null) {
            if (!response.isSuccessful()) {  // 状态码非200
                if (response.code() == 401) {
                    SharedPreferences userInfo = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
                    MarketUtils.ClearUserInfo(userInfo);

                    Intent enter_mapact_intent = new Intent(context, ActivityLogOrReg.class);
                    // Needed because the activity is started from the application context rather
                    // than from an activity.
                    enter_mapact_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(enter_mapact_intent);
                } else {
                    // Other HTTP errors show only the numeric code, for example "500".
                    Toast.makeText(context, String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                }
                return;
            } else {
                if (response.body() != null) {
                    if (response.body().status == 777) {
                        String error = response.body().error;
                        Intent intent = new Intent();
                        intent.setAction("com.zalrevo.app.upgrade_required");
                        intent.putExtra("error", error);
                        ZalreVoApplication.getGlobalContext().sendBroadcast(intent);
                        return;
                    } else if (response.body().status == 403) {
                        Intent intent = new Intent();
                        intent.setAction("com.zalrevo.app.user_kickout");
                        intent.putExtra("message", response.body().error);
                        ZalreVoApplication.getGlobalContext().sendBroadcast(intent);
                        return;
                    } else if (response.body().status == 401) {
                        //拦截器已处理
                        return;
                    }
                }
                // Any other non-200 body status shows its error text, which
                // ZalreVoConvertFactory's converter fills from data.error or UNKNOWN_ERROR.
                Result<T> result = response.body();
                if (result != null && !result.isSuccessful())
                    Toast.makeText(context, result.error, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Transport failures, where t is set, show a generic network-error message.
            String errorMsg = context.getResources().getString(R.string.network_error);
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
