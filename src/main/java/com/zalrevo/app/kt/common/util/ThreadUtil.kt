/*
 * Runs Runnables on one shared, lazily created pool of eight threads. Once destory calls
 * shutdownNow the pool is never recreated, so later addTask calls are rejected.
 */
package com.zalrevo.app.kt.common.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadUtil {
    private val pool: ExecutorService by lazy {
        Executors.newFixedThreadPool(8);
    }

    fun addTask(runnable: Runnable) {
        pool.execute(runnable);
    }

    fun destory() {
        try {
            pool.shutdownNow();
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }
};
