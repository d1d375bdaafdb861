package com.tencent.liteav.trtccalling;

/**
 * Stand-in for TUICalling (com.tencent.liteav.trtccalling, not served): audio and video calls
 * between users.
 */
public interface TUICalling {
    enum Type {
        AUDIO,
        VIDEO
    }

    void call(String[] userIDs, Type type);
}
