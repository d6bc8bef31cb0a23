package process

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object ProcessUtil {
    /** This process's name, or the package name when the system does not list it. */
    fun currentProcessName(context: Context): String =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
            ?.firstOrNull { it.pid == Process.myPid() }?.processName ?: context.packageName
}
