package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.zalrevo.app.R;

/**
 * Stand-in for TUICore's TUILogin (com.tencent.qcloud.tuicore, not served): logs in to the IM
 * service stand-in (V2TIMManager), which is reached at the app's websocket_url, and keeps the
 * application context for the chat kit.
 */
public class TUILogin {
    private static Context appContext;

    public static void login(Context context, int sdkAppId, String userId, String userSig, final TUICallback callback) {
        appContext = context.getApplicationContext();
        V2TIMManager.getInstance().setServerUrl(context.getString(R.string.websocket_url));
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    public static Context getAppContext() {
        return appContext;
    }
}
