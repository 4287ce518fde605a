/*
 * Sends analytics reports built by UploadDataPayload as POST requests through HttpSender and only
 * logs the result. setDeviceInfo and setGameTag must be called before any report: deviceInfo is
 * lateinit, and an empty tag makes every payload null. Session time is measured in whole seconds
 * from construction or from the last resetStartTime.
 */
package zalviro

import android.util.Log

import com.elephantmobi.gameshell.sdk.define.http.HttpClientSdk
import com.elephantmobi.gameshell.sdk.define.http.HttpRequestMethods
import com.elephantmobi.gameshell.sdk.zalviro.ZalviRoUploadDataType

import app.shell.core.module.sdk.transport.http.HttpSender

class UploadDataReporter {
    private lateinit var deviceInfo: DeviceInfo
    private var gameTag: String = ""

    fun setDeviceInfo(info: DeviceInfo) {
        deviceInfo = info
    }

    fun setGameTag(tag: String) {
        gameTag = tag
    }

    fun reportUserDuration() {
        // Does not reset the start time, so a second Paused with no Resumed in between reports the
        // whole span since the last reset.
        sendReport(ZalviRoUploadDataType.UserDuration, DurationInfo(deviceInfo, getCurrentSpendTime()))
    }

    fun reportUserDurationOnDestroy() {
        sendReport(ZalviRoUploadDataType.UserDuration, DurationInfo(deviceInfo, getCurrentSpendTime()))
    }

    fun reportUserInfo() {
        sendReport(ZalviRoUploadDataType.UserInfo)
    }

    fun reportUserPlayVideo() {
        sendReport(ZalviRoUploadDataType.UserPlayVideo)
    }

    fun reportUserVideo() {
        sendReport(ZalviRoUploadDataType.UserVideo)
    }

    /**
     * Initialized at construction, so a Paused before any Resumed counts from when the reporter
     * was created.
     */
    private var startTimeMillis: Long = getCurrentTimeMillis()

    fun resetStartTime() {
        startTimeMillis = getCurrentTimeMillis()
    }

    // 获取本次消耗时间的秒数
    private fun getCurrentSpendTime(): Int {
        // Integer division truncates: 2999 ms elapsed reports 2 seconds, and anything under one
        // second reports 0.
        val dif = getCurrentTimeMillis() - startTimeMillis
        return (dif / 1000).toInt()
    }

    /**
     * 上报数据，未指定内容时上报设备信息
     */
    private fun sendReport(type: ZalviRoUploadDataType, content: DeviceInfo? = null) {
        // A null content falls back to the shared deviceInfo, so user-info and video reports carry
        // the identifiers as they are at send time.
        val request = UploadDataPayload.create(gameTag, type, content ?: deviceInfo)
        if (request != null) {
            HttpSender.send(request, HttpRequestMethods.POST, ReportCallback)
        }
    }

    /**
     * One callback object is shared by every report; it only logs the outcome and does not retry.
     */
    object ReportCallback : HttpClientSdk.ResponseCallback {
        override fun onResponse(success: Boolean, content: String?) {
            Log.d(TAG, "sendDataReport: success=>[$success], content=>[$content]")
        }
    }

    companion object {
        const val TAG = "ZalviRoUploadData"

        /**
         * 获取当前毫秒时间戳
         *
         * @return 当前毫秒时间戳
         */
        private fun getCurrentTimeMillis(): Long {
            return System.currentTimeMillis()
        }
    }
}
