/*
 * Supplies a SmartRefreshLayout header whose content is inflated from layout_chat_refresh_header
 * at construction. It adds no refresh-state handling of its own and relies on SimpleComponent for
 * the RefreshHeader callbacks.
 */
package com.zalrevo.app.kt.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.zalrevo.app.databinding.LayoutChatRefreshHeaderBinding
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.simple.SimpleComponent

class ChatRefreshHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SimpleComponent(context, attrs, defStyleAttr), RefreshHeader {
    private var layoutRefreshHeaderBinding: LayoutChatRefreshHeaderBinding;
    init {
        // With attachToParent set to true, the inflated views become children of this header.
        layoutRefreshHeaderBinding = LayoutChatRefreshHeaderBinding.inflate(
            LayoutInflater.from(context), this, true
        );
    }
}
