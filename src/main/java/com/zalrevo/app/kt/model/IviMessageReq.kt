/*
 * Bundles a videoId string with an Int videoPrice as one immutable value.
 */
package com.zalrevo.app.kt.model

data class IviMessageReq(
    val videoId: String,
    val videoPrice: Int
)
