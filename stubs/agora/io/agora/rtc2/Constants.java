// Stand-in for io.agora.rtc2.Constants: the values the app names.
package io.agora.rtc2;

public class Constants {
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    public enum VideoSourceType { VIDEO_SOURCE_CAMERA_PRIMARY }
}
