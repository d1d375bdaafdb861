/*
 * Runtime-retained annotation whose companion holds the key strings data and datas.
 */
package com.zalrevo.app.kt.common.contranct

@Retention(AnnotationRetention.RUNTIME)
annotation class IntentKey {
    companion object {
        const val KEY_DATA="data"
        const val KEY_DATAS="datas"
    }
}
