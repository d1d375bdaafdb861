/*
 * Turns any action click, whatever its code or data, into a call to the live activity's
 * modifyLike.
 */
package com.zalrevo.app.kt.activity

import com.zalrevo.app.kt.common.util.OnActionClickListener

class LiveActivityLikeListener(
    private val activity: LiveActivity,
) : OnActionClickListener {

    override fun onActionClick(
        action: Int,
        data: Any?,
    ) {
        activity.modifyLike()
    }
}
