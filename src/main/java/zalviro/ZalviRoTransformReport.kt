/*
 * Builds the transform request: the type selects the URL path segment, the game tag goes into the
 * query, and the body is the fastjson string of the given content. report is the entry point
 * ZalviRoTransformUploader uses; it configures a throwaway instance and returns null when the
 * request cannot be built.
 */
package zalviro

import com.alibaba.fastjson.JSON
import com.elephantmobi.gameshell.sdk.zalviro.ZalviRoTransformType

import app.shell.core.net.http.request.data.RequestData

/**
 * 准备买量所对用的请求
 */
class ZalviRoTransformReport {
    /**
     * 目前上报的是设备信息
     */
    private lateinit var bodyContent: String

    /**
     * Game Tag
     */
    private var gameTag: String = ""

    /**
     * 上报的买量类型
     */
    private var transformType: ZalviRoTransformType = ZalviRoTransformType.Unknown

    private fun transformTypeName(): String {
        return when (transformType) {
            ZalviRoTransformType.FullTransform -> "transform"
            ZalviRoTransformType.ControlledTransform -> "take_transform"
            // Unknown never reaches the URL, because buildRequest returns null for it first.
            ZalviRoTransformType.Unknown -> "Unknown"
        }
    }

    /**
     * 构建请求对象
     */
    fun buildRequest(): RequestData? {
        // 买量类型无法识别
        if (transformType == ZalviRoTransformType.Unknown) {
            return null
        }

        // 必须要有 Game Tag
        if (gameTag.isEmpty()) {
            return null
        }

        // ControlledTransform with tag abc produces the path segment take_transform and the query
        // game=abc; the tag is not URL-encoded.
        val url =
            "https://monitor.buyplatform.example/platform/${transformTypeName()}?os=0&game=$gameTag"
        return RequestData().apply {
            setUrl(url)
            setData(bodyContent)
        }
    }

    /**
     * Serializes at once, so later changes to the passed object are not reflected; it must run
     * before buildRequest because bodyContent is lateinit.
     */
    fun setBodyContent(content: Any) {
        bodyContent = JSON.toJSONString(content)
    }

    fun setGameTag(tag: String) {
        gameTag = tag
    }

    fun setTransformType(type: ZalviRoTransformType) {
        transformType = type
    }

    companion object {
        fun report(
            gameTag: String,
            type: ZalviRoTransformType,
            content: Any
        ): RequestData? {
            // 构建一个临时的上报数据对象
            val report = ZalviRoTransformReport().apply {
                // These three setters can run in any order, but all must run before buildRequest.
                setGameTag(gameTag)
                setTransformType(type)
                setBodyContent(content)
            }

            // 返回我的请求对象
            return report.buildRequest()
        }
    }
}
