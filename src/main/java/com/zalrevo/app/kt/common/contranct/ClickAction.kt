/*
 * Runtime-retained annotation whose companion holds integer click action codes offset from
 * ACTION_COMMON.
 */
package com.zalrevo.app.kt.common.contranct

@Retention(AnnotationRetention.RUNTIME)
annotation class ClickAction {
    companion object {
        const val ACTION_COMMON=1000
        /**
         * Codes run from 1001 here to 1006 for ACTION_MESSAGE_FAIL, all above the 1000 base.
         */
        const val ACTION_CONFIRM=ACTION_COMMON+1
        const val ACTION_CANCEL=ACTION_COMMON+2
        const val ACTION_EMPTY=ACTION_COMMON+3
        const val ACTION_HEAD=ACTION_COMMON+4
        const val ACTION_MESSAGE_CONTENT=ACTION_COMMON+5
        const val ACTION_MESSAGE_FAIL=ACTION_COMMON+6
    }
}
