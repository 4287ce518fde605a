/*
 * Event-name constants that WxOpenModule.dispatchEvent matches to route login requests and WeChat
 * responses.
 */
package wxopen

object WxOpenEvents {
    /**
     * 请求微信登录
     */
    const val LOGIN_REQUEST: String = "WxOpenSdkEvents.LoginRequest"

    /**
     * 接收到微信响应
     */
    const val ON_RESPONSE: String = "WxOpenSdkEvents.OnResponse"
}
