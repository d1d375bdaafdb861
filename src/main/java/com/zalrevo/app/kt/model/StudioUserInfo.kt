/*
 * Pairs the id and app strings, both non-null here, with a UserInfo object.
 */
package com.zalrevo.app.kt.model

import com.zalrevo.app.model.UserInfo

data class StudioUserInfo(
    val id : String,
    val app : String,
    val userInfo : UserInfo
)
