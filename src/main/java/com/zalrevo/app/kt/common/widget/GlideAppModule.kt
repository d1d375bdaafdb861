/*
 * Empty @GlideModule that lets Glide's annotation processor generate the app's GlideApp API.
 */
package com.zalrevo.app.kt.common.widget

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class GlideAppModule : AppGlideModule()
