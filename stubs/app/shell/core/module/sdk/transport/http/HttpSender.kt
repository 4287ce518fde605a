// Stand-in for the game shell (the host program that loads the modules), which is served nowhere.
package app.shell.core.module.sdk.transport.http

import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

import com.elephantmobi.gameshell.sdk.define.http.HttpClientSdk
import com.elephantmobi.gameshell.sdk.define.http.HttpRequestMethods

import app.shell.core.net.http.request.data.RequestData

object HttpSender {
    /**
     * Sends the request's data as the body on a background thread; true once it is under way.
     * The system property "shell.http.base" (such as "http://127.0.0.1:8765"), when set, takes
     * the place of the URL's scheme and host.
     */
    fun send(
        request: RequestData,
        method: HttpRequestMethods,
        callback: HttpClientSdk.ResponseCallback
    ): Boolean {
        val url = request.getUrl()
        if (url.isEmpty()) {
            return false
        }

        thread(name = "HttpSender") {
            try {
                val base = System.getProperty("shell.http.base")
                val target = if (base == null) URL(url) else URL(base.trimEnd('/') + URL(url).file)
                val conn = target.openConnection() as HttpURLConnection
                conn.requestMethod = method.name
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(request.getData().toByteArray()) }
                val status = conn.responseCode
                if (status in 200..299) {
                    callback.onResponse(true, conn.inputStream.bufferedReader().use { it.readText() })
                } else {
                    callback.onResponse(false, "status=>[$status]")
                }
            } catch (e: Exception) {
                callback.onResponse(false, e.message)
            }
        }
        return true
    }
}
