/*
 * Base bottom sheet for XPopup: addInnerContent stores the ViewBinding that the subclass's
 * initBinding inflates into the bottom container. onCreate then calls initView, setListener and
 * observer in that order, with binding ready.
 */
package com.zalrevo.app.kt.base

import android.content.Context
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.lxj.xpopup.core.BottomPopupView

abstract class BaseCommonBottomPopupView<T : ViewBinding> : BottomPopupView {
    protected lateinit var binding: T

    constructor(mContext: Context) : super(mContext)

    override fun addInnerContent() {
        binding = initBinding(bottomPopupContainer)
    }

    override fun onCreate() {
        super.onCreate()
        initView()
        setListener()
        observer()
    }

    abstract fun initView()
    abstract fun setListener()
    abstract fun observer()
    abstract fun initBinding(parent: ViewGroup): T
}
