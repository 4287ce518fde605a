// Stand-in for the game shell (the host program that loads the modules), which is served nowhere.
package com.elephantmobi.gameshell.sdk.define.http

enum class HttpRequestMethods {
    POST
}

interface HttpClientSdk {
    interface ResponseCallback {
        fun onResponse(success: Boolean, content: String?)
    }
}
