package testsupport

import cn.ralreza.app.App
import lifecycle.ActivityTracker

/** The manifest's App; each Robolectric test gets a new one while statics live on, so it registers its callbacks again. */
class TestApp : App() {
    override fun onCreate() {
        ActivityTracker.registered = false
        backend()
        super.onCreate()
    }
}
