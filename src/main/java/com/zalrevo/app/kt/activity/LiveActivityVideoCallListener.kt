/*
 * Answers one incoming video request, whose id and caller come from the LiveVideoData given at
 * construction. Code 1001 accepts: it sends studio_video_accept, records the caller and the id on
 * the activity, and switches the layout if the caller is in the current audience. Code 1002 only
 * sends studio_video_reject. Both codes close the popup passed as data, and neither sends anything
 * when the id is empty.
 */
package com.zalrevo.app.kt.activity

import com.lxj.xpopup.core.BasePopupView
import com.zalrevo.app.kt.common.util.OnActionClickListener
import com.zalrevo.app.kt.model.LiveVideoData
import com.zalrevo.app.websocket.WsManagerNew
import com.zalrevo.app.websocket.WsSendInfo

class LiveActivityVideoCallListener(
    private val videoChatData: LiveVideoData,
    private val activity: LiveActivity,
) : OnActionClickListener {

    override fun onActionClick(
        action: Int,
        data: Any?,
    ) {
        when (action) {
            // accept
            1001 -> {
                (data as? BasePopupView)?.dismiss()
                if (videoChatData.videoChatId.isNotEmpty()) {
                    val info = WsSendInfo().apply {
                        type = "studio_video_accept"
                        studio_id = videoChatData.videoChatId
                    }

                    WsManagerNew.getInstance().sendMsg(info.createSendInfo())
                    // LiveActivityRejectListener later reads and clears iviVideoId, so storing it
                    // here lets a later reject refer to this call.
                    activity.iviUserInfo = videoChatData.userInfo
                    activity.iviVideoId = videoChatData.videoChatId
                    // The !! requires videoChatData.userInfo to be non-null, since it was copied
                    // into iviUserInfo just above.
                    if (activity.audienceId.contains(activity.iviUserInfo!!.user_id)) {
                        activity.changeUI()
                    }
                }
            }

            // reject
            1002 -> {
                (data as? BasePopupView)?.dismiss()
                // Rejecting leaves the activity's iviUserInfo and iviVideoId untouched.
                if (videoChatData.videoChatId.isNotEmpty()) {
                    val info = WsSendInfo().apply {
                        type = "studio_video_reject"
                        studio_id = videoChatData.videoChatId
                    }

                    WsManagerNew.getInstance().sendMsg(info.createSendInfo())
                }
            }
        }
    }
}
