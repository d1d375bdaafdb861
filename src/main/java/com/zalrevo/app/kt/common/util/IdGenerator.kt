/*
 * Generates increasing Long ids, starting at the uptime in milliseconds when the object is first
 * used and rising by one per call, atomically across threads.
 */
package com.zalrevo.app.kt.common.util

import android.os.SystemClock

import java.util.concurrent.atomic.AtomicLong

/**
 * 用于生成应用启动后唯一的ID。
 */
object IdGenerator {
    private val atomicId = AtomicLong(SystemClock.uptimeMillis())

    fun generateId(): Long {
        return atomicId.getAndIncrement()
    }
}
