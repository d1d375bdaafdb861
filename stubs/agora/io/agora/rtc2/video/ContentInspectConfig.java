// Stand-in for io.agora.rtc2.video.ContentInspectConfig: what enableContentInspect is given.
package io.agora.rtc2.video;

public class ContentInspectConfig {
    public ContentInspectModule[] modules;

    public static class ContentInspectModule {
        public int type, interval;
    }
}
