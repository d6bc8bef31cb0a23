// Stand-in for the short-drama SDK's network and settings internals (not available here): what the app's bridge calls.
package com.bytedance.sdk.djx.net.k3.sse

import com.bytedance.sdk.djx.net.k3.Call
import com.bytedance.sdk.djx.net.k3.Request

interface EventSource {
    fun interface Factory {
        fun newEventSource(request: Request, listener: EventSourceListener): EventSource
    }
}

abstract class EventSourceListener

object EventSources {
    @JvmStatic fun a(factory: Call.Factory, request: Request, listener: EventSourceListener): EventSource =
        object : EventSource {}
}
