package com.zalrevo.app.model

/** A gift product as the Kotlin screens name it: the same thing as PayInfo (DefaultModel.products). */
typealias ProductInfo = PayInfo
