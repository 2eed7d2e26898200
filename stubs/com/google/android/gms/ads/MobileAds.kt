// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: nothing to set up.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, onInitializationComplete: () -> Unit) = onInitializationComplete()
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

data class LoadAdError(val message: String)
