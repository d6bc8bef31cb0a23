/*
 * Pairs an Android Context with an integer kind and holds no logic.
 */
package diskcache

import android.content.Context

class ContextDiskCache(val context: Context, val kind: Int)
