/*
 * Turns one report type, game tag and object into an HTTP request. The type chooses the URL path
 * segment, and the body is the object's fastjson serialization. create is the only place the
 * private fields are set, and it returns null when the request cannot be built.
 */
package zalviro

import com.alibaba.fastjson.JSON
import com.elephantmobi.gameshell.sdk.zalviro.ZalviRoUploadDataType

import app.shell.core.net.http.request.data.RequestData

class UploadDataPayload {
    /**
     * 数据类型
     */
    private var dataType: ZalviRoUploadDataType = ZalviRoUploadDataType.Unknown

    /**
     * Game Tag
     */
    private var gameTag: String = ""

    /**
     * JSON Content
     */
    private var content: String = ""

    fun buildRequest(): RequestData? {
        // An Unknown type or an empty tag yields null, which UploadDataReporter.sendReport treats
        // as nothing to send.
        if (dataType == ZalviRoUploadDataType.Unknown) {
            return null
        }

        // 必须要有 Game Tag
        if (gameTag.isEmpty()) {
            return null
        }

        // For type UserInfo and tag abc, the path segment is user_info and the query has game=abc;
        // the tag is inserted without URL encoding.
        val url = "https://gateway.buyplatform.example/buy/${typeName()}?os=0&game=$gameTag"
        return RequestData().apply {
            setUrl(url)
            setData(content)
        }
    }

    /**
     * Any type not listed maps to an empty path segment.
     */
    private fun typeName(): String {
        return when (dataType) {
            ZalviRoUploadDataType.UserInfo -> "user_info"
            ZalviRoUploadDataType.UserDuration -> "user_duration"
            ZalviRoUploadDataType.UserPlayVideo -> "user_play_video"
            ZalviRoUploadDataType.UserVideo -> "user_video"
            else -> ""
        }
    }

    companion object {
        /**
         * 新建上报数据对象
         */
        fun create(gameTag: String, type: ZalviRoUploadDataType, content: Any): RequestData? {
            val obj = UploadDataPayload()
            obj.dataType = type
            obj.gameTag = gameTag
            obj.content = JSON.toJSONString(content)

            return obj.buildRequest()
        }
    }
}
