/*
 * Groups the liveId and image strings with a UserInfo object in one immutable value.
 */
package com.zalrevo.app.kt.model

import com.zalrevo.app.model.UserInfo

data class StudioGift(
    val liveId: String,
    val image : String,
    val userInfo : UserInfo
)
