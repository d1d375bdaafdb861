/*
 * Runtime-retained annotation whose companion holds string action keys for studio, gift, text,
 * call, coin and app-background events, mostly written in lowercase snake case.
 */
package com.zalrevo.app.kt.common.contranct

@Retention(AnnotationRetention.RUNTIME)
annotation class EventBusAction {
    companion object {
        const val ACTION_STUDIO_USER_JOIN = "studio_user_join"
        const val ACTION_STUDIO_USER_EXIT = "studio_user_exit"
        const val ACTION_SEND_GIFT = "send_gift"
        const val ACTION_VIDEO_GIFT = "video_gift"
        const val ACTION_STUDIO_GIFT = "studio_gift"
        const val ACTION_STUDIO_TXT = "studio_txt"
        const val ACTION_VIDEO_TXT = "video_txt"
        const val ACTION_AG_JOIN_ROOM = "ag_join_room"
        const val ACTION_AG_LEAVE_ROOM = "ag_leave_room"
        const val ACTION_AG_START_VIDEO = "ag_start_video"
        const val ACTION_STUDIO_VIDEO_START = "studio_video_start"
        const val ACTION_STUDIO_VIDEO_END = "studio_video_end"
        const val ACTION_STUDIO_LEAVE_ROOM = "studio_leave_room"
        const val ACTION_STUDIO_VIDEO_REQUEST = "studio_video_request"
        const val ACTION_STUDIO_END = "studio_end"
        const val ACTION_ANSWER_CALL= "answer_call"
        const val ACTION_CHAT_MESSAGE= "chat_message"

        /**
         * The callback key below is this exact value plus a suffix, so any prefix match on
         * studio_1v1 also matches the callback key.
         */
        const val ACTION_STUDIO_1V1="studio_1v1"
        const val ACTION_STUDIO_1V1_SUCCESS_CALLBACK="studio_1v1_success_callback"
        const val ACTION_AG_COIN_LEFT="ag_coin_left"
        const val ACTION_AG_CLOSE_BY_COIN="ag_close_by_coin"
        /**
         * This key and the next use camelCase, unlike the keys around them, so comparisons must
         * use this exact spelling.
         */
        const val ACTION_CHAT_MESSAGE_STATE="chatMessageStateModify"
        const val ACTION_CLOSE_NOTIFICATION_LOADING="closeNotificationLoading"

        const val ACTION_APP_BACKGROUND="app_background"
    }
}
