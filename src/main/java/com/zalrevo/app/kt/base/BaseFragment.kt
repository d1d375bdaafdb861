/*
 * Base fragment whose subclass supplies its ViewBinding through initBinding in onCreateView.
 * onViewCreated then optionally registers with EventBus and runs initView, observe and setListener
 * in that order, before marking isInitView.
 */
package com.zalrevo.app.kt.base

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment<T : ViewBinding> : Fragment() {
    protected lateinit var binding: T
    /**
     * Becomes true once the first onViewCreated has finished its hooks; nothing here sets it back
     * to false when the view is destroyed.
     */
    protected var isInitView = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = initBinding(inflater, container)
        return binding.root
    }

    /**
     * 初始化绑定
     */
    protected abstract fun initBinding(inflater: LayoutInflater, container: ViewGroup?): T

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated view calls onViewCreated again on the same instance, while unregistering
        // waits for onDestroy, so the isRegistered check prevents a second registration.
        if (initialEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView()
        observe()
        setListener()
        isInitView = true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (initialEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    protected open fun initialEventBus(): Boolean {
        return false
    }

    /**
     * 初始化控件
     */
    protected abstract fun initView()

    /**
     * 设置监听器
     */
    protected abstract fun setListener()

    /**
     * 注册观察者
     */
    protected abstract fun observe()


    protected fun getColor(colorId: Int): Int {
        // Falls back to Color.WHITE while the fragment has no activity.
        return activity?.getColor(colorId) ?: Color.WHITE
    }

    protected fun getDrawable(drawableId: Int): Drawable? {
        activity?.let {
            return ContextCompat.getDrawable(it, drawableId)
        }
        // Reached only when the fragment has no activity.
        return null
    }
}
