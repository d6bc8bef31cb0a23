// Stand-ins for apm insight helpers that sit under glide-like names (not part of Glide): a caught
// error log, the process lifecycle file and an options holder.
package com.bumptech.glide

import android.util.Log
import java.io.File

object c {
    @JvmStatic fun g(tag: String, t: Throwable) { Log.w(tag, t) }
}

object d {
    /** The lifecycle file the process [name] writes during the run that ended at [time]. */
    @JvmStatic fun b(time: Long, name: String) =
        File(System.getProperty("java.io.tmpdir"), "npth/" + name.replace(':', '_') + ".life")
}

class f_2 {
    @JvmField val a = HashMap<Any, Any?>()
}
