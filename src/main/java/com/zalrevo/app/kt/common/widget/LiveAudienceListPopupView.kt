/*
 * Shows a bottom popup listing the audience users passed in. The binding is inflated straight into
 * the popup's parent, and initView gives a vertical list adapter a copy of that list.
 */
package com.zalrevo.app.kt.common.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrevo.app.databinding.DialogLiveAudienceListBinding
import com.zalrevo.app.kt.adapter.LiveAudienceDAdapter
import com.zalrevo.app.kt.base.BaseCommonBottomPopupView
import com.zalrevo.app.model.UserInfo

class LiveAudienceListPopupView(
    mContext: Context,
    val datas: List<UserInfo>
) :
    BaseCommonBottomPopupView<DialogLiveAudienceListBinding>(mContext) {

    private val liveAudienceAdapter by lazy { LiveAudienceDAdapter() }

    override fun initBinding(parent: ViewGroup): DialogLiveAudienceListBinding {
        return DialogLiveAudienceListBinding.inflate(
            LayoutInflater.from(context),
            parent,
            true
        )
    }

    override fun initView() {
        binding.rvList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // A mutable copy is handed over, so the adapter never holds the caller's list itself. An
        // empty list simply shows no rows.
        liveAudienceAdapter.setNewInstance(datas.toMutableList())
        binding.rvList.adapter = liveAudienceAdapter
    }

    override fun setListener() {

    }

    override fun observer() {

    }

}
