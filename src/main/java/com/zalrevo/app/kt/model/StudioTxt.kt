/*
 * Holds id, content and UserInfo; app is nullable and defaults to null when omitted.
 */
package com.zalrevo.app.kt.model

import com.zalrevo.app.model.UserInfo

data class StudioTxt(
    val id : String,
    val content : String,
    val userInfo : UserInfo,
    val app : String? = null
)
