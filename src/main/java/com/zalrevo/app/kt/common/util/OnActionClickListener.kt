/*
 * Callback for a click that carries an int action code and an optional payload, null by default.
 */
package com.zalrevo.app.kt.common.util

interface OnActionClickListener {
    fun onActionClick(action: Int, data: Any? = null)
}
