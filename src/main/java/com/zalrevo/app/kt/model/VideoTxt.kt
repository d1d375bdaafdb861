/*
 * Pairs an Int fromId with a text string; equality compares both fields.
 */
package com.zalrevo.app.kt.model

data class VideoTxt(
    val fromId: Int,
    val text: String
)
