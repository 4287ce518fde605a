/*
 * Sends a transform report for a DeviceInfo as a POST through HttpSender, using the game tag given
 * earlier through setGameTag. The response is only logged.
 */
package zalviro

import android.util.Log

import com.elephantmobi.gameshell.sdk.define.http.HttpClientSdk
import com.elephantmobi.gameshell.sdk.define.http.HttpRequestMethods
import com.elephantmobi.gameshell.sdk.zalviro.ZalviRoTransformType

import app.shell.core.module.sdk.transport.http.HttpSender

/**
 * 上报买量相关操作的类
 */
class ZalviRoTransformUploader {
    private var gameTag: String = ""

    fun setGameTag(tagName: String) {
        gameTag = tagName
    }

    /**
     * Returns HttpSender.send's result, or false without sending when the report cannot be built,
     * such as with an empty tag or the Unknown type.
     */
    fun upload(type: ZalviRoTransformType, deviceInfo: DeviceInfo): Boolean {
        val request = ZalviRoTransformReport.report(gameTag, type, deviceInfo)
        if (null != request) {
            return HttpSender.send(
                request,
                HttpRequestMethods.POST,
                TransformUploadCallback
            )
        }

        return false
    }

    /**
     * One stateless object is shared by every upload; it only logs the outcome.
     */
    object TransformUploadCallback : HttpClientSdk.ResponseCallback {
        override fun onResponse(success: Boolean, content: String?) {
            Log.d(TAG, "sendUploadRequest: success=>[$success], content=>[$content]")
        }
    }

    companion object {
        private const val TAG: String = "ZalviRoTransformUpload"
    }
}
