package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.ralreza.app.R

class ActivitySplashBinding private constructor(val root: View, val splashAdContainer: FrameLayout) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false): ActivitySplashBinding {
            val view = inflater.inflate(R.layout.activity_splash, parent, false)
            if (attach) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View) = ActivitySplashBinding(view, view.findViewById(R.id.splash_ad_container))
    }
}
