// Stand-in for the short-drama SDK's network internals (not available here): what the app's bridge calls.
package com.bytedance.sdk.djx.net.k3

class Request

interface Call {
    interface Factory
}
