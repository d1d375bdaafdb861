/*
 * Callback that reports a source string together with the result string derived from it.
 */
package com.zalrevo.app.kt.common.util

// 定义一个回调接口，返回源与结果
interface OnKeyValueResultCallbackListener {
    fun onCallback(source: String, result: String)
}
