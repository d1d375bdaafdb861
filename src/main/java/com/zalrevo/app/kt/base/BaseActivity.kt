/*
 * Base screen for activities: it inflates a shared shell layout with a status-bar spacer, a title
 * bar with a back button and a bottom spacer. It then sets the window colours and inset handling,
 * and inflates the subclass's own ViewBinding by reflection into the shell's content frame. After
 * that it calls initView, observe and setListener in that order, so subclasses can use binding in
 * all three. It also offers one reusable loading popup and optional EventBus registration tied to
 * onCreate and onDestroy.
 */
package com.zalrevo.app.kt.base

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewbinding.ViewBinding
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.zalrevo.app.R
import com.zalrevo.app.databinding.ActivityBaseNewBinding
import com.zalrevo.app.kt.common.util.ScreenUtils
import com.zalrevo.app.kt.common.util.isGestureNavigationActive
import com.zalrevo.app.kt.common.util.setOnSingleClickListener
import com.zalrevo.app.kt.widget.CommonLoadingPopupView
import com.zalrevo.app.utils.MarketUtils
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.greenrobot.eventbus.EventBus

abstract class BaseActivity<T : ViewBinding> : AppCompatActivity() {
    protected lateinit var binding: T
    protected lateinit var baseBinding: ActivityBaseNewBinding

    protected open fun isBlackStatusBarIcon(): Boolean {
        return true
    }

    /**
     * Read in both onCreate and onDestroy, so an override should return the same value each time,
     * or registration and unregistration will not pair up.
     */
    protected open fun initialEventBus(): Boolean {
        return false
    }

    private val TAG = javaClass.simpleName

    /**
     * 加载中弹窗
     */
    private var loadingDialog: BasePopupView? = null
    /**
     * Bottom system-bar inset in pixels, recorded by the insets listener only while gesture
     * navigation is off; otherwise it keeps its previous value, which is 0 at start.
     */
    protected var bottomHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseBinding = ActivityBaseNewBinding.inflate(layoutInflater)
        MarketUtils.FullScreen(this)
        window.statusBarColor = getStatusBarColor()
        // Gesture navigation and button navigation each get their own overridable colour.
        window.navigationBarColor =
            if (this.isGestureNavigationActive()) getGesturesNavigationBarColor() else getNavigationBarColor()

        if (fullNavigation()) {
            // Lets content draw behind the system bars; the inset listener below still sizes the
            // bottom spacer.
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }

        ViewCompat.setOnApplyWindowInsetsListener(baseBinding.root) { v, insets ->
            if (!this.isGestureNavigationActive()) {
                val bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                this.bottomHeight = bottomInset
                // For example, a 126 px button navigation bar makes vBottomLine 126 px tall,
                // visible and filled with getNavigationBarColor.
                if (bottomInset > 0) {
                    // 用底部占位条填充导航栏区域
                    val params = baseBinding.vBottomLine.layoutParams
                    params.height = bottomInset
                    baseBinding.vBottomLine.visibility = View.VISIBLE
                    baseBinding.vBottomLine.setBackgroundColor(getNavigationBarColor())
                    baseBinding.vBottomLine.layoutParams = params
                }
            }
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }

        //注册EventBus
        if (initialEventBus()) {
            EventBus.getDefault().register(this);
        }
        // The shell views are set up and the shell becomes the content view before the subclass
        // binding exists, so initBase and initBaseListener must not touch binding.
        initBase()
        initBaseListener()
        setContentView(baseBinding.root)

        //创建binding
        try {
            // Only works when the direct superclass is BaseActivity with a concrete binding class.
            // Otherwise the cast or lookup throws, and the error is logged and rethrown.
            val type: Type = this.javaClass.genericSuperclass
            // For a subclass declared as BaseActivity<ActivityMainBinding>, this yields the
            // ActivityMainBinding class.
            val vbClass: Class<T> = (type as ParameterizedType).actualTypeArguments[0] as Class<T>
            val method: Method = vbClass.getDeclaredMethod("inflate", LayoutInflater::class.java)
            // Generated binding classes declare a static inflate(LayoutInflater), so invoke is
            // given a null receiver; errors thrown inside inflate arrive wrapped in
            // InvocationTargetException.
            binding = method.invoke(null, layoutInflater) as T
            val view = binding.root
            baseBinding.flContent.addView(view)
            // The hooks run only after binding is assigned and attached; reading the lateinit
            // binding any earlier throws.
            initView()
            observe()
            setListener()
        } catch (e: Exception) {
            Log.e("BaseActivity", "setcontent error msg:${e.message}")
            // Rethrowing makes onCreate fail instead of going on with binding unassigned.
            throw e
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (initialEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    abstract fun initView()
    abstract fun setListener()
    abstract fun observe()

    /**
     * Reuses the single cached popup if one exists; the first call builds a loading popup without
     * a shadow that a touch outside does not dismiss.
     */
    fun showLoading() {
        loadingDialog?.let {
            loadingDialog?.show()
            return
        }

        loadingDialog = XPopup.Builder(this)
            .hasShadowBg(false)
            .isViewMode(true)
            .dismissOnTouchOutside(false)
            .asCustom(CommonLoadingPopupView(this)).show()
    }

    /**
     * hasBg affects only the first popup created; once one exists, it is shown again whatever
     * hasBg is passed.
     */
    fun showLoading(hasBg: Boolean) {
        loadingDialog?.let {
            loadingDialog?.show()
            return
        }
        loadingDialog = XPopup.Builder(this)
            .hasShadowBg(false)
            .isViewMode(true)
            .dismissOnTouchOutside(false)
            .asCustom(CommonLoadingPopupView(this, hasBg)).show()
    }

    fun hideLoading() {
        // The reference is kept, so a later showLoading shows this same instance again.
        loadingDialog?.dismiss()
    }

    private fun initBase() {
        var params = baseBinding.vStatusRange.layoutParams
        // The status-bar spacer gets the height that ScreenUtils reports for the status bar.
        params.height = ScreenUtils.getStatusBarHeight(this)
        baseBinding.vStatusRange.layoutParams = params
        // The title comes from the activity's title at creation; updateTitle changes it later.
        baseBinding.tvTitle.text = title
    }

    protected open fun updateTitle(title: CharSequence) {
        baseBinding.tvTitle.text = title
    }

    /**
     * 隐藏状态栏和标题
     */
    protected fun hideTopBarAndStatus() {
        baseBinding.vStatusRange.visibility = View.GONE
        baseBinding.clTopBar.visibility = View.GONE
    }

    /**
     * 隐藏标题
     */
    protected fun hideTopBar() {
        // Unlike hideTopBarAndStatus, this leaves the status-bar spacer in place.
        baseBinding.clTopBar.visibility = View.GONE
    }

    protected open fun getGesturesNavigationBarColor(): Int {
        return getColor(R.color.color_ffffff)
    }

    protected open fun getNavigationBarColor(): Int {
        return getColor(R.color.color_000000)
    }

    /**
     * Stays 0 until insets have been dispatched with button navigation active.
     */
    fun getBottomLineHeight(): Int {
        return bottomHeight
    }

    protected open fun getStatusBarColor(): Int {
        return getColor(R.color.color_00000000)
    }

    /**
     * 开启全面屏
     */
    protected open fun fullNavigation(): Boolean {
        return false
    }

    /**
     * 隐藏底部操作区域
     */
    protected open fun hideNavigationBar(): Boolean {
        return false
    }

    private fun initBaseListener() {
        baseBinding.ivBack.setOnSingleClickListener {
            // The back button in the shell title bar closes this activity.
            finish()
        }
    }

}
