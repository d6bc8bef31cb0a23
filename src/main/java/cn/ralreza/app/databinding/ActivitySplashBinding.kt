/*
 * Gives access to the splash screen's ad container, a FrameLayout found by id after a parentless
 * inflate.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import cn.ralreza.app.R

class ActivitySplashBinding(val root: View) {
    val splashAdContainer: FrameLayout = root.findViewById(R.id.splash_ad_container)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivitySplashBinding(inflater.inflate(R.layout.activity_splash, null, false))
    }
}
