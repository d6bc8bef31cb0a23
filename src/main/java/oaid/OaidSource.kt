/*
 * Declares two ways to check whether an OAID source works for a Context.
 */
package oaid

import android.content.Context

interface OaidSource {
    fun isSupported(context: Context?): Boolean
}

fun interface SupportCheck {
    fun check(context: Context): Boolean
}
