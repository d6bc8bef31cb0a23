package lifecycle

import android.app.Activity
import java.lang.ref.WeakReference

/** Live activities, most recently resumed last; [registered] keeps App from registering twice. */
object ActivityTracker {
    var registered = false
    val activities = mutableListOf<WeakReference<Activity>>()

    fun getTopActivity(): Activity? = activities.lastOrNull { it.get() != null }?.get()
}
