/*
 * Immutable value pairing a Long reqId with an Int state; equality compares both fields.
 */
package com.zalrevo.app.kt.model

data class ChatMessageStateModifyData(
    val reqId: Long,
    val state: Int
)
