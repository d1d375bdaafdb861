// Stand-in for io.agora.rtc2.RtcEngine (the RTC engine, native only): no media flows. joinChannel
// calls the handler back with join success, leaveChannel ends the channel, mute calls record their state.
package io.agora.rtc2;

import android.os.Handler;
import android.os.Looper;

import io.agora.rtc2.video.BeautyOptions;
import io.agora.rtc2.video.ContentInspectConfig;
import io.agora.rtc2.video.VideoCanvas;

public class RtcEngine {
    private final RtcEngineConfig config;
    public String channel;
    public boolean localAudioMuted, localVideoMuted, remoteAudioMuted, remoteVideoMuted;

    private RtcEngine(RtcEngineConfig config) {
        this.config = config;
    }

    public static RtcEngine create(RtcEngineConfig config) {
        return new RtcEngine(config);
    }

    public static void destroy() {
    }

    /**
     * Unlike Agora, which joins over the network and reports an SDK-assigned uid when given 0,
     * this reports the given uid on the main thread, unless a later join or leave has changed the
     * channel.
     */
    public int joinChannel(String token, String channelId, int uid, ChannelMediaOptions options) {
        channel = channelId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config.mEventHandler != null && channelId.equals(channel)) config.mEventHandler.onJoinChannelSuccess(channelId, uid, 0);
        });
        return 0;
    }

    public int leaveChannel() {
        channel = null;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        remoteVideoMuted = muted;
        return 0;
    }

    /**
     * Unlike Agora, which mutes only the given user, this ignores uid and records one flag for all
     * remote audio.
     */
    public int muteRemoteAudioStream(int uid, boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int enableAudio() {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int enableContentInspect(boolean enabled, ContentInspectConfig config) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }
}
