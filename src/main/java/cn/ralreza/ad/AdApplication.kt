package cn.ralreza.ad

import android.app.Application

/** Base Application of apps that show ads; App extends it. */
open class AdApplication : Application()
