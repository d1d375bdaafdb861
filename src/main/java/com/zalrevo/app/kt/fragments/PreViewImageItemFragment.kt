/*
 * Displays one full-size preview image. The image comes from a Uri passed in the fragment
 * arguments under "data". If no Uri is given, it comes from a Base64 string held on the
 * application instance. Both paths use the same default picture as placeholder and error image.
 */
package com.zalrevo.app.kt.fragments

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zalrevo.app.ZalreVoApplication
import com.zalrevo.app.R
import com.zalrevo.app.databinding.FragmentPreviewImageItemBinding
import com.zalrevo.app.kt.base.BaseFragment
import com.zalrevo.app.kt.common.util.loadImage
import com.zalrevo.app.kt.common.util.toBase64BitMap

class PreViewImageItemFragment : BaseFragment<FragmentPreviewImageItemBinding>() {

    override fun initBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentPreviewImageItemBinding {
        return FragmentPreviewImageItemBinding.inflate(layoutInflater)
    }

    override fun initView() {
        val data = arguments?.getParcelable<Uri>("data")
        if (data == null) {
            // Without a Uri argument, preViewBase64Image must be set before this view is created,
            // since the !! below throws on null.
            val data = ZalreVoApplication.getInstance().preViewBase64Image
            binding.pvImage.loadImage(
                data!!.toBase64BitMap(),
                R.mipmap.pic_default,
                R.mipmap.pic_default
            )
        } else {
            binding.pvImage.loadImage(data, R.mipmap.pic_default, R.mipmap.pic_default)
        }
    }

    override fun observe() {
    }

    override fun setListener() {
    }
}
