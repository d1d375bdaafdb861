package com.tencent.liteav.trtccalling;

import android.content.Context;

/**
 * Stand-in for TUICallingImpl (com.tencent.liteav.trtccalling, not served). The calling service
 * (TRTC, native only) is not here, so no call is placed.
 */
public final class TUICallingImpl implements TUICalling {
    private static TUICallingImpl instance;

    private TUICallingImpl() {
    }

    public static synchronized TUICallingImpl sharedInstance(Context context) {
        if (instance == null) {
            instance = new TUICallingImpl();
        }
        return instance;
    }

    @Override
    public void call(String[] userIDs, Type type) {
    }
}
