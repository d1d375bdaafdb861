/*
 * Holds an image string with the Int fromId and String fromName values.
 */
package com.zalrevo.app.kt.model

data class VideoGift(
    val image : String,
    val fromId : Int,
    val fromName : String
)
