/*
 * Holds two Int values, cnt and alert, with value-based equality from the data class.
 */
package com.zalrevo.app.kt.model

data class CoinLeft(
    val cnt: Int,
    val alert: Int
)
