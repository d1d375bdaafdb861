/*
 * Runtime-retained annotation whose companion lists three uppercase report source strings: LIVE,
 * USER, VIDEO.
 */
package com.zalrevo.app.kt.common.contranct

@Retention(AnnotationRetention.RUNTIME)
annotation class ReportSource {
    companion object {
        // 举报入口
        const val SOURCE_LIVE="LIVE"
        const val SOURCE_USER="USER"
        const val SOURCE_VIDEO="VIDEO"
    }
}
