/*
 * Renders a list of ProductInfo gifts, one item_chat_gift row each, showing the gift's icon and
 * its coin price.
 */
package com.zalrevo.app.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.app.R
import com.zalrevo.app.databinding.ItemChatGiftBinding
import com.zalrevo.app.kt.base.BaseViewHolder2
import com.zalrevo.app.model.ProductInfo

class ChatGiftAdapter : BaseQuickAdapter<ProductInfo, BaseViewHolder2>(R.layout.item_chat_gift) {

    override fun convert(
        holder: BaseViewHolder2,
        item: ProductInfo
    ) {
        val binding = ItemChatGiftBinding.bind(holder.itemView)

        // The item's image name is appended to a fixed CDN base path, and the gift_default
        // placeholder shows while the image loads.
        Glide.with(binding.ivIcon)
            .load("https://s.cdn.example/image_gift/${item.image}")
            .placeholder(R.mipmap.gift_default)
            .into(binding.ivIcon)

        // The label is built in code rather than from a string resource, so 50 coins shows as "50
        // Coins".
        binding.tvCoins.text = "${item.coins} Coins"
    }

}
