package com.tencent.qcloud.tuikit.tuichat;

import android.content.Context;

import com.tencent.qcloud.tuicore.TUILogin;

/**
 * Stand-in for TUIChat's TUIChatService (com.tencent.qcloud.tuikit.tuichat, not served): gives
 * the chat kit the application context kept at login.
 */
public class TUIChatService {

    public static Context getAppContext() {
        return TUILogin.getAppContext();
    }
}
