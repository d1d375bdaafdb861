/*
 * Fills item_chat_more rows from pairs that each hold a label and a drawable resource id, one pair
 * per entry in the chat's "more" panel.
 */
package com.zalrevo.app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalrevo.app.R
import com.zalrevo.app.databinding.ItemChatMoreBinding
import com.zalrevo.app.kt.base.BaseViewHolder2

class ChatMoreAdapter : BaseQuickAdapter<Pair<String, Int>, BaseViewHolder2>(R.layout.item_chat_more) {

    override fun convert(holder: BaseViewHolder2, item: Pair<String, Int>) {
        val itemBinding = ItemChatMoreBinding.bind(holder.itemView)

        // The first value becomes the label text, and the second is passed as a drawable resource
        // id.
        item.run {
            itemBinding.tvName.text = first
            itemBinding.ivIcon.setImageResource(second)
        }
    }
}
