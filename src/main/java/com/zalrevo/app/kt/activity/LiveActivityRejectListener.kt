/*
 * Handles the reject choice for a pending video request whose id is kept on the activity. Code
 * 1002 closes the popup passed as data and sends studio_video_reject over the websocket, but only
 * when an id is stored; other codes do nothing.
 */
package com.zalrevo.app.kt.activity

import com.lxj.xpopup.core.BasePopupView
import com.zalrevo.app.kt.common.util.OnActionClickListener
import com.zalrevo.app.websocket.WsManagerNew
import com.zalrevo.app.websocket.WsSendInfo

class LiveActivityRejectListener(
    private val activity: LiveActivity,
) : OnActionClickListener {

    override fun onActionClick(
        action: Int,
        data: Any?,
    ) {
        when (action) {
            // reject
            1002 -> {
                (data as? BasePopupView)?.dismiss()
                // The id is cleared once the message is sent, so a second reject sends nothing.
                if (!activity.iviVideoId.isNullOrEmpty()) {
                    val info = WsSendInfo().apply {
                        type = "studio_video_reject"
                        studio_id = activity.iviVideoId
                    }
                    WsManagerNew.getInstance().sendMsg(info.createSendInfo())
                    activity.iviVideoId = null
                }
            }
        }
    }
}
