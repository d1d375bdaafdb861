/*
 * Forwards a gift tapped on the gift page to the live activity for sending, but only once the
 * activity's liverInfo is set; otherwise the tap is ignored.
 */
package com.zalrevo.app.kt.activity

import com.zalrevo.app.kt.fragments.GiftPageFragment
import com.zalrevo.app.model.ProductInfo

class LiveActivityGiftClickListener(
    private val activity: LiveActivity,
) : GiftPageFragment.OnGiftClickListener {

    override fun onClick(productInfo: ProductInfo) {
        if (activity.liverInfo != null) {
            activity.sendGiftMessage(productInfo)
        }
    }
}
