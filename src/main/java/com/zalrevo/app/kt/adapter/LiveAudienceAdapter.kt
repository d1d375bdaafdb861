/*
 * Binds each UserInfo into an item_live_audience row, showing only the user's photo_url in ivIcon.
 * The image is requested twice. loadImage sets the head_default_1 fallbacks, then a Glide request
 * sizes the same view to 24dp and rounds it with 12dp corners.
 */
package com.zalrevo.app.kt.adapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.app.R
import com.zalrevo.app.databinding.ItemLiveAudienceBinding
import com.zalrevo.app.kt.base.BaseViewHolder2
import com.zalrevo.app.kt.common.util.ScreenUtils
import com.zalrevo.app.kt.common.util.loadImage
import com.zalrevo.app.model.UserInfo
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class LiveAudienceAdapter : BaseQuickAdapter<UserInfo, BaseViewHolder2>(R.layout.item_live_audience) {
    override fun convert(holder: BaseViewHolder2, item: UserInfo) {
        val binding = ItemLiveAudienceBinding.bind(holder.itemView)
        val context = binding.root.context
        binding.ivIcon.loadImage(
            item.photo_url,
            R.mipmap.head_default_1,
            R.mipmap.head_default_1
        )
        // The corner radius is half the 24dp size, so the avatar is drawn as a circle.
        Glide.with(context)
            .load(item.photo_url)
            .override(ScreenUtils.dpToPx(context, 24))
            .transform(
                CenterCrop(),
                RoundedCornersTransformation(ScreenUtils.dpToPx(context, 12), 0)
            )
            .into(binding.ivIcon)
    }
}
