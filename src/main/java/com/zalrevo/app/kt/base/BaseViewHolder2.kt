/*
 * Declares a view holder type that adds nothing to the library's BaseViewHolder.
 */
package com.zalrevo.app.kt.base

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BaseViewHolder2(view: View) : BaseViewHolder(view)
