/*
 * Shows a full-screen, swipeable preview of one or more images. Each page is a
 * PreViewImageItemFragment. The pages come from the intent's "datas" array, or else from an image
 * held on the application object. The back button closes the screen.
 */
package com.zalrevo.app.kt.activity

import android.os.Bundle
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import com.zalrevo.app.ZalreVoApplication
import com.zalrevo.app.R
import com.zalrevo.app.kt.base.BaseActivity
import com.zalrevo.app.kt.base.BaseVpAdapter
import com.zalrevo.app.kt.common.util.setOnSingleClickListener
import com.zalrevo.app.kt.fragments.PreViewImageItemFragment
import com.zalrevo.app.databinding.ActivityPreviewImageBinding

class PreViewImageActivity : BaseActivity<ActivityPreviewImageBinding>() {
    private val fragments = mutableListOf<Fragment>()

    override fun getGesturesNavigationBarColor(): Int {
        return getColor(R.color.color_00000000)
    }

    override fun initView() {
        WindowCompat.setDecorFitsSystemWindows(window, false)

        hideTopBarAndStatus()

        // When the "datas" extra is present, the let block returns Unit, so the run fallback never
        // runs. An empty array therefore leaves zero pages.
        intent.getParcelableArrayExtra("datas")?.let { datas ->
            datas.forEach {
                fragments.add(PreViewImageItemFragment().apply {
                    arguments = Bundle().apply {
                        // Each page receives its own item under the "data" key.
                        putParcelable("data", it)
                    }
                })
            }
        } ?: run {
            // The fallback page gets no arguments. It is added only when the application's image
            // string is non-null and non-empty.
            ZalreVoApplication.getInstance().preViewBase64Image?.let {
                if (it.isNotEmpty()) {
                    fragments.add(PreViewImageItemFragment())
                }
            }
        }
        binding.vpContent.adapter = BaseVpAdapter(
            this,
            fragments
        )
        // Swiping is allowed only when there are at least two pages. With one page the pager stays
        // fixed.
        binding.vpContent.isUserInputEnabled = fragments.size > 1
    }

    override fun observe() {

    }

    override fun setListener() {
        binding.ivBack.setOnSingleClickListener {
            finish()
        }
    }
}
