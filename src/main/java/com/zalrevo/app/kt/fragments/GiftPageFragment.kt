/*
 * Shows one page of gift products in a four-column grid and passes a tapped gift to the host
 * through onGiftClickListener. The host must assign giftDatas before the view is created, because
 * only initView reads it; reassigning the field afterwards does not change the grid.
 */
package com.zalrevo.app.kt.fragments

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.zalrevo.app.adapter.ChatGiftAdapter
import com.zalrevo.app.databinding.FragmentGiftPageBinding
import com.zalrevo.app.kt.base.BaseFragment
import com.zalrevo.app.model.ProductInfo

class GiftPageFragment : BaseFragment<FragmentGiftPageBinding>() {

    private val chatGiftAdapter: ChatGiftAdapter by lazy { ChatGiftAdapter() }

    /**
     * Read once in initView and handed to the adapter as its item list.
     */
    var giftDatas: MutableList<ProductInfo>? = null

    var onGiftClickListener: OnGiftClickListener? = null

    interface OnGiftClickListener {
        fun onClick(productInfo: ProductInfo)
    }

    override fun initBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentGiftPageBinding {
        return FragmentGiftPageBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        binding.rvList.layoutManager = GridLayoutManager(requireContext(), 4)
        binding.rvList.adapter = chatGiftAdapter
        chatGiftAdapter.setNewInstance(giftDatas)
    }

    override fun setListener() {
        chatGiftAdapter.setOnItemClickListener { _, _, position ->
            val giftInfo = chatGiftAdapter.getItem(position)
            // When no listener has been set, taps are ignored.
            onGiftClickListener?.onClick(giftInfo)
        }
    }

    override fun observe() {
    }
}
