/*
 * Runtime-retained annotation holding message markers: data-URI-style prefixes and bracketed
 * whole-text placeholders for deleted or expired images.
 */
package com.zalrevo.app.kt.common.contranct

@Retention(AnnotationRetention.RUNTIME)
annotation class WsMessagePre {
    companion object {
        const val PRE_GIFT="data:gift;"
        /**
         * Under data URI syntax, base64-encoded JPEG bytes follow this prefix.
         */
        const val PRE_IMAGE="data:image/jpeg;base64,"
        const val PRE_IMAGE_DELETE="[IMAGE DELETED]"
        const val PRE_IMAGE_EXPIRED="[IMAGE EXPIRED]"
        const val PRE_IMAGE_EXPIRED_2="[PHOTO EXPIRED]"
        const val PRE_VOICE_CHAT="data:voicechat;"
        const val PRE_VIDEO_CHAT="data:videochat;"
    }
}
