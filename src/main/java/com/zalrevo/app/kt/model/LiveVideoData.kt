/*
 * Groups the id and videoChatId strings with a UserInfo object in one immutable value.
 */
package com.zalrevo.app.kt.model

import com.zalrevo.app.model.UserInfo

data class LiveVideoData(
    val id : String,
    val videoChatId : String,
    val userInfo : UserInfo
)
