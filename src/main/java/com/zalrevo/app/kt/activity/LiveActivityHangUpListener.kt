/*
 * On any action, whatever its code or data, hangs up the live call first and then finishes the
 * activity.
 */
package com.zalrevo.app.kt.activity

import com.zalrevo.app.kt.common.util.OnActionClickListener

class LiveActivityHangUpListener(
    private val activity: LiveActivity,
) : OnActionClickListener {

    override fun onActionClick(
        action: Int,
        data: Any?,
    ) {
        activity.hangUp()
        activity.finish()
    }
}
