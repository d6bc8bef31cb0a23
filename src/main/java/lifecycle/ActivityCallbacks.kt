/*
 * Keeps ActivityTracker's weak list in step with the activity lifecycle. Creation and resume put
 * the activity at the end, and destruction removes it along with any collected entries. On
 * creation it also swaps the activity's Instrumentation, by reflection, for an
 * InstrumentationProxy that wraps the original.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.app.Instrumentation
import android.os.Bundle
import java.lang.ref.WeakReference
import unnamed.InstrumentationProxy

/** Kind 0: keeps [ActivityTracker] in step and sends each activity's starts through [InstrumentationProxy]. */
class ActivityCallbacks(val kind: Int) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A missing field or refused access is swallowed here, so the tracking below still runs.
        runCatching {
            val field = Activity::class.java.getDeclaredField("mInstrumentation")
            field.isAccessible = true
            field.set(activity, InstrumentationProxy(field.get(activity) as Instrumentation))
        }
        onActivityResumed(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // The activity is removed first, so a resumed activity appears only once and moves to the
        // end, where getTopActivity looks.
        onActivityDestroyed(activity)
        ActivityTracker.activities.add(WeakReference(activity))
    }

    override fun onActivityDestroyed(activity: Activity) {
        ActivityTracker.activities.removeAll { reference ->
            val tracked = reference.get()
            tracked == null || tracked === activity
        }
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
