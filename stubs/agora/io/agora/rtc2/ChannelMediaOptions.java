// Stand-in for io.agora.rtc2.ChannelMediaOptions: the options of joinChannel.
package io.agora.rtc2;

public class ChannelMediaOptions {
    public Integer clientRoleType, channelProfile, audienceLatencyLevel;
    public Boolean publishMicrophoneTrack, publishCameraTrack, autoSubscribeAudio, autoSubscribeVideo;
}
