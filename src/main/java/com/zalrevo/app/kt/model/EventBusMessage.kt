/*
 * Carries an action string plus optional untyped data, which defaults to null, so receivers must
 * check and cast it.
 */
package com.zalrevo.app.kt.model

data class EventBusMessage(
    val action: String,
    val data: Any? = null
)
